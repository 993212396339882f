package com.lorvibex.videophotobooks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lorvibex.videophotobooks.utils.CustomTouch;
import com.lorvibex.videophotobooks.utils.CustomTouch.PointInfo;
import com.lorvibex.videophotobooks.utils.ImageObject;

import java.util.ArrayList;

/**
 * The page: the photo, stickers and text (ImageObject and TextObject), drawn in list order, then
 * the free-hand strokes. Outside free-hand mode one finger drags the top-most object under it, two
 * fingers scale and turn it, and a long press on it is handed to the ClickListener. In free-hand
 * mode each stroke becomes a path in the current colour and brush size.
 */
public class StickerView extends View implements CustomTouch.Listener {

	public interface ClickListener {
		void onClickListener(Object img, PointInfo touchPoint);
	}

	private final ArrayList<Object> mImages = new ArrayList<Object>();
	private final ArrayList<Pair<Path, Paint>> mStrokes = new ArrayList<Pair<Path, Paint>>();
	private final ArrayList<Pair<Path, Paint>> mUndoneStrokes = new ArrayList<Pair<Path, Paint>>();
	private final CustomTouch mCustomTouch;
	private ClickListener mClickListener;
	private boolean mFreeHandMode;
	private float mBrushSize;
	private int mCurrentColor;
	private Path mCurrentPath;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCustomTouch = new CustomTouch(this, this);
	}

	public void init(Object img) {
		mImages.add(img);
	}

	/** Places the object just added: the photo when isSticker is false, else a sticker. */
	public void loadImages(Context context, boolean isSticker) {
		ImageObject img = (ImageObject) mImages.get(mImages.size() - 1);
		img.setSticker(isSticker);
		img.load(context.getResources());
	}

	/** Places the text just added in the centre of the rectangle. */
	public void loadImages(Context context, RectF rect) {
		((ImageObject) mImages.get(mImages.size() - 1)).placeAt(rect.centerX(), rect.centerY());
	}

	public ArrayList<Object> getImages() {
		return mImages;
	}

	public void delete(Object img) {
		mImages.remove(img);
		invalidate();
	}

	public void setOnLongClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void setFreeHandMode(boolean freeHandMode) {
		mFreeHandMode = freeHandMode;
	}

	public void setBrushSize(float brushSize) {
		mBrushSize = brushSize;
	}

	public void setCurrentColor(int color) {
		mCurrentColor = color;
	}

	public void onClickUndo() {
		if (!mStrokes.isEmpty()) {
			mUndoneStrokes.add(mStrokes.remove(mStrokes.size() - 1));
			invalidate();
		}
	}

	public void onClickRedo() {
		if (!mUndoneStrokes.isEmpty()) {
			mStrokes.add(mUndoneStrokes.remove(mUndoneStrokes.size() - 1));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Object img : mImages) {
			((ImageObject) img).draw(canvas);
		}
		for (Pair<Path, Paint> stroke : mStrokes) {
			canvas.drawPath(stroke.first, stroke.second);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mFreeHandMode) {
			return mCustomTouch.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(mBrushSize);
			paint.setColor(mCurrentColor);
			mCurrentPath = new Path();
			mCurrentPath.moveTo(x, y);
			mStrokes.add(new Pair<Path, Paint>(mCurrentPath, paint));
			mUndoneStrokes.clear();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mCurrentPath.lineTo(x, y);
		}
		invalidate();
		return true;
	}

	@Override
	public Object getObjectAt(PointInfo touchPoint) {
		for (int i = mImages.size() - 1; i >= 0; i--) {
			if (((ImageObject) mImages.get(i)).contains(touchPoint.getX(), touchPoint.getY())) {
				return mImages.get(i);
			}
		}
		return null;
	}

	@Override
	public void onMove(Object obj, PointInfo before, PointInfo now) {
		float scaleBy = before.getSpacing() > 0 ? now.getSpacing() / before.getSpacing() : 1;
		((ImageObject) obj).moveBy(now.getX() - before.getX(), now.getY() - before.getY(),
				scaleBy, now.getAngle() - before.getAngle());
		invalidate();
	}

	@Override
	public void onLongPress(Object obj, PointInfo touchPoint) {
		if (mClickListener != null) {
			mClickListener.onClickListener(obj, touchPoint);
		}
	}
}
