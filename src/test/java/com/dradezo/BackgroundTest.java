/*
 * Tests the background side of the lock: the repeating block alarm, the boot, user-present and
 * screen-off broadcasts, and the shake handling in ReciverService. Robolectric fakes the running
 * tasks, the alarms and the accelerometer, and the tests check preferences, BlockAlarm statics and
 * the intents the app starts or stops.
 */
package com.dradezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTestBase {
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the block alarm with the given activity on top. */
	private void fireWithOnTop(String pkg, String cls) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
	}

	/**
	 * Lock on, access set as given, and the last unlock time at 0 so no grace period is in force.
	 */
	private void allowed(boolean allow) {
		MyPreferences.setEnableLock(app, true);
		MyPreferences.setAllowWhats(app, allow);
		MyPreferences.setTimeLastUnlock(app, 0);
	}

	@Test
	public void blockAlarmSendsALockedAppToLogin() {
		launch();
		// Utils.setAlarm passes 10 * 60 and startBlockAlarm uses it as milliseconds, so the
		// interval is 600.
		assertEquals(600, alarms().peekNextScheduledAlarm().getIntervalMs());
		allowed(false);
		fireWithOnTop("com.facebook.katana", "com.facebook.katana.LoginActivity");
		Intent login = nextStarted();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("goWhats", false));
	}

	@Test
	public void blockAlarmScenarios() {
		// Schedules the alarm because the base class reset currentInterval to 0.
		Utils.setAlarm(app, false);
		allowed(true);
		// An allowed app on top moves the last unlock time to now and starts nothing.
		fireWithOnTop("com.facebook.orca", "com.facebook.orca.Main");
		assertTrue(System.currentTimeMillis() - MyPreferences.getTimeOfLastUnlock(app) < 5000);
		assertNull(nextStarted());
		allowed(false);
		// With the app's own Login on top, only goHome is set.
		fireWithOnTop("com.dradezo", "com.dradezo.Login");
		assertTrue(BlockAlarm.goHome);
		assertNull(nextStarted());
		allowed(true);
		// The system chooser keeps access; a different app on top then revokes it and clears
		// goHome.
		fireWithOnTop("android", "com.android.internal.app.ChooserActivity");
		assertTrue(MyPreferences.getAllowWhats(app));
		fireWithOnTop("com.example.other", "com.example.other.Main");
		assertFalse(MyPreferences.getAllowWhats(app));
		assertFalse(BlockAlarm.goHome);
		// Settings is left alone unless the settingsMode preference is true.
		fireWithOnTop("com.android.settings", "com.android.settings.Settings");
		assertNull(nextStarted());
		prefs().edit().putBoolean("settingsMode", true).commit();
		fireWithOnTop("com.android.settings", "com.android.settings.Settings");
		assertTrue(nextStarted().getBooleanExtra("goWhats", false));
	}

	@Test
	public void bootRestartsAlarmAndService() {
		MyPreferences.setEnableLock(app, true);
		// With the lock enabled, the boot broadcast both reschedules the 600 ms alarm and starts
		// ReciverService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(600, alarms().peekNextScheduledAlarm().getIntervalMs());
		assertEquals(ReciverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void userPresentRevokesAccessAfterTheDelayAndGoesHome() {
		allowed(true);
		// With a one-minute limit, an unlock 30 s ago keeps access, and one 90 s ago (over 60 s)
		// revokes it and, because goHome is set, goes home.
		MyPreferences.setLockMinutes(app, 1);
		MyPreferences.setTimeLastUnlock(app, System.currentTimeMillis() - 30000);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(MyPreferences.getAllowWhats(app));
		assertNull(nextStarted());
		MyPreferences.setTimeLastUnlock(app, System.currentTimeMillis() - 90000);
		BlockAlarm.goHome = true;
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertFalse(MyPreferences.getAllowWhats(app));
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	/** Starts ReciverService the way Utils.startStopServiceIfNeed asks for it. */
	private ServiceController<ReciverService> startService() {
		MyPreferences.setEnableLock(app, true);
		Utils.startStopServiceIfNeed(app, true, true);
		Intent start = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(ReciverService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void screenOffStopsServiceAndRevokesAccess() {
		allowed(true);
		startService();
		BlockAlarm.goHome = true;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(MyPreferences.getAllowWhats(app));
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(ReciverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void shakeRevokesAccessRestDoesNot() {
		// Gives the SensorManager an accelerometer so the service has a sensor to register on.
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		allowed(true);
		MyPreferences.setLockMinutes(app, -1);
		ServiceController<ReciverService> service = startService();
		// Five resting readings, 100 ms apart: (0, 0, 9.81) is about 1 g, under the 2.7 g
		// threshold in ShakeDetector.
		for (int t = 0; t < 5; t++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] { 0, 0, 9.81f }).setTimestamp(t * 100000000L).build());
		assertTrue(MyPreferences.getAllowWhats(app));
		// In g this reading is about (3.06, 2.04, 1.0), which gives sqrt(9.36 + 4.16 + 1.0), about
		// 3.81, over 2.7.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] { 30, 20, 9.81f }).setTimestamp(600000000L).build());
		assertFalse(MyPreferences.getAllowWhats(app));
		assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		// a second start command keeps one shake listener, and destroy releases it
		service.startCommand(0, 2);
		// getListeners lists the listeners still registered with the SensorManager.
		assertEquals(1, shadowOf(sm).getListeners().size());
		service.destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
