package com.dradezo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {
	public static final String APP_CODE = "pinlock";
	public static final String AD_CODE = "YOUR_MOBFOX_PUBLISHER_ID";
	public static final String PACKAGE = "com.dradezo";
	private static String ACTION_URL = "http://www.lockapp-server.example/action.php";

	/**
	 * Posts the pairs as a form to the url given to execute, and hands the response body (null
	 * when the request fails) to the callback, if there is one.
	 */
	public class GetFromServer extends AsyncTask<String, Void, String> {
		private List<NameValuePair> nvps;
		private MyRunnable callback;

		/**
		 * This is an inner class, so callers build it through an instance: new Utils().new
		 * GetFromServer(...).
		 */
		public GetFromServer(List<NameValuePair> nvps, MyRunnable callback) {
			this.nvps = nvps;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				StringBuilder form = new StringBuilder();
				// Pairs are joined as a form, for example app=pinlock&pkg=com.dradezo&lang=en. A
				// null value sends the name with an empty value.
				for (NameValuePair p : nvps) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null)
						form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
				HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Connecting and reading each give up after 15 s. A timeout, like any other error
				// or a non-200 status, yields null.
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = con.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the body.
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
				in.close();
				return body.toString("UTF-8");
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the callback may touch views; a null result is passed on
			// too.
			if (callback != null)
				callback.run(result);
		}
	}

	/** Reports an action to the server: 1 for the first launch, 2 for a click on a house ad. */
	public static void sendAction(Context ctx, int action, String pkg) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app", APP_CODE));
		nvps.add(new BasicNameValuePair("action", String.valueOf(action)));
		// Without pkg the pair is left out, not sent empty.
		if (pkg != null)
			nvps.add(new BasicNameValuePair("pkg", pkg));
		// No callback, so the answer is dropped.
		new Utils().new GetFromServer(nvps, null).execute(ACTION_URL);
	}

	/** Starts the block alarm, unless it already runs in this process or a restart is forced. */
	public static void setAlarm(Context ctx, boolean force) {
		// currentInterval is static, so 0 means no alarm has started since this process began. 10
		// * 60 = 600 is passed as the interval.
		if (force || BlockAlarm.currentInterval == 0)
			startBlockAlarm(ctx, 10 * 60);
	}

	/** Repeats the BlockAlarm broadcast every interval milliseconds. */
	public static void startBlockAlarm(Context ctx, int interval) {
		// Set before scheduling, so later setAlarm calls see the alarm as running.
		BlockAlarm.currentInterval = interval;
		// The same request code and intent give the same PendingIntent, so setRepeating replaces
		// an earlier block alarm instead of adding a second.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, BlockAlarm.class), 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME doesn't wake the device; the first broadcast comes one interval from
		// now.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pi);
	}

	/** ReciverService runs only while the lock is on and the screen is on. */
	public static void startStopServiceIfNeed(Context ctx, boolean locked, boolean screenOn) {
		Intent i = new Intent(ctx, ReciverService.class);
		if (locked && screenOn)
			ctx.startService(i);
		else
			ctx.stopService(i);
	}

	/** Brings up the home screen; newTask is needed when ctx is not an activity. */
	public static void startHome(Context ctx, boolean newTask) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		if (newTask)
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	public static DialogInterface.OnClickListener getCancelBtn() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	/** Shows text, or the string textRes when text is null, in the custom_toast layout. */
	public static void showCustomToast(Context ctx, String text, int textRes, int duration) {
		View layout = LayoutInflater.from(ctx).inflate(R.layout.custom_toast, null);
		((TextView) layout.findViewById(R.id.toastText)).setText(text != null ? text : ctx.getString(textRes));
		Toast toast = new Toast(ctx);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/** A dialog with an OK button, and a cancel button only when cancel is given. */
	public static Dialog getGhostDialog(Context ctx, int title, String msg, int msgRes, int icon,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		return getBuilder(ctx, title, msg, msgRes, icon, ok, cancel).create();
	}

	/** The same dialog with a third, neutral button. */
	public static Dialog getRevDialog(Context ctx, int title, String msg, int msgRes, int icon,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
			DialogInterface.OnClickListener neutral, int neutralText) {
		return getBuilder(ctx, title, msg, msgRes, icon, ok, cancel).setNeutralButton(neutralText, neutral).create();
	}

	private static AlertDialog.Builder getBuilder(Context ctx, int title, String msg, int msgRes, int icon,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// msgRes is read only when msg is null.
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setIcon(icon)
				.setMessage(msg != null ? msg : ctx.getString(msgRes)).setPositiveButton(R.string.Ok, ok);
		if (cancel != null)
			b.setNegativeButton(R.string.cancel, cancel);
		return b;
	}

	/** The id of the front camera, or -1 when there is none. */
	public static int getFrontCamera(Context ctx) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first front-facing camera wins; its index is the id Camera.open takes.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return -1;
	}

	/** The intruder photos PhotoHandler saved, or null when there are none. */
	public static File[] getPhotos() {
		// listFiles gives null when the folder doesn't exist, so that case also returns null.
		File[] photos = PhotoHandler.getFolder().listFiles();
		if (photos == null || photos.length == 0)
			return null;
		// Files sort by path name. The IMG_<millis>_ names therefore follow the order taken while
		// the millisecond counts have the same number of digits.
		Arrays.sort(photos);
		return photos;
	}

	public static void writeStringToFile(File file, String text, boolean append) throws IOException {
		// append false overwrites the file; the writer is closed even when write throws.
		FileWriter w = new FileWriter(file, append);
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
