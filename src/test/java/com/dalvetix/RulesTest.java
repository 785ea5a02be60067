/*
 * Four Robolectric tests run against the application context. They cover needle angles, unit and
 * time formatting with the sealing helpers, the stop path of an upload body, and parsing of a
 * saved environment file. unitsAndFormats changes the shared VariableChecker unit, then sets it
 * back to Kbps so later tests start from Kbps.
 */
package com.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetix.result.Result;
import com.dalvetix.testspeed.Speedometer;
import com.dalvetix.testspeed.Upload;
import com.dalvetix.testspeed.VariableChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The rules that the speed test and its saved results rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void needleAngleFollowsTheSpeedRanges() {
		Speedometer meter = new Speedometer(app, new ImageView(app), new ImageButton(app), new TextView(app),
				new TextView(app), new TextView(app), new TextView(app));
		// Each pair is a speed in Kbps and its expected degrees. The angle grows in steps between
		// marks, so 64 gives 22.5 and 128 gives 45. It stays at 270 from 10240 up, as 50000 shows.
		float[][] speedToDegree = { { 0, 0 }, { 64, 22.5f }, { 128, 45 }, { 256, 90 }, { 512, 112.5f },
				{ 1024, 135 }, { 3072, 180 }, { 5120, 225 }, { 10240, 270 }, { 50000, 270 } };
		for (float[] pair : speedToDegree)
			assertEquals("speed " + pair[0], pair[1], meter.calculateDegree(pair[0]), 0.001);
	}

	@Test
	public void unitsAndFormats() {
		// 1024 stays in Kbps, while 1536 becomes 1536 / 1024 = 1.50 Mbps with two decimals.
		assertEquals("1024 Kbps", UtilityFunction.properUnit(1024));
		assertEquals("1.50 Mbps", UtilityFunction.properUnit(1536));

		VariableChecker.setting = app.getSharedPreferences("MyPrefsFile", 0);
		VariableChecker.changeUnit(VariableChecker.UNIT_KBPS);
		assertEquals("512", UtilityFunction.meterUnit(512));
		assertEquals("512\nKbps", UtilityFunction.fixedUnit(512));
		VariableChecker.changeUnit(VariableChecker.UNIT_MBPS);
		// In Mbps mode both labels show 512 / 1024 = 0.50, and the fixed label adds the unit on a
		// second line.
		assertEquals("0.50", UtilityFunction.meterUnit(512));
		assertEquals("0.50\nMbps", UtilityFunction.fixedUnit(512));
		VariableChecker.changeUnit(VariableChecker.UNIT_KBPS);

		// Date counts years from 1900 and months from zero. The file name drops leading zeros,
		// while the readable form pads them to two digits.
		long time = new Date(112, 2, 5, 9, 7, 3).getTime();
		assertEquals("5-3-2012_9-7-3", UtilityFunction.convertTimeStamptoFileName(time));
		assertEquals("05/03/2012\n09:07:03", UtilityFunction.timestampToReadable(time));
		assertEquals("", UtilityFunction.createLogCSVString(new ArrayList<Integer>()));
		assertEquals("512,768", UtilityFunction.createLogCSVString(new ArrayList<Integer>(Arrays.asList(512, 768))));

		AESEncryption aes = new AESEncryption();
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", aes.MD5(""));
		assertEquals(aes.encrypt("abc"), aes.encrypt("abc"));
		// Equal input gives equal ciphertext. A 32-character MD5 hex string is 32 bytes, and PKCS5
		// padding adds a whole 16-byte block, so it encrypts to 48 bytes, which is 96 hex
		// characters.
		assertTrue(aes.encrypt(aes.MD5("512,768")).matches("[0-9a-f]{96}"));
	}

	@Test
	public void stoppingAnUploadEndsItsBodyAfterTheChunkInHand() throws Exception {
		Upload.UploadEntity entity = new Upload("http://localhost/upload").new UploadEntity(Long.MAX_VALUE);
		boolean[] closed = { false };
		entity.writeTo(new ByteArrayOutputStream() {
			@Override
			public void write(byte[] chunk, int offset, int length) {
				super.write(chunk, offset, length);
				// stopUpload runs once 3072 bytes are in. The body then ends after that chunk even
				// though the entity was sized Long.MAX_VALUE, and the stream is closed.
				if (size() == 3072)
					entity.stopUpload();
			}

			@Override
			public void close() {
				closed[0] = true;
			}
		});
		assertEquals(3072, entity.getUploadedSize());
		assertTrue(closed[0]);
	}

	@Test
	public void resultReadsASavedEnvironmentFile() throws Exception {
		long time = new Date(112, 2, 5, 9, 7, 3).getTime();
		FileOutputStream out = app.openFileOutput("saved", Context.MODE_PRIVATE);
		out.write(("1536,512," + time + ",Wifi,Nexus,3569,12,555,1,2,Telkomsel,10.0.0.2,1.2.3.4,"
				+ "-6.2,106.8,Indonesia,Jakarta,Jakarta Pusat,Gambir,Monas,0a1b").getBytes());
		out.close();
		Result result = new Result(app, "saved");
		assertEquals("1.50 Mbps", result.getDownloadSpeed());
		assertEquals("512 Kbps", result.getUploadSpeed());
		assertEquals("05/03/2012\n09:07:03", result.getSavetime());
		assertEquals("Wifi", result.getNetwork());
		assertEquals("Telkomsel", result.getNetworkOperater());
		assertEquals("-6.2", result.getLatitude());
		assertEquals("106.8", result.getLongitude());
		assertEquals("Indonesia Jakarta Jakarta Pusat Gambir Monas", result.getCountry() + " " + result.getAdmin() + " "
				+ result.getSubAdmin() + " " + result.getLocality() + " " + result.getFeture());

		// A missing file leaves the line empty, so parsing its first column throws.
		assertThrows(NumberFormatException.class, () -> new Result(app, "missing"));
	}
}
