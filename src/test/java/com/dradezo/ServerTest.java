/*
 * Checks the app's network side against the local server and local files. It covers the banner
 * config fetched from adconfig8.php and how a stored config chooses which banner view to build. It
 * also covers error reports posted to error.php and logs written under the external files folder,
 * plus the nine-field house-ad parser. banner() returns a layout's first child, or null when the
 * layout is empty.
 */
package com.dradezo;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class ServerTest extends AppTestBase {
	private View banner(Login login, int layout) {
		RelativeLayout lay = (RelativeLayout) login.findViewById(layout);
		return lay.getChildCount() == 0 ? null : lay.getChildAt(0);
	}

	@Test
	public void bannerConfigFromTheServerIsSavedAndUsed() throws Exception {
		serve("adconfig8.php", "100|admob|code-1|0");
		// On the first launch the bottom layout gets the com.adsdk banner while the served config
		// is saved; the next launch uses the saved config, puts the Google AdView at the top with
		// code-1, and does not request adconfig8.php again.
		Login first = launch();
		assertTrue(banner(first, R.id.layAdmob_bottom) instanceof com.adsdk.sdk.banner.AdView);
		assertEquals("100|admob|code-1|0", MyPreferences.getAdPref(app));
		assertEquals(Utils.APP_CODE, server.records("adconfig8.php").get(0).get("app"));
		View ad = banner(launch(), R.id.layAdmob_top);
		assertTrue(ad instanceof com.google.android.gms.ads.AdView);
		assertTrue(((com.google.android.gms.ads.AdView) ad).getText().toString().contains("code-1"));
		assertEquals(1, server.records("adconfig8.php").size());
	}

	@Test
	public void bannerIsPickedByDiceAndBadConfigFallsBack() throws Exception {
		// An unusable served answer leaves the stored config unchanged; the first field acts as
		// the dice threshold, so the 0 line never wins and the 100 line, built as the haqnoffn
		// AdView, does.
		serve("adconfig8.php", "no config");
		MyPreferences.setAdPref(app, "0|inmobi|c1|1\n100|airpush|c2|1");
		assertTrue(banner(launch(), R.id.layAdmob_bottom) instanceof com.haqnoffn.uswiopou165029.AdView);
		assertEquals("0|inmobi|c1|1\n100|airpush|c2|1", MyPreferences.getAdPref(app));
		// A non-numeric first field throws NumberFormatException; the app falls back to the
		// com.adsdk banner and posts an error report naming getAdView.
		MyPreferences.setAdPref(app, "all|inmobi|c1|1");
		assertTrue(banner(launch(), R.id.layAdmob_top) instanceof com.adsdk.sdk.banner.AdView);
		Map<String, String> report = server.records("error.php").get(0);
		assertEquals(Utils.APP_CODE + ".getAdView", report.get("method"));
		assertTrue(report.get("stack").contains("NumberFormatException"));
	}

	@Test
	public void errorReportsArePostedAndWrittenLocally() throws Exception {
		ErrorReporter er = ErrorReporter.getInstance(app);
		// RecoltInformations runs before sendToServer, whose post carries the method name and the
		// stack text.
		er.RecoltInformations(app);
		er.sendToServer(new IllegalStateException("boom"), "test.method");
		Map<String, String> report = server.records("error.php").get(0);
		assertEquals("test.method", report.get("method"));
		assertTrue(report.get("stack").contains("boom"));
		// Both lines remain in log.txt, so writeToLog appends, while writeLocal writes a separate
		// file under logs.
		er.writeToLog("first");
		er.writeToLog("second");
		String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(""), "log.txt").toPath()));
		assertTrue(log.contains("first") && log.contains("second"));
		er.writeLocal(new IllegalStateException("local"), "crash");
		File[] logs = new File(app.getExternalFilesDir(""), "logs").listFiles();
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("local"));
	}

	@Test
	public void houseRecordNeedsExactlyNineFields() {
		MyAd ad = new MyAd();
		// setInfo rejects null, eight fields and a trailing empty ninth field, leaving the text
		// unset; an empty eighth field is accepted and the ninth parses as percent 50.
		assertFalse(ad.setInfo(null));
		assertFalse(ad.setInfo("1|en|img|text|title|des|pkg|req"));
		assertFalse(ad.setInfo("1|en|img|text|title|des|pkg|req|"));
		assertNull(ad.getText());
		assertTrue(ad.setInfo("1|en|img|text|title|des|pkg||50"));
		assertEquals("pkg", ad.getPackage());
		assertEquals(50, ad.getPercent());
	}
}
