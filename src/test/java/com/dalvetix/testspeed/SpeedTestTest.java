/*
 * Robolectric tests that drive the SpeedTest activity end to end against a local SpeedTestServer.
 * startServer listens on the port the app downloads from, and startTest fakes an IMEI and a GPS
 * fix and then taps start. run, waitForResult and alert sleep in real time and idle the main
 * looper between sleeps, so that work finishing off the main thread can post its results back.
 * VariableChecker's static state is reset before each test, and tests that start a server stop it
 * themselves.
 */
package com.dalvetix.testspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvetix.AESEncryption;
import com.dalvetix.R;
import com.dalvetix.UtilityFunction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void forgetTheLastTest() {
		// VariableChecker.filename is static, so without this reset waitForResult could stop at
		// once on the previous test's name.
		VariableChecker.reset();
	}

	/** Opens SpeedTest on a phone with an IMEI and a GPS fix, and taps the start button. */
	static SpeedTest startTest() {
		Context app = RuntimeEnvironment.getApplication();
		// The device ID must be set before setup; the saved result's sixth field (env[5]) is later
		// compared with it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SpeedTest activity = Robolectric.buildActivity(SpeedTest.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2);
		fix.setLongitude(106.8);
		// Idling after the simulated fix delivers it to listeners registered during setup; the
		// result's env[13] must then read "-6.2".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.begin).performClick();
		return activity;
	}

	/**
	 * Runs the main looper, as the phone would, until the test's result is saved and the server
	 * holds its upload log (at most a minute); returns the result's file name.
	 */
	static String waitForResult(SpeedTestServer server) throws InterruptedException {
		// 600 rounds of 100 ms make the one-minute cap; on timeout the loop still returns
		// filename, which may be null.
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// The server's copy of the upload log (name + "U") is the file this wait checks for.
			if (VariableChecker.filename != null && new File(server.getFolder(), VariableChecker.filename + "U").exists())
				break;
		}
		return VariableChecker.filename;
	}

	public static SpeedTestServer startServer(File folder) throws Exception {
		// The server binds to the port in download_address, so the app's requests reach it without
		// changing its strings.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.download_address)).getPort();
		return new SpeedTestServer(port, folder);
	}

	@Test
	public void aTestSavesUploadsAndSharesItsResult() throws Exception {
		SpeedTestServer server = startServer(folder.getRoot());
		try {
			SpeedTest activity = startTest();
			String name = waitForResult(server);

			AESEncryption aes = new AESEncryption();
			for (String log : new String[] { "D", "U" }) {
				String text = new String(Files.readAllBytes(activity.getFileStreamPath(name + log).toPath()));
				String[] fields = text.split(",");
				// Each log holds ten positive samples and then a check value: for "a,…,j,X", X
				// must equal the encrypted MD5 of "a,…,j".
				assertEquals(11, fields.length);
				String samples = text.substring(0, text.lastIndexOf(','));
				assertEquals(aes.encrypt(aes.MD5(samples)), fields[10]);
				for (int i = 0; i < 10; i++)
					assertTrue(Integer.parseInt(fields[i]) > 0);
			}
			// Fields used from the result record: 0 is download speed, 1 is upload speed, 5 is the
			// device ID and 13 is the latitude.
			String[] env = new String(Files.readAllBytes(activity.getFileStreamPath(name).toPath())).split(",");
			assertEquals("356938035643809", env[5]);
			assertEquals("-6.2", env[13]);
			assertEquals(UtilityFunction.fixedUnit(Integer.parseInt(env[0])), ((TextView) activity.findViewById(R.id.dllabel)).getText().toString());
			assertEquals(UtilityFunction.fixedUnit(Integer.parseInt(env[1])), ((TextView) activity.findViewById(R.id.ullabel)).getText().toString());
			// The result and both logs on the server must match the phone's files byte for byte.
			for (String file : new String[] { name, name + "D", name + "U" })
				assertArrayEquals(Files.readAllBytes(activity.getFileStreamPath(file).toPath()),
						Files.readAllBytes(new File(server.getFolder(), file).toPath()));

			activity.findViewById(R.id.share_result).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			// The shared text has the form "Internet Speed via Android (…): download/upload", with
			// both speeds formatted by properUnit.
			assertTrue(text, text.startsWith("Internet Speed via Android (") && text.endsWith("): "
					+ UtilityFunction.properUnit(Integer.parseInt(env[0])) + "/" + UtilityFunction.properUnit(Integer.parseInt(env[1]))));
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper for the given time, as the phone would. */
	static void run(int millis) throws InterruptedException {
		// Rounds down to whole 100 ms steps, so run(2500) idles 25 times and run(150) idles once.
		for (int i = 0; i < millis / 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until an alert replaces the waiting dialog (at most 5 s); returns its message. */
	private static String alert() throws InterruptedException {
		// Up to 50 calls of run(100), about 5 s, until the latest dialog is no longer the waiting
		// ProgressDialog.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog; i++)
			run(100);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int downloadProgress(SpeedTest activity) {
		return ((ProgressBar) activity.findViewById(R.id.progressbar_download)).getProgress();
	}

	@Test
	public void cancellingTheWaitStartsNoDownload() throws Exception {
		SpeedTestServer server = startServer(folder.getRoot());
		try {
			SpeedTest activity = startTest();
			// Cancels the waiting dialog that the start tap opened; 2.5 s later the download bar
			// must still be at 0.
			ShadowDialog.getLatestDialog().cancel();
			run(2500);
			assertEquals(0, downloadProgress(activity));
		} finally {
			server.stop();
		}
	}

	@Test
	public void losingTheServerDuringTheDownloadStopsTheTestWithAnAlert() throws Exception {
		SpeedTestServer server = startServer(folder.getRoot());
		SpeedTest activity = startTest();
		// Waits up to 5 s for the download bar to move, so the server is stopped mid-download.
		for (int i = 0; i < 50 && downloadProgress(activity) == 0; i++)
			run(100);
		server.stop();
		assertEquals("Server isn't available or your mobile isn't connecting the internet", alert());
		// Progress is read after the alert, and it must be unchanged 1.5 s later, which shows the
		// download stopped.
		int progress = downloadProgress(activity);
		run(1500);
		assertEquals(progress, downloadProgress(activity));
	}

	@Test
	public void withTheServerDownTheStartButtonAlerts() throws Exception {
		// No server is started here, so the connection fails and the alert appears.
		startTest();
		assertEquals("Server isn't available or your mobile isn't connecting the internet", alert());
	}
}
