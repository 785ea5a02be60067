package com.dalvetix.setting;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.dalvetix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The phone, its network and its location, as written into a saved result. One instance is
 * shared, so a location fix outlives the activity that received it; each call to instance hands
 * it the caller's current services.
 */
public class MobileInfo {
	private static MobileInfo mobileInfo;

	private Context context;
	private TelephonyManager telephony;
	private ConnectivityManager connectivity;
	private Location location;
	private Address address;
	private String externalIpAddress;

	public static MobileInfo instance(Context context, TelephonyManager telephony,
			LocationManager locationManager, ConnectivityManager connectivity) {
		if (mobileInfo == null)
			mobileInfo = new MobileInfo();
		mobileInfo.context = context.getApplicationContext();
		mobileInfo.telephony = telephony;
		mobileInfo.connectivity = connectivity;
		return mobileInfo;
	}

	/**
	 * True only when a network is connected and the server answers at ip_address; its answer is
	 * kept as the external IP address. Runs network I/O, so it is called off the UI thread.
	 */
	public boolean isOnline() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(context.getString(R.string.ip_address)).openStream()));
			externalIpAddress = in.readLine();
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** "Wifi" on Wi-Fi, else the mobile network's type, such as "UMTS". */
	public String getNetwork() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null)
			return null;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi" : info.getSubtypeName();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getImei() {
		return telephony.getDeviceId();
	}

	public String getPhone() {
		return telephony.getLine1Number();
	}

	public String getCellId() {
		CellLocation cell = telephony.getCellLocation();
		return cell instanceof GsmCellLocation ? String.valueOf(((GsmCellLocation) cell).getCid()) : null;
	}

	public String getLac() {
		CellLocation cell = telephony.getCellLocation();
		return cell instanceof GsmCellLocation ? String.valueOf(((GsmCellLocation) cell).getLac()) : null;
	}

	public String getNetworkOperatorName() {
		return telephony.getNetworkOperatorName();
	}

	/** The first IPv4 address of the device's own interfaces that is not the loopback. */
	public String getInternalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress ia : Collections.list(ni.getInetAddresses()))
					if (!ia.isLoopbackAddress() && ia instanceof Inet4Address)
						return ia.getHostAddress();
		} catch (IOException e) {
		}
		return null;
	}

	public String getExternalIpAddress() {
		return externalIpAddress;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
		address = null;
	}

	public String getLatitude() {
		return location == null ? null : String.valueOf(location.getLatitude());
	}

	public String getLongitude() {
		return location == null ? null : String.valueOf(location.getLongitude());
	}

	public String getCountry() {
		return getAddress() == null ? null : address.getCountryName();
	}

	public String getAdmin() {
		return getAddress() == null ? null : address.getAdminArea();
	}

	public String getSubAdmin() {
		return getAddress() == null ? null : address.getSubAdminArea();
	}

	public String getLocality() {
		return getAddress() == null ? null : address.getLocality();
	}

	public String getFeature() {
		return getAddress() == null ? null : address.getFeatureName();
	}

	/** Geocoder's address at the current location, looked up once per location; null if none. */
	private Address getAddress() {
		if (address == null && location != null) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (IOException e) {
			}
		}
		return address;
	}
}
