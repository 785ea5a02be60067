package com.dalvetix.testspeed;

import android.content.SharedPreferences;
import android.os.Vibrator;

/**
 * Shared static state for the last test and the unit preference. setting must be assigned before
 * the unit methods run.
 */
public class VariableChecker {
	public static final int UNIT_MBPS = 1, UNIT_KBPS = 0;
	private static int currentUnit = UNIT_KBPS; // Kilobits or Megabits, using Kbps as the default
	public static boolean hasTested = false; // Shows whether the connection has been tested or not
	public static int avgDl = 0; // Stores the average "download" speed obtained from the last test
	public static int avgUl = 0; // Stores the average "upload" speed obtained from the last test
	public static String filename = null; // Stores the name of the test entry
	public static Vibrator vb; // For the vibrating effect
	public static SharedPreferences.Editor editor; // For saving the unit preference in the settings file
	public static SharedPreferences setting; // For loading the unit preference in the settings file

	public static void reset() { // Reset all the live-updated values
		hasTested = false;
		avgDl = 0;
		avgUl = 0;
		filename = null;
	}

	public static void setVibrator(Vibrator v) {
		vb = v;
	}

	// Retrieves the current measurement unit from the settings
	public static String getProperUnit() {
		// The unit is stored as a numeric string under "unit". A value that is not a number makes
		// parseInt throw.
		currentUnit = Integer.parseInt(setting.getString("unit",
				String.valueOf(UNIT_KBPS)));
		System.out.println("");
		// The leading space lets the result be appended directly after a number.
		return currentUnit == UNIT_KBPS ? " Kbps" : " Mbps";
	}

	public static void changeUnit(int val) {
		currentUnit = val;
		editor = setting.edit();
		editor.putString("unit", String.valueOf(val));
		// commit writes the change synchronously before returning.
		editor.commit();
	}

	public static boolean isKbps() {
		currentUnit = Integer.parseInt(setting.getString("unit",
				String.valueOf(UNIT_KBPS)));
		if (currentUnit == UNIT_KBPS) // Check if current unit is Kbps
			return true;
		else
			return false;
	}

}
