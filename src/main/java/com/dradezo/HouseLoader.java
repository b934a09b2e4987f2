package com.dradezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Picks the house ad for the main screen: the record saved from the server, else the app's own
 * default. A saved record older than HOUSE_HOURS is asked for again; a fresh record is saved and
 * handed to the activity, which implements MyRunnable, so the ad shown is updated.
 */
public class HouseLoader implements MyRunnable {
	/**
	 * The fallback ad below opens this package.
	 */
	public static String DEFAULT_HOUSE_PKG = Utils.PACKAGE;
	private static String HOUSE_URL = "http://www.lockapp-server.example/house.php";
	private static int HOUSE_HOURS = 12;
	// A dialog ad is shown at most once in this many hours.
	private static int DIALOG_HOURS = 24;
	Activity ctx;
	MyAd ad;

	public HouseLoader(Activity _ctx) {
		ctx = _ctx;
	}

	/**
	 * Returns the saved ad, or the default when the saved string doesn't parse, or null for a
	 * dialog ad (type 2 or more) shown less than DIALOG_HOURS ago. A stale record sends a request,
	 * but this call still returns the current ad; run() brings the new one later.
	 */
	public MyAd getHouseAd() {
		ad = new MyAd();
		if (!ad.setInfo(MyPreferences.getHouseStr(ctx)))
			ad.setInfo("0||" + R.drawable.mini + "|" + ctx.getString(R.string.protect) + "|||"
					+ DEFAULT_HOUSE_PKG + "||100");
		long now = System.currentTimeMillis();
		// 12 hours is 43,200,000 ms. The L makes the product a long, so an hour count of 597 or
		// more can't overflow an int.
		if (now - MyPreferences.getHouseTime(ctx) > HOUSE_HOURS * 3600000L) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("app", Utils.APP_CODE));
			nvps.add(new BasicNameValuePair("pkg", ctx.getPackageName()));
			nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
			new Utils().new GetFromServer(nvps, this).execute(HOUSE_URL);
		}
		if (ad.getType() >= 2 && now - MyPreferences.getDialogTime(ctx) < DIALOG_HOURS * 3600000L)
			ad = null;
		return ad;
	}

	@Override
	public void run(String info) {
		// An unparsable answer saves nothing. The time is stamped only after a good answer, so
		// after a bad one the next getHouseAd asks again.
		if (!new MyAd().setInfo(info))
			return;
		MyPreferences.setHouseStr(ctx, info);
		MyPreferences.setHouseTime(ctx, System.currentTimeMillis());
		// Only an ad that is on screen is updated.
		if (ad != null)
			((MyRunnable) ctx).run(info);
	}

	public static Dialog getAdDialog(Context ctx, ImageLoader imgLoader, String title, String des,
			String imgUrl, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		View layout = LayoutInflater.from(ctx).inflate(R.layout.fbprodialog, null);
		((TextView) layout.findViewById(R.id.txtProTitle)).setText(title);
		((TextView) layout.findViewById(R.id.txtProDes)).setText(des);
		// The image arrives later; true makes imgPro visible only once the image is set on it.
		imgLoader.DisplayImage(imgUrl, (ImageView) layout.findViewById(R.id.imgPro), true);
		return new AlertDialog.Builder(ctx).setView(layout).setPositiveButton(R.string.Ok, ok)
				.setNegativeButton(R.string.cancel, cancel).create();
	}
}
