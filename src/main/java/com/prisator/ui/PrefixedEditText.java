package com.prisator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows a fixed prefix (e.g. a country code "+7") in front of what is typed. The
 * prefix is only drawn: it is not part of getText(), and the text starts after it.
 */
public class PrefixedEditText extends EditText {

    private String prefix = "";
    private final TextPaint prefixPaint = new TextPaint();
    private int basePaddingLeft;

    public PrefixedEditText(Context context) {
        super(context);
        basePaddingLeft = getPaddingLeft();
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingLeft = getPaddingLeft();
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePaddingLeft = getPaddingLeft();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        // The text (and hint) is moved right by the prefix width plus one space.
        int prefixWidth = this.prefix.isEmpty() ? 0 : (int) Math.ceil(getPaint().measureText(this.prefix + " "));
        setPadding(basePaddingLeft + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prefix.isEmpty()) {
            prefixPaint.set(getPaint());
            prefixPaint.setColor(getCurrentTextColor());
            // The canvas is already shifted by the scroll offset; the prefix stays in place.
            canvas.drawText(prefix, getScrollX() + basePaddingLeft, getLineBounds(0, null), prefixPaint);
        }
    }
}
