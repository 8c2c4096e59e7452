/*
 * Builds a white title bar in code, with no layout file. It holds three TextViews placed by
 * RelativeLayout rules: back at the left, the title centred, close at the right.
 * HyGrowingXTitleBar2 also uses the static addWord helper, which gives both bars the same style.
 */
package com.dorlenex.hygrowingxsdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.utils.DensityUtils;

/**
 * HyGrowingXActivityWebView 的标题栏：左返回，中标题，右关闭
 */
public class HyGrowingXTitleBar extends RelativeLayout {
    /**
     * Static, so it always points at the bar built last.
     */
    public static TextView title;
    public TextView goBack;
    public TextView rightButton;

    public HyGrowingXTitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        goBack = addWord(this, "返回", ALIGN_PARENT_LEFT);
        // Each new bar replaces the static title, so earlier bars lose that reference.
        title = addWord(this, "", CENTER_IN_PARENT);
        rightButton = addWord(this, "关闭", ALIGN_PARENT_RIGHT);
    }

    /**
     * One TextView of the bar, placed by the given RelativeLayout rule.
     */
    static TextView addWord(RelativeLayout bar, String text, int rule) {
        TextView word = new TextView(bar.getContext());
        word.setText(text);
        word.setTextColor(Color.parseColor("#333333"));
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        word.setGravity(Gravity.CENTER);
        // 12dp on each side, which is 24px at density 2.0, widens the tap area without adding
        // height.
        word.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), 0);
        // Full bar height with wrap-content width, so gravity CENTER centres the text vertically
        // within the bar.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        bar.addView(word, params);
        return word;
    }
}
