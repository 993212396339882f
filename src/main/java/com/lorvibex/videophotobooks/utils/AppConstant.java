package com.lorvibex.videophotobooks.utils;

import com.lorvibex.videophotobooks.R;

public class AppConstant {
	/** The stickers offered in the sticker strip, in its order. */
	public static final int[] DRESS_STICKER_SELECTOR_ARRAY = { R.drawable.sticker_circle,
			R.drawable.sticker_square, R.drawable.sticker_triangle, R.drawable.sticker_diamond };
}
