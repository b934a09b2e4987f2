/*
 * Main screen for a lock feature. It turns the lock on or off, steps the lock delay through a
 * fixed list of minute values, shows a banner and a house ad, and opens the gallery, settings,
 * share sheet and store pages. onCreate looks up the views, loads the ads and then draws the lock
 * state, and setButton redraws the toggle on every resume. The toggle, the plus and minus buttons
 * and updateMinText all read and write the same stored values in MyPreferences. The mustStay flag
 * is cleared on each resume, and the launch paths set it to decide whether onPause finishes the
 * screen.
 */
package com.dradezo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Stays open only while mustStay is set. onPause finishes the activity otherwise, so every path
 * that opens another screen sets mustStay first, but changePass: Login opens a fresh MainActivity
 * when it is done or left.
 */
public class MainActivity extends Activity implements MyRunnable {

	/**
	 * Banner view from AdLoader, kept so that onDestroy can destroy it when it is an AdView.
	 */
	private View adView;
	AdLoader aLoader;
	/**
	 * Placement code from AdLoader.getPos. Below 3 the banner is added, exactly 3 only reserves
	 * its height, and any other value leaves the layout untouched.
	 */
	int _pos;

	RelativeLayout layAd;
	LinearLayout layGal;
	/**
	 * Static, so it keeps pointing at the instance that last called showGallery until the next
	 * call overwrites it.
	 */
	static Activity cntxofParent;
	/**
	 * Set only by loadAdWall, when more than five minutes have passed since the last stored wall
	 * time.
	 */
	boolean wallLoaded;
	ImageButton bAdd, bSub;
	ImageView imgIcon;
	ImageView imgAd;
	ImageView imgBtn;
	TextView txtAd;
	ImageLoader imgLoader;
	SharedPreferences prefs;
	MyAd myAd;
	LinearLayout layMin;
	TextView txtMin;
	ErrorReporter er;
	/**
	 * Must stay in ascending order for Arrays.binarySearch in addLockTime and subLockTime.
	 * updateMinText shows -1 as shake mode, 0 as the disabled text and the rest as minutes.
	 */
	int[] options = { -1, 0, 1, 2, 3, 5, 10, 15 };
	boolean mustStay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mustStay = false;
		wallLoaded = false;

		// er must exist before loadAd, whose catch block reports through it.
		er = ErrorReporter.getInstance(this);
		er.RecoltInformations(this);
		Utils.setAlarm(this, false);

		// Both loaders are created before loadAd and showHouseAd, which use them.
		aLoader = new AdLoader(this);
		imgLoader = new ImageLoader(this, 1);

		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		layGal = (LinearLayout) findViewById(R.id.layGal);
		layAd = (RelativeLayout) findViewById(R.id.admob_layoutmain);
		imgAd = (ImageView) findViewById(R.id.imgAd);
		imgBtn = (ImageView) findViewById(R.id.imgBtn);
		txtAd = (TextView) findViewById(R.id.txtAd);

		layMin = (LinearLayout) findViewById(R.id.layMin);
		loadAd();
		HouseLoader hl = new HouseLoader(this);
		myAd = hl.getHouseAd();
		// The house ad is drawn only when HouseLoader returns one, and the views it needs were
		// looked up just above.
		if (myAd != null)
			showHouseAd();
		txtMin = (TextView) findViewById(R.id.txtMins);
		bAdd = (ImageButton) findViewById(R.id.btnAdd);
		bSub = (ImageButton) findViewById(R.id.btnSub);

