/*
 * Draws a round dot that fills its measured width, opaque white when active and translucent white
 * when not. setState recolours the paint and requests a redraw.
 */
package com.sdk.popad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * 小圆点指示器
 */

public class Indicator extends BaseIndicator {

    private Paint paint;

    public Indicator(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Must follow creating the paint because setState colours it. The dot starts inactive.
        setState(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        final int height = getMeasuredHeight() ;

        final int width = getMeasuredWidth() ;

        Log.e("heigth",height+"");
        Log.e("width",width+"");
        // Centring the origin lets the circle sit at (0,0) with a radius of half the width. A
        // 20-pixel view gives a radius of 10.
        canvas.translate(width * 0.5f, height * 0.5f);

        canvas.drawCircle(0, 0, width * 0.5f, paint);
    }

    @Override
    public void setState(boolean isActive) {
        paint.setColor(isActive ? 0xFFFFFFFF : 0x88FFFFFF);
        invalidate();
    }
}
