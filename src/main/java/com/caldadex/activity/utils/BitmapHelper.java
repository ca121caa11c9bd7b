package com.caldadex.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {

	private BitmapHelper() {

	}

	/**
	 * Writes the bitmap as JPEG to file; false when there is no bitmap or the write fails. The
	 * name is not used.
	 */
	public static boolean writeBitmap2File(Context context, Bitmap bitmap, File file, String name) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 80 of 100. compress returns false when the bitmap can't be encoded, and that
			// result is handed back as is.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on success and on failure, so the stream is always closed. A failure to close
			// is printed and does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
