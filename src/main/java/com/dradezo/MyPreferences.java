/*
 * Static getters and setters over one SharedPreferences file named by KEY. It is opened in
 * multi-process mode, so each lookup checks for changes other processes wrote. Every setter
 * commits synchronously before returning, and every getter passes its own default for an absent
 * entry. The uninstall and settings mode flags come from the app's default preferences file
 * instead. setAllowWhats is the only setter with a side effect: it reschedules the block alarm.
 */
package com.dradezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferences {
	/**
	 * Name of the preferences file, not an entry inside it.
	 */
	private static String KEY = "WhatsLock";

	/**
	 * Entry key for the lock delay. It has the same text as the file name KEY but plays a separate
	 * role.
	 */
	private static String KEY_MINUTES = "WhatsLock";

	private static String KEY_ALLOW_WHATS = "AllowRunningWhats";
	private static String KEY_ENABLE = "EnableWhats";
	private static String KEY_DOWNLOADED = "Downloaded";
	private static String KEY_TIME_LAST_UNLOCK = "TimeLastUnlock";
	// ads
	private static String KEY_AD_PREF = "AdPref";

	private static String KEY_TIME_AD = "TimeAd";
	private static String KEY_HOUSE_TIME = "HouseTime";
	private static String KEY_HOUSE_STR = "HouseStr";

	private static String KEY_DIALOG_TIME = "DialogTime";
	private static String KEY_LAST_NOTIF = "LastNotif";
	private static String KEY_CANT_NOTIF = "CantNotif";
	private static String KEY_INTERVAL_NOTIF = "IntervalNotif";
	private static String KEY_UPDATE_CHECKED = "UpdateChecked";

	private static String KEY_LAST_WALL = "LastWall";

	private static String KEY_ALARM_INTERVAL = "AlarmInterval";
	private static String KEY_ALARM_CYCLE = "AlarmCycle";

	/**
	 * Read from the default preferences file and false when unset, as is settings mode below.
	 */
	public static boolean getUninstallMode(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"uninstallMode", false);
	}

	public static boolean getSettingsMode(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"settingsMode", false);
	}

	/**
	 * Alarm cycle and the current alarm interval both default to 0 when never stored.
	 */
	public static int getAlarmCycle(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS)
				.getInt(KEY_ALARM_CYCLE, 0);
	}

	public static void setAlarmCycle(Context context, int interval) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putInt(KEY_ALARM_CYCLE, interval);
		localEditor.commit();
	}

	public static int getCurrentAlarmInterval(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getInt(
				KEY_ALARM_INTERVAL, 0);
	}

	public static void setCurrentAlarmInterval(Context context, int interval) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putInt(KEY_ALARM_INTERVAL, interval);
		localEditor.commit();
	}

	/**
	 * 0 when never set, which lets loadAdWall's five-minute check pass on first use.
	 */
	public static long getLastWall(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_LAST_WALL, 0);
	}

	public static void setLastWall(Context context, long value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_LAST_WALL, value);
		localEditor.commit();
	}

	/**
	 * Last notification time and the count below both default to 0.
	 */
	public static long getLastNotif(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_LAST_NOTIF, 0);
	}

	public static void setLastNotif(Context context, long value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_LAST_NOTIF, value);
		localEditor.commit();
	}

	/**
	 * 0 until a check time is stored.
	 */
	public static long getUpdateChecked(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_UPDATE_CHECKED, 0);
	}

	public static void setUpdateChecked(Context context, long value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_UPDATE_CHECKED, value);
		localEditor.commit();
	}

	public static int getCantNotif(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getInt(
				KEY_CANT_NOTIF, 0);
	}

	public static void setCantNotif(Context context, int cant) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putInt(KEY_CANT_NOTIF, cant);
		localEditor.commit();
	}

	/**
	 * Defaults to 480 (8 * 60) when never stored.
	 */
	public static int getIntervalNotif(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getInt(
				KEY_INTERVAL_NOTIF, 8 * 60);
	}

	public static void setIntervalNotif(Context context, int interval) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putInt(KEY_INTERVAL_NOTIF, interval);
		localEditor.commit();
	}

	/**
	 * Defaults to AdLoader.AD_DEFAULT when unset.
	 */
	public static String getAdPref(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getString(
				KEY_AD_PREF, AdLoader.AD_DEFAULT);

	}

	public static void setAdPref(Context ctx, String ad) {
		SharedPreferences.Editor localEditor = ctx.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();
		localEditor.putString(KEY_AD_PREF, ad);
		localEditor.commit();
	}

	/**
	 * Empty string when no house data is stored.
	 */
	public static String getHouseStr(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getString(
				KEY_HOUSE_STR, "");
	}

	public static void setHouseStr(Context ctx, String str) {
		SharedPreferences.Editor localEditor = ctx.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();
		localEditor.putString(KEY_HOUSE_STR, str);
		localEditor.commit();
	}

	/**
	 * 0 when never stored.
	 */
	public static long getHouseTime(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_HOUSE_TIME, 0);
	}

	public static void setHouseTime(Context ctx, long t) {
		SharedPreferences.Editor localEditor = ctx.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_HOUSE_TIME, t);
		localEditor.commit();
	}

	/**
	 * MainActivity stores the current time here whenever it opens the house ad dialog.
	 */
	public static long getDialogTime(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_DIALOG_TIME, 0);
	}

	public static void setDialogTime(Context ctx, long t) {
		SharedPreferences.Editor localEditor = ctx.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_DIALOG_TIME, t);
		localEditor.commit();
	}

	/**
	 * 0 until an ad time is stored.
	 */
	public static long getAdTime(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_TIME_AD, 0);
	}

	public static void setAdTime(Context ctx, long t) {
		SharedPreferences.Editor localEditor = ctx.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_TIME_AD, t);
		localEditor.commit();
	}

	/**
	 * False until setAllowWhats stores true.
	 */
	public static boolean getAllowWhats(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS)
				.getBoolean(KEY_ALLOW_WHATS, false);
	}

	/**
	 * Defaults to 0; updateMinText stores one hour before now.
	 */
	public static long getTimeOfLastUnlock(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getLong(
				KEY_TIME_LAST_UNLOCK, 0);
	}

	/**
	 * Defaults to false, so a fresh install starts with the lock off and MainActivity shows the
	 * off button.
	 */
	public static boolean isLockEnabled(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS)
				.getBoolean(KEY_ENABLE, false);
	}

	/**
	 * Defaults to 0, which sits at index 1 of MainActivity's options and shows the disabled text.
	 */
	public static int getLockMinutes(Context context) {
		return context
				.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS)
				.getInt(KEY_MINUTES, 0);
	}

	/**
	 * Writes the flag, then adjusts the block alarm using the static BlockAlarm.currentInterval as
	 * seen in this process. Allowing while the interval is 600 (10 * 60) restarts it with 1800
	 * when the lock minutes are 0, else with 30000. Disallowing while it is anything but 600
	 * restarts it at 600. Other combinations leave the alarm alone.
	 */
	public static void setAllowWhats(Context context, boolean allow) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putBoolean(KEY_ALLOW_WHATS, allow);
		localEditor.commit();
		int lockminutes = MyPreferences.getLockMinutes(context);
		int delay = lockminutes == 0 ? 30 * 60 : 30 * 1000;
		if (allow && BlockAlarm.currentInterval == 10 * 60)
			Utils.startBlockAlarm(context, delay);
		if (!allow && BlockAlarm.currentInterval != 10 * 60)
			Utils.startBlockAlarm(context, 10 * 60);
	}

	/**
	 * Guards the one-time first-run report in MainActivity.onCreate.
	 */
	public static boolean getDownloaded(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS).getBoolean(
				KEY_DOWNLOADED, false);
	}

	public static void setDownloaded(Context context, boolean value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putBoolean(KEY_DOWNLOADED, value);
		localEditor.commit();
	}

	/**
	 * Only stores the flag; callers start or stop the service themselves.
	 */
	public static void setEnableLock(Context context, boolean value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putBoolean(KEY_ENABLE, value);
		localEditor.commit();
	}

	/**
	 * Stored as given, with no check against the current time.
	 */
	public static void setTimeLastUnlock(Context context, long value) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putLong(KEY_TIME_LAST_UNLOCK, value);
		localEditor.commit();
	}

	/**
	 * Stores any int; MainActivity writes only values taken from its options list.
	 */
	public static void setLockMinutes(Context context, int mins) {
		SharedPreferences.Editor localEditor = context.getSharedPreferences(
				KEY, Context.MODE_MULTI_PROCESS).edit();
		localEditor.putInt(KEY_MINUTES, mins);
		localEditor.commit();
	}

}
