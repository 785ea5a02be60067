/*
 * Exercises the result screens end to end under Robolectric. save writes the three files SpeedTest
 * would; the tests then go through the results tab, the detail screen and the map. A detail screen
 * is built straight from an Intent after MainTab has been set up once. Uploads go to the stub
 * SpeedTestServer writing into a temporary folder, and dialogs are polled on the main looper until
 * a status appears.
 */
package com.dalvetix.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.MainTab;
import com.dalvetix.R;
import com.dalvetix.testspeed.SpeedTestTest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Saves a result's three files as SpeedTest.saveResult writes them. */
	static void save(String name, long time, String place) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The environment line holds 13 columns before place adds its 7, so Result finds latitude
		// at column 13.
		String[][] files = { { name, "2048,768," + time + ",UMTS,Nexus,35693803,12,555,1,2,Telkomsel,10.0.0.2,1.2.3.4," + place },
				{ name + "D", "512.0,1024,1536,2048,2560,3072,2560,2048,1536,1024" },
				{ name + "U", "256,768,512,768,1000,768,768,512,768,768" } };
		for (String[] file : files) {
			FileOutputStream out = app.openFileOutput(file[0], Context.MODE_PRIVATE);
			// The same extra column is appended to all three files; in each log it follows the ten
			// samples.
			out.write((file[1] + ",0a1b2c").getBytes());
			out.close();
		}
	}

	/**
	 * Seven place columns: latitude, longitude, country, admin, subadmin, locality, feature.
	 * NOWHERE leaves every one as the string null.
	 */
	static final String JAKARTA = "-6.2,106.8,Indonesia,Jakarta,null,null,null";
	static final String NOWHERE = "null,null,null,null,null,null,null";

	private static Activity tab(MainTab tabs, int index) {
		((ViewGroup) tabs.findViewById(R.id.bottomMenu)).getChildAt(index).performClick();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens a result's detail as the results tab does, once the app has started. */
	private static ResultDetail openDetail(String filename) {
		Robolectric.buildActivity(MainTab.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultDetail.class).putExtra("filename", filename);
		return Robolectric.buildActivity(ResultDetail.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps "upload again" and waits for the status that replaces the waiting dialog. */
	private static String uploadStatus(ResultDetail detail) throws InterruptedException {
		detail.findViewById(R.id.speedtest_button).performClick();
		// Polls up to 100 times, 50 ms apart, idling the main looper so posted work runs. It stops
		// once the latest dialog is exactly an AlertDialog, no longer the waiting dialog.
		for (int i = 0; i < 100 && !ShadowAlertDialog.getLatestAlertDialog().getClass().equals(android.app.AlertDialog.class); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listShowsSavedResultsOpensOneAndClearsThem() throws Exception {
		save("1-3-2012_9-7-3_1", 1330567623000L, NOWHERE);
		save("2-3-2012_9-7-3_1", 1330654023000L, JAKARTA);
		MainTab tabs = Robolectric.buildActivity(MainTab.class).setup().get();
		Activity list = tab(tabs, 1);
		ListView listView = (ListView) list.findViewById(R.id.result_listview);
		shadowOf(listView).populateItems();
		assertEquals(2, listView.getChildCount());
		TextView download = (TextView) listView.getChildAt(0).findViewById(R.id.download);
		assertEquals("2.00 Mbps", download.getText().toString());
		assertEquals("768 Kbps", ((TextView) listView.getChildAt(0).findViewById(R.id.upload)).getText().toString());

		shadowOf(listView).performItemClick(1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ResultDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(listView.getAdapter().getItem(1), detail.getStringExtra("filename"));

		list.findViewById(R.id.clear_history).performClick();
		// Clearing removes each result with its logs, leaving no internal files at all.
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(0, list.fileList().length);
	}

	@Test
	public void detailShowsChartsUploadsAndDeletesAResult() throws Exception {
		save("1-3-2012_9-7-3_1", 1330567623000L, NOWHERE);
		ResultDetail detail = openDetail("1-3-2012_9-7-3_1");
		assertEquals("2.00 Mbps", text(detail, R.id.log_avgdl));
		assertEquals("3.00 Mbps", text(detail, R.id.log_maxdl));
		assertEquals("768 Kbps", text(detail, R.id.log_avgul));
		assertEquals("1000 Kbps", text(detail, R.id.log_maxul));
		assertEquals("512.0", text(detail, R.id.log_dl1));
		assertEquals("1024.0", text(detail, R.id.log_dl10));
		assertEquals("768.0", text(detail, R.id.log_ul10));
		// NOWHERE has no location, so the place reads Unknown and the map button later only shows
		// a toast.
		assertEquals("Unknown", text(detail, R.id.log_map_detail));

		detail.findViewById(R.id.log_ul_label).performClick();
		Intent chart = shadowOf(detail).getNextStartedActivity();
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) chart.getSerializableExtra(ChartFactory.DATASET);
		assertEquals(2, dataset.getSeriesCount());
		// Series 0 is download, and its point at index 5 is second 6, the 3072 peak. Series 1 is
		// upload: its last point sits at x 10, and index 4 holds 1000.
		assertEquals(3072, dataset.getSeriesAt(0).getY(5), 0);
		assertEquals(10, dataset.getSeriesAt(1).getX(9), 0);
		assertEquals(1000, dataset.getSeriesAt(1).getY(4), 0);
		// The y axis tops out at 3072, the download peak here.
		assertEquals(3072, ((XYMultipleSeriesRenderer) chart.getSerializableExtra(ChartFactory.RENDERER)).getYAxisMax(), 0);

		detail.findViewById(R.id.log_map).performClick();
		assertEquals("Unable to locate this location", ShadowToast.getTextOfLatestToast());

		// With no server running, the status shows the exception text. Once the stub server runs,
		// it replies ok and stores all three files.
		assertTrue(uploadStatus(detail).startsWith("java.net.ConnectException"));
		SpeedTestServer server = SpeedTestTest.startServer(folder.getRoot());
		try {
			assertEquals("ok", uploadStatus(detail));
			assertEquals(3, folder.getRoot().list().length);
		} finally {
			server.stop();
		}

		detail.findViewById(R.id.delete_button).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(0, detail.fileList().length);
	}

	@Test
	public void mapShowsTheResultsMarker() throws Exception {
		save("2-3-2012_9-7-3_1", 1330654023000L, JAKARTA);
		ResultDetail detail = openDetail("2-3-2012_9-7-3_1");
		// Only country and admin hold values here, and the expected text ends with a space after
		// them.
		assertEquals("Indonesia Jakarta ", text(detail, R.id.log_map_detail));
		detail.findViewById(R.id.log_map).performClick();
		GoogleMap map = Robolectric.buildActivity(GoogleMap.class, shadowOf(detail).getNextStartedActivity()).setup().get();

		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		GeoPoint marker = ((MapItemizedOverlay) mapView.getOverlays().get(0)).getItem(0).getPoint();
		// Map points are in microdegrees: -6.2 × 1,000,000 = -6200000.
		assertEquals(-6200000, marker.getLatitudeE6());
		assertEquals(106800000, marker.getLongitudeE6());
		assertEquals(marker, mapView.getMapCenter());
		// The map opens in satellite view, and the satellite button turns it off.
		assertTrue(mapView.isSatellite());
		map.findViewById(R.id.map_satellite_button).performClick();
		assertFalse(mapView.isSatellite());

		// The map moves away first so that reset has something to undo; reset must then bring the
		// centre back to the marker.
		mapView.getController().animateTo(new GeoPoint(0, 0));
		map.findViewById(R.id.map_reset_button).performClick();
		assertEquals(marker, mapView.getMapCenter());
	}
}
