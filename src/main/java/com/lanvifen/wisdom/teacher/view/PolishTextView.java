/*
 * Draws a TextView's text itself, line by line, and stretches every line except the last and any
 * line ending in a newline so that it fills the view's measured width. onDraw gets the line breaks
 * from the superclass's Layout and moves a shared baseline down by a spacing-adjusted line height
 * for each line. It passes each stretched line to drawJustifiedLine, which reads the same
 * baselineY and measuredWidth fields, so onDraw must set them before each call.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class PolishTextView extends TextView {
    /**
     * Y of the line currently being drawn; only onDraw sets and advances it, and drawJustifiedLine
     * reads it.
     */
    private int baselineY;
    private int measuredWidth;

    public PolishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the line one character at a time and adds the same extra space after each character.
     * Example: a 300 px view and a line that measures 280 px with 11 characters gives 10 gaps of 2
     * px each. Two leading ASCII spaces, or two leading ideographic spaces, are drawn first as one
     * unit; in the ideographic case the loop starts at offset 2 so they are not drawn twice.
     */
    private void drawJustifiedLine(Canvas canvas, int start, String text, float desiredWidth) {
        float gaps;
        float x = 0;
        if (startsWithIndent(start, text)) {
            String indent = "  ";
            canvas.drawText(indent, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(indent, getPaint());
            text = text.substring(2);
        }

        // 看前两个字符是否是全角空白
        int offset = 0;
        if (text.length() > 2 && text.charAt(0) == '\u3000' && text.charAt(1) == '\u3000') {
            offset = 2;
            String indent = text.substring(0, offset);
            float width = StaticLayout.getDesiredWidth(indent, getPaint());
            canvas.drawText(indent, x, baselineY, getPaint());
            x += width;
        }

        gaps = text.length() - 1;
        // spread the unused width evenly between the characters
        float extraPerGap = (measuredWidth - desiredWidth) / gaps;
        for (int i = offset; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, baselineY, getPaint());
            x += cw + extraPerGap;
        }
    }

    /**
     * Does not call super.onDraw, so only this loop paints the text, starting at x = 0, with the
     * first baseline one text size below the top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        measuredWidth = getMeasuredWidth();
        String text = getText().toString();
        int line = 0;

        baselineY = 0;
        baselineY += getTextSize();

        Layout layout = getLayout();
        // There is no Layout until the view has been laid out, so nothing is drawn before then.
        if (layout == null) {
            return;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height is ceil(descent - ascent) scaled by the layout's spacing. Example: ascent
        // -37 and descent 10 give 47; a multiplier of 1.2 with add 0 gives 56.4, which truncates
        // to 56.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        while (line < layout.getLineCount()) {
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            float desiredWidth = StaticLayout.getDesiredWidth(text, start, end, getPaint());
            String lineText = text.substring(start, end);
            // The last line is never stretched, like the tail of a justified paragraph.
            if (line < layout.getLineCount() - 1) {
                if (needsJustify(lineText)) {
                    drawJustifiedLine(canvas, start, lineText, desiredWidth);
                } else {
                    canvas.drawText(lineText, 0, baselineY, paint);
                }
            } else {
                canvas.drawText(lineText, 0, baselineY, paint);
            }

            baselineY += textHeight;
            ++line;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private boolean startsWithIndent(int start, String line) {
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }

    private boolean needsJustify(String line) {
        // Empty lines and lines that end a paragraph with a trailing newline are drawn without
        // stretching.
        if (line == null || line.length() == 0 || line.charAt(line.length() - 1) == '\n') {
            return false;
        }
        return true;
    }
}
