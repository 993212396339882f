package com.lorvibex.videophotobooks.ffmpeg_utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** The file of that name in the folder of the public Pictures folder, made when missing. */
	public static File getExtStoragePicturesFile(String folder, String name) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), folder);
		dir.mkdirs();
		return new File(dir, name);
	}
}
