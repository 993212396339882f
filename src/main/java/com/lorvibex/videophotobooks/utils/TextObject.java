package com.lorvibex.videophotobooks.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lorvibex.videophotobooks.font.FontManager;

/**
 * A line of text on the page, moved, scaled and turned like the other objects.
 */
public class TextObject extends ImageObject {
	private final String mText;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isText;

	/**
	 * typeface, when not null, is used as it is; otherwise the face is the font at fontPath, or the
	 * default face when that can't be loaded.
	 */
	public TextObject(String text, String fontPath, int sizePx, int color, Typeface typeface,
			Resources res, Context context) {
		super(null, res);
		mText = text;
		mPaint.setTextSize(sizePx);
		mPaint.setColor(color);
		Typeface face = typeface != null ? typeface : FontManager.getTypeFace(context, fontPath);
		mPaint.setTypeface(face != null ? face : Typeface.DEFAULT);
	}

	public void setText(boolean isText) {
		this.isText = isText;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawText(mText, -getWidth() / 2, getHeight() / 2 - mPaint.descent(), mPaint);
	}

	@Override
	protected float getWidth() {
		return mPaint.measureText(mText);
	}

	@Override
	protected float getHeight() {
		return mPaint.getTextSize();
	}
}
