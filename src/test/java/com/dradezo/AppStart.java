/*
 * Runs the app's first screen in a JVM test and records both its visible text and a picture of the
 * window.
 */
package com.dradezo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The app's start (README): launches the manifest's launcher activity with the server
 * replacement answering, prints what the screen shows and saves target/start.png.
 */
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		Login login = launch();
		idle();
		print(login.getWindow().getDecorView());
		View root = login.getWindow().getDecorView();
		// createBitmap rejects a width or height of zero, so this relies on the size the decor
		// view got from layout during setup.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the view tree depth-first in child order; Buttons and EditTexts are TextViews too, so
	 * they print under their own class names.
	 */
	private void print(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
