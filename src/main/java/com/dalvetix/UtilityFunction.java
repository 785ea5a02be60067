/*
 * Static helpers that turn speeds, timestamps and device details into display text and CSV rows.
 * Speeds are integers in Kbps, divided by 1024.0 for Mbps. properUnit picks the unit by size,
 * while meterUnit and fixedUnit follow VariableChecker.isKbps(). Dates come from java.util.Date
 * getters in the default time zone, so month needs +1 and year +1900.
 */
package com.dalvetix;

import com.dalvetix.setting.MobileInfo;
import com.dalvetix.testspeed.VariableChecker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class UtilityFunction {
	/**
	 * Epoch millis to unpadded day-month-year_hour-minute-second, e.g. 5 March 2021 09:07:03 gives
	 * 5-3-2021_9-7-3.
	 */
	public static String convertTimeStamptoFileName(long uniqueID){
		Date d = new Date(uniqueID);
		return d.getDate()+"-"+(d.getMonth()+1)+"-"+(d.getYear()+1900)+
		"_"+d.getHours()+"-"+d.getMinutes()+"-"+d.getSeconds();
	}
	
	public static String properUnit(int speed){
		// Exactly 1024 stays "1024 Kbps"; only larger values switch, e.g. 2048 gives "2.00 Mbps".
		if(speed > 1024){
			return twoDecimal(speed/1024.0)+" Mbps";
		} else {
			return speed+" Kbps";
		}
	}
	
	public static String meterUnit(int speed){
		// Same conversion with no unit label, e.g. 1536 gives "1.50" in Mbps mode.
		if(!VariableChecker.isKbps()){
			return twoDecimal(speed/1024.0);
		} else {
			return speed+"";
		}
	}
	
	public static String fixedUnit(int speed){
		if(!VariableChecker.isKbps()){
			return twoDecimal(speed/1024.0)+"\nMbps";
		} else {
			return speed+"\nKbps";
		}
	}
	
	public static String twoDecimal(double number){
		DecimalFormat df = new DecimalFormat();
		// The default-locale DecimalFormat uses HALF_EVEN rounding and that locale's decimal
		// separator, e.g. 0.125 gives "0.12".
		df.applyPattern("0.00");
		return df.format(number);
	}
	
	public static String twoDigits(double number){
		DecimalFormat df = new DecimalFormat();
		// Pads to at least two digits, so 7 gives "07" in the readable timestamps.
		df.applyPattern("00");
		return df.format(number);
	}
	
	public static String paddedTwoDecimal(double number){
		DecimalFormat df = new DecimalFormat();
		// Pads both sides, e.g. 5.5 gives "05.50".
		df.applyPattern("00.00");
		return df.format(number);
	}
	
	public static String createEnvironmentCSVString(MobileInfo mobileInfo,
													long savetime,
													int downloadSpeed,
													int uploadSpeed,
													int signalStrengths){
		// Fixed column order: download, upload, save time, then device, network and location
		// fields, joined as-is with no quoting.
		return downloadSpeed+","+
							uploadSpeed+","+
							savetime+","+
							mobileInfo.getNetwork()+","+
							mobileInfo.getModel()+","+
							mobileInfo.getImei()+","+
							signalStrengths+","+
							mobileInfo.getPhone()+","+
							mobileInfo.getCellId()+","+
							mobileInfo.getLac()+","+
							mobileInfo.getNetworkOperatorName()+","+
							mobileInfo.getInternalIpAddress()+","+
							mobileInfo.getExternalIpAddress()+","+
							mobileInfo.getLatitude()+","+
							mobileInfo.getLongitude()+","+
							mobileInfo.getCountry()+","+
							mobileInfo.getAdmin()+","+
							mobileInfo.getSubAdmin()+","+
							mobileInfo.getLocality()+","+
							mobileInfo.getFeature();
	}
	
	public static String createLogCSVString(ArrayList<Integer> speedtestLog){
		String CSVString = "";
		// No trailing comma, e.g. [120, 340, 98] gives "120,340,98"; an empty list gives "".
		for(int i = 0; i<speedtestLog.size(); i++){
			if((i+1)!=speedtestLog.size()){
				CSVString += speedtestLog.get(i)+",";
			} else {
				CSVString += speedtestLog.get(i);
			}
		}
		
		return CSVString;
	}
	
	public static String timestampToReadable(long timestamp){
		Date d = new Date(timestamp);
		// The date and time are split by a line break; timestampToReadableOneLine uses a space.
		return twoDigits(d.getDate())
							+"/"
							+twoDigits(d.getMonth()+1)
							+"/"
							+(d.getYear()+1900)
							+"\n"
							+twoDigits(d.getHours())
							+":"+twoDigits(d.getMinutes())
							+":"+twoDigits(d.getSeconds());
	}
	public static String timestampToReadableOneLine(long timestamp){
		Date d = new Date(timestamp);
		// Same padded fields as timestampToReadable, e.g. "05/03/2021 09:07:03".
		return twoDigits(d.getDate())
							+"/"
							+twoDigits(d.getMonth()+1)
							+"/"
							+(d.getYear()+1900)
							+" "
							+twoDigits(d.getHours())
							+":"+twoDigits(d.getMinutes())
							+":"+twoDigits(d.getSeconds());
	}
}
