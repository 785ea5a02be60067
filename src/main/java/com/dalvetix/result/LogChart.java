/*
 * Turns two arrays of per-second samples into an AChartEngine line-chart Intent. execute fills one
 * dataset and one renderer by calling addSeries once per direction, then fixes the y axis and
 * hands both to ChartFactory. The caller starts the Intent it returns.
 */
package com.dalvetix.result;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The line chart of one result's per-second samples: download and upload over seconds 1 to 10,
 * on a y range from 0 to max.
 */
public class LogChart {
	public Intent execute(Context context, double[] download, double[] upload, int max) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Order matters: download becomes series 0 and upload series 1. Each series renderer is
		// added in the same order, so colours pair with series by index.
		addSeries(dataset, renderer, "Download (Kbps)", download, Color.GREEN);
		addSeries(dataset, renderer, "Upload (Kbps)", upload, Color.CYAN);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(max);
		return ChartFactory.getLineChartIntent(context, dataset, renderer, "Speed per second");
	}

	private void addSeries(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String title, double[] samples, int color) {
		XYSeries series = new XYSeries(title);
		// x starts at 1, so samples[5] is plotted at x 6.
		for (int i = 0; i < samples.length; i++)
			series.add(i + 1, samples[i]);
		dataset.addSeries(series);
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(color);
		renderer.addSeriesRenderer(seriesRenderer);
	}
}
