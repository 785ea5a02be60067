/*
 * Runs a two-phase network speed test, download then upload, and records the results. Before a
 * test starts, a worker thread tries a cell-ID location lookup and checks connectivity, then
 * reports back to the UI thread through waitingHandler. Each phase starts a TimerTask that ticks
 * once a second and posts to timeCountHandler on the UI thread. That handler turns byte-count
 * deltas into per-second kilobit samples, moves the meter and progress bars, and after ten ticks
 * switches phase or finishes. Finishing computes averages, writes CSV logs with encrypted digests
 * to internal and external storage, uploads them in the background and enables sharing.
 * previousByte, the logs and currentTestState are shared across phases; VariableChecker statics
 * carry the last result across resumes.
 */
package com.dalvetix.testspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetix.AESEncryption;
import com.dalvetix.R;
import com.dalvetix.UtilityFunction;
import com.dalvetix.connect.Twitter;
import com.dalvetix.result.ActionItem;
import com.dalvetix.result.LogUploader;
import com.dalvetix.result.QuickAction;
import com.dalvetix.result.Result;
import com.dalvetix.setting.MobileInfo;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedTest extends Activity {
	/**
	 * Message codes for both handlers; DOWNLOAD and UPLOAD are also the countType values a
	 * TimeCount posts on each tick.
	 */
	private static int DOWNLOAD = 0x1;
	private static int UPLOAD = 0x2;
	private static int STARTUPLOAD = 0x3;
	private static int SAVERESULT = 0x4;
	private static int STARTDOWNLOAD = 0x5;
	private static int NOTONLINE = 0x6;

	private static int IDLE = 0x0;
	private static int TESTING = 0x1;

	/**
	 * Number of one-second samples per phase; averages divide by timeLimit + 1 because the phase
	 * ends one tick after the last sample.
	 */
	private static int timeLimit = 10;

	private static Speedometer sm;

	/**
	 * Only IDLE lets the start button begin a new run; startTimeCount sets TESTING, and
	 * stopTesting and resetVariable set IDLE.
	 */
	private int currentTestState = IDLE;

	private ProgressDialog waitingDialog;

	private ProgressBar downloadProgress;
	private ProgressBar uploadProgress;
	private Download download;
	private Upload upload;

	private AlertDialog.Builder messageDialog;

	/**
	 * Byte total at the previous tick, so each sample is the delta over one second; it must be
	 * zeroed between phases and runs.
	 */
	private long previousByte = 0;

	private Timer timer = null;
	private TimeCount timeCount = null;
	/**
	 * Per-second kilobit samples in tick order; finishTesting counts leading zeros here and
	 * saveResult writes them out as CSV.
	 */
	private ArrayList<Integer> downloadLog = new ArrayList<Integer>();
	private ArrayList<Integer> uploadLog = new ArrayList<Integer>();
	/**
	 * Last message code handled; it starts at -5, which matches no code, so the first message
	 * always refreshes the button label.
	 */
	private int currentMsg = -5;

	private LocationManager locationManager;
	private MobileInfo mobileInfo;
	private MobileLocationListener mobileLocationListener;
	private MyPhoneStateListener phoneStateListener;

	/**
	 * Filled by getCellIdLocation in degrees and copied into a Location only when that lookup
	 * succeeds.
	 */
	private double lat;
	private double lng;
	/**
	 * Latest GSM signal strength from the phone listener; it is saved with the results.
	 */
	private int signalStrengths;
	/**
	 * Base name of the saved result files; the download and upload logs use it with "D" and "U"
	 * appended.
	 */
	private String filename = null;

	// Ui elements
	private Button shareButton;
	private QuickAction qa;
	private Animation disappearAnimation;
	private Animation appearAnimation;
	private ImageButton startButton;
	private ImageButton exitButton;
	private Result result;
	private TelephonyManager telephony;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int height = d.getHeight();
		// Screens shorter than 480 pixels get the compact layout; both layouts must provide every
		// view id that initiateVariable looks up.
		if (height >= 480)
			setContentView(R.layout.speedtest);
		else
			setContentView(R.layout.speedtest_qvga);
		initiateVariable();

	}

	/**
	 * Returns true and sets lat and lng only when the reply status is 0; network or stream errors
	 * are thrown to the caller.
	 */
	private boolean getCellIdLocation(int cellID, int lac) throws Exception {

		String urlString = "http://www.google.com/glm/mmap";
		URL url = new URL(urlString);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setRequestMethod("POST");
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		// One-second connect and read limits keep the pre-test wait short, because this runs
		// before the test can start.
		httpConn.setConnectTimeout(1000);
		httpConn.setReadTimeout(1000);
		httpConn.connect();
		OutputStream outputStream = httpConn.getOutputStream();
		writeData(outputStream, cellID, lac);
		InputStream inputStream = httpConn.getInputStream();
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		// Skips the reply header before reading the status integer; the fields must be read in
		// exactly this order.
		dataInputStream.readShort();
		dataInputStream.readByte();
		int code = dataInputStream.readInt();

		if (code == 0) {
			// Coordinates arrive as integers in millionths of a degree, so 48856613 becomes
			// 48.856613.
			lat = (double) dataInputStream.readInt() / 1000000;
			lng = (double) dataInputStream.readInt() / 1000000;
			// Reads and discards the rest of the record.
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readUTF();
			return true;
		}
		return false;
	}

	/**
	 * Builds the binary request body with DataOutputStream, big-endian, with fixed fields around
	 * the cell id and location area code. The flush pushes the bytes onto the connection before
	 * the caller opens the input stream.
	 */
	private void writeData(OutputStream out, int cellID, int lac)
			throws IOException {
		DataOutputStream dataOutputStream = new DataOutputStream(out);
		dataOutputStream.writeShort(21);
		dataOutputStream.writeLong(0);
		dataOutputStream.writeUTF("en");
		dataOutputStream.writeUTF("Android");
		dataOutputStream.writeUTF("1.0");
		dataOutputStream.writeUTF("Web");
		dataOutputStream.writeByte(27);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(3);
		dataOutputStream.writeUTF("");
		dataOutputStream.writeInt(cellID);
		dataOutputStream.writeInt(lac);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.flush();
	}

	/**
	 * stopTesting re-registers the GPS listener, so removeLocationListener has to run after it or
	 * GPS updates would continue while paused.
	 */
	public void onPause() {
		super.onPause();
		resetVariable();
		stopTesting();

		removeLocationListener();
		removePhoneListener();

	}

	/**
	 * Listeners are registered here and removed in onPause, so they run only while the activity is
	 * in front.
	 */
	public void onResume() {
		super.onResume();
		addLocationListener();
		addPhoneListener();
		// Restores the last finished run after a pause, because onPause cleared the labels and
		// progress bars through resetVariable.
		if (VariableChecker.hasTested) {
			filename = VariableChecker.filename;
			sm.setDownloadLabel(VariableChecker.avgDl);
			sm.setUploadLabel(VariableChecker.avgUl);
			downloadProgress.setProgress(100);
			uploadProgress.setProgress(100);
			initiateShareButton();
			
		}

	}

	/**
	 * Called once from onCreate after the layout is set; everything else in the class uses the
	 * views, services, dialogs and listeners created here.
	 */
	public void initiateVariable() {
		
		VariableChecker.setting = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// The meter unit label follows the stored preference.
		if(VariableChecker.isKbps()) {
			((TextView) findViewById(R.id.meter_unit)).setText("Kb/s");
		}else {
			((TextView) findViewById(R.id.meter_unit)).setText("Mb/s");

		}
		VariableChecker
				.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));

		// Held in a static field, so every instance of this activity shares the meter; it is
		// rebuilt each time onCreate runs.
		sm = new Speedometer(this, ((ImageView) findViewById(R.id.meterlayer)),
				((ImageButton) findViewById(R.id.begin)),
				((TextView) findViewById(R.id.textlayer)),
				((TextView) findViewById(R.id.dllabel)),
				((TextView) findViewById(R.id.ullabel)),
				((TextView) findViewById(R.id.splabel)));
		// Zero duration with fill-after hides the share button at once and keeps it hidden.
		disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
		disappearAnimation.setFillEnabled(true);
		disappearAnimation.setFillBefore(true);
		disappearAnimation.setFillAfter(true);
		disappearAnimation.setDuration(0);
		// Half-second fade-in used when a result becomes shareable.
		appearAnimation = new AlphaAnimation(0.0f, 1.0f);
		appearAnimation.setFillEnabled(true);
		appearAnimation.setFillBefore(true);
		appearAnimation.setFillAfter(true);
		appearAnimation.setDuration(500);
		shareButton = (Button) findViewById(R.id.share_result);
		shareButton.startAnimation(disappearAnimation);
		downloadProgress = (ProgressBar) findViewById(R.id.progressbar_download);
		uploadProgress = (ProgressBar) findViewById(R.id.progressbar_upload);

		mobileLocationListener = new MobileLocationListener();
		phoneStateListener = new MyPhoneStateListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		messageDialog = new AlertDialog.Builder(this);
		messageDialog.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Created once and dismissed straight away, then shown again by startTesting; cancelling
		// it stops the test, which waitingHandler detects through isShowing.
		waitingDialog = ProgressDialog.show(SpeedTest.this, "",
				"Preparing. Please wait...", true);
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopTesting();
			}
		});
		waitingDialog.dismiss();
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileInfo = MobileInfo.instance(this, telephony, locationManager, cm);

		startButton = (ImageButton) findViewById(R.id.begin);
		// Each press vibrates briefly but starts a run only from IDLE, so presses during a test do
		// nothing else.
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VariableChecker.vb.vibrate(50);
				if (currentTestState == IDLE)
					try {
						// GPS updates are paused for the test; stopTesting registers them again.
						removeLocationListener();
						resetVariable();
						startTesting();

					} catch (Exception e) {
						// Any exception while starting is shown to the user, and the state is
						// returned to IDLE with the display cleared.
						showAlertMessage(e.toString());
						stopTesting();
						currentTestState = IDLE;
						resetVariable();
					}

			}
		});
		exitButton = (ImageButton) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VariableChecker.vb.vibrate(50);
				exit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	/**
	 * Stops any running test and clears the shared VariableChecker result before closing, so a new
	 * launch starts without a previous result.
	 */
	public void exit() {
		resetVariable();
		stopTesting();
		VariableChecker.reset();
		finish();
		super.onDestroy();
	}

	/**
	 * Builds the Result from the saved filename and wires the share button. A
	 * NumberFormatException while reading the result clears the display instead of showing a share
	 * option.
	 */
	public void initiateShareButton() {

		try {
			result = new Result(SpeedTest.this, filename);

			ActionItem twitter = new ActionItem();
			twitter.setTitle("Twitter");
			twitter.setIcon(getResources().getDrawable(R.drawable.tw_icon));
			twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(SpeedTest.this, Twitter.class);
					i.putExtra("filename", filename);
					i.putExtra("download", result.getDownloadSpeed());
					i.putExtra("upload", result.getUploadSpeed());
					i.putExtra("network", result.getNetwork());
					i.putExtra("operator", result.getNetworkOperater());
					i.putExtra("Login", "true");
					startActivity(i);

				}
			});
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VariableChecker.vb.vibrate(50);

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setType("text/plain");
					String text;
					// The operator name goes into the text only when the network is not "Wifi",
					// for example "Internet Speed via Android (Op/3G): 4000/800".
					if (!result.getNetwork().equals("Wifi")) {
						text = "Internet Speed via Android ("
								+ result.getNetworkOperater() + "/"
								+ result.getNetwork() + "): "
								+ result.getDownloadSpeed() + "/"
								+ result.getUploadSpeed();
					} else {
						text = "Internet Speed via Android ("
								+ result.getNetwork() + "): "
								+ result.getDownloadSpeed() + "/"
								+ result.getUploadSpeed();
					}
					intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(intent, "Share with"));
				}
			});

			shareButton.startAnimation(appearAnimation);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			resetVariable();
		}

	}

	/**
	 * Detaches the share handler as well as hiding the button, so taps on the invisible button do
	 * nothing.
	 */
	public void terminateShareButton() {
		if (qa != null)
			qa.dismiss();
		if (shareButton != null) {
			shareButton.setOnClickListener(null);
			shareButton.startAnimation(disappearAnimation);
		}
	}

	/**
	 * Runs on the worker thread from startTesting. Any failure, including a cell id or LAC that is
	 * not numeric, is swallowed and leaves the location unchanged.
	 */
	public void getLocationFromCellId() {
		try {
			Location location = mobileInfo.getLocation();
			// The && short-circuits, so the network lookup runs only when no location is known
			// yet.
			if (location == null
					&& getCellIdLocation(Integer.parseInt(mobileInfo.getCellId()),
							Integer.parseInt(mobileInfo.getLac()))) {
				location = new Location("CellId");
				location.setLatitude(lat);
				location.setLongitude(lng);
				mobileInfo.setLocation(location);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The cell-id location lookup and the online check run off the UI thread. waitingHandler
	 * dismisses the waiting dialog before starting the download or showing the offline alert.
	 */
	public void startTesting() {
		// A previous result stops being shareable as soon as a new run begins.
		terminateShareButton();

		waitingDialog.show();
		Thread startTestingThread = new Thread(new Runnable() {
			public void run() {
				getLocationFromCellId();
				// The result is posted to waitingHandler because UI work must run on the main
				// thread.
				if (mobileInfo.isOnline())
					waitingHandler.sendEmptyMessage(STARTDOWNLOAD);
				else {
					waitingHandler.sendEmptyMessage(NOTONLINE);

				}
			}
		});
		startTestingThread.start();

	}

	/**
	 * Runs on the UI thread for messages from the start thread and the download thread. NOTONLINE
	 * shows an alert and stops the test whether or not the dialog was cancelled.
	 */
	private Handler waitingHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A waiting dialog that is no longer showing was cancelled, which stopped the test.
			boolean cancelled = !waitingDialog.isShowing();
			waitingDialog.dismiss();
			if (msg.what == STARTDOWNLOAD && !cancelled) {
				startDownload();
				startTimeCount(DOWNLOAD);

			} else if (msg.what == NOTONLINE) {
				showAlertMessage("Server isn't available or your mobile isn't connecting the internet");
				stopTesting();
			}

		}
	};

	/**
	 * download is assigned on the worker thread; a start() result of false is reported as
	 * NOTONLINE, which stops the run.
	 */
	public void startDownload() {
		Thread downloadThread = new Thread(
				new Runnable() {
					public void run() {
						download = new Download(
								getString(R.string.download_address));
						if (!download.start())
							waitingHandler.sendEmptyMessage(NOTONLINE);
					}
				});
		downloadThread.start();
	}

	/**
	 * Runs on its own thread; unlike startDownload, a failed start is not reported here.
	 */
	public void startUpload() {
		Thread uploadThread = new Thread(new Runnable() {
			public void run() {
				upload = new Upload(getString(R.string.upload_address));
				upload.start();
			}
		});
		uploadThread.start();
	}

	/**
	 * Starts a new Timer for each phase. The first tick comes after one second and later ticks
	 * come once a second.
	 */
	public void startTimeCount(int countType) {
		currentTestState = TESTING;

		sm.setButtonLabel(true);
		timer = new Timer();
		timeCount = new TimeCount();
		timeCount.setCount(0);
		timeCount.setCountType(countType);
		timer.schedule(timeCount, 1000, 1000);
	}

	/**
	 * Handles every tick and phase change on the UI thread, so meter and progress updates need no
	 * extra locking.
	 */
	private Handler timeCountHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what != currentMsg)
				sm.setButtonLabel(true);
			currentMsg = msg.what;
			if (msg.what == DOWNLOAD) {
				downloadHandler();
			} else if (msg.what == UPLOAD)
				uploadHandler();
			else if (msg.what == STARTUPLOAD)
				startUploadHandler();
			else if (msg.what == SAVERESULT)
				finishTesting();
		}

		public void downloadHandler() {
			// Bytes since the last tick become kilobits per second: 128000 bytes gives 8 × 128000
			// / 1024 = 1000.
			int ns = (int) (8L * (download.getCurrentDownload() - previousByte) / 1024L);
			downloadLog.add(ns);
			previousByte = download.getCurrentDownload();
			sm.updateMeter(ns);
			// Steps the bar to just below count × 10; at count 3 it sets 25, 27, then 29, so ten
			// ticks reach 99.
			for (int i = timeCount.getCount() * 10 - 5; i < timeCount
					.getCount() * 10; i += 2) {
				downloadProgress.setProgress(i);
			}

		}

		public void uploadHandler() {
			int ns = (int) (8L * (upload.getCurrentUpload() - previousByte) / 1024L);
			uploadLog.add(ns);
			previousByte = upload.getCurrentUpload();
			sm.updateMeter(ns);
			for (int i = timeCount.getCount() * 10 - 5; i < timeCount
					.getCount() * 10; i += 2) {
				uploadProgress.setProgress(i);
			}

		}

		// Cancelling the download timer before the upload timer starts keeps the two phases from
		// posting ticks at the same time.
		public void startUploadHandler() {
			timer.cancel();
			// Zeroed so the first upload sample measures only uploaded bytes and not the download
			// total.
			previousByte = 0;
			sm.resetMeter(false);
			// Download average over timeLimit + 1 = 11 seconds: 5632000 bytes is 44000 kilobits,
			// and 44000 / 11 = 4000.
			sm.setDownloadLabel((int) ((8L * download.getCurrentDownload() / 1024L) / (timeLimit + 1)));
			startUpload();
			startTimeCount(UPLOAD);
		}

		// Called once the upload phase ends; it calls saveResult, which stores the logs and starts
		// the upload of the saved files.
		public void finishTesting() {
			timer.cancel();
			previousByte = 0;
			stopTesting();
			int zeroDownload = 0;
			int zeroUpload = 0;
			// Counts only the zero samples at the start of each log; the first non-zero sample
			// ends the count.
			for (int i = 0; i < downloadLog.size(); i++)
				if (downloadLog.get(i) == 0)
					zeroDownload++;
				else
					break;
			for (int i = 0; i < uploadLog.size(); i++)
				if (uploadLog.get(i) == 0)
					zeroUpload++;
				else
					break;
			// Fewer than three leading zero upload samples are treated as none, while any leading
			// zero download samples shorten the download divisor.
			if (zeroUpload < 3)
				zeroUpload = 0;
			// The divisor drops one second per leading zero; with three leading zeros it is 10 - 3
			// + 1 = 8.
			int totalDownload = (int) ((8L * download.getCurrentDownload() / 1024L) / (timeLimit
					- zeroDownload + 1));
			int totalUpload = (int) ((8L * upload.getCurrentUpload() / 1024L) / (timeLimit
					- zeroUpload + 1));
			sm.setUploadLabel(totalUpload);
			VariableChecker.avgDl = totalDownload;
			VariableChecker.avgUl = totalUpload;
			saveResult(totalDownload, totalUpload);

		}

	};

	/**
	 * Posts countType on ticks 1 to timeLimit. On the next tick it stops the transfer and posts
	 * STARTUPLOAD after a download phase or SAVERESULT after an upload phase.
	 */
	class TimeCount extends TimerTask {
		int count = 0;
		int countType;

		public void run() {
			// count rises before the message is sent, so the handler reads 1 to timeLimit for
			// progress.
			if (count < timeLimit) {
				count++;
				timeCountHandler.sendEmptyMessage(countType);
			} else {
				if (countType == DOWNLOAD) {
					if (download != null)
						download.stop();
					timeCountHandler.sendEmptyMessage(STARTUPLOAD);
				} else {
					if (upload != null)
						upload.stop();
					timeCountHandler.sendEmptyMessage(SAVERESULT);
				}
			}
		}

		public void setCountType(int ct) {
			countType = ct;
		}

		public int getCountType() {
			return countType;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int c) {
			count = c;
		}
	}

	/**
	 * Reuses one builder, so each call replaces the title and message and opens a new dialog.
	 */
	public void showAlertMessage(String msg) {
		messageDialog.setTitle("Alert Message");
		messageDialog.setMessage(msg);
		messageDialog.show();
	}

	/**
	 * Synchronized because it is called from the UI thread and from dialog and lifecycle
	 * callbacks. Null checks cover stops that happen before a timer or transfer exists.
	 */
	public synchronized void stopTesting() {
		// GPS updates are registered again whenever a test stops, matching their removal when a
		// test starts.
		addLocationListener();
		if (timer != null)
			timer.cancel();
		if (download != null)
			download.stop();
		if (upload != null)
			upload.stop();
		currentTestState = IDLE;
		sm.resetMeter(true);
	}

	/**
	 * Returns the display and logs to the pre-test state; -1 is the value passed to clear the
	 * speed labels.
	 */
	public void resetVariable() {
		terminateShareButton();
		downloadProgress.setProgress(0);
		uploadProgress.setProgress(0);
		sm.setButtonLabel(false);
		sm.setDownloadLabel(-1);
		sm.setUploadLabel(-1);
		currentTestState = IDLE;
		downloadLog.clear();
		uploadLog.clear();
		previousByte = 0;

	}

	/**
	 * GPS updates at most every 10000 ms or 50 metres; each update replaces the location stored in
	 * mobileInfo.
	 */
	public void addLocationListener() {
		locationManager
				.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000,
						50, mobileLocationListener);

	}

	public void removeLocationListener() {
		locationManager.removeUpdates(mobileLocationListener);
	}

	/**
	 * Only signal-strength changes are observed; LISTEN_NONE in removePhoneListener stops them.
	 */
	public void addPhoneListener() {
		telephony.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
	}

	public void removePhoneListener() {
		telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Feeds GPS fixes into mobileInfo, so a fix makes getLocationFromCellId skip the network
	 * lookup.
	 */
	public class MobileLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			mobileInfo.setLocation(loc);
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(),
					"Gps Enabled", Toast.LENGTH_SHORT).show();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	private class MyPhoneStateListener extends PhoneStateListener {

		/*
		 * Get the signal strength from the provider, each time there is an
		 * update
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Keeps only the GSM reading, overwriting the previous value on each update.
			signalStrengths = signalStrength.getGsmSignalStrength();

		}

	}

	/**
	 * Runs on the UI thread when a test finishes. It writes three files, queues their upload and
	 * marks the run as tested so onResume can show it again.
	 */
	public void saveResult(int totalDown, int totalUp) {
		long timeStamp = System.currentTimeMillis();
		// The name combines the finish time with the device IMEI; setting VariableChecker.filename
		// lets onResume rebuild the share button.
		filename = UtilityFunction.convertTimeStamptoFileName(timeStamp) + "_"
				+ mobileInfo.getImei();
		String envCsvString = UtilityFunction.createEnvironmentCSVString(
				mobileInfo, timeStamp, totalDown, totalUp, signalStrengths);
		String download = UtilityFunction.createLogCSVString(downloadLog);
		String upload = UtilityFunction.createLogCSVString(uploadLog);
		VariableChecker.filename = filename;
		
		// Each file ends with a comma and the encrypted MD5 of its own content, so the content can
		// be checked against the digest.
		AESEncryption aes = new AESEncryption();
		String cipher_md5_env = aes.encrypt(aes.MD5(envCsvString));
		String cipher_md5_ul = aes.encrypt(aes.MD5(upload));
		String cipher_md5_dl = aes.encrypt(aes.MD5(download));

		// The internal copies are the ones UploadTask reads back with openFileInput.
		writeInternalStore(filename, envCsvString + "," + cipher_md5_env);
		writeInternalStore(filename + "D", download + "," + cipher_md5_dl);
		writeInternalStore(filename + "U", upload + "," + cipher_md5_ul);
		
		// The same three payloads are written as .csv files to external storage.
		writeExternalStore(filename, envCsvString + "," + cipher_md5_env);
		writeExternalStore(filename + "D", download + "," + cipher_md5_dl);
		writeExternalStore(filename + "U", upload + "," + cipher_md5_ul);

		// The upload runs in the background, so the share button appears without waiting for the
		// network.
		new UploadTask().execute(filename);
		initiateShareButton();
		VariableChecker.hasTested = true;

	}

	public void writeInternalStore(String filename, String info) {
		try {
			// MODE_PRIVATE replaces any file with the same name; a write failure is shown in an
			// alert but saving continues.
			FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(info.getBytes());
			fos.close();
		} catch (Exception e) {
			showAlertMessage(e.toString());
		}
	}

	/**
	 * Creates the directory if needed and writes name.csv; any failure is silently ignored.
	 */
	public void writeExternalStore(String filename, String info) {
		File sdCardDir = new File("/sdcard/speedtest");
		sdCardDir.mkdir();
		File file = null;
		FileWriter fileWriter = null;
		BufferedWriter out = null;

		try {
			file = new File(sdCardDir, filename + ".csv");
			fileWriter = new FileWriter(file);
			out = new BufferedWriter(fileWriter);
			out.write(info);

			out.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Uploads the base file first and uploads the "D" and "U" logs only if the server replies
	 * "ok". Failures there are ignored, and nothing is reported back to the UI.
	 */
	private class UploadTask extends AsyncTask<String, Void, Void> {

		ProgressDialog d;
		String filename;

		protected void onPreExecute() {
		}

		protected Void doInBackground(String... text) {
			String urlString = getString(R.string.upload_result_address);
			String msg;
			filename = text[0];
			try {
				FileInputStream fileIn = openFileInput(filename);
				LogUploader uploader = new LogUploader(urlString, fileIn,
						filename);
				msg = uploader.uploadLog();
				fileIn.close();
				// A reply other than "ok", or an exception, ends the task before either log is
				// sent.
				if (!msg.equals("ok"))
					return null;
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}

			// upload the download log
			try {
				// Failures while sending the download and upload logs are ignored, so one can fail
				// without stopping the other.
				FileInputStream fileIn = openFileInput(filename + "D");
				LogUploader uploader = new LogUploader(urlString, fileIn,
						filename + "D");
				msg = uploader.uploadLog();
				fileIn.close();
			} catch (Exception e) {

			}
			// upload the upload log
			try {
				FileInputStream fileIn = openFileInput(filename + "U");
				LogUploader uploader = new LogUploader(urlString, fileIn,
						filename + "U");
				msg = uploader.uploadLog();
				fileIn.close();
			} catch (Exception e) {

			}

			return null;
		}

		protected void onPostExecute(Void v) {
		}

	}

}
