// Stands in for ShadowView (com.loopeer.shadow), which no registry here serves.
// A frame layout that paints its area inside its padding in a fill colour (setBackgroundClr;
// a plain colour given as android:background is taken as that colour, default white) with a
// soft shadow offset by setShadowDx / setShadowDy. Layouts give it padding to leave room for the
// shadow.
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {
    private static final int SHADOW_COLOR = 0x33000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shadowDx;
    private float shadowDy;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) background).getColor());
            setBackground(null);
        }
        updateShadow();
    }

    public void setShadowDx(float dx) {
        shadowDx = dx;
        updateShadow();
    }

    public void setShadowDy(float dy) {
        shadowDy = dy;
        updateShadow();
    }

    public void setBackgroundClr(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void updateShadow() {
        float radius = Math.max(2f, 2 * Math.max(Math.abs(shadowDx), Math.abs(shadowDy)));
        paint.setShadowLayer(radius, shadowDx, shadowDy, SHADOW_COLOR);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);
        super.onDraw(canvas);
    }
}
