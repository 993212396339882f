package com.lorvibex.videophotobooks.utils;

import android.graphics.Bitmap;

public class ScalingUtilities {

	public enum ScalingLogic {
		/** Keeps the aspect ratio and fits the whole bitmap inside the given size. */
		FIT
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		float scale = Math.min((float) dstWidth / src.getWidth(),
				(float) dstHeight / src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}
}
