/*
 * The same bar as HyGrowingXTitleBar, built with its addWord helper. It keeps its own static
 * title, separate from the other bar's.
 */
package com.dorlenex.hygrowingxsdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 任务中心 View 的标题栏：左返回，中标题，右关闭
 */
public class HyGrowingXTitleBar2 extends RelativeLayout {
    /**
     * Static, so it always points at the bar built last.
     */
    public static TextView title;
    public TextView goBack;
    public TextView rightButton;

    public HyGrowingXTitleBar2(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        goBack = HyGrowingXTitleBar.addWord(this, "返回", ALIGN_PARENT_LEFT);
        // Every construction overwrites the static title.
        title = HyGrowingXTitleBar.addWord(this, "", CENTER_IN_PARENT);
        rightButton = HyGrowingXTitleBar.addWord(this, "关闭", ALIGN_PARENT_RIGHT);
    }
}
