/*
 * Tests the PIN screen end to end: setting and confirming a PIN, unlocking, refusal of a wrong
 * PIN, unlocking that grants access after the block alarm, the intruder photo, PIN recovery
 * through the security question, and the review prompt. Each test seeds the default
 * SharedPreferences with keys such as entryCode, then drives the keypad and dialogs and checks
 * toasts, stored values and started activities.
 */
package com.dradezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {
	@Test
	public void appStartsLoginInMyApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// With no PIN stored, the prompt to set one is shown.
		assertTrue(launch().tdefault.isShown());
	}

	@Test
	public void setAndConfirmPinOpensMain() {
		Login login = launch();
		// The first entry asks for confirmation; the second, if it matches, is saved under
		// entryCode.
		type(login, "1234");
		type(login, "1234");
		assertEquals(app.getString(R.string.passwordChanged), toast());
		assertEquals("1234", prefs().getString("entryCode", null));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void differentConfirmationStartsOver() {
		Login login = launch();
		// A mismatch drops back to the setPass stage without saving, and a full matching pair is
		// needed after it.
		type(login, "1234");
		assertEquals(app.getString(R.string.confirmPass), login.tdefault.getText().toString());
		type(login, "5678");
		assertEquals(app.getString(R.string.passNotMatch), toast());
		assertEquals(app.getString(R.string.setPass), login.tdefault.getText().toString());
		assertNull(prefs().getString("entryCode", null));
		type(login, "5678");
		type(login, "5678");
		assertEquals("5678", prefs().getString("entryCode", null));
	}

	@Test
	public void rightPinOpensMainWrongPinIsRefused() {
		prefs().edit().putString("entryCode", "1234").commit();
		Login login = launch();
		// With a PIN stored, the prompt to set one is hidden.
		assertFalse(login.tdefault.isShown());
		type(login, "1239");
		// A wrong PIN leaves the field empty and starts nothing.
		assertEquals(app.getString(R.string.passwordIncorrect), toast());
		assertEquals("", login.tpass.getText().toString());
		assertNull(nextStarted());
		type(login, "12345");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unlockFromBlockAlarmGrantsAccess() {
		prefs().edit().putString("entryCode", "1234").commit();
		// The goWhats extra is what the block alarm sends: unlocking then grants access, stamps
		// the unlock time, sets the alarm interval to 30 * 60 = 1800, starts no activity and
		// finishes Login.
		Login login = launch(new Intent(app, Login.class).putExtra("goWhats", true));
		type(login, "1234");
		assertTrue(MyPreferences.getAllowWhats(app));
		assertTrue(System.currentTimeMillis() - MyPreferences.getTimeOfLastUnlock(app) < 5000);
		assertEquals(30 * 60, BlockAlarm.currentInterval);
		assertNull(nextStarted());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPinPhotographsWithTheFrontCameraOnly() {
		prefs().edit().putString("entryCode", "1234").commit();
		Login login = launch();
		// No front camera is registered yet, so the folder stays empty and getPhotos returns null.
		type(login, "0000");
		assertNull(Utils.getPhotos());
		addFrontCamera();
		type(login, "0000");
		assertEquals(1, Utils.getPhotos().length);
		assertTrue(Utils.getPhotos()[0].getName().endsWith(".jpg"));
	}

	/**
	 * Stores the PIN, the question and the expected answer, then taps recover. With a null
	 * question, the toast text is returned; otherwise the answer is typed into the dialog's
	 * EditText, OK is pressed, and the message of the dialog that follows is returned.
	 */
	private String recover(String question, String hint, String answer) {
		prefs().edit().putString("entryCode", "1234").putString("recoverQuestion", question)
				.putString("recoverCode", hint).commit();
		Login login = launch();
		click(login, R.id.recover);
		if (question == null)
			return toast();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		((EditText) shadowOf(ask).getView()).setText(answer);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void recoveryTellsThePinOnlyForTheRightAnswer() {
		assertEquals(app.getString(R.string.noSecurityQuestion), recover(null, "", ""));
		assertEquals("Your PIN is 1234", recover("Pet?", "Rex", "Rex"));
		assertEquals(app.getString(R.string.answerIncorrect), recover("Pet?", "Rex", "Max"));
		// An empty stored answer does not match an empty reply either.
		assertEquals(app.getString(R.string.answerIncorrect), recover("Pet?", "", ""));
	}

	/**
	 * Stores revstatus as n - 1 so that this unlock counts as the nth, and clears earlier dialogs
	 * so that null means none was shown.
	 */
	private AlertDialog unlockAsNth(int n, boolean reviewed) {
		prefs().edit().putString("entryCode", "1234").putInt("revstatus", n - 1)
				.putBoolean("reviewed", reviewed).commit();
		ShadowAlertDialog.reset();
		type(launch(), "1234");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void reviewPromptOnThirdAndEverySixthUnlock() {
		// The 2nd unlock shows nothing; the 3rd shows the prompt without a neutral button.
		assertNull(unlockAsNth(2, false));
		AlertDialog third = unlockAsNth(3, false);
		assertEquals(View.GONE, third.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// Discards the start queued by the unlock itself, so the next one read is the market
		// intent.
		nextStarted();
		third.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.dradezo", nextStarted().getDataString());
		assertTrue(prefs().getBoolean("reviewed", false));
		// Once reviewed, the 6th unlock shows nothing; unreviewed, the 12th and the 18th do, and
		// the later prompt adds the notRemember button, which also marks reviewed and opens
		// MainActivity.
		assertNull(unlockAsNth(6, true));
		assertNotNull(unlockAsNth(12, false));
		AlertDialog late = unlockAsNth(18, false);
		assertEquals(app.getString(R.string.notRemember), late.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		late.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(prefs().getBoolean("reviewed", false));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
