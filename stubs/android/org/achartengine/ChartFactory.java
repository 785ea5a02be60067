/* Stand-in for the chart library AChartEngine (org.achartengine), which no registry serves: only the members LogChart calls. */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static final String DATASET = "dataset", RENDERER = "renderer", TITLE = "title";

	/** An Intent for GraphicalActivity, which shows the series as a line chart. */
	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String activityTitle) {
		return new Intent(context, GraphicalActivity.class).putExtra(DATASET, dataset)
				.putExtra(RENDERER, renderer).putExtra(TITLE, activityTitle);
	}
}
