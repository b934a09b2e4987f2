/*
 * Drives the main screen under Robolectric, passing the Login screen with the stored PIN and
 * building MainActivity from the intent Login starts. Tests then click views and check stored
 * preferences, drawable resource ids, started intents and services. House-ad and report tests also
 * read what the local server received through server.records. Each openMain call is a fresh launch
 * that can post a report or show a dialog, so the number and order of those calls decide what the
 * assertions see.
 */
package com.dradezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends AppTestBase {
	/** Unlocks Login with the PIN and opens the MainActivity it starts. */
	private MainActivity openMain() {
		prefs().edit().putString("entryCode", "1234").commit();
		type(launch(), "1234");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		idle();
		return main;
	}

	private int drawableOf(MainActivity main, int id) {
		// Reads the resource id the drawable was built from via its Robolectric shadow, so
		// assertions compare against R.drawable constants instead of bitmaps.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String mins(MainActivity main) {
		return ((TextView) main.findViewById(R.id.txtMins)).getText().toString();
	}

	@Test
	public void lockButtonTogglesLockAndService() {
		MainActivity main = openMain();
		// With no intruder photos and the lock off, both the gallery row and the delay row start
		// hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layGal).getVisibility());
		assertEquals(View.GONE, main.layMin.getVisibility());
		click(main, R.id.imgBtn);
		assertTrue(MyPreferences.isLockEnabled(main));
		assertEquals(R.drawable.btn_on, drawableOf(main, R.id.imgBtn));
		assertEquals(View.VISIBLE, main.layMin.getVisibility());
		// Turning the lock on must start ReciverService; turning it off below must stop it, read
		// from the shadow application's started and stopped queues.
		assertEquals(ReciverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(main, R.id.imgBtn);
		assertFalse(MyPreferences.isLockEnabled(main));
		assertEquals(R.drawable.btn_off, drawableOf(main, R.id.imgBtn));
		// In the off state the icon returns to ramiro and the delay row hides again.
		assertEquals(R.drawable.ramiro, drawableOf(main, R.id.imgIcon));
		assertEquals(View.GONE, main.layMin.getVisibility());
		assertEquals(ReciverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void delayStepsThroughItsOptionsAndStopsAtBothEnds() {
		MainActivity main = openMain();
		click(main, R.id.imgBtn);
		// Right after enabling, the delay shows the minDisable label with the ic_now icon.
		assertEquals(app.getString(R.string.minDisable), mins(main));
		assertEquals(R.drawable.ic_now, drawableOf(main, R.id.imgIcon));
		click(main, R.id.btnSub);
		click(main, R.id.btnSub);
		// Two steps down from the start reach -1, which is labelled as the shake option with the
		// ic_shake icon.
		assertEquals(-1, MyPreferences.getLockMinutes(main));
		assertEquals(app.getString(R.string.shake), mins(main));
		assertEquals(R.drawable.ic_shake, drawableOf(main, R.id.imgIcon));
		// Eight steps up from -1 are expected to run into the top, where the value rests at 15 and
		// is shown with the minutes label and ic_time.
		for (int i = 0; i < 8; i++)
			click(main, R.id.btnAdd);
		assertEquals(15, MyPreferences.getLockMinutes(main));
		assertEquals("15 " + app.getString(R.string.minutes), mins(main));
		assertEquals(R.drawable.ic_time, drawableOf(main, R.id.imgIcon));
		click(main, R.id.btnSub);
		// One step down from 15 gives 10, so the top two options are five minutes apart.
		assertEquals(10, MyPreferences.getLockMinutes(main));
	}

	@Test
	public void galleryPagesThroughTheIntruderPhotos() {
		addFrontCamera();
		prefs().edit().putString("entryCode", "1234").commit();
		Login login = launch();
		// With a front camera present, two wrong PIN entries are expected to leave two intruder
		// photos, which makes the gallery row visible and the counter read 1 / 2.
		type(login, "1111");
		type(login, "2222");
		MainActivity main = openMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layGal).getVisibility());
		click(main, R.id.btnGallery);
		ImageZoomActivity gallery = Robolectric.buildActivity(ImageZoomActivity.class, nextStarted()).setup().get();
		assertEquals("1 / 2", gallery.txtNro.getText().toString());
		gallery.pager.setCurrentItem(1);
		// idle() lets the page-change callback update txtNro before it is read.
		idle();
		assertEquals("2 / 2", gallery.txtNro.getText().toString());
	}

	@Test
	public void shareOpensAChooser() {
		MainActivity main = openMain();
		// compartir is called directly with a null view; the started intent must be a chooser
		// wrapping a send intent with the share text and subject.
		main.compartir(null);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.txt_compartir), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.txt_compartir_saludo), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void preferencesRefuseProtectionWithoutQuestionAndAnswer() {
		MainActivity main = openMain();
		main.showPrefs(null);
		PreferencesFromXml p = Robolectric.buildActivity(PreferencesFromXml.class, nextStarted()).setup().get();
		// Before a question is chosen, pa is disabled, and turning pg on is undone with a dialog
		// showing the rememberPIN message.
		assertFalse(p.pa.isEnabled());
		p.pg.setChecked(true);
		idle();
		assertFalse(p.pg.isChecked());
		assertEquals(app.getString(R.string.rememberPIN), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String question = app.getResources().getStringArray(R.array.entryvalues_recoverquestion_preference)[0];
		// Choosing the first question enables pa, uses the question as its dialog title and toasts
		// the compareAnswer prompt.
		p.pq.setValue(question);
		assertTrue(p.pa.isEnabled());
		assertEquals(question, p.pa.getDialogTitle());
		assertEquals(app.getString(R.string.compleateAnswer), toast());
		p.pa.setText("Rex");
		// Once a question and an answer are set, ps stays checked and settings mode is stored.
		p.ps.setChecked(true);
		idle();
		assertTrue(p.ps.isChecked());
		assertTrue(MyPreferences.getSettingsMode(app));
	}

	@Test
	public void changePinEntryOfThePreferencesSetsANewPin() {
		prefs().edit().putString("entryCode", "1234").commit();
		PreferencesFromXml p = Robolectric.buildActivity(PreferencesFromXml.class).setup().get();
		// Entering 4321 twice on the Login this click starts replaces the stored PIN, and no
		// further activity is started afterwards.
		p.findPreference("changePin").performClick(p.getPreferenceScreen());
		Intent change = nextStarted();
		Login login = launch(change);
		type(login, "4321");
		type(login, "4321");
		assertEquals("4321", prefs().getString("entryCode", null));
		assertNull(nextStarted());
	}

	@Test
	public void defaultHouseAdAndOneFirstLaunchReport() {
		MainActivity main = openMain();
		// With no house ad served, the default protect text and mini icon are shown.
		assertEquals(app.getString(R.string.protect), main.txtAd.getText().toString());
		assertEquals(R.drawable.mini, drawableOf(main, R.id.imgAd));
		openMain();
		// The second launch must not post again: action.php holds exactly one record, with action
		// 1.
		assertEquals(1, server.records("action.php").size());
		assertEquals("1", server.records("action.php").get(0).get("action"));
	}

	@Test
	public void freshHouseAdFromTheServerIsShownAndOpensTheMarket() throws Exception {
		// Writes a 4x4 PNG into the data folder as ad.png so the server can answer the image
		// request named in the house record.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(data.newFile("ad.png")));
		// A nine-field record starting with 1 is shown as the inline ad, with its fourth field as
		// the text and its seventh as the market package.
		serve("house.php", "1|en|http://www.lockapp-server.example/ad.png|Try it|t|d|com.example.other|x|100");
		MainActivity main = openMain();
		assertEquals("Try it", main.txtAd.getText().toString());
		assertEquals(View.VISIBLE, main.imgAd.getVisibility());
		assertTrue(main.imgAd.getDrawable() instanceof BitmapDrawable);
		main.imgAd.performClick();
		assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
		// The click is the second action.php record after the launch report, with action 2 and the
		// ad's package.
		Map<String, String> click = server.records("action.php").get(1);
		assertEquals("2", click.get("action"));
		assertEquals("com.example.other", click.get("pkg"));
	}

	@Test
	public void dialogHouseAdIsShownOncePerDay() throws Exception {
		serve("house.php", "2|en|http://www.lockapp-server.example/none.png|x|Big title|More|com.example.other|x|100");
		prefs().edit().putBoolean("reviewed", true).commit();
		openMain();
		// A record starting with 2 shows no dialog on the first launch; the second launch shows
		// it, titled with the fifth field.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		openMain();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Big title", ((TextView) ad.findViewById(R.id.txtProTitle)).getText().toString());
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
		// reset clears the shadow's latest dialog so the third launch can prove the dialog is not
		// shown again that day.
		ShadowAlertDialog.reset();
		openMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
