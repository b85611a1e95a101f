/*
 * Draws the adapter's title for the pager's current page in the centre, in bold black, and the
 * previous and next titles at the sides in grey. setViewPager makes this view the pager's
 * page-change listener. From then on each callback is passed to the listener given in
 * setOnPageChangeListener, and a page selection also redraws the view. setViewPager must be called
 * before setCurrentItem, and the pager's adapter must implement TitleProvider for onDraw to get
 * titles.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows the title of the pager's current page in the middle and its neighbours at the sides,
 * and passes every page callback on to the listener it is given.
 */
public class TitlePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18sp is converted to pixels with the display metrics, so the text follows the user's
		// font scale.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		// With centre alignment, the x given to drawText is the middle of each title.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already set on the pager, so other code must register through
		// setOnPageChangeListener here to keep getting callbacks.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The view is redrawn before the callback is passed on, so the titles move to the new
		// page.
		invalidate();
		if (mListener != null) mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) mListener.onPageScrollStateChanged(state);
	}

	private String title(int position) {
		// The adapter is cast to TitleProvider. An adapter that does not implement it makes this
		// cast throw.
		return ((TitleProvider) mViewPager.getAdapter()).getTitle(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is two lines of font spacing. resolveSize lets an exact or at-most
		// height from the parent override it.
		int height = (int) (mPaint.getFontSpacing() * 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) return;
		int current = mViewPager.getCurrentItem();
		// ascent is negative, so this centres the text box vertically. Example: height 100, ascent
		// -20, descent 5 gives a baseline at (100 + 20 - 5) / 2 = 57.5.
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		int width = getWidth();
		// One Paint is shared by all three draws, so bold and black are set for the current title
		// and then reset for the neighbours.
		mPaint.setFakeBoldText(true);
		mPaint.setColor(Color.BLACK);
		canvas.drawText(title(current), width / 2f, y, mPaint);
		mPaint.setFakeBoldText(false);
		mPaint.setColor(Color.GRAY);
		// The neighbours sit at one sixth and five sixths of the width, for example 100 and 500
		// when the width is 600. Each is skipped at the first or the last page.
		if (current > 0) canvas.drawText(title(current - 1), width / 6f, y, mPaint);
		if (current < count - 1) canvas.drawText(title(current + 1), width * 5 / 6f, y, mPaint);
	}
}
