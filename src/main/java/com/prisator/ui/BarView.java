/*
 * Draws a bar chart across equal-width slots, one slot per bar or label, whichever list is longer.
 * Each bar is half its slot wide and has its height scaled against maxValue. Labels sit under the
 * plot in as many lines as the longest label needs. A tap that moves less than the touch slop
 * picks a slot by its x position, stores it as selectedIndex, redraws and tells the listener.
 * onDraw then shows that slot's label from the second list, bold and in the bar's colour.
 */
package com.prisator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisator.entity.BarItem;
import com.prisator.entity.OnSelectBar;

import java.util.ArrayList;

/**
 * Bar chart: one vertical bar per BarItem, its height value/max of the plot, in the item's
 * colour, with a label under each bar. A label may hold several lines separated by '\n'.
 * Tapping a bar selects it: the listener gets its index, and its label is taken from the second
 * label list and drawn bold in the bar's colour.
 */
public class BarView extends View {

    /**
     * Bars are centred in their slot and leave a quarter of the slot free on each side.
     */
    private static final float BAR_WIDTH_OF_SLOT = 0.5f;
    private static final float TOP_PADDING_DP = 8;
    private static final float LABEL_TOP_MARGIN_DP = 6;
    private static final float LABEL_TEXT_SIZE_SP = 12;

    private ArrayList<BarItem> dataList = new ArrayList<>();
    /**
     * Stays 100 until setDataList sets a positive maximum.
     */
    private int maxValue = 100;
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<String> bottomTextList2 = new ArrayList<>();
    private OnSelectBar onBarSelected;
    /**
     * -1 means that no bar is selected, so no slot gets the bold label.
     */
    private int selectedIndex = -1;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copies the size, alignment and colour of textPaint and adds bold. onDraw sets its colour
     * anew for each selected label.
     */
    private final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(UiUtils.sp2px(context, LABEL_TEXT_SIZE_SP));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        selectedTextPaint.set(textPaint);
        selectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBarSelected(OnSelectBar listener) {
        onBarSelected = listener;
    }

    /**
     * Bars scale so that max fills the plot height; values outside 0..max are clamped.
     */
    public void setDataList(ArrayList<BarItem> list, int max) {
        dataList = list == null ? new ArrayList<BarItem>() : list;
        // A maximum of 0 or less becomes 1, so onDraw never divides by zero. With the values 0 and
        // 3 and a maximum of 0, the bar with 3 is clamped to 1 and fills the plot.
        maxValue = max > 0 ? max : 1;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> list) {
        bottomTextList = list == null ? new ArrayList<String>() : list;
        // New labels mean other days: the old selection no longer applies.
        selectedIndex = -1;
        invalidate();
    }

    /** Labels shown under the selected bar instead of the ones from setBottomTextList. */
    public void setBottomTextList2(ArrayList<String> list) {
        // Unlike setBottomTextList, this keeps the current selection.
        bottomTextList2 = list == null ? new ArrayList<String>() : list;
        invalidate();
    }

    private int getSlotCount() {
        // With 7 bars and 5 labels, for example, there are 7 slots and the last two have no label.
        return Math.max(dataList.size(), bottomTextList.size());
    }

    private int getLabelLineCount() {
        int lines = 0;
        // Both lists count, so the label area fits whichever label is shown after a selection.
        // "Mon\n12" counts as 2 lines, and a null label counts as 0.
        for (String s : bottomTextList) lines = Math.max(lines, s == null ? 0 : s.split("\n").length);
        for (String s : bottomTextList2) lines = Math.max(lines, s == null ? 0 : s.split("\n").length);
        return lines;
    }

    private float getLineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float getLabelAreaHeight() {
        int lines = getLabelLineCount();
        // With no label lines the area is 0, and bars reach down to the bottom padding.
        return lines == 0 ? 0 : UiUtils.dip2px(getContext(), LABEL_TOP_MARGIN_DP) + lines * getLineHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int slots = getSlotCount();
        if (slots == 0) return;
        float left = getPaddingLeft();
        float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) slots;
        float plotTop = getPaddingTop() + UiUtils.dip2px(getContext(), TOP_PADDING_DP);
        float plotBottom = getHeight() - getPaddingBottom() - getLabelAreaHeight();
        // In a view too short for the labels this is 0, and every bar becomes empty.
        float plotHeight = Math.max(0, plotBottom - plotTop);
        float barWidth = slotWidth * BAR_WIDTH_OF_SLOT;

        for (int i = 0; i < slots; i++) {
            float centerX = left + slotWidth * i + slotWidth / 2;
            // Stays null for a slot without a BarItem, and the selected label then falls back to
            // dark gray.
            Integer barColor = null;
            if (i < dataList.size() && dataList.get(i) != null) {
                BarItem item = dataList.get(i);
                int value = item.getBarValue() == null ? 0 : item.getBarValue();
                value = Math.max(0, Math.min(maxValue, value));
                barColor = item.getBarColor();
                barPaint.setColor(barColor == null ? Color.GRAY : barColor);
                // With a plot height of 200 px, a value of 30 and a maximum of 100, the bar rises
                // 60 px above plotBottom.
                float barTop = plotBottom - plotHeight * value / maxValue;
                // A value of 0 draws no rectangle; only the label remains.
                if (value > 0) {
                    canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, plotBottom, barPaint);
                }
            }

            boolean selected = i == selectedIndex;
            String label = null;
            // When the second list is shorter than the selected index, the normal label is drawn,
            // but still bold and coloured.
            if (selected && i < bottomTextList2.size()) {
                label = bottomTextList2.get(i);
            } else if (i < bottomTextList.size()) {
                label = bottomTextList.get(i);
            }
            if (label != null) {
                Paint paint = textPaint;
                if (selected) {
                    paint = selectedTextPaint;
                    paint.setColor(barColor == null ? Color.DKGRAY : barColor);
                }
                // ascent is negative, so subtracting it moves the first baseline down until the
                // tops of the letters sit at the margin below the plot.
                float baseline = plotBottom + UiUtils.dip2px(getContext(), LABEL_TOP_MARGIN_DP) - textPaint.getFontMetrics().ascent;
                for (String line : label.split("\n")) {
                    canvas.drawText(line, centerX, baseline, paint);
                    baseline += getLineHeight();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on down is what lets this view receive the matching up event.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The finger must move less than the touch slop on both axes, so a drag or scroll
                // never changes the selection.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    int slots = getSlotCount();
                    // Math.max(1, slots) only keeps this division finite; an empty chart is
                    // rejected just below.
                    float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, slots);
                    // For 700 px across 7 slots with no padding, a tap at x 250 gives 250 / 100 =
                    // 2.5, which truncates to index 2.
                    int index = (int) ((event.getX() - getPaddingLeft()) / slotWidth);
                    // The cast truncates toward zero, so a tap just left of the padding would also
                    // give 0; the x check rejects it.
                    if (slots > 0 && index >= 0 && index < slots && event.getX() >= getPaddingLeft()) {
                        selectedIndex = index;
                        invalidate();
                        // Fires on every tap, even on the slot that is already selected.
                        if (onBarSelected != null) onBarSelected.OnBarSelected(index);
                    }
                }
                return true;
        }
        // Move and cancel events fall through to View's default handling.
        return super.onTouchEvent(event);
    }
}
