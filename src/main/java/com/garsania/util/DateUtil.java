/*
 * Date and time formatting helpers for timestamps given as strings, plus a network connectivity
 * check. The string formatters share one pattern. Empty or null input gives "". Otherwise the two
 * strings are joined and parsed as epoch milliseconds, and a non-numeric result throws
 * NumberFormatException. Weekday names are looked up with Calendar.DAY_OF_WEEK minus one.
 */
package com.garsania.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Indexed 0 to 6 starting at Sunday, which matches Calendar.DAY_OF_WEEK minus one (SUNDAY is
	 * 1).
	 */
	private static String[] weekdayNames = { "周日", "周一", "周二", "周三", "周四", "周五",
			"周六" };

	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日 作业", Locale.getDefault());

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or a null list
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {

				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 格式化日期
	public static String formatWeekDate(String time, String timezone) {
		if ("".equals(time) || time == null) {
			return "";
		}
		Long dateL = Long.valueOf(time + timezone);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateL);
		int Week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return weekdayNames[Week] + "  "
				+ String.format("%tF", c.getTimeInMillis());
	}

	// 格式化日期
	public static String formatDate(String time, String timezone) {
		if ("".equals(time) || time == null) {
			return "";
		}
		Long dateLong = Long.valueOf(time + timezone);
		return DateUtil.dateFormat.format(new Date(dateLong));
	}

	// 格式化日期,去掉了时分秒
	public static String formatDayOnly(String time, String timezone) {
		if ("".equals(time) || time == null) {
			return "";
		}
		Long dateL = Long.valueOf(time + timezone);
		return String.format("%tF", dateL);
	}

	// 获得月和日
	public static String formatMonthDay(String time, String timezone) {
		if ("".equals(time) || time == null) {
			return "";
		}
		Long dateL = Long.valueOf(time + timezone);
		return String.format("%tm月%td日", dateL, dateL);
	}

	// 格式化日期
	public static String formatDateWithWeekday(String time, String timezone) {
		if ("".equals(time) || time == null) {
			return "";
		}
		Long dateL = Long.valueOf(time + timezone);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateL);
		int Week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return String.format("%tF", dateL) + " ( " + weekdayNames[Week] + " )";
	}

	// 日期对应的星期名称 0对应星期日
	public static String weekdayName(int Week) {
		// Wraps the index modulo 7, so 9 gives index 2, 周二.
		return weekdayNames[Week % 7];
	}

	/**
	 * Picks the coarsest label that fits the age of the timestamp. Older than a week gives the ISO
	 * date, and older than a day gives the weekday. Older than an hour gives "今天HH:mm" if the day
	 * of the month matches now, otherwise the weekday. Anything newer gives whole minutes or
	 * seconds. Example: 150000 ms ago gives 150000/60000 = 2, so "2分前".
	 */
	public static String relativeTime(long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		long timediffer = now.getTimeInMillis() - date.getTimeInMillis();
		if (timediffer > 86400000 * 7) {
			return String.format("%tF", date.getTimeInMillis());
		} else if (timediffer > 86400000) {
			return weekdayNames[date.get(Calendar.DAY_OF_WEEK) - 1];
		} else if (timediffer > 3600000) {
			if (date.get(Calendar.DAY_OF_MONTH) == now
					.get(Calendar.DAY_OF_MONTH)) {
				return "今天" + String.format("%tR", date.getTimeInMillis());
			} else {
				return weekdayNames[date.get(Calendar.DAY_OF_WEEK) - 1];
			}
		} else if (timediffer > 60000) {
			return (timediffer / 60000) + "分前";
		} else {
			return (timediffer / 1000) + "秒前";
		}
	}
}
