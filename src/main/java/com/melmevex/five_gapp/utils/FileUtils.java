/*
 * Static file helpers around one storage folder: saving a bitmap there as PNG, checking a name for
 * a picture ending, totalling a file tree in megabytes, and emptying a folder recursively.
 */
package com.melmevex.five_gapp.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * Computed once when the class loads; it ends with a slash, and writers create the folder on
	 * demand.
	 */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/five_gapp/";

	/** Saves the bitmap as a PNG under SAVE_DIR and returns its path, or "" if it can't be written. */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		File dir = new File(SAVE_DIR);
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Also returned when the folder couldn't be created, since the stream then fails to
			// open.
			return "";
		}
		return file.getPath();
	}

	/** Whether a picked file is a picture the app takes: a .jpg, .jpeg or .png name, in any case. */
	public static boolean isPicture(String path) {
		String ext = path.toLowerCase();
		// Matches on the ending alone after lowercasing, so IMG.PNG passes.
		return ext.endsWith("jpg") || ext.endsWith("jpeg") || ext.endsWith("png");
	}

	/** The size of a file or of everything under a folder, in megabytes. */
	public static float getFolderSize(File file) throws Exception {
		// Bytes divided by 1024 twice: 3145728 bytes gives 3.0.
		return sizeOf(file) / 1024f / 1024f;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		// listFiles returns null for an unreadable folder, which then counts as 0 bytes.
		if (list != null) {
			for (File f : list) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/** Deletes everything under a folder; the folder itself stays. */
	public static void delete(File file) {
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					// Subfolders are emptied first because File.delete fails on a folder that
					// still has content.
					delete(f);
				}
				f.delete();
			}
		}
	}
}
