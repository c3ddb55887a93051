package com.branevex.graph;

import android.graphics.RectF;

/**
 * One bar of a BarGraph: its colour, value, the label under it and the value text over it. The
 * start and target values keep the range an animation would run over; the bar is drawn at value.
 */
public class BarEntry {

	int color;
	String name;
	float value;
	float startValue;
	float targetValue;
	String valueText;
	/**
	 * Where the bar was last drawn, for hit testing.
	 */
	final RectF bounds = new RectF();

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setLabel(String label) {
		setName(label);
	}

	public final void setValue(float value) {
		this.value = value;
	}

	public final void setOldValue(float oldValue) {
		this.startValue = oldValue;
	}

	public final void setStartValue(float startValue) {
		setOldValue(startValue);
	}

	public final void setGoalValue(float goalValue) {
		this.targetValue = goalValue;
	}

	public final void setTargetValue(float targetValue) {
		setGoalValue(targetValue);
	}

	public final void setValueString(String valueText) {
		this.valueText = valueText;
	}

	public final void setValueText(String valueText) {
		setValueString(valueText);
	}

}
