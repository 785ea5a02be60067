/* Stand-in for the chart library AChartEngine (org.achartengine), which no registry serves: only the members LogChart calls. */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Draws no chart: shows each series' points as a line of text in the series' colour. */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		setTitle(getIntent().getStringExtra(ChartFactory.TITLE));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView ranges = new TextView(this);
		ranges.setText("y from " + renderer.getYAxisMin() + " to " + renderer.getYAxisMax());
		layout.addView(ranges);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			StringBuilder text = new StringBuilder(series.getTitle() + ":");
			for (int i = 0; i < series.getItemCount(); i++)
				text.append(" (" + series.getX(i) + ", " + series.getY(i) + ")");
			TextView line = new TextView(this);
			line.setText(text);
			line.setTextColor(renderer.getSeriesRendererAt(s).getColor());
			layout.addView(line);
		}
		setContentView(layout);
	}
}
