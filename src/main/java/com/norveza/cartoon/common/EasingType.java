/*
 * Lists the three easing directions BounceInterpolator picks its curve from.
 */
package com.norveza.cartoon.common;

/**
 * EasingType 枚举，用于动画时间轴
 *
 */
public class EasingType {

	public enum Type {
		IN, OUT, INOUT
	};

}
