package com.dalvetix.result;

import android.content.Context;

import com.dalvetix.UtilityFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One saved result, read from its environment file in the column order that
 * UtilityFunction.createEnvironmentCSVString writes. Speeds come back through properUnit and the
 * save time through timestampToReadable; missing values read as the string "null". An unreadable
 * file reads as "", whose speed throws NumberFormatException.
 */
public class Result {
	private String downloadSpeed, uploadSpeed, savetime, network, networkOperator, latitude,
			longitude, country, admin, subAdmin, locality, feature;

	public Result(Context context, String filename) {
		String line = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
			line = in.readLine();
			in.close();
		} catch (IOException e) {
		}
		String[] f = line.split(",");
		downloadSpeed = UtilityFunction.properUnit(Integer.parseInt(f[0]));
		uploadSpeed = UtilityFunction.properUnit(Integer.parseInt(f[1]));
		savetime = UtilityFunction.timestampToReadable(Long.parseLong(f[2]));
		// Columns 4 to 9 and 11 to 12, counted from 0 (model to lac, both IP addresses), go unshown.
		network = f[3];
		networkOperator = f[10];
		latitude = f[13];
		longitude = f[14];
		country = f[15];
		admin = f[16];
		subAdmin = f[17];
		locality = f[18];
		feature = f[19];
	}

	public String getDownloadSpeed() {
		return downloadSpeed;
	}

	public String getUploadSpeed() {
		return uploadSpeed;
	}

	public String getSavetime() {
		return savetime;
	}

	public String getNetwork() {
		return network;
	}

	public String getNetworkOperater() {
		return networkOperator;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getAdmin() {
		return admin;
	}

	public String getSubAdmin() {
		return subAdmin;
	}

	public String getLocality() {
		return locality;
	}

	public String getFeture() {
		return feature;
	}
}
