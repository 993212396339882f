package com.lorvibex.videophotobooks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvibex.videophotobooks.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the page, taken from the view's drawing cache at width x height, as a PNG into
 * VideoPhotoBookCreatorApp/<book>/<page>/ in external storage, then tells the listener.
 */
public class SaveTask extends AsyncTask<Void, Void, Void> {

	public interface SaveTaskCompleted {
		void savingCompleted();
	}

	private final StickerView mView;
	private final int mWidth;
	private final int mHeight;
	private final String mBookName;
	private final String mPageNo;
	private final SaveTaskCompleted mListener;
	private Bitmap mPage;

	public SaveTask(Context context, StickerView view, int width, int height, String bookName,
			String pageNo, SaveTaskCompleted listener) {
		mView = view;
		mWidth = width;
		mHeight = height;
		mBookName = bookName;
		mPageNo = pageNo;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mPage = Bitmap.createScaledBitmap(mView.getDrawingCache(), mWidth, mHeight, true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"VideoPhotoBookCreatorApp/" + mBookName + "/" + mPageNo);
		dir.mkdirs();
		// Named to sort after PhotoBookSound.3gp, which the page folder's listing takes first.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "PhotoBookView.png"))) {
			mPage.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("SaveTask", "Can't save the page", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.savingCompleted();
	}
}
