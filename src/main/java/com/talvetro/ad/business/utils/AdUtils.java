/*
 * Reports whether the app was first installed on today's local calendar date, as "1" or "0", by
 * comparing the current day, month and year with those of the first install time.
 */
package com.talvetro.ad.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

/**
 * 广告工具类
 *
 */
public class AdUtils {

	/**
	 * 判断当前用户是否新用户，主要看是否当天安装的
	 * 
	 * @return 是新用户 返回 “1" 否则 返回 "0"
	 */
	public static String isNewUser(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			Time curTime = new Time();
			curTime.setToNow();
			Time installTime = new Time();
			installTime.set(info.firstInstallTime);
			// Only the calendar date counts: an install at 23:50 checked at 00:10 the next day
			// gives "0".
			if (curTime.monthDay == installTime.monthDay
					&& curTime.month == installTime.month
					&& curTime.year == installTime.year) {
				return "1";
			} else {
				return "0";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package info cannot be read, the user is reported as new.
		return "1";
	}

}
