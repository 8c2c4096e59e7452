/*
 * Builds the pages of an invite-poster pager from a server answer. The constructor reads the
 * background image URLs, QR code URL, icon URL, invite code and user name from the answer's "data"
 * object once. Each instantiateItem call then turns one background URL into a full-size page with
 * a translucent card at its bottom. The card shows the round icon, the name, the invite code when
 * there is one, and the QR code with a caption. getCount, instantiateItem and destroyItem follow a
 * pager adapter's contract: the count bounds the positions, and the view that instantiateItem adds
 * to the container is the object that destroyItem later removes.
 */
package com.dorlenex.hygrowingxsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.utils.DensityUtils;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The poster pages that PosterPagerAdapter (androidx) and InvitePosterAdapter (support library) both
 * show. It refers to neither library, so a host that brings only one of them can load it.
 */
class PosterPages {


    /**
     * Used to build every view, and cast to Activity for each ImageLoader call, so it must be an
     * Activity or instantiateItem throws ClassCastException.
     */
    private Context context;
    /**
     * The whole answer is kept because getCount reads the background list from it again on each
     * call.
     */
    private JSONObject data;
    /**
     * Filled once by the constructor, in the JSON array's order; instantiateItem indexes it by
     * pager position.
     */
    List<String> backgroundUrls;
    /**
     * Height in pixels of the default display at construction time; the bottom card's width is
     * derived from it.
     */
    private int screenHeight;
    /**
     * These four stay empty when their key is missing or parsing stopped earlier. An empty invite
     * code hides both invite-code lines, and an empty name keeps the default label.
     */
    private String inviteCode = "";
    private String userName = "";
    private String qrcodeUrl = "";
    private String iconUrl = "";


