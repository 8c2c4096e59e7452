/*
 * A TextView that first paints a translucent grey filled circle, centred and as large as the
 * view's shorter side allows. On top of it, it draws either its normal text or, when deletable, a
 * white X in place of the text. setDeletable switches between the two modes and blanks the text
 * when turning deletable on.
 */
package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.utils.Logger;

public class DeletableTextView extends TextView {
    private boolean deletable;

    public DeletableTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        // Only turning deletable on changes the text. Turning it off later leaves the two spaces
        // in place.
        if (deletable) {
            setText("  ");    // 避免把圆和字叠加在一起
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int r;

        // The radius is half the shorter side. For an 80x60 view, r = 30, and the circle is
        // centred at (40, 30).
        if (getWidth() / 2 < getHeight() / 2)
        {
            r = getWidth() / 2;
        } else {
            r = getHeight() / 2;
        }

        Paint P_Circle = new Paint();// 创建画笔
        P_Circle.setStyle(Paint.Style.FILL);//充满
        P_Circle.setAntiAlias(true);// 设置画笔的锯齿效果
        P_Circle.setStrokeWidth(1.0f);// 设置画笔宽度
        P_Circle.setColor(0x66AAAAAA);// 设置圆背景色

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, P_Circle);// 画圆
        if (deletable) {
            Paint P_X = new Paint();// 创建第二个画笔
            P_X.setStyle(Paint.Style.STROKE);// 设置只有边线
            P_X.setAntiAlias(true);// 设置画笔的锯齿效果
            P_X.setStrokeWidth(4.0f);// 设置画笔宽度
            P_X.setColor(0xAAFFFFFF);// X的颜色

            // Each stroke starts and ends XSize inside the circle's bounding square. With r = 30
            // and XSize = 15, the first line runs from (25, 15) to (55, 45), so the X covers the
            // middle half.
            float XSize = r * 0.5f;
            Logger.debug("HyAdXDeletableTextView", "top:" + getTop() + " right:" + getRight() + " left:" + getLeft() + " bottom:" + getBottom());
            Logger.debug("HyAdXDeletableTextView", (getRight() - getLeft() - r - XSize) + "");

            //画出对角线
            canvas.drawLine(getWidth() / 2 - r + XSize, getHeight() / 2 - r + XSize, getWidth() / 2 + r - XSize, getHeight() / 2 + r - XSize, P_X);

            //画出另外一条对角线
            canvas.drawLine(getWidth() / 2 + r - XSize, getHeight() / 2 - r + XSize, getWidth() / 2 - r + XSize, getHeight() / 2 + r - XSize, P_X);
        } else {
            // Text is drawn only when not deletable, on top of the circle.
            super.onDraw(canvas);    // 绘制文字
        }
    }
}