		// First-run report: action 1 is sent once, and the stored Downloaded flag suppresses it on
		// later launches.
		if (!MyPreferences.getDownloaded(this)) {
			Utils.sendAction(this, 1, null);
			MyPreferences.setDownloaded(this, true);
		}
		// This needs txtMin, bAdd and bSub already looked up; the service is then started or
		// stopped to match the stored lock flag.
		setButton();
		boolean locked = MyPreferences.isLockEnabled(this);
		updateMinText(locked);
		Utils.startStopServiceIfNeed(this, locked, true);

	}

	protected void loadAd() {
		boolean walled = false;
		try {
			layAd = (RelativeLayout) findViewById(R.id.admob_layoutmain);
			// walled is always false here, so the non-walled banner is requested; any exception in
			// this block is reported, not thrown.
			adView = aLoader.getAdView(walled);
			_pos = aLoader.getPos();
			if (_pos < 3) {
				layAd.addView(adView);
			} else if (_pos == 3)
			{
				// only reserve the banner height
				int layoutHeight = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
								getResources().getDisplayMetrics());
				// Height is 48dp converted to pixels with the screen density, e.g. 96 px at a
				// density of 2.0.
				layAd.getLayoutParams().height = layoutHeight;
			}
		} catch (Exception e) {
			er.sendToServer(e, Utils.APP_CODE + ".MainLoadAd");
		}

	}

	/**
	 * Allows one wall per five minutes. lapse is the elapsed minutes since the stored time: 360000
	 * ms ago gives 6.0 and returns true after storing now, while 240000 ms gives 4.0 and returns
	 * false with nothing stored. A stored 0 on first use passes.
	 */
	private boolean loadAdWall() {
		boolean ret = true;
		long currtime = System.currentTimeMillis();
		long lastTime = MyPreferences.getLastWall(this);
		float lapse = (currtime - lastTime) / (60 * 1000f);
		if (lapse > 5) {
			wallLoaded = true;
			MyPreferences.setLastWall(this, System.currentTimeMillis());
		} else
			ret = false;
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The instanceof check lets any other view type from getAdView pass without a destroy
		// call.
		if (adView != null)
			if (adView instanceof AdView)
				((AdView) adView).destroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mustStay)
			finish();
	}

	public void showGallery(View v) {
		mustStay = true;
		Intent i = new Intent(this, ImageZoomActivity.class);
		// NO_HISTORY keeps the zoom screen out of the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Assigned before startActivity so the static field is already in place when the launched
		// screen starts.
		cntxofParent = this;
		startActivity(i);
	}

	/**
	 * Steps the delay one entry up and stops at the last. A stored 3 is found at index 4 and
	 * becomes 5, while 15 stays 15. The stored value must be one of options for binarySearch to
	 * return a usable index.
	 */
	public void addLockTime(View v) {
		int currValue = MyPreferences.getLockMinutes(this);
		int currPos = Arrays.binarySearch(options, currValue);
		if (currPos < options.length - 1)
			currPos++;
		int newValue = options[currPos];
		MyPreferences.setLockMinutes(this, newValue);
		updateMinText(true);

	}

	/**
	 * Besides redrawing, each call resets the allow flag to false, which may reschedule the block
	 * alarm, and stores the last unlock time as one hour (3600000 ms) before now. When not locked
	 * only the icon changes, and txtMin keeps its old text.
	 */
	private void updateMinText(boolean locked) {
		int minutes = MyPreferences.getLockMinutes(this);
		MyPreferences.setAllowWhats(this, false);
		MyPreferences
				.setTimeLastUnlock(this, System.currentTimeMillis() - 3600000);
		if (locked) {
			String strMins;
			if (minutes == -1) {
				strMins = getString(R.string.shake);
				imgIcon.setImageResource(R.drawable.ic_shake);
			} else if (minutes == 0) {
				strMins = getString(R.string.minDisable);
				imgIcon.setImageResource(R.drawable.ic_now);
			} else {
				strMins = minutes + " " + getString(R.string.minutes);
				imgIcon.setImageResource(R.drawable.ic_time);
			}
			txtMin.setText(strMins);
		} else {
			imgIcon.setImageResource(R.drawable.ramiro);
		}
	}

	/**
	 * Mirror of addLockTime that steps down and stops at -1. A stored 1 at index 2 becomes 0,
	 * while -1 stays.
	 */
	public void subLockTime(View v) {
		int currValue = MyPreferences.getLockMinutes(this);
		int currPos = Arrays.binarySearch(options, currValue);
		if (currPos > 0)
			currPos--;
		int newValue = options[currPos];
		MyPreferences.setLockMinutes(this, newValue);
		updateMinText(true);

	}

	public void changePass(View v) {
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("goSettings", true);
		intent.putExtra("changePass", true);
		startActivity(intent);
	}

	public void compartir(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// NEW_TASK is set on the inner send intent; startActivity receives the chooser built
			// around it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.txt_compartir_saludo));
			i.putExtra(Intent.EXTRA_TEXT, getResources()
					.getString(R.string.txt_compartir));
			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.txt_compartir_titulo_ventana)));
			// mustStay is set after the chooser launch returns, and only an IllegalStateException
			// from this block is caught and reported.
			mustStay = true;
		} catch (IllegalStateException e) {
			er.sendToServer(e, Utils.APP_CODE + ".compartir");
		}
	}

	/**
	 * Type 0 stores a drawable resource id as decimal text in the image field, and type 1 a remote
	 * image loaded by imgLoader; both show inline text with a store link. Type 2 and above open a
	 * dialog instead, record the time it was shown, and send its OK button to the store through
	 * adOkBtn.
	 */
	private void showHouseAd() {
		if (myAd.getType() < 2) {
			txtAd.setText(myAd.getText());
			if (myAd.getType() == 0) {
				imgAd.setImageResource(Integer.parseInt(myAd.getImgUrl()));
				imgAd.setVisibility(ImageView.VISIBLE);
			} else
				imgLoader.DisplayImage(myAd.getImgUrl(), imgAd, true);
			final String pkg = myAd.getPackage();
			setImageAdClick(pkg);
		} else {
			imgAd.setVisibility(ImageView.VISIBLE);
			MyPreferences.setDialogTime(this, System.currentTimeMillis());
			HouseLoader.getAdDialog(this, imgLoader, myAd.getTitle(),
					myAd.getDes(), myAd.getImgUrl(), adOkBtn,
					Utils.getCancelBtn()).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mustStay = false;
		// Redraws from storage so changes made while the screen was away are shown.
		setButton();
	}

	private void setButton() {
		// The gallery row appears only when Utils.getPhotos returns a non-null value.
		if (Utils.getPhotos() != null) {
			layGal.setVisibility(LinearLayout.VISIBLE);
		} else {
			layGal.setVisibility(LinearLayout.GONE);
		}
		boolean lockEnabled = MyPreferences.isLockEnabled(this);
		layMin.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
		// The tag holds the lock state as a Boolean. The listener flips it and writes it back,
		// keeping the tag and the stored flag in step.
		imgBtn.setTag(lockEnabled);
		imgBtn.setImageResource(lockEnabled ? R.drawable.btn_on
				: R.drawable.btn_off);
		// Each call replaces the previous listener; setButton runs from onCreate and every
		// onResume.
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Boolean locked = (Boolean) imgBtn.getTag();
				locked = !locked;
				MyPreferences.setEnableLock(MainActivity.this, locked);
				Utils.startStopServiceIfNeed(MainActivity.this, locked, true);
				layMin.setVisibility(locked ? View.VISIBLE : View.GONE);
				// Only this toggle changes the enabled state of the plus and minus buttons.
				bAdd.setEnabled(locked);
				bSub.setEnabled(locked);
				imgBtn.setImageResource(locked ? R.drawable.btn_on
						: R.drawable.btn_off);
				imgBtn.setTag(locked);
				// Turning the lock on redraws the delay text, which also resets the allow flag and
				// the last unlock time. Turning it off only swaps the icon.
				if (locked)
					updateMinText(locked);
				else
					imgIcon.setImageResource(R.drawable.ramiro);

			}
		});

	}

	/**
	 * Callback that receives a pipe-separated ad record. If myAd.setInfo accepts it, the record's
	 * text, image and package are shown; otherwise a built-in text, an image and the default house
	 * package are used. myAd is the instance onCreate got from HouseLoader.
	 */
	@Override
	public void run(String info) {
		String pkg;
		if (myAd.setInfo(info)) {
			txtAd.setText(myAd.getText());
			imgLoader.DisplayImage(myAd.getImgUrl(), imgAd, true);
			pkg = myAd.getPackage();
		} else {
			txtAd.setText(getString(R.string.protect));
			imgAd.setImageResource(R.drawable.mini);
			pkg = HouseLoader.DEFAULT_HOUSE_PKG;
		}
		setImageAdClick(pkg);

	}

	private void setImageAdClick(final String pkg) {
		imgAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// A null package, or one of at most one character, makes the click do nothing.
					if (pkg == null || pkg.length() <= 1)
						return;
					startMarket(pkg);
				} catch (Exception e) {
					er.sendToServer(e, Utils.APP_CODE + ".adClicked");
				}
			}
		});
	}

	private DialogInterface.OnClickListener adOkBtn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Reads myAd when clicked, so it opens the package myAd holds at that moment.
			startMarket(myAd.getPackage());
		}
	};

	/**
	 * mustStay is set first so the screen survives the store launch, and action 2 reports the
	 * package before the market link opens. Failures such as an ActivityNotFoundException are
	 * reported, not thrown.
	 */
	private void startMarket(String pkg) {
		try {
			mustStay = true;
			Utils.sendAction(this, 2, pkg);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + pkg));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			er.sendToServer(e, Utils.APP_CODE + ".startMarket");
		}
	}

	public void showPrefs(View v) {
		doShowPrefs();
	}

	/**
	 * Shared by the settings button and the options menu.
	 */
	private void doShowPrefs() {
		mustStay = true;
		Intent st = new Intent();
		st.setClass(this, PreferencesFromXml.class);
		startActivity(st);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		doShowPrefs();
		// Settings open in place of a menu, and returning false keeps the menu from showing.
		return false;
	}
}