    /**
     * All reads share one try block, so the first missing key ends parsing. For example, if
     * "qrcode_url" is missing, the icon, invite code and name also keep their empty defaults,
     * while URLs already added to backgroundUrls stay. A JSONException is printed and not
     * rethrown, so construction always succeeds.
     */
    PosterPages(Context context, JSONObject data) {

        this.context = context;
        this.data = data;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getWidth();
        screenHeight = display.getHeight();

        backgroundUrls = new ArrayList<>();
        try {
            JSONArray backImages = data.getJSONObject("data").getJSONArray("background_urls");
            for (int i = 0; i < backImages.length(); i++) {
                backgroundUrls.add(backImages.getString(i));
            }
            qrcodeUrl = data.getJSONObject("data").getString("qrcode_url");
            iconUrl = data.getJSONObject("data").getString("icon");
            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // invite code empty instead of throwing and skipping the user name read after it.
            if (!data.getJSONObject("data").isNull("invite_code")) {
                inviteCode = data.getJSONObject("data").getString("invite_code");
            }

            userName = data.getJSONObject("data").getString("user_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Counts the array in the stored answer rather than backgroundUrls, and gives 0 pages when
     * "data" or "background_urls" is missing. instantiateItem's backgroundUrls.get(position) needs
     * the two to agree, which holds when the constructor copied the whole array.
     */
    public int getCount() {
        int size = 0;
        try {
            JSONArray backImages = data.getJSONObject("data").getJSONArray("background_urls");
            size = backImages.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * 将当前的pager添加进去, 即填充数据
     */
    public Object instantiateItem(ViewGroup container, final int position) {


        // Page root, filling the container. The background image is added first so that the card
        // added later draws over it.
        FrameLayout frameLayout = new FrameLayout(context);

        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        ImageLoader.loadImage((Activity) context, backgroundUrls.get(position), imageView);


        frameLayout.addView(imageView);


        LinearLayout llBottom = new LinearLayout(context);
        LayoutUtils.prepareChild(context, frameLayout, llBottom);

        // The corner radius is 20 pixels, not dp; 0x40FFFFFF is white at alpha 0x40, about a
        // quarter opaque.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(20);
        drawable.setColor(0x40FFFFFF);
        llBottom.setBackground(drawable);

        llBottom.setOrientation(LinearLayout.HORIZONTAL);


        RoundImageView ivIcon = new RoundImageView(context);

        // The icon is 24 x 24 dp, inset 8 dp from the card's left and top edges.
        LinearLayout.LayoutParams roundImageViewLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(24), DensityUtils.dpToPx(24));
        roundImageViewLayoutParams.leftMargin = DensityUtils.dpToPx(8);
        roundImageViewLayoutParams.topMargin = DensityUtils.dpToPx(8);
        ivIcon.setLayoutParams(roundImageViewLayoutParams);


        ImageLoader.loadImage((Activity) context, iconUrl, ivIcon);

        llBottom.addView(ivIcon);


        LinearLayout llUserInfo = new LinearLayout(context);


        llUserInfo.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llUserInfoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llUserInfoLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        llUserInfoLayoutParams.leftMargin = DensityUtils.dpToPx(4);
        llUserInfoLayoutParams.topMargin = DensityUtils.dpToPx(11);
        llUserInfoLayoutParams.bottomMargin = DensityUtils.dpToPx(8);


        TextView tvName = new TextView(context);

        // Fixed 100 dp width, single line and end ellipsis, so a long name is cut short instead of
        // pushing the QR block off the card.
        LinearLayout.LayoutParams tvNameLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName.setLayoutParams(tvNameLayoutParams);
        tvName.setPadding(DensityUtils.dpToPx(4), 0, 0, 0);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setSingleLine(true);
        tvName.setText("昵称");
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
        tvName.setTextColor(Color.parseColor("#ffffff"));

        // The label keeps its default text unless the constructor read a non-empty user name.
        if (!userName.isEmpty()) {
            tvName.setText(userName);
        }

        llUserInfo.addView(tvName);


        TextView tvMyInviteCode = new TextView(context);


        LinearLayout.LayoutParams tvMyInviteCodeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvMyInviteCode.setLayoutParams(tvMyInviteCodeLayoutParams);
        tvMyInviteCode.setText("我的邀请码:");

        tvMyInviteCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.f);
        tvMyInviteCode.setPadding(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), 0, 0);
        // Both invite-code lines start GONE and take no space; the check below shows them only for
        // a non-empty code.
        tvMyInviteCode.setVisibility(View.GONE);
        tvMyInviteCode.setTextColor(Color.parseColor("#ffffff"));

        llUserInfo.addView(tvMyInviteCode);


        TextView tvInviteCode = new TextView(context);


        LinearLayout.LayoutParams tvInviteCodeLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(68), ViewGroup.LayoutParams.WRAP_CONTENT);
        tvInviteCode.setLayoutParams(tvInviteCodeLayoutParams);

        tvInviteCode.setPadding(DensityUtils.dpToPx(4), DensityUtils.dpToPx(3), 0, 0);
        tvInviteCode.setEllipsize(TextUtils.TruncateAt.END);
        tvInviteCode.setTextColor(Color.parseColor("#ffffff"));
        tvInviteCode.setVisibility(View.GONE);
        tvInviteCode.setSingleLine(true);

        if (!inviteCode.isEmpty()) {
            tvMyInviteCode.setVisibility(View.VISIBLE);
            tvInviteCode.setVisibility(View.VISIBLE);
            tvInviteCode.setText(inviteCode);
        }


        tvInviteCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.f);
        llUserInfo.addView(tvInviteCode);


        llBottom.addView(llUserInfo, llUserInfoLayoutParams);


        View fillView = new View(context);


        // Zero size with weight 1 makes this empty view take all the width left over in the
        // horizontal card, which pushes the QR block to the right edge.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(0, 0);
        contentLayoutParams.weight = 1;
        llBottom.addView(fillView, contentLayoutParams);

        LinearLayout llCode = new LinearLayout(context);
        llCode.setGravity(Gravity.CENTER_HORIZONTAL);
        llCode.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams llCodeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCodeLayoutParams.topMargin = DensityUtils.dpToPx(10);
        llCodeLayoutParams.rightMargin = DensityUtils.dpToPx(8);


        LinearLayout llCodeParent = new LinearLayout(context);


        LinearLayout.LayoutParams llCodeParentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 3 dp of the white rounded box (15-pixel radius) visible around the QR image.
        llCodeParent.setPadding(DensityUtils.dpToPx(3), DensityUtils.dpToPx(3), DensityUtils.dpToPx(3), DensityUtils.dpToPx(3));

        GradientDrawable llCodeParentDrawable = new GradientDrawable();
        llCodeParentDrawable.setShape(GradientDrawable.RECTANGLE);
        llCodeParentDrawable.setCornerRadius(15);
        llCodeParentDrawable.setColor(Color.parseColor("#ffffff"));
        llCodeParent.setBackground(llCodeParentDrawable);


        ImageView ivCode = new ImageView(context);

        // The QR image is 32 x 32 dp, centred in its white box.
        LinearLayout.LayoutParams ivCodeLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(32), DensityUtils.dpToPx(32), Gravity.CENTER);


        ImageLoader.loadImage((Activity) context, qrcodeUrl, ivCode);


        llCodeParent.addView(ivCode, ivCodeLayoutParams);


        llCode.addView(llCodeParent, llCodeParentLayoutParams);


        TextView tvCode = new TextView(context);


        LinearLayout.LayoutParams tvCodeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvCodeLayoutParams.gravity = Gravity.CENTER;

        tvCode.setText("长按识别二维码");


        tvCode.setPadding(0, DensityUtils.dpToPx(4), 0, 0);
        tvCode.setTextColor(Color.parseColor("#ffffff"));
        tvCode.setSingleLine(true);
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.f);

        llCode.addView(tvCode, tvCodeLayoutParams);


        llBottom.addView(llCode, llCodeLayoutParams);


        // The card width in pixels comes from the screen height, with integer division applied
        // left to right. For a 1920-pixel screen: 1920*7/10 = 1344, then *9/16 = 756, minus 50
        // gives 706. The 50 is raw pixels, unlike the dp margins below. The height wraps the
        // card's content, and the gravity puts the card at the bottom centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenHeight * 7 / 10 * 9 / 16 - 50, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        params.bottomMargin = DensityUtils.dpToPx(8);
        params.leftMargin = DensityUtils.dpToPx(8);
        params.rightMargin = DensityUtils.dpToPx(8);

        frameLayout.addView(llBottom, params);


        // The page must be added to the container here. Returning it makes the same view the key
        // that destroyItem removes.
        container.addView(frameLayout);


        return frameLayout;
    }

    /**
     * object must be the view that instantiateItem returned for this position, since it is cast to
     * View and removed from the container.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }


}
