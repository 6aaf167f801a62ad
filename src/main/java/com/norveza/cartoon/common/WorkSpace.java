/*
 * Lays children side by side, each as wide as the container, and shows one at a time by scrolling
 * horizontally. setCurrentView jumps to a page; snapToScreen animates through the Scroller, which
 * computeScroll advances each frame. Both report to the listener. onInterceptTouchEvent takes a
 * gesture once it moves past touchSlop or starts mid-scroll; onTouchEvent then drags, and on
 * release picks a page from fling speed or the nearest page.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页的容器：子视图并排，每次显示一个，手指左右滑动或 snapToScreen() 翻到相邻页。
 */
public class WorkSpace extends ViewGroup {

	public static interface OnCurrentViewChangedListener {
		void onCurrentViewChanged(View view, int currentview);
	}

	/**
	 * Fling threshold in pixels per second, compared with getXVelocity after
	 * computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private OnCurrentViewChangedListener listener;
	private int currentView;
	private float lastMotionX;
	private boolean dragging;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnCurrentViewChangedListener(OnCurrentViewChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentView() {
		return currentView;
	}

	/**
	 * Shows page index at once.
	 */
	public void setCurrentView(int index) {
		currentView = clamp(index);
		scroller.forceFinished(true);
		scrollTo(currentView * getWidth(), 0);
		changed();
	}

	/**
	 * Scrolls to page index.
	 */
	public void snapToScreen(int index) {
		currentView = clamp(index);
		int dx = currentView * getWidth() - getScrollX();
		// 2 ms per pixel: from scrollX 0 to page 1 on a 480 px view, dx = 480 and the scroll lasts
		// 960 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		changed();
	}

	private int clamp(int index) {
		// With no children, the upper bound is -1 and max(0, -1) makes the index 0.
		return Math.max(0, Math.min(index, getChildCount() - 1));
	}

	private void changed() {
		// Skipped with no children, since there is no page to hand over.
		if (listener != null && getChildCount() > 0) {
			listener.onCurrentViewChanged(getChildAt(currentView), currentView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the container's own specs, so every page is measured at the
			// container's size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aligns to the current page after a size change, but not while the Scroller is still
		// moving.
		if (scroller.isFinished()) {
			scrollTo(currentView * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A down during a running scroll is intercepted at once, so the user can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastMotionX - x);
			int max = (getChildCount() - 1) * getWidth();
			// Clamped between 0 and the last page's offset, so dragging never goes past either
			// end.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int width = Math.max(1, getWidth());
			// Positive x velocity means the finger moved right, so the previous page comes in.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(currentView - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(currentView + 1);
			} else {
				// Rounds to the nearest page: with width 480 and scrollX 300, (300 + 240) / 480 =
				// 1.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
