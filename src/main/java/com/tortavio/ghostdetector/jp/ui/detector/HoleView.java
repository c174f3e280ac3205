/*
 * Draws a see-through circle of fixed radius at the centre of the view, cutting a hole in whatever
 * this view's layer holds. The radius is read from the HoleView_radius styleable attribute,
 * defaulting to 100 pixels. Every constructor ends in init, which builds a CLEAR-mode paint and
 * puts the view on a hardware layer; onDraw then draws the circle with that paint.
 */
package com.tortavio.ghostdetector.jp.ui.detector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.ghostdetector.jp.R;

public class HoleView extends View {

    private Paint paint;
    private float radius;

    /**
     * Created from code, radius is never set and stays 0, so onDraw draws an empty circle.
     */
    public HoleView(Context context) {
        super(context);
        init();
    }

    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HoleView, 0, 0);

        try {
            // getDimension converts dp or sp values to pixels, while the fallback of 100 is used
            // as raw pixels.
            radius = typedArray.getDimension(R.styleable.HoleView_radius, 100);
        } finally {
            typedArray.recycle();
        }
        init();
    }

    public HoleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HoleView, defStyle, 0);
        radius = typedArray.getDimension(R.styleable.HoleView_radius, 100);
        typedArray.recycle();
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The CLEAR mode needs its own offscreen layer; drawn straight to the window canvas it
        // would clear more than this view's pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
