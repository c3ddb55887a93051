package com.branevex.graph;

/**
 * One point of a GraphDataSet.
 */
public class GraphPoint {

	final float x;
	final float y;

	public GraphPoint(int x, double y) {
		this.x = x;
		this.y = (float) y;
	}

}
