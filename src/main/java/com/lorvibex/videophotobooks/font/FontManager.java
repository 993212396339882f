package com.lorvibex.videophotobooks.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class FontManager {
	private static final String[] FONT_DIRS = { "/system/fonts", "/system/font", "/data/fonts" };

	/**
	 * Maps each font file of the device's font folders to its name, the file name without its
	 * extension. Folders that do not exist add nothing.
	 */
	public static HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		for (String dir : FONT_DIRS) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (dot > 0 && name.substring(dot).matches("(?i)\\.(ttf|otf)")) {
					fonts.put(name.substring(0, dot), file.getAbsolutePath());
				}
			}
		}
		return fonts;
	}

	/**
	 * The typeface of a font file, given by its absolute path or, for a bundled font, by its path
	 * in the assets; null when there is none or it can't be loaded.
	 */
	public static Typeface getTypeFace(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			return path.startsWith("/") ? Typeface.createFromFile(path)
					: Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException e) {
			Log.w("FontManager", "Can't load the font " + path, e);
			return null;
		}
	}
}
