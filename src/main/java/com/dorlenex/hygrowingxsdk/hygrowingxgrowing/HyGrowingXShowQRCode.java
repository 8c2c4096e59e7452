/*
 * Shows a dialog with the user's invite QR code. It asks HyGrowingXGetPicToShare for Global.UID's
 * share data, and the success callback reads data.qrcode_url and builds the whole layout in code.
 * The layout is a close view at the top right, then a rounded gradient card holding a title, a
 * hidden hint line and the QR image in a white padded frame. Images load from URLs through
 * ImageLoader, only the close view dismisses the dialog, and on error the message is shown as a
 * toast.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenex.hygrowingxsdk.widget.DeletableTextView;
import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetPicToShareListener;
import com.dorlenex.hygrowingxsdk.utils.DensityUtils;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增长SDK
 * 显示二维码
 */
public class HyGrowingXShowQRCode {

    /**
     * 功能特征/使用方法：
     * 显示二维码
     *
     * 参数说明：
     * @param activity  应用上下文
     *
     * 调用示例：
     * <调用代码 />
     * HyGrowingXShowQRCode.showQRCode(this);
     */
    public static void showQRCode(final Activity activity) {
        // The result arrives through this listener; nothing is shown until onGetPicToShareSuccess
        // runs.
        new HyGrowingXGetPicToShare(Global.UID, new HyGrowingXGetPicToShareListener() {
            @Override
            public void onGetPicToShareSuccess(int resultCode, JSONObject result) {
                // The activity was left before the answer came: its window can take no dialog.
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    return;
                }
                try {
                    // A response without "data" or "qrcode_url" throws JSONException, which is
                    // logged, and no dialog appears.
                    JSONObject data = result.getJSONObject("data");
                    final String qrcode_url = data.getString("qrcode_url");

                    // The root is a vertical LinearLayout filling the dialog, with the close view
                    // first and the content card below it.
                    final Dialog dialog = new Dialog(activity);
                    LinearLayout view = new LinearLayout(activity);
                    view.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams  lLayoutlayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(lLayoutlayoutParams);

                    // The close view's click handler dismisses the dialog. setCancelable(false)
                    // below stops the back key and outside taps from doing so.
                    DeletableTextView ivClose = new DeletableTextView(activity);
                    ivClose.setDeletable(true);

                    // 25x25 dp, pushed to the right edge with a 5 dp gap above the card.
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
                    imageLayoutParams.gravity = Gravity.RIGHT;
                    imageLayoutParams.bottomMargin = DensityUtils.dpToPx(5);
                    ivClose.setLayoutParams(imageLayoutParams);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    view.addView(ivClose);

                    LinearLayout llContent = new LinearLayout(activity);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setCornerRadius(DensityUtils.dpToPx(19));
                    int[] colors = {0xFFFFF9E9,0xFFFFEDBF};
                    // Card background: a top-to-bottom gradient between the two colors with 19 dp
                    // corners.
                    GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    bg.setCornerRadius(DensityUtils.dpToPx(19));
                    // setBackground exists only from API 16; older versions take the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        llContent.setBackgroundDrawable(bg);
                    } else {
                        llContent.setBackground(bg);
                    }
                    llContent.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams  llContentLayoutlayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llContent.setLayoutParams(llContentLayoutlayoutParams);

                    TextView txt = new TextView(activity);

                    // The title has a fixed width of 209 dp, is centered and sits 16 dp below the
                    // card top.
                    LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(DensityUtils.dpToPx(209), LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_txt.gravity = Gravity.CENTER;
                    layoutParams_txt.topMargin = DensityUtils.dpToPx(16);

                    txt.setLayoutParams(layoutParams_txt);
                    // The TextView itself is passed to ImageLoader as the target for this remote
                    // image.
                    ImageLoader.loadImage(activity, "https://res.sdk-vendor.example/sdk-res/img/icon_bg_scan.png", txt);

                    txt.setText("面对面邀请好友下载");
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    txt.setTextColor(Color.parseColor("#333333"));
                    txt.setTypeface(Typeface.DEFAULT_BOLD);
                    llContent.addView(txt);

                    TextView txtScan = new TextView(activity);

                    LinearLayout.LayoutParams layoutParams_txt2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_txt2.gravity = Gravity.CENTER;
                    layoutParams_txt2.leftMargin = DensityUtils.dpToPx(10);
                    layoutParams_txt2.rightMargin = DensityUtils.dpToPx(10);

                    txtScan.setLayoutParams(layoutParams_txt2);
                    txtScan.setText("微信扫一扫，邀请可得更多奖励");
                    txtScan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // INVISIBLE rather than GONE, so the hint line still takes its height and
                    // keeps the gap between the title and the QR code.
                    txtScan.setVisibility(View.INVISIBLE);
                    llContent.addView(txtScan);

                    ImageView ivCode = new ImageView(activity);

                    // The QR image is 190x190 dp, and the same params are reused when it is added
                    // to its frame.
                    LinearLayout.LayoutParams  ivCodeLayoutParams= new LinearLayout.LayoutParams(DensityUtils.dpToPx(190), DensityUtils.dpToPx(190));
                    ivCode.setLayoutParams(ivCodeLayoutParams);
                    // The qrcode_url read from the response is loaded into the QR image view.
                    ImageLoader.loadImage(activity,qrcode_url, ivCode);

                    LinearLayout llCodeParent = new LinearLayout(activity);

                    LinearLayout.LayoutParams  llCodeParentLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llCodeParentLayoutParams.gravity = Gravity.CENTER;
                    llCodeParentLayoutParams.bottomMargin = DensityUtils.dpToPx(30);
                    llCodeParentLayoutParams.rightMargin = DensityUtils.dpToPx(40);
                    llCodeParentLayoutParams.leftMargin = DensityUtils.dpToPx(40);

                    // 10 dp of padding on a white background frames the code; the frame sits 40 dp
                    // from each side and 30 dp above the card bottom.
                    llCodeParent.setPadding(DensityUtils.dpToPx(10),DensityUtils.dpToPx(10),DensityUtils.dpToPx(10),DensityUtils.dpToPx(10));
                    GradientDrawable llCodeParentDrawable = new GradientDrawable();
                    llCodeParentDrawable.setShape(GradientDrawable.RECTANGLE);
                    llCodeParentDrawable.setColor(Color.parseColor("#ffffff"));
                    llCodeParent.setBackground(llCodeParentDrawable);
                    llCodeParent.addView(ivCode,ivCodeLayoutParams);
                    llContent.addView(llCodeParent,llCodeParentLayoutParams);
                    view.addView(llContent);

                    dialog.setContentView(view);
                    // The back key and outside taps do not cancel, so the close view is the way
                    // out for the user.
                    dialog.setCancelable(false);
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // Set after show: a transparent window background leaves only the rounded
                        // card and the close view visible, not the default dialog frame.
                        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                        activity.getWindowManager().getDefaultDisplay();
                        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                        // y is an offset from the window's gravity position; -80 dp moves the
                        // dialog 80 dp up.
                        p.y = -DensityUtils.dpToPx(80);
                        dialogWindow.setAttributes(p);
                    }
                } catch (JSONException e) {
                    HyGrowingXErrorHandler.handler(e);
                }
            }

            @Override
            public void onGetPicToShareError(int errCode, String errMsg) {
                // On failure no dialog is built; only the error text is shown in a short toast.
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
