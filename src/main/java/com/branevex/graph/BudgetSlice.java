package com.branevex.graph;

/**
 * One slice of a PieGraph. Its share of the ring is its value over the sum of all values;
 * PieGraph.animateToGoalValues moves value to goalValue.
 */
public class BudgetSlice {

	int color;
	float value;
	float goalValue;
	String title;

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setValue(float value) {
		this.value = value;
	}

	public final void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

}
