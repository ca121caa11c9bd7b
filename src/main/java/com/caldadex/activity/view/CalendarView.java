/*
 * Draws the month's grid and the per-day counts, and turns taps into dates. Everything depends on
 * the shared month Calendar, which is kept on day 1: offset turns its weekday into the number of
 * leading blanks, drawing and tap handling use the same index formula, and clickLeftMonth or
 * clickRightMonth change it and redraw. Counts are looked up by formatting each day with format,
 * so the keys given to invalidateData must match that text exactly.
 */
package com.caldadex.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A month grid, weeks starting on Sunday, opening on the current month. Each day shows the
 * count that invalidateData gave for its "yyyy-MM-dd" key. Months are stepped with
 * clickLeftMonth and clickRightMonth; a tap on a day of the month reports its date.
 */
public class CalendarView extends View {

	/**
	 * Sunday comes first, which matches offset counting blanks from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	// 当前显示月份的1号
	private Calendar month;
	/**
	 * A private copy of the latest map; invalidateData replaces its contents, so later changes to
	 * the caller's map have no effect.
	 */
	private Map<String, String> counts = new HashMap<String, String>();
	private OnItemClickListener onItemClickListener;
	/**
	 * Zero-padded, as in "2015-03-05", so a key written "2015-3-5" never matches.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts from the current date and time; only the day is reset, and the time of day is
		// kept.
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// 15 sp, scaled by the user's font size setting.
		textSize = 15 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public String getYear() {
		return String.valueOf(month.get(Calendar.YEAR));
	}

	// 1 到 12
	public String getMonth() {
		return String.valueOf(month.get(Calendar.MONTH) + 1);
	}

	// 如 "2015-3"
	public String getYearAndmonth() {
		return getYear() + "-" + getMonth();
	}

	public String clickLeftMonth() {
		// Calendar.add rolls over the year, so stepping back from January gives December of the
		// previous year.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * dateToNum maps "yyyy-MM-dd" to the count shown on that day; nums is not needed here.
	 */
	public void invalidateData(Map<String, String> dateToNum, ArrayList<String> nums) {
		// Cleared first so that days from an earlier map do not keep showing their counts.
		counts.clear();
		counts.putAll(dateToNum);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is derived from the width. For example, a width of 700 gives cells 100 wide,
		// rows 80 high and a height of 6.5 × 80 = 520.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// 星期一行（半行高）加6行日期，行高为格宽的4/5
		int height = resolveSize((int) (width / 7f * 0.8f * 6.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float rowHeight() {
		// Uses the actual height, so if the parent forces a different height the rows stretch to
		// fit, and the tap math follows because it calls this too.
		return getHeight() / 6.5f;
	}

	// 1号前的空格数
	private int offset() {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this gives 0 to 6; a month starting
		// on Wednesday (4) gets 3 blanks.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private Date dayDate(int day) {
		// Works on a clone so that building a day's date never moves month away from day 1.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		float rowHeight = rowHeight();
		float headerHeight = rowHeight / 2;

		paint.setTextSize(textSize);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			// The baseline sits a third of the text size below the header's middle, which roughly
			// centres the glyphs vertically.
			canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2,
					headerHeight / 2 + textSize / 3, paint);
		}

		int offset = offset();
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// Cell index from the start of the grid. With an offset of 3, day 1 is at index 3
			// (column 3, row 0) and day 5 is at index 7 (column 0, row 1); the largest index, 6 +
			// 31 − 1 = 36, still falls in row 5 of 6.
			int index = offset + day - 1;
			float x = cellWidth * (index % 7) + cellWidth / 2;
			float top = headerHeight + rowHeight * (index / 7);
			paint.setTextSize(textSize);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(String.valueOf(day), x, top + rowHeight * 0.45f, paint);
			// Days with no key in counts show only their number.
			String count = counts.get(format.format(dayDate(day)));
			if (count != null) {
				paint.setTextSize(textSize * 0.8f);
				paint.setColor(Color.RED);
				canvas.drawText(count, x, top + rowHeight * 0.85f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event is what makes the matching up event arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			float rowHeight = rowHeight();
			// Removes the half-row header, so taps on the weekday labels give a negative y and are
			// ignored.
			float y = event.getY() - rowHeight / 2;
			if (y < 0 || event.getX() < 0 || event.getX() >= getWidth()) {
				return true;
			}
			int column = (int) (event.getX() / (getWidth() / 7f));
			int row = (int) (y / rowHeight);
			// Reverses the drawing index. With an offset of 3, a tap in row 1, column 2 gives 7 +
			// 2 − 3 + 1 = 7; blank cells give a day below 1 or above the month's length and are
			// dropped.
			int day = row * 7 + column - offset() + 1;
			if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)
					&& onItemClickListener != null) {
				onItemClickListener.OnItemClick(dayDate(day));
			}
			return true;
		}
		// Moves, cancels and any other actions go to the default handling.
		return super.onTouchEvent(event);
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate);
	}
}
