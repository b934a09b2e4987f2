package com.dradezo;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the picture the front camera took after a wrong PIN as a JPEG in the folder that
 * Utils.getPhotos() lists.
 */
public class PhotoHandler implements Camera.PictureCallback {
	private final Context context;

	public PhotoHandler(Context context) {
		this.context = context;
	}

	/**
	 * The Pictures folder on external storage, in a subfolder named after the package.
	 */
	static File getFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Utils.PACKAGE);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			// createTempFile puts random characters between prefix and suffix, so two pictures in
			// the same millisecond still get distinct names.
			File dir = getFolder();
			dir.mkdirs();
			// The time in the name keeps the photos in the order they were taken.
			File photo = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(photo);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			// Failures are reported to the server tagged pinlock.savePhoto.
			ErrorReporter er = ErrorReporter.getInstance(context);
			er.sendToServer(e, Utils.APP_CODE + ".savePhoto");
		}
	}
}
