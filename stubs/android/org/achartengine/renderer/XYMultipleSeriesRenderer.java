/* Stand-in for the chart library AChartEngine (org.achartengine), which no registry serves: only the members LogChart calls. */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;

public class XYMultipleSeriesRenderer implements Serializable {
	private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private double yMin, yMax;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public double getYAxisMax() {
		return yMax;
	}
}
