package com.branevex.graph;

import java.util.ArrayList;

/**
 * One line of a LineGraph: its points in the order they are joined, its colour and whether a dot
 * marks each point.
 */
public class GraphDataSet {

	final ArrayList<GraphPoint> points = new ArrayList<GraphPoint>();
	int color = 0xFF000000;
	boolean showingPoints = true;

	public final void addPoint(GraphPoint point) {
		points.add(point);
	}

	public final int getSize() {
		return points.size();
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setShowingPoints(boolean showingPoints) {
		this.showingPoints = showingPoints;
	}

}
