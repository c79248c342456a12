package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2's @OnRadioGroupCheckedChange: ViewUtils.inject makes a check change in
 * any of these RadioGroups call the method, which takes (RadioGroup, int).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {

	/** RadioGroup id */
	int[] value();
}
