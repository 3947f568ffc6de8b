/*
 * Draws horizontal rules behind an EditText's text, one rule per line height, and enough rules to
 * fill the view even when the text is shorter.
 */
package com.sylanex.homeinspection.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A notepad EditText: a rule under each line of text. */
public class LineEdittext extends AppCompatEditText {

    private final Paint paint = new Paint();

    public LineEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x80808080);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Uses the larger of the text's line count and the number of lines that fit. For example,
        // a height of 500 and a line height of 50 give 10 rules, even for 2 lines of text.
        // Math.max(lineHeight, 1) avoids dividing by zero.
        int lines = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        int y = getPaddingTop() + lineHeight;
        for (int i = 0; i < lines; i++, y += lineHeight) {
            canvas.drawLine(left, y, right, y, paint);
        }
        // super.onDraw runs last, so the text is drawn on top of the rules.
        super.onDraw(canvas);
    }
}
