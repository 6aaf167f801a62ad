/*
 * Eases animation progress along a bouncing curve whose direction is the EasingType given at
 * construction; a null type yields 0 for every input.
 */
package com.norveza.cartoon.common;

import android.view.animation.Interpolator;

/**
 * 
 * 
 * BounceInterpolator 弹跳效果的插值器
 *
 */
public class BounceInterpolator implements Interpolator {

	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	/* (non-Javadoc) 
	 * @see android.view.animation.Interpolator#getInterpolation(float)
	 */ 
	@Override
	public float getInterpolation(float input) {
		return (type == EasingType.Type.IN) ? easeIn(input) : (type == EasingType.Type.OUT) ? out(input)
				: (type == EasingType.Type.INOUT) ? inout(input) : 0;
	}

	/**
	 * Four parabolic arcs, each meeting 1 at its ends except the first, which starts at 0; t=0.5
	 * lands in the second: 7.5625·(0.5−1.5/2.75)²+0.75 ≈ 0.7656.
	 */
	private float out(float t) {
		float s = 7.5625f;
		if (t < (1 / 2.75)) {
			return s * t * t;
		} else if (t < (2 / 2.75)) {
			return (float) (s * (t -= (1.5 / 2.75)) * t + .75);
		} else if (t < (2.5 / 2.75)) {
			return (float) (s * (t -= (2.25 / 2.75)) * t + .9375);
		} else {
			return (float) (s * (t -= (2.625 / 2.75)) * t + .984375);
		}
	}

	private float easeIn(float input) {
		return (float) (1.0f - out(1.0f - input));
	}

	private float inout(float t) {
		// Both halves give 0.5 at t=0.5, since easeIn(1) and out(0) reduce to 1 and 0.
		return (t < 0.5f) ? easeIn(t * 2) * 0.5f : out(t * 2 - 1) * 0.5f + .5f;
	}

}
