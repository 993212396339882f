package com.lorvibex.videophotobooks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Reads the image behind the URI through the content resolver. When sampled, it is decoded at
	 * the largest power-of-two reduction that still covers reqWidth x reqHeight. outPadding, if not
	 * null, receives the image's nine-patch padding. Throws when the image can't be read.
	 */
	public static Bitmap getBitmapFromUri(Context context, int reqWidth, int reqHeight,
			boolean sampled, Uri uri, Rect outPadding) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (sampled) {
			options.inJustDecodeBounds = true;
			decode(context, uri, outPadding, options);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
					&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = decode(context, uri, outPadding, options);
		if (bitmap == null) {
			throw new IOException("Can't decode the image " + uri);
		}
		return bitmap;
	}

	private static Bitmap decode(Context context, Uri uri, Rect outPadding,
			BitmapFactory.Options options) throws IOException {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, outPadding, options);
		}
	}
}
