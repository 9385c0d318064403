/*
 * Holds one shared record of phone and SIM details, filled by init from TelephonyManager and
 * Build. getInstance returns the same object on each call, and its fields stay null until init has
 * run.
 */
package com.galmetra.qmsd.common.entity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
	private static DeviceInfo instance;
	public String imei; // 手机IMEI号
	public String brand; // 手机品牌
	public String model; // 手机型号
	public String os; // 固定值android
	public String osVersion; // 安卓系统版本
	public String simNumber; // Sim卡号
	public String simImsi; // Sim卡IMSI
	public String simCarrier; // Sim卡运营商
	public String batteryPercentage; // 电量

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}

		return instance;
	}

	/**
	 * Apart from imei and os, each field is written only when its source value is non-empty, so an
	 * empty value keeps the earlier one, which is null on the first call.
	 */
	public void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = TextUtils.isEmpty(tm.getDeviceId()) ? "00000000000" : tm.getDeviceId();
		
		if (!TextUtils.isEmpty(Build.BRAND)) {
			brand = Build.BRAND;
		}
		if (!TextUtils.isEmpty(Build.MODEL)) {
			model = Build.MODEL;
		}
		
		this.os = "android";
		if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
			osVersion = Build.VERSION.RELEASE;
		}
		
		if (!TextUtils.isEmpty(tm.getSubscriberId())) {
			simImsi = tm.getSubscriberId();
		}
		if (!TextUtils.isEmpty(tm.getLine1Number())) {
			String number = tm.getLine1Number();
			// Drops a leading "+86", so "+86123" becomes "123"; any other number is stored whole.
			if(number.startsWith("+86")){
				number = number.substring(3, number.length());
			}
			simNumber = number;
		}
		
		String str = tm.getSimOperator();
		if (!TextUtils.isEmpty(str)) {
			// Known operator codes are replaced by a carrier name; any other code is stored as
			// returned, without trimming.
			if ("46000".equals(str.trim()) || "46002".equals(str.trim())) {
				str = "中国移动";
			}else if("46001".equals(str.trim())){
				str = "中国联通";
			}else if("46003".equals(str.trim())){
				str = "中国电信";
			}
			simCarrier = str;
        }
	}
}
