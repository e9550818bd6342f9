// Stand-in for kyleduo SwitchButton (com.kyleduo.switchbutton): an on/off switch. It is a plain
// CompoundButton (a click toggles it and tells its OnCheckedChangeListener) drawn as a rounded
// track with a round thumb at the left (off) or right (on).
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float r = h / 2f;
        track.set(0, 0, w, h);
        // The colours are fixed and the thumb jumps at once here; the library takes its tint from
        // XML attributes and slides the thumb.
        paint.setColor(isChecked() ? Color.rgb(0x3F, 0x91, 0xE6) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = isChecked() ? w - r : r;
        canvas.drawCircle(cx, r, r * 0.8f, paint);
    }
}
