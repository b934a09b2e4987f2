/*
 * Shows a four-digit PIN screen that either checks the entered digits against the stored
 * "entryCode" preference or, on first use or a PIN change, runs a set-then-confirm pair of entries
 * and saves the result. Digits arrive through the on-screen buttons via handleInput and backSpace,
 * and one of three text watchers is attached to the field at a time, swapping as the step changes.
 * A wrong PIN calls takePhoto, which opens the front camera, previews onto the layout's surface
 * and hands the picture to PhotoHandler. After success, goNext counts unlocks and may show a
 * review prompt before startNext picks the destination from the flags read in onCreate.
 */
package com.dradezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Login extends Activity {
	int lstep = 0;
	double ltime;
	TextView tdefault;
	TextView title;
	EditText tpass;
	SharedPreferences prefs;
	boolean firstuse;
	private long startText;
	boolean goSettings;
	boolean goWhats;
	String code;
	String lastCode;
	String question;
	String hint;
	boolean reviewed;
	int revstatus;
	public static final String PREFS_NAME = "HidePrefs";
	AdLoader aLoader;
	/**
	 * Opened lazily by getCamera and released in onPause, so it is only held while this screen is
	 * in the foreground.
	 */
	Camera mCamera;
	// Device dependent
	int camId;
	RelativeLayout layAd;

	private Camera.Parameters parameters;
	private SurfaceView sv;
	private SurfaceHolder sHolder;
	int cantimg;
	int cantvids;

	private Timer timer = new Timer();
	private Timer timerL = new Timer();
	private View adView;
	private boolean _preview = false;
	/**
	 * Ad placement from AdLoader: 0 puts the ad at the top, 2 shows it at the bottom after a
	 * delay, and 3 or a negative value sets a fixed slot height.
	 */
	int _pos=1;

	/**
	 * Set only for the CHANGEPIN action; startNext then just finishes instead of opening
	 * MainActivity.
	 */
	private boolean fromPreferences = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorReporter.getInstance(this);
		ltime = Math.random() * 10;
		setContentView(R.layout.login);
		Utils.setAlarm(this, false);
		Bundle b = getIntent().getExtras();
		firstuse = false;
		// The CHANGEPIN action is checked first, so in that case the extras are not read and
		// goSettings and goWhats stay false.
		if("com.dradezo.CHANGEPIN".equals(getIntent().getAction())){
			firstuse=true;
			fromPreferences=true;
		}else if (b != null) {
			goSettings = b.getBoolean("goSettings", false);
			goWhats = b.getBoolean("goWhats", false);
			firstuse = b.getBoolean("changePass", false);
		}
		sv = (SurfaceView) findViewById(R.id.surfaceView);
		sHolder = sv.getHolder();
		sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		loadAd();

		revstatus = prefs.getInt("revstatus", 0);
		reviewed = prefs.getBoolean("reviewed", false);
		code = prefs.getString("entryCode", "0");
		// "0" is the default when no PIN was ever saved, so a missing PIN forces set mode even
		// without a change request.
		if (code.equals("0"))
			firstuse = true;
		question = prefs.getString("recoverQuestion", null);
		hint = prefs.getString("recoverCode", "");
		title = (TextView) findViewById(R.id.txtTitle);
		tpass = (EditText) findViewById(R.id.entry);
		tdefault = (TextView) findViewById(R.id.txtDefault);
		tpass.setKeyListener(new DigitsKeyListener());
		if (!firstuse)
			tdefault.setVisibility(View.INVISIBLE);
		// Exactly one watcher is attached here: loginWatch only caps the length in check mode,
		// while loginSet starts the set and confirm cycle.
		if (!firstuse)
			tpass.addTextChangedListener(loginWatch);
		else
			tpass.addTextChangedListener(loginSet);
		boolean locked = MyPreferences.isLockEnabled(this);
		Utils.startStopServiceIfNeed(this, locked, true);
	}
	/**
	 * Runs on the main thread so the timer's background thread can reveal the ad layout; any
	 * message makes layAd visible.
	 */
	private Handler mHandler = new Handler() {		
	    @Override
	    public void handleMessage(Message msg) {
	   		layAd.setVisibility(View.VISIBLE);
	    }
	};
	protected void loadAd() {
		try {
			aLoader = new AdLoader(this);
			adView = aLoader.getAdView(false);
			_pos = aLoader.getPos();
			// The bottom layout is the default; only position 0 switches to the top one.
			layAd = (RelativeLayout) findViewById(R.id.layAdmob_bottom);
			switch (_pos) {
			case 0:
				layAd = (RelativeLayout) findViewById(R.id.layAdmob_top);
				break;
			case 2:
				layAd.setVisibility(View.GONE);
				// At position 2 the layout starts hidden and, after 2000 ms, the timer posts a
				// message so mHandler shows it.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.obtainMessage(1).sendToTarget();
					}
				}, 2000);
				break;
			default:
				break;
			}
			// For position 3 the ad view is not added; only the slot height below is changed.
			if (_pos < 3)
				layAd.addView(adView);
			// 58 dp for position -2 and 50 dp otherwise, applied only for 3 or negatives; for
			// example, -2 on a density of 2.0 gives 116 px.
			int i = (_pos == -2)?58:50;
			if (_pos == 3 || _pos < 0) {            
	            int layoutHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
	            layAd.getLayoutParams().height = layoutHeight;
	        }

		} catch (Exception e) {
			ErrorReporter er = ErrorReporter.getInstance(this);
			er.sendToServer(e, Utils.APP_CODE + ".LoadAd");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers keeps a pending ad reveal from running after the activity is
		// gone.
		timer.cancel();
		timerL.cancel();
		if (adView != null && adView instanceof com.google.android.gms.ads.AdView)
			((com.google.android.gms.ads.AdView) adView).destroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// With goSettings, Back continues as if unlocked; with goWhats it goes to the home screen;
		// finish runs in every case.
		if (goSettings)
			startNext();
		else if (goWhats) {
			Utils.startHome(this, false);
			
		}
		finish();
	}

	@Override
	protected void onPause() {
		// Releasing lets other apps use the camera, and resetting camId makes the next takePhoto
		// reopen it through getCamera.
		if (mCamera != null) {
			_preview=false;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			camId = -1;
		}
		super.onPause();
	}

	private void saveReviewed() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("reviewed", true);
		editor.commit();
	}

	/**
	 * Marks the prompt as reviewed before opening the store page, so it stops appearing even if
	 * the store cannot be opened; that failure is reported.
	 */
	private DialogInterface.OnClickListener okRev = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			saveReviewed();
			try {
				String link =  "market://details?id=" + Utils.PACKAGE;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(link));
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				ErrorReporter er = ErrorReporter.getInstance(Login.this);
				er.sendToServer(e, Utils.APP_CODE + ".noMarket");
			}
		}
	};

	/**
	 * Continues without saving "reviewed", so the prompt can return at a later unlock count.
	 */
	private DialogInterface.OnClickListener cancelRev = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startNext();
		}
	};

	/**
	 * Used only by the longer dialog shown after more than 15 unlocks; it stops future prompts and
	 * continues.
	 */
	private DialogInterface.OnClickListener nButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			saveReviewed();
			startNext();
		}
	};

	/*************************************************************/
	/** Code to handle login **/
	/*************************************************************/
	public void backSpace(View v){
		String txt = tpass.getText().toString(); 
		if(txt.length() > 0) {
			tpass.setText(txt.substring(0, txt.length() - 1));
		}
	}
	public void handleInput(View v) {
		String n = v.getTag().toString();
		String txt = tpass.getText().toString();
		// Input stops at four digits, the PIN length used by every watcher.
		if (txt.length() < 4)
			tpass.setText(txt + n);
	}

	public void handleNext(View v) {
		// In set mode the fourth digit is handled automatically by the watchers, so Next does
		// nothing.
		if (!firstuse)
			checkCode();
	}

	public void checkCode() {
		String pass = tpass.getText().toString();
		// The whole text must match, so fewer than four digits counts as wrong and also triggers a
		// photo.
		if (code.equals(pass))
			goNext();
		else {
			Utils.showCustomToast(this, null, R.string.passwordIncorrect, 1);
			tpass.setText("");
			takePhoto();

		}
	}

	/***************************************************
	 ** Unlock Code
	 ***************************************************/
	private TextWatcher loginWatch = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 1) {
				startText = System.currentTimeMillis();

			}

			// Trimming calls setText, which fires this watcher again with length 4, so it does not
			// loop.
			if (s.length() > 4) {
				String cpass = tpass.getText().toString().substring(0, 4);
				tpass.setText(cpass);
			}
		}
	};

	private TextWatcher loginSet = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// On the fourth digit the first entry is kept, the field is cleared while loginSet is
			// still attached (length 0 does nothing), and then loginConfirm takes over.
			if (s.length() == 4) {
				lastCode = s.toString();
				tdefault.setText(getString(R.string.confirmPass));
				tpass.setText("");
				tpass.removeTextChangedListener(loginSet);
				tpass.addTextChangedListener(loginConfirm);
			}
		}
	};

	private TextWatcher loginConfirm = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 4) {
				// A match saves the PIN and continues; a mismatch clears the field and restarts
				// from the first entry.
				if (lastCode.equals(s.toString())) {
					Utils.showCustomToast(Login.this, null,
							R.string.passwordChanged, 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("entryCode", lastCode);
					editor.commit();
					goNext();

				} else {
					Utils.showCustomToast(Login.this, null,
							R.string.passNotMatch, 1);
					tpass.setText("");
					tdefault.setText(getString(R.string.setPass));
					tpass.removeTextChangedListener(loginConfirm);
					tpass.addTextChangedListener(loginSet);
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void getCamera(){
		try {   
			if (mCamera == null) {
				// If no front camera is found, camId stays -1 and takePhoto skips the capture.
				camId = Utils.getFrontCamera(Login.this);
				if (camId > -1) {
					mCamera = Camera.open(camId); 
				}
			}
		} catch (Exception e) {		
			ErrorReporter er = ErrorReporter.getInstance(this);
			er.sendToServer(e, Utils.APP_CODE + "/.getCamera");		
		}
	}
	
	private void takePhoto() {
		try {      
			getCamera();			
			if (camId >= 0) { 
				// takePicture needs a running preview, so the preview is stopped if active and
				// then restarted with the surface before each capture.
				if (_preview) {
					mCamera.stopPreview();
					_preview = false;
				}				
				if (!_preview) {
					parameters = mCamera.getParameters();
					mCamera.setPreviewDisplay(sHolder);
					mCamera.setParameters(parameters);
					mCamera.startPreview();
					_preview = true;
				}
				System.gc();					
				mCamera.takePicture(null, null, new PhotoHandler(
						getApplicationContext()));			
			}
		} catch (Exception e) {		
			ErrorReporter er = ErrorReporter.getInstance(Login.this);
			er.sendToServer(e, Utils.APP_CODE + ".takePhoto");		
		}

	}

	/**
	 * Reloads and increments the unlock count, then asks for a prompt at count 3 and at every
	 * multiple of 6 (6, 12, 18...) until reviewed; for example, 5 gives false and 12 gives true.
	 */
	private boolean saveRevStatus() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		reviewed = prefs.getBoolean("reviewed", false);
		revstatus = prefs.getInt("revstatus", 0);
		revstatus++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("revstatus", revstatus); // Storing integer
		editor.commit();
		return ((revstatus == 3 || (revstatus % 6) == 0) && !reviewed);
	}

	private void goNext() {
		if (saveRevStatus())
			showRevDialog();
		else
			startNext();
	}

	private void startNext() {
		if (goWhats) {
			MyPreferences.setAllowWhats(Login.this, true);
			MyPreferences.setTimeLastUnlock(Login.this, System.currentTimeMillis());
			
		} else if (!fromPreferences) {
			Intent intent = new Intent(Login.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private void showRevDialog() {
		Dialog dlg;
		// From the 18th unlock onward (the first prompt count above 15), the dialog adds a third
		// button wired to nButton.
		if (revstatus > 15)
			dlg = Utils.getRevDialog(Login.this, R.string.reviewDlgTitle, null,
					R.string.reviewDlgText, R.drawable.icon, okRev, cancelRev,
					nButton, R.string.notRemember);
		else
			dlg = Utils.getGhostDialog(Login.this, R.string.reviewDlgTitle,
					null, R.string.reviewDlgText, R.drawable.icon, okRev,
					cancelRev);
		dlg.show();
	}

	/**
	 * Shows the stored recovery question; if none is saved, only a toast appears.
	 */
	public void showDialog(View v) {
		if (question != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(question);
			alert.setIcon(R.drawable.icon);
			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.Ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString();
							String dmsg;
							// The non-empty check keeps an empty answer from matching when no
							// recovery answer is stored; a correct answer shows the PIN by
							// replacing {PIN}.
							if (value.equals(hint) && !hint.isEmpty()) {
								dmsg = getResources()
										.getString(R.string.yourPassword);
								dmsg = dmsg.replace("{PIN}", code);
							} else
								dmsg = getResources()
										.getString(R.string.answerIncorrect);
							Dialog dd = Utils.getGhostDialog(Login.this,
									R.string.app_name, dmsg, 0,R.drawable.icon, Utils.getCancelBtn(),null);
							dd.show();

						}
					});

			alert.setNegativeButton(R.string.cancel, Utils.getCancelBtn());

			alert.show();
		} else
			Utils.showCustomToast(Login.this, null,
					R.string.noSecurityQuestion, 1);

	}
}
