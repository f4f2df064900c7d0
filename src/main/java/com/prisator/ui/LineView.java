/*
 * Draws a smoothed line graph of dated integer samples over 96 fixed steps, with time labels along
 * the bottom and a dashed marker that shows the value under the finger. setValues sorts the
 * samples and maps each date to a step: a quarter hour of the UTC day, or an equal slice of the
 * sample span when setTrip(true) was called first. It then merges them into the step-ordered dots
 * list, which starts at step 0 and ends at step 96. onSizeChanged sets yBase and the label size
 * that getY and the label layout rely on. Each dot glides toward its new height by a bounded
 * amount per frame, and drawGraph re-posts invalidate while any dot is still moving.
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
import com.prisator.api.model.DateValuePair;
import com.prisator.constants.AppConstants;
import com.prisator.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Step-based line graph with hour labels at the bottom and a value popup on touch.
 */
public class LineView extends View {
	/**
	 * Fifteen-minute steps give 96 steps per day, and STEPS_IN_GRAPH is also the step of the last
	 * dot.
	 */
	private final int STEP_SECONDS = 15 * 60;
	private final int STEPS_IN_GRAPH = 24 * 60 * 60 / STEP_SECONDS;

	private final int BOTTOM_TEXT_TOP_MARGIN = UiUtils.sp2px(getContext(), 5);

	private final int LINE_TOP_PADDING = UiUtils.dip2px(16);

	private final int HORIZONTAL_MARGIN = UiUtils.dip2px(6);

	private final int POPUP_BOTTOM_PADDING = UiUtils.dip2px(2);

	/**
	 * Upper bound on how far a dot's drawn Y moves in one getCurrentY call, which sets the
	 * animation speed.
	 */
	private static final int MAX_DOT_VELICOTY = UiUtils.dip2px(18); // pixels
																	// per frame

	private List<Dot> dots = new LinkedList<Dot>();
	private Path graphPath = new Path();
	private Paint lineStrokePaint;
	private Paint backgroundTextPain;
	private Paint popupLinePaint;
	private TextPaint popupTextPaint;
	private TextPaint popupTextPaint1;
	private int bottomTextHeight;
	private int bottomTextDescent;
	/**
	 * firstDot and lastDot are the entries at the two ends of dots, at steps 0 and STEPS_IN_GRAPH;
	 * setValues swaps them in place.
	 */
	private Dot firstDot;
	private Dot lastDot;
	private boolean showingPopup;
	private int popupHeight;
	private int popupX;
	/**
	 * Pixel Y of value zero, the graph's baseline, set in onSizeChanged just above the bottom
	 * labels.
	 */
	private int yBase;
	/**
	 * Seconds per step, cached by setValues for the label times in getTextDate.
	 */
	private float secondInStep;
	/**
	 * Value drawn at the top of the plot area; recalculateMaxValue never lets it fall below 40.
	 */
	private int maxValue;
	private boolean isTrip;

	LinkedList<DateValuePair> sortedValues;
	/**
	 * Largest dot value found during drawGraph, reset to 1 after each pass.
	 */
	int maxSize;
	int curX = 0, curY = 0, prevX = 0, prevY = 0;
	boolean first = true;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int colorColor = Color.parseColor("#FFFFFF");

		backgroundTextPain = new Paint();
		backgroundTextPain.setAntiAlias(true);
		backgroundTextPain.setTextSize(UiUtils.dip2px(context, 12));
		backgroundTextPain.setTextAlign(Paint.Align.CENTER);
		backgroundTextPain.setStyle(Paint.Style.FILL);
		backgroundTextPain.setColor(colorColor);

		firstDot = new Dot(0, 0);
		dots.add(firstDot);

		// 24 * 4 equals STEPS_IN_GRAPH, so this end dot sits on the right edge.
		lastDot = new Dot(24 * 4, 0);
		dots.add(lastDot);

		lineStrokePaint = new Paint();
		lineStrokePaint.setAntiAlias(true);
		lineStrokePaint.setDither(true);
		lineStrokePaint.setStyle(Paint.Style.STROKE);
		lineStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		lineStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		lineStrokePaint.setPathEffect(new CornerPathEffect(10));
		lineStrokePaint.setStrokeWidth(UiUtils.dip2px(context, 2));
		lineStrokePaint.setColor(colorColor);

