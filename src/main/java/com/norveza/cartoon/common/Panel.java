/*
 * Makes a LinearLayout whose child panelContent slides in and out next to a child panelHandle, and
 * a tap on the handle flips the state. Open means the content is VISIBLE, so the layout's own
 * visibility sets the starting state. onFinishInflate finds both children and wires the click, and
 * setOpen runs a TranslateAnimation, setting GONE only when the closing animation ends. The handle
 * background follows each change.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.norveza.cartoon.controller.R;

/**
 * 可收放的面板：点把手（id panelHandle）时内容（id panelContent）滑出或收回。
 * Attributes (R.styleable.Panel): animationDuration in ms, position (top, bottom, left, right:
 * the side the content is attached to, so it slides away towards that side), openedHandle and
 * closedHandle (the handle's background in each state).
 */
public class Panel extends LinearLayout {
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	/**
	 * There is no RIGHT constant, so any other position value falls into the else branches,
	 * sliding along x and closing towards +width, as BOTTOM does along y.
	 */
	private static final int LEFT = 2;

	private final int duration;
	private final int position;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private Interpolator interpolator;
	private View handle;
	private View content;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		// Top and bottom stack handle and content vertically; the other sides place them side by
		// side.
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		if (handle == null || content == null) {
			throw new IllegalStateException("Panel needs a panelHandle and a panelContent");
		}
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen());
			}
		});
		showHandle();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isOpen() {
		// Read straight from the content's visibility, so INVISIBLE counts as closed.
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Slides the content in or out over the handle's side; it is GONE while shut.
	 */
	public void setOpen(final boolean open) {
		if (open == isOpen()) {
			return;
		}
		int size = position == TOP || position == BOTTOM ? content.getHeight() : content.getWidth();
		if (open) {
			content.setVisibility(VISIBLE);
		}
		// Example: TOP with 200 px of content gives shut = -200, so opening animates y from -200
		// to 0 and closing from 0 to -200.
		float shut = position == TOP || position == LEFT ? -size : size;
		boolean vertical = position == TOP || position == BOTTOM;
		float from = open ? shut : 0;
		float to = open ? 0 : shut;
		TranslateAnimation animation = vertical ? new TranslateAnimation(0, 0, from, to)
				: new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(duration);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!open) {
					content.setVisibility(GONE);
				}
				showHandle();
			}
		});
		content.startAnimation(animation);
		// A zero-size close would show no motion, so the content is hidden at once and the started
		// animation is cleared.
		if (!open && size == 0) {
			content.clearAnimation();
			content.setVisibility(GONE);
			showHandle();
		}
	}

	/**
	 * Either drawable is null when its attribute is unset; then the handle keeps its current
	 * background.
	 */
	private void showHandle() {
		Drawable d = isOpen() ? openedHandle : closedHandle;
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
	}
}
