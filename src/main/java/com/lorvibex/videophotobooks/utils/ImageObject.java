package com.lorvibex.videophotobooks.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * An object on the page (the photo or a sticker): a bitmap drawn centred on its position, scaled
 * and turned by its angle in degrees.
 */
public class ImageObject {
	private Bitmap mBitmap;
	private boolean isSticker;
	private boolean isFirstLoad = true;
	private float mCenterX;
	private float mCenterY;
	private float mScale = 1;
	private float mAngle;

	public ImageObject(Bitmap bitmap, Resources res) {
		mBitmap = bitmap;
	}

	public boolean isSticker() {
		return isSticker;
	}

	public void setSticker(boolean isSticker) {
		this.isSticker = isSticker;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setIsFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	/**
	 * On a first load, centres the object on the screen, upright; the photo is scaled to show
	 * whole, a sticker keeps its own size. Later loads keep where the object was put.
	 */
	public void load(Resources res) {
		if (!isFirstLoad) {
			return;
		}
		isFirstLoad = false;
		DisplayMetrics metrics = res.getDisplayMetrics();
		mCenterX = metrics.widthPixels / 2f;
		mCenterY = metrics.heightPixels / 2f;
		mAngle = 0;
		mScale = isSticker ? 1 : Math.min(metrics.widthPixels / getWidth(),
				metrics.heightPixels / getHeight());
	}

	public void placeAt(float centerX, float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	public void moveBy(float dx, float dy, float scaleBy, float turnBy) {
		mCenterX += dx;
		mCenterY += dy;
		mScale *= scaleBy;
		mAngle += turnBy;
	}

	/** Whether the point lies on the object as it is drawn. */
	public boolean contains(float x, float y) {
		double angle = Math.toRadians(-mAngle);
		float dx = x - mCenterX;
		float dy = y - mCenterY;
		double localX = (dx * Math.cos(angle) - dy * Math.sin(angle)) / mScale;
		double localY = (dx * Math.sin(angle) + dy * Math.cos(angle)) / mScale;
		return Math.abs(localX) <= getWidth() / 2 && Math.abs(localY) <= getHeight() / 2;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate(mAngle);
		canvas.scale(mScale, mScale);
		drawContent(canvas);
		canvas.restore();
	}

	/** Draws the object centred on the origin, at its own size. */
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(mBitmap, -getWidth() / 2, -getHeight() / 2, null);
	}

	protected float getWidth() {
		return mBitmap.getWidth();
	}

	protected float getHeight() {
		return mBitmap.getHeight();
	}
}
