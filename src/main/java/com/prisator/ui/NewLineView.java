/*
 * Draws a value-over-time line graph with time labels along the bottom, and shows a touch-driven
 * readout of the value under the finger. setValues sorts the pairs and maps each time onto one of
 * 96 horizontal steps. Each step is stored as a dot in the ordered dots list, whose first and last
 * entries stay pinned at steps 0 and 96. draw then paints the labels, the curve and, while a touch
 * is down, the popup. In day mode a step is 15 minutes of a 24-hour day; in trip mode the
 * first-to-last time span is split into 96 equal steps, so setTrip must be called before
 * setValues. Each changed dot moves toward its new height by at most MAX_DOT_VELICOTY pixels per
 * frame, and drawGraph keeps scheduling redraws until every dot settles.
 */
package com.prisator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisator.Constants;
import com.prisator.R;
import com.prisator.constants.AppConstants;
import com.prisator.entity.DateValuePair;
import com.prisator.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NewLineView extends View
{
    private final int STEP_SECONDS = 900; //microstep - 900 sec = 15 minutes
    private final int STEPS_IN_GRAPH = 96; //all steps =  4 per hour * 24 hour = 96
    private final int BOTTOM_TEXT_TOP_MARGIN = UiUtils.sp2px(getContext(), 5);
    private final int LINE_TOP_PADDING = UiUtils.dip2px(16);
    private final int HORIZONTAL_MARGIN = UiUtils.dip2px(6);

    /**
     * Gap between the top plot limit and the popup text; getY keeps the curve below
     * LINE_TOP_PADDING plus popupHeight plus this gap, so the readout never overlaps the line.
     */
    private final int POPUP_BOTTOM_PADDING = UiUtils.dip2px(2);

    /**
     * Dots ordered by step. Index 0 is always step 0 and the last index is always step 96, because
     * setValues replaces those two in place, insertDot only inserts between them, and
     * removeUnusedDots never touches them.
     */
    private List<Dot> dots = new LinkedList<>();

    private Dot firstDot;
    private Dot lastDot;
    /**
     * Value mapped to the top of the plot; recalculateMaxValue keeps it at 40 or more, so getY
     * never divides by zero.
     */
    private int maxValue;
    private boolean isTrip;

    private Paint backgroundTextPain; //paint for hours marks

    private Paint lineStrokePaint;
    private Path graphPath = new Path();


    private TextPaint popupTextPaint;  //для цифр
    private TextPaint popupTextPaint1; //для кмч
    private int popupHeight;
    private Paint popupLinePaint;

    private int bottomTextHeight;
    private int bottomTextDescent;

    /**
     * Y pixel of value zero, set in onSizeChanged just above the bottom label row.
     */
    private int yBase;

    /**
     * Input pairs sorted by date; null until setValues first accepts data, and draw paints nothing
     * while it is null.
     */
    LinkedList<DateValuePair> sortedValues;

    /**
     * Step length cached by setValues and read by getTextDate to turn trip label steps into clock
     * times.
     */
    private float secondInStep;

    private boolean showingPopup;
    private int popupX;

    int curX;
    int curY;
    int prevX;
    int prevY;
    boolean first = true;


    public NewLineView(Context context, AttributeSet attrs) {
        super(context, attrs);


        //white color for hour labels and lines
        int horizontalLinesColor = Color.parseColor("#FFFFFF");
        //paint
        backgroundTextPain = new Paint();
        backgroundTextPain.setAntiAlias(true);
        backgroundTextPain.setTextSize(UiUtils.dip2px(getContext(), 12));
        backgroundTextPain.setTextAlign(Paint.Align.CENTER);
        backgroundTextPain.setStyle(Paint.Style.FILL);
        backgroundTextPain.setColor(horizontalLinesColor);

        // Placeholder end dots at steps 0 and 96 give getValue and drawGraph both ends of the axis
        // before any data arrives.
        firstDot = new Dot(0, 0);
        dots.add(firstDot);

        lastDot = new Dot(STEPS_IN_GRAPH, 0);
        dots.add(lastDot);

        lineStrokePaint = new Paint();
        lineStrokePaint.setAntiAlias(true);
        lineStrokePaint.setDither(true);
        lineStrokePaint.setStyle(Paint.Style.STROKE);
        lineStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        lineStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        lineStrokePaint.setPathEffect(new CornerPathEffect(10));

        lineStrokePaint.setStrokeWidth(UiUtils.dip2px(getContext(), 2));
        lineStrokePaint.setColor(horizontalLinesColor);

        //составной paint для цифр и КМЧ
        popupTextPaint = new TextPaint();
        popupTextPaint1 = new TextPaint();
        popupTextPaint.setAntiAlias(true);
        popupTextPaint.setTextSize(UiUtils.dip2px(16));
        popupTextPaint.setTextAlign(Paint.Align.CENTER);
        popupTextPaint.setStyle(Paint.Style.FILL);
        popupTextPaint.setColor(horizontalLinesColor);

        Typeface tf=Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        popupTextPaint.setTypeface(tf);

        popupTextPaint1.setAntiAlias(true);
        popupTextPaint1.setTextSize(UiUtils.dip2px(10));
        popupTextPaint1.setTextAlign(Paint.Align.CENTER);
        popupTextPaint1.setStyle(Paint.Style.FILL);
        popupTextPaint1.setColor(horizontalLinesColor);
        popupTextPaint1.setTypeface(tf);

        Rect textBound = new Rect();
        // Only the first two characters are measured; their height is the band reserved above the
        // plot for the popup readout.
        popupTextPaint.getTextBounds("999", 0, 2, textBound); //height popup text "999"
        popupHeight = textBound.height();

        popupLinePaint = new Paint();
        popupLinePaint.setStyle(Paint.Style.STROKE);
        popupLinePaint.setStrokeWidth(UiUtils.dip2px(getContext(), 1));
        popupLinePaint.setColor(horizontalLinesColor);

        int eightDp = UiUtils.dip2px(getContext(), 8);
        // Dashes 8 dp long separated by 8 dp gaps.
        PathEffect effects = new DashPathEffect(new float[]{eightDp, eightDp}, 0);
        popupLinePaint.setPathEffect(effects);

    }

    /**
     * Converts seconds from the start of the period into a step by truncating division, e.g. in
     * day mode 3,700 s / 900 gives step 4. A result outside 0..96 throws, so a time past the end
     * of the day or trip is rejected rather than clipped.
     */
    private int secondsToStep(int timeSeconds) {
        int step = (int) (timeSeconds / getSecondInStep());

        if (step < 0 || step > STEPS_IN_GRAPH) {
           throw new RuntimeException("Invalid time: " + timeSeconds + " (step " + step + ")");
        }
        return step;
    }

    /**
     * Trip mode divides the first-to-last span by 96, e.g. a 7,200 s trip gives 75 s per step; day
     * mode uses a fixed 900 s. Trip mode needs sortedValues to be set already.
     */
    private float getSecondInStep() {
        return isTrip ? (sortedValues.getLast().getDate().getTime() - sortedValues.getFirst().getDate().getTime()) / 1000 / (float) STEPS_IN_GRAPH : (float) STEP_SECONDS;
    }

    private int getX(int timeSeconds) {
        int step = secondsToStep(timeSeconds);
		return getXStep(step);
	}

	/**
	 * Pixels per step are kept in hundredths to reduce rounding drift. E.g. a 972 px wide view
	 * with a 12 px margin gives 94,800 / 96 = 987 hundredths, so step 48 lands at 12 + 47,376 /
	 * 100 = 485.
	 */
	private int getXStep(int step) {
        int hPixelsInStep = (getWidth() - HORIZONTAL_MARGIN * 2) * 100 / STEPS_IN_GRAPH;
        return HORIZONTAL_MARGIN + (step * hPixelsInStep) / 100;
	}


	/**
	 * Scales the value linearly between yBase (value 0) and the line under the popup band
	 * (maxValue). E.g. with yBase 300, a reserved top of 60 and maxValue 40, value 20 gives 300 -
	 * 120 = 180.
	 */
	private int getY(int value) {
        return yBase - Math.round((float) value / maxValue * (yBase - LINE_TOP_PADDING - popupHeight - POPUP_BOTTOM_PADDING));
	}


	/**
	 * Inverse of getXStep: adding half a step before dividing rounds to the nearest step, and
	 * touches inside the margins clamp to 0 or 96. With 987 hundredths and a 12 px margin, x = 485
	 * gives (47,300 + 493) / 987 = 48.
	 */
	private int pixelsToStep(int x) {
        if (x <= HORIZONTAL_MARGIN) {
            return 0;
        } else if (x >= getWidth() - HORIZONTAL_MARGIN) {
            return STEPS_IN_GRAPH;
        } else {
            int hPixlesInStep = (getWidth() - HORIZONTAL_MARGIN * 2) * 100 / STEPS_IN_GRAPH;
            return ((x - HORIZONTAL_MARGIN) * 100 + (hPixlesInStep / 2)) / hPixlesInStep;
        }
	}


	//for drawing popup only
	private int getValue(int step) {
		// Walks the ordered dots. An exact step match returns that dot's value; otherwise the
		// value is interpolated between the last dot before the step and the first dot after it.
		// E.g. dots at step 10 (value 20) and step 20 (value 40) give step 15 the value 30.
		Dot previousDot = firstDot;
        Dot nextDot = lastDot;

        for (Dot dot : dots) {

            if (dot.getStep() < step) {
                previousDot = dot;
                continue;
            }
            if (dot.getStep() == step) {
                return dot.getValue();
            }

            if (dot.getStep() > step) {
                nextDot = dot;
                break;
            }
		}
		//now we splitting between prev and next dots
        float t = (float) (step - previousDot.getStep()) / (nextDot.getStep() - previousDot.getStep());
		return Math.round(previousDot.getValue() * (1 - t) + nextDot.getValue() * t);
	}

	//used to get dot if match step, otherwise the previous dot
	private Dot getValue1(int step) {
        // Same walk as getValue but returns the dot itself. With no exact match it falls back to
        // the nearest earlier dot, or to firstDot when no dot is earlier.
        Dot previousDot = firstDot;
        Dot nextDot = lastDot;
        Dot dot;

        for (Iterator<Dot> iterator = dots.iterator(); iterator.hasNext();) {
            dot = iterator.next();
            if (dot.getStep() < step) {
                previousDot = dot;
                continue;
            }
            if (dot.getStep() == step) {
                return dot;
            }

            if (dot.getStep() > step) {
                nextDot = dot;
                break;
            }
        }
        float t = (float) (step - previousDot.getStep()) / (nextDot.getStep() - previousDot.getStep());
        return dot = previousDot;
	}

	private void drawBackground(Canvas canvas) {
        int x;
        int w = getWidth();
        int h = getHeight();

        //drawing 13 time marks across the trip period
        if (isTrip) {
            // Trip labels sit at twelfths of the full width for steps 0, 8, ..., 96. getTextDate
            // blanks multiples of 16, so times appear only at steps 8, 24, 40, 56, 72 and 88.
            for (int i = 0; i <= 12; i++) {
                //every 8 steps
                x = w / 12 * i ;
                canvas.drawText(getTextDate(i * 2 * 4), x, h - bottomTextDescent, backgroundTextPain);
            }
        }
        else {
            // Day mode places 25 hour marks at steps 0, 4, ..., 96; 86,400 s maps exactly to step
            // 96, so the last mark stays inside the range secondsToStep accepts.
            int hours = 24;
            for (int i = 0; i <= hours; i++) {
                //substep 1 h - 60min
                int timeSeconds = i * 3600;
                x = getX(timeSeconds);
                // In 12-hour format getAmPmHours blanks hour 0 and all even hours, so only odd
                // hours are printed.
                canvas.drawText(DateFormat.is24HourFormat(getContext()) ? Integer.toString(i * 1) : getAmPmHours(i), x, h - bottomTextDescent, backgroundTextPain);
            }
        }

        //noinspection ConstantConditions
        if (Constants.AppType_2 == AppConstants.AppType.OLD) {
        }
    }




    /**
     * Maps hour i to a 12-hour label with a suffix, e.g. 13 gives (24 % 12) + 1 = 1 and 1PM, while
     * 1 gives 1AM; zero and even hours return an empty label.
     */
    private String getAmPmHours(int i){
        if (i == 0){
            return "";
        }
        else if(i % 2 == 0) {
            return "";
        }
        return i < 12 ? Integer.toString(((i + 11) % 12) + 1) + "AM" : Integer.toString(((i + 11) % 12) + 1) + "PM";
    }

    /**
     * Seconds since midnight in the calendar returned by DateUtil.getCalendarUTC, e.g. 01:30:15
     * gives 5,415.
     */
    private int dateToSecondsInDay(Date date) {

        java.util.Calendar cal = DateUtil.getCalendarUTC();
        cal.setTime(date);

        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    /**
     * Day mode drops the date and keeps only the time of day. Trip mode counts seconds from the
     * earliest sorted value, so the first pair lands on step 0.
     */
    private int dateToSecondInPeriod(Date date) {
        return isTrip ? (int) ((date.getTime() - sortedValues.getFirst().getDate().getTime()) / 1000) : dateToSecondsInDay(date);
    }

    /**
     * Turns a label step back into a clock time by adding step times secondInStep seconds to the
     * first value's date. Steps of 4 or less, steps of 92 or more, and multiples of 16 get an
     * empty string.
     */
    private String getTextDate(int step) {
        String timeDate = "";
        if (step > 4 && step < 92 && (step % 16 != 0)) {
            int seconds = (int) (secondInStep * step);
            Date date = new Date(sortedValues.getFirst().getDate().getTime() + seconds * 1000);
            timeDate = DateUtil.formatTime(getContext(), date);
        }
        return timeDate;
    }

    /**
     * Pads to two digits, e.g. 7 gives 07.
     */
    private String getNormalizationTime(int time) {
        return time < 10 ? "0" + String.valueOf(time) : String.valueOf(time);
    }


	public void setValues(List<DateValuePair> values) {
        // Input with fewer than two pairs is ignored and leaves the previous graph in place.
        if (values == null || values.size() < 2) {
			return;
		}
		// Must run before the reset below. Resetting calls Dot.setValue, which marks every dot as
		// animating, and isZero is false for animating dots, so nothing would be pruned
		// afterwards.
		removeUnusedDots();
        //важно добавлять дополнительные точки уже после очистки предыдущих, иначе очищает крайние точки
		resetAllDotsToZero();

        sortedValues = new LinkedList<>(values);

        Collections.sort(sortedValues, new Comparator<DateValuePair>() {
            @Override
            public int compare(DateValuePair lhs, DateValuePair rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        // Computed after sorting and before any insertDot, because the trip-mode step size depends
        // on the first and last dates.
        secondInStep = getSecondInStep();

        // The end dots are new objects, so they jump to the first and last values without
        // animating.
        firstDot = new Dot(0, sortedValues.getFirst().getValue());
        dots.set(0, firstDot);
        lastDot = new Dot(STEPS_IN_GRAPH, sortedValues.getLast().getValue());
        dots.set(dots.size() - 1, lastDot);


        //inserting dots inner area
        for (DateValuePair pair : sortedValues) {
            // Pairs that fall on the same step overwrite each other, so the latest one in date
            // order wins.
            insertDot(dateToSecondInPeriod(pair.getDate()), pair.getValue());
        }

		recalculateMaxValue();

		invalidate();

	}

	private void insertDot(int timeSeconds, int value) {
        // Day mode draws each point two steps (30 minutes) earlier, clamped at step 0; e.g. 10:00
        // is step 40 and is drawn at step 38.
        int step = Math.max(0, secondsToStep(timeSeconds) - (isTrip ? 0 : 2));

		// Keeps the list ordered: it either sets the dot already at this step or inserts before
		// the first dot with a larger step. The last dot at step 96 ensures a slot is always
		// found.
		for (int i = 0; i < dots.size(); i++) {
            Dot dot = dots.get(i);

            if (dot.getStep() >= step) {

				if (dot.getStep() == step) {
					dot.setValue(value);
					return;
				}

                if (dot.getStep() > step) {
                    Dot newDot = new Dot(step, 0);
                    newDot.setValue(value);
					dots.add(i, newDot);
					return;
				}

			}

		}

	}

	/**
	 * The floor of 40 stops small values from filling the full height and keeps the divisor in
	 * getY non-zero.
	 */
	private void recalculateMaxValue() {
		maxValue = 0;
        for (Dot dot : dots) {
            if (dot.value > maxValue) {
                maxValue = dot.value;
			}
		}
        maxValue = Math.max(maxValue, 40);
	}


	private void resetAllDotsToZero() {
        for (Dot dot : dots) {
            dot.setValue(0);
        }
	}

	private void removeUnusedDots() {
        //trying remove unused dots (3 zero dots pasted, but not first and last)
		for (int i = 1; i < dots.size() - 1; ++i) {
            Dot previousDot = dots.get(i - 1);
            Dot dot = dots.get(i);
            Dot nextDot = dots.get(i + 1);

			if (previousDot.isZero() && dot.isZero() && nextDot.isZero()) {
				dots.remove(i);
				i--;
			}
		}
	}

    int maxSize;

    /**
     * maxSize is the largest dot value and is never below 1. A dot holding it gets its curve
     * midpoint raised to its own current height.
     */
    private void drawGraph(Canvas canvas) {
		graphPath.reset();
        boolean needsRedraw = false;

        for (Dot dot : dots) {
            if (dot.value > maxSize) {
                maxSize = dot.value;
            }
        }

        // Reading the current Y advances a dot's animation by one frame; each dot's getCurrentY is
        // called once per draw, here for firstDot and in the loop for the rest.
        int previousX = firstDot.getCurrentX(); //coordinate pre dot
        int previousY = firstDot.getCurrentY();

        graphPath.moveTo(getXStep(0), getY(0)); //left bottom
        graphPath.lineTo(previousX, previousY); //first dot

        //make drawing curve
        for (int i = 1; i < dots.size(); ++i) {
            Dot dot = dots.get(i);
            int currentX = dot.getCurrentX();
            int currentY = dot.getCurrentY();

            // Each inner segment uses the previous dot as its control point and ends halfway to
            // the current dot, which rounds corners, so the curve only approaches each dot.
            if (dots.size() - 1 != i) {
                if (dot.getValue() == maxSize && maxSize != 0) {
                    graphPath.quadTo(previousX, previousY, (currentX + previousX) / 2, currentY);
                } else {
                    graphPath.quadTo(previousX, previousY, (currentX + previousX) / 2, (currentY + previousY) / 2);
                }
            } else {
                // The last segment runs straight to the previous dot, then level to the right end
                // at that dot's height.
                graphPath.lineTo(previousX, previousY);
                canvas.drawPath(graphPath, lineStrokePaint);
                graphPath.lineTo(currentX, previousY);
            }
            canvas.drawPath(graphPath, lineStrokePaint);
            previousX = currentX;
            previousY = currentY;

            //keep redrawing while any dot is still animating
            if (dot.isAnimating()) {
                needsRedraw = true;
            }
        }
        // Reset after each frame, so the maximum is found again from current values on the next
        // draw.
        maxSize = 1;

        //final bottom left -right corner to fill lines path fillcolor
        graphPath.lineTo(getXStep(STEPS_IN_GRAPH), getY(0));
        graphPath.close();


		// While any dot is still moving, another frame is scheduled 25 ms later.
		if (needsRedraw) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			}, 25);
		}

    }

    private void drawPopup(Canvas canvas) {
		//value in current step
		int step = pixelsToStep(popupX);
        // The step under the finger is interpolated between dots, so the readout shows a value
        // even between data points.
        int value = getValue(step);

        String valueText = Integer.toString(value) + " ";
        String unitText = getContext().getString(R.string.car_km_h);
		// The text baseline sits just above the top of the plot band, so the readout stays above
		// the highest point of the curve.
		int pos = popupHeight + LINE_TOP_PADDING;

        //vertical line from bottom to top under popup text
        canvas.drawLine(popupX - 10, yBase, popupX - 10, popupHeight + LINE_TOP_PADDING + POPUP_BOTTOM_PADDING, popupLinePaint);

		//draw value
        canvas.drawText(valueText, popupX - 5, pos, popupTextPaint);
        // The unit label is drawn smaller, offset to the right of the number and raised 15 px.
        canvas.drawText(unitText, popupX + 48, pos - 15, popupTextPaint1);

    }


   @Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

        // Nothing is drawn until setValues has accepted at least two pairs.
        if (sortedValues == null ||  sortedValues.size() < 2) {
			return;
		}

        drawBackground(canvas);
        drawGraph(canvas);

        if (showingPopup) {
            drawPopup(canvas);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move show the popup at the finger's x; up and cancel hide it. Returning true
        // claims the whole gesture, so move events keep arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showingPopup = true;
                popupX = (int) event.getX();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showingPopup = false;
                invalidate();
                break;
        }
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //width available per hour mark (25 marks in horizontal); text size shrinks until "88" fits
        int pixlesInStep = (w - HORIZONTAL_MARGIN*2)/25;
        int textWidth;
        int textSize = 14;
        // Starts at size 14 and shrinks by one per pass until two digits fit in a label slot less
        // 2 dp. The paint keeps the last size tried, which is the one that fit.
        do {
        	Rect textBound = new Rect();
			backgroundTextPain.setTextSize(UiUtils.dip2px(textSize));
			backgroundTextPain.getTextBounds("88", 0, 2, textBound);
			bottomTextHeight = textBound.height();
            bottomTextDescent = Math.abs(textBound.bottom);
            textWidth = textBound.width();
            textSize--;
        } while (textWidth > pixlesInStep - UiUtils.dip2px(2));

        // The zero line sits above the label row: the label height, the descent and a top margin
        // are taken from the bottom.
        yBase = h - BOTTOM_TEXT_TOP_MARGIN -  bottomTextHeight - bottomTextDescent;
    }

    /**
     * Largest pixel distance a dot moves toward its target in one getCurrentY call.
     */
    private static final int MAX_DOT_VELICOTY = UiUtils.dip2px(18);

    /**
     * Only stores the mode; it takes effect on the next setValues, which computes the steps and
     * secondInStep from it.
     */
    public void setTrip(boolean isTrip) {
        this.isTrip = isTrip;
    }

    /**
     * One graph point at a fixed step; changing its value starts a frame-by-frame move from its
     * old height toward the new one.
     */
    private class Dot {
        private int step;
        private int value;

        /**
         * Non-zero while the dot is animating; previousReportedY holds the last height drawn.
         */
        private long previousReportTime = 0;
        private int previousReportedY = 0;

        public Dot(int step, int value) {
            this.step = step;
            this.value = value;
        }

        public int getStep() {
            return step;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only the first change of an idle dot records its starting height. Further changes
         * mid-move keep that start and only retarget.
         */
        public void setValue(int value) {
            if (previousReportTime == 0) {
                previousReportedY = getY(this.value);
                previousReportTime = System.currentTimeMillis();
            }

            this.value = value;
        }

        public boolean isAnimating() {
            return previousReportTime != 0;
        }

        /**
         * An animating dot counts as non-zero, so removeUnusedDots keeps it until it settles.
         */
        public boolean isZero() {
            return value == 0 && !isAnimating();
        }

        public int getCurrentX() {
            return getXStep(step);
        }

        /**
         * Moves at most MAX_DOT_VELICOTY pixels toward the target per call and stops animating on
         * arrival; e.g. with an 18 px limit, moving from 200 toward 150 gives 182, then 164, then
         * 150.
         */
        public int getCurrentY() {
            int targetY = getY(value);
			int currentY;

            if (previousReportTime == 0) {
                currentY = targetY;
			} else {
				int sign = previousReportedY > targetY ? -1 : 1;

                currentY = previousReportedY + Math.min(Math.abs(targetY - previousReportedY), MAX_DOT_VELICOTY) * sign;

                if (currentY == targetY) {
                    previousReportTime = 0;
                    previousReportedY = targetY;
				} else {
                    previousReportTime = System.currentTimeMillis();
                    previousReportedY = currentY;
				}
            }

            return currentY;
        }
    }

}