		popupTextPaint = new TextPaint();
		popupTextPaint1 = new TextPaint();
		popupTextPaint.setAntiAlias(true);
		popupTextPaint.setTextSize(UiUtils.dip2px(16));
		popupTextPaint.setTextAlign(Paint.Align.CENTER);
		popupTextPaint.setStyle(Paint.Style.FILL);
		popupTextPaint.setColor(colorColor);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");
		popupTextPaint.setTypeface(tf);

		popupTextPaint1.setAntiAlias(true);
		popupTextPaint1.setTextSize(UiUtils.dip2px(10));
		popupTextPaint1.setTextAlign(Paint.Align.CENTER);
		popupTextPaint1.setStyle(Paint.Style.FILL);
		popupTextPaint1.setColor(colorColor);
		popupTextPaint1.setTypeface(tf);

		Rect textBound = new Rect();
		// Measures the first two characters of "999" to get the text height reserved above the
		// graph for the popup.
		popupTextPaint.getTextBounds("999", 0, 2, textBound);
		popupHeight = textBound.height();

		popupLinePaint = new Paint();
		popupLinePaint.setStyle(Paint.Style.STROKE);
		popupLinePaint.setStrokeWidth(UiUtils.dip2px(context, 1));

		popupLinePaint.setColor(colorColor);
		int eightDp = UiUtils.dip2px(context, 8);
		PathEffect effects = new DashPathEffect(new float[] { eightDp, eightDp },
				0);
		popupLinePaint.setPathEffect(effects);
	}

	private int secondsToStep(int timeSeconds) {
		// Example: 37800 s (10:30) / 900 = step 42. A negative step or one past 96 throws, so
		// callers must keep times within the period.
		int step = (int) (timeSeconds / getSecondInStep());
		if (step < 0 || step > STEPS_IN_GRAPH) {
			throw new RuntimeException("Invalid time: " + timeSeconds
					+ " (step " + step + ")");
		}
		return step;
	}

	private float getSecondInStep() {
		// Trip mode splits the span from the first to the last sorted sample into 96 equal steps,
		// e.g. a 2-hour trip gives 7200 / 96 = 75 s per step; sortedValues must already be set.
		return isTrip ? (sortedValues.getLast().getDate().getTime() - sortedValues
				.getFirst().getDate().getTime()) / 1000 / (float) STEPS_IN_GRAPH
				: STEP_SECONDS;
	}

	private int getX(int timeSeconds) {
		int step = secondsToStep(timeSeconds);
		return getXStep(step);
	}

	private int getXStep(int step) {
		// Fixed point with two decimals to limit rounding: width 972 with 6 px margins gives
		// 960*100/96 = 1000, so step 48 lands at 6 + 48*1000/100 = 486.
		int hPixelsInStep = (getWidth() - HORIZONTAL_MARGIN * 2) * 100
				/ STEPS_IN_GRAPH;
		return HORIZONTAL_MARGIN + step * hPixelsInStep / 100;
	}

	private int getY(int value) {
		// Scales linearly from yBase for 0 up to the line just below the popup text for maxValue.
		return yBase
				- Math.round((float) value / maxValue
						* (yBase - LINE_TOP_PADDING - popupHeight - POPUP_BOTTOM_PADDING));
	}

	private int pixelsToStep(int x) {
		int step;
		if (x <= HORIZONTAL_MARGIN) {
			step = 0;
		} else if (x >= getWidth() - HORIZONTAL_MARGIN) {
			step = STEPS_IN_GRAPH;
		} else {
			int hPixlesInStep = (getWidth() - HORIZONTAL_MARGIN * 2) * 100
					/ STEPS_IN_GRAPH;
			// Adding half a step rounds to the nearest step: with 1000 per step, x = 491 gives
			// (48500+500)/1000 = 49.
			step = ((x - HORIZONTAL_MARGIN) * 100 + hPixlesInStep / 2)
					/ hPixlesInStep;
		}
		return step;
	}

	/**
	 * Walks the step-ordered dots and returns an exact match, or interpolates linearly between the
	 * neighbours: step 42 between (40, 20) and (44, 60) gives 40.
	 */
	private int getValue(int step) {
		Dot prevDot = firstDot;
		Dot nextDot = lastDot;
		for (Dot dot : dots) {
			if (dot.getStep() < step) {
				prevDot = dot;
			} else if (dot.getStep() == step) {
				return dot.getValue();
			} else if (dot.getStep() > step) {
				nextDot = dot;
				break;
			}
		}
		float percent = (float) (step - prevDot.getStep())
				/ (nextDot.getStep() - prevDot.getStep());
		return Math.round(prevDot.getValue() * (1 - percent)
				+ nextDot.getValue() * percent);
	}
	
	/**
	 * Returns the dot at step, or else the last dot before it (firstDot if there is none).
	 */
	private Dot getValue1(int step) {
		Dot prevDot = firstDot;
		Dot nextDot = lastDot;
		for (Dot dot : dots) {
			if (dot.getStep() < step) {
				prevDot = dot;
			} else if (dot.getStep() == step) {
				return dot;
			} else if (dot.getStep() > step) {
				nextDot = dot;
				break;
			}
		}
		float percent = (float) (step - prevDot.getStep())
				/ (nextDot.getStep() - prevDot.getStep());
		return prevDot;
	}

	private void drawBackground(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		if (isTrip) {
			// Trip labels go at 13 evenly spaced x positions, each naming the time of step i*8;
			// getTextDate blanks some of them.
			for (int i = 0; i <= 12; i++) {
				int x = w / 12 * i;
				canvas.drawText(getTextDate(i * 2 * 4), x, h - bottomTextDescent,
						backgroundTextPain);
			}
		} else {
			int hours = 24;
			for (int i = 0; i <= hours; i++) {
				int timeSeconds = i * 60 * 60;
				// Each whole hour maps to step i*4, placing 25 labels from hour 0 to hour 24.
				int x = getX(timeSeconds);
				String text;
				if (DateFormat.is24HourFormat(getContext())) {
					text = Integer.toString(i * 1);
				} else {
					text = getAmPmHours(i);
				}
				canvas.drawText(text, x, h - bottomTextDescent,
						backgroundTextPain);
			}
		}
		
		if (Constants.AppType == AppConstants.AppType.OLD) {
		}
	}

	private String getAmPmHours(int i) {
		// Only odd hours get a label; (i + 11) % 12 + 1 turns 13 into 1 PM and 1 into 1 AM.
		if (i == 0 || i % 2 == 0) {
			return "";
		} else {
			if (i < 12) {
				return Integer.toString((i + 11) % 12 + 1) + "AM";
			} else {
				return Integer.toString((i + 11) % 12 + 1) + "PM";
			}
		}
	}

	private int dateToSecondsInDay(Date date) {
		// The calendar is in UTC, so samples are placed by their UTC time of day.
		Calendar calendar = DateUtil.getCalendarUTC();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY) * 3600
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
	}

	private int dateToSecondInPeriod(Date date) {
		// Trip mode counts seconds from the earliest sample, so that sample lands at step 0.
		return isTrip ? (int) ((date.getTime() - sortedValues.getFirst()
				.getDate().getTime()) / 1000) : dateToSecondsInDay(date);
	}

	private String getTextDate(int step) {
		// With the i*8 steps drawBackground passes in, labels remain only at steps 8, 24, 40, 56,
		// 72 and 88.
		if (step <= 4 || step >= 92 || step % 16 == 0) {
			return "";
		}
		int seconds = (int) (this.secondInStep * step);
		Date date = new Date(sortedValues.getFirst().getDate().getTime() + seconds
				* 1000);
		return DateUtil.formatTime(getContext(), date);
	}

	private String getNormalizationTime(int time) {
		if (time < 10) {
			return "0" + String.valueOf(time);
		} else {
			return String.valueOf(time);
		}
	}

	public void setValues(List<DateValuePair> values) {
		// Fewer than two samples are ignored and the previous graph stays.
		if (values == null || values.size() < 2) {
			return;
		}

		// Runs while the dots still hold the old values, so only settled zero runs are dropped;
		// zeroing next makes each kept dot glide from its old height toward its new value.
		removeUnusedDots();
		resetAllDotsToZero();

		this.sortedValues = new LinkedList<DateValuePair>(values);
		Collections.sort(this.sortedValues, new Comparator<DateValuePair>() {
			@Override
			public int compare(DateValuePair lhs, DateValuePair rhs) {
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});

		// Must follow the sort, and isTrip must already be set, because the trip step size reads
		// the first and last sorted samples.
		this.secondInStep = getSecondInStep();

		// New end dots take the first and last sample values without animation.
		firstDot = new Dot(0, sortedValues.getFirst().getValue());
		dots.set(0, firstDot);
		lastDot = new Dot(STEPS_IN_GRAPH, sortedValues.getLast().getValue());
		dots.set(dots.size() - 1, lastDot);

		for (DateValuePair timeToValue : this.sortedValues) {
			int timeSeconds = dateToSecondInPeriod(timeToValue.getDate());
			int value = timeToValue.getValue();
			insertDot(timeSeconds, value);
		}

		recalculateMaxValue();

		invalidate();
	}

	private void insertDot(int timeSeconds, int value) {
		// Outside trip mode a dot is placed two steps (30 minutes) earlier, clamped at 0; e.g.
		// 10:30 gives 42 - 2 = 40.
		int step = Math.max(0, secondsToStep(timeSeconds) - (isTrip ? 0 : 2));
		// lastDot sits at the highest reachable step, so the loop always finds a dot at or after
		// step and updates or inserts there, keeping dots sorted without duplicate steps.
		for (int i = 0; i < dots.size(); i++) {
			Dot dot = dots.get(i);
			if (dot.getStep() >= step) {
				if (dot.getStep() == step) {
					dot.setValue(value);
					return;
				} else if (dot.getStep() > step) {
					// Created at zero and then set, so the new dot rises from the baseline.
					Dot newDot = new Dot(step, 0);
					newDot.setValue(value);
					dots.add(i, newDot);
					return;
				}
			}
		}
	}

	private void recalculateMaxValue() {
		maxValue = 0;
		for (Dot dot : dots) {
			if (dot.value > maxValue) {
				maxValue = dot.value;
			}
		}

		int metricMaxValue = 40;
		// A floor of 40 keeps small values low: a peak of 25 reaches 25/40 of the height.
		maxValue = Math.max(maxValue, metricMaxValue);

	}

	private void resetAllDotsToZero() {
		for (Dot dot : dots) {
			dot.setValue(0);
		}
	}

	private void removeUnusedDots() {
		// Keeps both end dots and removes an interior dot only when it and both neighbours are
		// zero and still; i-- rechecks the index the next dot moved into.
		for (int i = 1; i < dots.size() - 1; i++) {
			Dot prevDot = dots.get(i - 1);
			Dot dot = dots.get(i);
			Dot nextDot = dots.get(i + 1);
			if (prevDot.isZero() && dot.isZero() && nextDot.isZero()) {
				dots.remove(i);
				i--;
			}
		}
	}
	
	
	private void drawGraph(Canvas canvas) {
		graphPath.reset();
		
		boolean isAnimating = false;

		for (Dot dot : dots) {
			if (dot.value > maxSize)
				maxSize = dot.value;
		}

		int previousX = firstDot.getCurrentX();
		int previousY = firstDot.getCurrentY();
		// Starts at the baseline under step 0 and rises to the first dot.
		graphPath.moveTo(getXStep(0), getY(0));
		graphPath.lineTo(previousX, previousY);

		// Each segment curves to the midpoint between the previous and current dot, with the
		// previous dot as control point, which rounds the corners.
		for (int i = 1; i < dots.size(); i++) {

			Dot dot = dots.get(i);
			int currentX = dot.getCurrentX();
			int currentY = dot.getCurrentY();
			 

			// The final segment ends at the previous dot, then runs flat at that height to the
			// right edge.
			if (dots.size() - 1 == i) {
				graphPath.lineTo(previousX, previousY);
				canvas.drawPath(graphPath, lineStrokePaint);
				graphPath.lineTo(currentX, previousY);
				
			} else if (dot.getValue() == maxSize && maxSize != 0 && maxSize >= maxValue) {
				graphPath.quadTo(previousX, previousY, (currentX + previousX) / 2, popupHeight
						+ LINE_TOP_PADDING + POPUP_BOTTOM_PADDING);
			} else {
				graphPath.quadTo(previousX, previousY, (currentX + previousX) / 2,
						(currentY + previousY) / 2);
			}
			canvas.drawPath(graphPath, lineStrokePaint);

			previousX = currentX;
			previousY = currentY;

			// Read after getCurrentY, which clears the flag once the dot reaches its target.
			if (dot.isAnimating()) {
				isAnimating = true;
			}
		}

		maxSize = 1;

		graphPath.lineTo(getXStep(STEPS_IN_GRAPH), getY(0));
		graphPath.close();
		if (isAnimating) {
			// Redraws after 25 ms while any dot is moving, giving frame-by-frame motion.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			}, 25);
		}
	}

	private void drawPopup(Canvas canvas) {
		// The popup shows the interpolated value at the step nearest the touch, not only at sample
		// points.
		int step = pixelsToStep(popupX);
		int value = getValue(step);

		String v = Integer.toString(value) + " ";
		String s = getContext().getString(R.string.car_km_h);
				
		// draw popup line
		canvas.drawLine(popupX - 10, yBase, popupX - 10, popupHeight
				+ LINE_TOP_PADDING + POPUP_BOTTOM_PADDING, popupLinePaint);
		// draw popup text
		canvas.drawText(v, popupX-5, popupHeight + LINE_TOP_PADDING, popupTextPaint);
		canvas.drawText(s, popupX+48, popupHeight + LINE_TOP_PADDING -15, popupTextPaint1);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Nothing is drawn until setValues has accepted at least two samples.
		if (sortedValues == null || sortedValues.size() < 2) {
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
		int textSize = 14;
		// One slot per hour label, 25 in all.
		int pixlesInStep = (w - HORIZONTAL_MARGIN * 2) / 25;
		int textWidth;
		// shrink the label text until it fits into one hour slot
		do {
			Rect textBound = new Rect();
			backgroundTextPain.setTextSize(UiUtils.dip2px(textSize));
			backgroundTextPain.getTextBounds("88", 0, 2, textBound);
			bottomTextHeight = textBound.height();
			bottomTextDescent = Math.abs(textBound.bottom);
			textWidth = textBound.width();

			textSize--;
		} while (textWidth > pixlesInStep - UiUtils.dip2px(2));

		// The zero baseline sits above the labels and their top margin.
		yBase = h - BOTTOM_TEXT_TOP_MARGIN - bottomTextHeight
				- bottomTextDescent;
	}

	/**
	 * Call before setValues, which computes the step size and sample placement from this flag.
	 */
	public void setTrip(boolean isTrip) {
		this.isTrip = isTrip;
	}

	/**
	 * Dot on the graph with animation ability
	 */
	private class Dot {
		private int step;
		private int value;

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
		 * Records the starting Y only when the dot is not already moving, so a change made
		 * mid-animation continues from the last drawn position.
		 */
		public void setValue(int value) {
			// set animation
			if (previousReportTime == 0) {
				previousReportedY = getY(this.value);
				previousReportTime = System.currentTimeMillis();
			}
			this.value = value;
		}

		public boolean isAnimating() {
			return previousReportTime != 0;
		}

		public boolean isZero() {
			// A moving dot counts as nonzero, so removeUnusedDots keeps it until it settles.
			return value == 0 && !isAnimating();
		}

		public int getCurrentX() {
			return getXStep(step);
		}

		public int getCurrentY() {
			// Moves at most MAX_DOT_VELICOTY per call toward the target; e.g. from 300 to 250 with
			// a limit of 18 it returns 282, 264, then 250, and stops animating.
			int toY = getY(this.value);
			int y;
			if (previousReportTime == 0) {
				y = toY;
			} else {
				int sign = previousReportedY > toY ? -1 : 1;
				y = previousReportedY
						+ Math.min(Math.abs(toY - previousReportedY),
								MAX_DOT_VELICOTY) * sign;
				if (y == toY) {
					previousReportTime = 0;
					previousReportedY = toY;
				} else {
					previousReportTime = System.currentTimeMillis();
					previousReportedY = y;
				}
			}
			return y;
		}
	}
}
