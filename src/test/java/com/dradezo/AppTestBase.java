/*
 * Base class for the app tests. Before each test it starts a LockServer on a fresh temporary
 * folder, makes AsyncTask work synchronous, and resets the static state the app keeps between
 * tests. After each test it stops the server. Helpers launch Login, type PINs on the keypad, drain
 * the main looper and read toasts, preferences and started activities.
 */
package com.dradezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LockServer;

/** Starts the server replacement behind the proxy settings and gives the app a clean state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	LockServer server;
	Application app;
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new LockServer(data.getRoot()).start();
		// doInBackground now runs inline on the calling thread, so a GetFromServer request
		// finishes inside execute(); its onPostExecute still goes through the main looper, which
		// idle() drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Saved here and put back in stopApp, so an uncaught-exception handler set during one test
		// does not carry over into the next.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// Static fields outlive a single test, so they are reset through reflection before each
		// one.
		ReflectionHelpers.setStaticField(ErrorReporter.class, "S_mInstance", null);
		ReflectionHelpers.setStaticField(ErrorReporter.class, "sending", false);
		// With currentInterval at 0, Utils.setAlarm(ctx, false) schedules the alarm again.
		BlockAlarm.currentInterval = 0;
		BlockAlarm.goHome = false;
	}

	@After
	public void stopApp() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Writes the page as a UTF-8 file in the folder LockServer was started on, replacing any
	 * earlier content.
	 */
	void serve(String page, String content) throws Exception {
		Files.write(new File(data.getRoot(), page).toPath(), content.getBytes("UTF-8"));
	}

	/**
	 * Uses the launch intent from the manifest, so the test also checks that Login is what the
	 * launcher opens.
	 */
	Login launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	Login launch(Intent intent) {
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	/** Taps the keypad buttons of the digits, then OK. */
	void type(Activity login, String digits) {
		// Each key is found by a tag equal to its digit; for "12" the test clicks tags "1" and "2"
		// with no looper drain in between, then clicks OK.
		for (char c : digits.toCharArray())
			login.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
		click(login, R.id.button_pin_ok_icon);
	}

	/**
	 * Registers camera 0 as front-facing, so Utils.getFrontCamera returns 0 instead of -1.
	 */
	static void addFrontCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app's toasts carry the custom_toast layout, so the text is read from its toastText view.
	 */
	String toast() {
		View v = ShadowToast.getLatestToast().getView();
		return ((TextView) v.findViewById(R.id.toastText)).getText().toString();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Each call takes one queued activity start and returns null when none is left.
	 */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
