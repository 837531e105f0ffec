/*
 * Paints the plate field itself in place of the usual EditText look. The background and cursor are
 * removed, and onDraw draws maxLength rounded boxes across the width with one character centred in
 * each. setMaxLength keeps the box count and the LengthFilter in step. onSelectionChanged holds
 * the caret at the end, so edits from KeyboardUtil only add or remove the last character.
 */
package com.sc.arguide.widget.carnuminput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.sc.arguide.R;

/**
 * 车牌输入框：每个车牌字符一个方框，下一个待输入的方框高亮；输入总在末尾
 */
public class PasswordInputView extends AppCompatEditText {

    private static final float BOX_GAP_DP = 6;
    /**
     * Changed only through setMaxLength, which updates the filter along with it so the drawing and
     * the accepted length match.
     */
    private int maxLength = 7;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final int borderColor;
    private final int currentColor;
    private final float gap;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 6 dp in pixels: at density 3, the gap is 18 px.
        gap = BOX_GAP_DP * density;
        borderColor = ContextCompat.getColor(context, R.color.item_subheading_text_color);
        currentColor = ContextCompat.getColor(context, R.color.bg_button_blue_color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.tab_text_color));
        // Takes the EditText's own text size after super has read the attributes, so a size set in
        // XML also applies to the characters in the boxes.
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBackground(null);
        setCursorVisible(false);
        setMaxLength(maxLength);
    }

    /**
     * Sets the number of boxes and of characters accepted: 7 for a plate, 8 for a new-energy one.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // setFilters replaces every filter, so any filter set in XML is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText() == null ? "" : getText();
        float half = borderPaint.getStrokeWidth() / 2;
        // Example: width 700 px, gap 18 px and 7 boxes give (700 − 108) / 7 ≈ 84.6 px per box.
        float boxWidth = (getWidth() - gap * (maxLength - 1)) / maxLength;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so with ascent −30 and descent 8 the baseline sits at height/2 + 11,
        // which centres the glyphs vertically.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < maxLength; i++) {
            float left = i * (boxWidth + gap);
            // Insetting by half the stroke keeps the whole border inside the box.
            box.set(left + half, half, left + boxWidth - half, getHeight() - half);
            // The box at index text.length() is the next to fill; when the field is full, no index
            // matches and no box is highlighted.
            borderPaint.setColor(i == text.length() ? currentColor : borderColor);
            // The corner radius is twice the stroke width: at density 3, half is 1.5, so the
            // radius is 6 px.
            canvas.drawRoundRect(box, 4 * half, 4 * half, borderPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // the constructor of TextView calls this before the text exists
        Editable text = getText();
        // Resetting only when the selection is away from the end stops setSelection, which calls
        // back into this method, from repeating forever.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }
}
