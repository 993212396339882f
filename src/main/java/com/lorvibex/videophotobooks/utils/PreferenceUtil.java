/*
 * Each getter or setter reads or writes one key of a single private SharedPreferences file. The
 * setters use apply(), so the value changes in memory at once and reaches disk in the background.
 * When a key is unset, the getters fall back to defaults: font size "20", red, spinner position 0,
 * a null font path.
 */
package com.lorvibex.videophotobooks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's stored settings. The text settings are those of the last text added; a book's mode is
 * stored under "mode_" and the book's name.
 */
public class PreferenceUtil {
	/**
	 * MODE_PRIVATE opens the file for this app alone.
	 */
	private static final String PREFS_NAME = "VideoPhotoBook";
	/**
	 * The font size is kept as a string, not a number, so its default is one too.
	 */
	private static final String DEFAULT_FONT_SIZE = "20";
	private static final int DEFAULT_COLOR = Color.RED;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 1 means landscape; an unknown book gives 0. */
	public static int getMode(Context context, String bookName) {
		// For example, a book named "Trip" is read from the key "mode_Trip".
		return prefs(context).getInt("mode_" + bookName, 0);
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}

	public static void setName(Context context, String name) {
		prefs(context).edit().putString("name", name).apply();
	}

	public static String getFontSize(Context context) {
		return prefs(context).getString("font_size", DEFAULT_FONT_SIZE);
	}

	public static void setFontSize(Context context, String fontSize) {
		prefs(context).edit().putString("font_size", fontSize).apply();
	}

	public static void setFontFaceName(Context context, String fontFaceName) {
		prefs(context).edit().putString("font_face_name", fontFaceName).apply();
	}

	public static String getFontFacePath(Context context) {
		// Null when unset. FontManager.getTypeFace returns null for a null path, and TextObject
		// then uses the default face.
		return prefs(context).getString("font_face_path", null);
	}

	public static void setFontFacePath(Context context, String fontFacePath) {
		prefs(context).edit().putString("font_face_path", fontFacePath).apply();
	}

	public static int getFontSizeSpinnerPosition(Context context) {
		// Spinner positions are item indices; 0 selects the first entry.
		return prefs(context).getInt("font_size_position", 0);
	}

	public static void setFontSizeSpinnerPosition(Context context, int position) {
		prefs(context).edit().putInt("font_size_position", position).apply();
	}

	public static int getFontFaceSpinnerPosition(Context context) {
		return prefs(context).getInt("font_face_position", 0);
	}

	public static void setFontFaceSpinnerPosition(Context context, int position) {
		prefs(context).edit().putInt("font_face_position", position).apply();
	}

	public static int getFontColor(Context context) {
		return prefs(context).getInt("font_color", DEFAULT_COLOR);
	}

	public static void setFontColor(Context context, int color) {
		prefs(context).edit().putInt("font_color", color).apply();
	}

	public static int getFontColorForFreeHand(Context context) {
		// The free-hand colour is kept under its own key, so picking a stroke colour leaves the
		// text colour alone, and the reverse.
		return prefs(context).getInt("free_hand_color", DEFAULT_COLOR);
	}

	public static void setFontColorForFreeHand(Context context, int color) {
		prefs(context).edit().putInt("free_hand_color", color).apply();
	}
}
