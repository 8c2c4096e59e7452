/*
 * Builds and shows a full-screen notice dialog entirely in code: a close button above a card whose
 * background ImageLoader loads into its layout. The card shows two lines of text chosen by notice
 * type and a button that opens the mission center (type 1) or reward page (type 2) for the user id
 * saved in shared preferences. A second button closes the dialog for later. The static dialogShown
 * flag keeps a second dialog from appearing while one is up, and AppLifecycleManager supplies the
 * activity the page is opened from.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetMissionCenterPageUrl;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetRewardPageUrl;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetMissionCenterPageUrlListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetRewardPageUrlListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.widget.DeletableTextView;

/**
 * 推送弹窗工具类
 */
public class NoticeDisplayer {
    /**
     * Shared by all calls so only one notice dialog shows at a time; reset when the dialog's view
     * leaves its window, by a dismiss or when the activity's windows are torn down.
     */
    private static boolean dialogShown;
    /**
     * Pixel height of the default display, refreshed on each call when a WindowManager is
     * available. Otherwise it keeps the previous value, which is 0 before any call.
     */
    private static int screenHeight;

    /*******************************Global Dialog ********************************/

    /**
     * @param context      上下文
     * @param notice_type 推送类型：1：任务 2：积分
     */
    public static void showNoticeDialog(Context context, final int notice_type) {
        // A new Dialog and view tree are created on every call; nothing is reused between calls.
        final Dialog dialog = new Dialog(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayoutParams.topMargin = DensityUtils.dpToPx(50);
        view.setLayoutParams(viewLayoutParams);

        DeletableTextView ivClose = new DeletableTextView(context);
        ivClose.setDeletable(true);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
        imageLayoutParams.gravity = Gravity.RIGHT;
        // Places the close button about a third of the leftover height down: on a 1920 px screen
        // where dpToPx(420) is 1260 px, the margin is (1920 - 1260) / 3 = 220 px. A screen shorter
        // than 420 dp, or a screenHeight of 0, gives a negative margin.
        imageLayoutParams.topMargin = (screenHeight - DensityUtils.dpToPx(420)) / 3;
        imageLayoutParams.bottomMargin = DensityUtils.dpToPx(5);
        imageLayoutParams.rightMargin = DensityUtils.dpToPx(15);

        ivClose.setLayoutParams(imageLayoutParams);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every dismiss path clears dialogShown so a later showNoticeDialog call can show
                // again.
                dialogShown = false;
            }
        });
        view.addView(ivClose);

        LinearLayout llDialog = new LinearLayout(context);
        // This cast and the one for the display size throw ClassCastException when context is not
        // an Activity.
        ImageLoader.loadImage((Activity) context,
                "https://cdn.example/sdk-res/img/icon_bg_global_dialog.png",
                llDialog);
        llDialog.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llDialogLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(291),
                DensityUtils.dpToPx(381));
        llDialogLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        TextView tvTips = new TextView(context);
        LinearLayout.LayoutParams tvTipsLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(146), ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTipsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        tvTipsLayoutParams.topMargin = DensityUtils.dpToPx(191);

        tvTips.setLayoutParams(tvTipsLayoutParams);
        tvTips.setGravity(Gravity.CENTER);
        tvTips.setMaxLines(2);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTips.setTextColor(Color.parseColor("#333333"));
        // A notice_type other than 1 or 2 leaves both text lines empty, and the main button then
        // only closes the dialog.
        if (notice_type == 1) {
            tvTips.setText("看看今日任务");
        } else if (notice_type == 2) {
            tvTips.setText("积分可以兑换权益哦");
        }
        llDialog.addView(tvTips);

        TextView tvTips2 = new TextView(context);
        LinearLayout.LayoutParams tvTips2LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTips2.setGravity(Gravity.CENTER);
        tvTips2LayoutParams.topMargin = DensityUtils.dpToPx(6);

        tvTips2.setLayoutParams(tvTips2LayoutParams);
        tvTips2.setSingleLine(true);
        if (notice_type == 1) {
            tvTips2.setText("完成可以领取奖励哦");
        } else if (notice_type == 2) {
            tvTips2.setText("快去看看有哪些新权益");
        }
        tvTips2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTips2.setTextColor(Color.parseColor("#333333"));
        llDialog.addView(tvTips2);

        final TextView btnGoToSee = new TextView(context);
        LinearLayout.LayoutParams btnGoToSeeLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(164),
                DensityUtils.dpToPx(36));
        btnGoToSeeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        btnGoToSee.setGravity(Gravity.CENTER);
        btnGoToSeeLayoutParams.topMargin = DensityUtils.dpToPx(40);

        btnGoToSee.setLayoutParams(btnGoToSeeLayoutParams);
        btnGoToSee.setTextColor(Color.parseColor("#FFFFFF"));
        btnGoToSee.setText("去看看");
        btnGoToSee.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        btnGoToSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid comes from the HY_GROWING_SAVE_UID preferences, is empty when none was
                // saved, and is read at click time rather than when the dialog is built.
                String uid = HyGrowingXSdk.getContext().
                        getSharedPreferences("HY_GROWING_SAVE_UID", Activity.MODE_PRIVATE).getString("saveUid", "");
                Logger.debug("btnGoToSee", uid);
                // With an empty activity stack getTopActivity throws, and the click then ends
                // before the dialog is dismissed.
                Logger.debug("TopActivity", AppLifecycleManager.getInstance().getTopActivity().getClass().getSimpleName());
                if (notice_type == 1) { // 任务中心
                    // The page-url object is created with the top activity, not the dialog's
                    // context. Its listeners only log a successful url and ignore errors.
                    new HyGrowingXGetMissionCenterPageUrl(AppLifecycleManager.getInstance().getTopActivity(), uid, new HyGrowingXGetMissionCenterPageUrlListener() {
                        @Override
                        public void onGetMissionCenterPageUrlSuccess(int errorCode, String url) {
                            Logger.debug("onGetMissionCenterPageUrlSuccess", url);
                        }

                        @Override
                        public void onGetMissionCenterPageUrlError(int errorCode, String msg) {

                        }
                    });
                } else if (notice_type == 2) {// 权益兑换中心
                    new HyGrowingXGetRewardPageUrl(AppLifecycleManager.getInstance().getTopActivity(), uid, "", new HyGrowingXGetRewardPageUrlListener() {
                        @Override
                        public void onGetRewardPageUrlSuccess(int errorCode, String url) {
                            Logger.debug("onGetRewardPageUrlSuccess", url);
                        }

                        @Override
                        public void onGetRewardPageUrlError(int errCode, String msg) {

                        }
                    });
                }
                // Dismisses right after creating the request, without waiting for its listener.
                dialog.dismiss();
                dialogShown = false;
            }
        });
        // A 21 dp corner radius on a 36 dp tall button exceeds half its height, so the ends are
        // fully rounded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils.dpToPx(21));
        drawable.setColor(Color.parseColor("#FF8B0F"));
        btnGoToSee.setBackground(drawable);
        llDialog.addView(btnGoToSee);

        TextView btnGoToSeeLater = new TextView(context);
        LinearLayout.LayoutParams btnGoToSeeLaterLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnGoToSeeLaterLayoutParams.bottomMargin = DensityUtils.dpToPx(18);
        btnGoToSeeLater.setGravity(Gravity.CENTER);
        btnGoToSeeLaterLayoutParams.topMargin = DensityUtils.dpToPx(16);

        btnGoToSeeLater.setLayoutParams(btnGoToSeeLaterLayoutParams);
        btnGoToSeeLater.setText("稍后查看");
        btnGoToSeeLater.setTextColor(Color.parseColor("#999999"));
        btnGoToSeeLater.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        btnGoToSeeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogShown = false;
            }
        });
        llDialog.addView(btnGoToSeeLater);
        view.addView(llDialog, llDialogLayoutParams);

        dialog.setContentView(view);
        // Not cancelable, so the back key and outside taps do nothing; only the three buttons or
        // the host window going away close it.
        dialog.setCancelable(false);
        // An activity destroyed or recreated under the dialog runs no click handler.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                dialogShown = false;
            }
        });
        // Everything above runs even when a dialog is already up; in that case the newly built
        // dialog is never shown.
        if (!dialogShown) {
            dialog.show();
            dialogShown = true;
        }
        // The transparent background removes the default dialog frame, and width and height are
        // set to the display's pixel size so the window covers the screen. This runs whether or
        // not the dialog was shown.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {

            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.height = d.getHeight();
            p.width = d.getWidth();
            dialogWindow.setAttributes(p);
        }
    }
}
