/*
 * The caller sets the command array and output path before execute(). doInBackground then starts
 * the process, waits for it on the background thread and maps its exit code to the stored path or
 * to null. onPostExecute hands that result to the listener on the main thread.
 */
package com.lorvibex.videophotobooks.ffmpeg_utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Runs an ffmpeg command in the background. The listener gets the output path when the command
 * succeeds; otherwise it gets null, then onError.
 */
public class FFmpegAsyncTask extends AsyncTask<String, Void, String> {

	public interface OnFFmpegCompleteListener {
		void onFFmpegCompleted(String outputPath);

		void onError();
	}

	private final OnFFmpegCompleteListener mListener;
	private String[] mCommandStrings;
	private String mFilePath;

	public FFmpegAsyncTask(Context context, OnFFmpegCompleteListener listener) {
		mListener = listener;
	}

	public void setCommandStrings(String[] commandStrings) {
		mCommandStrings = commandStrings;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// inheritIO sends ffmpeg's output to this process's own streams, so no pipe has to be
			// drained for the process to finish. mCommandStrings must be set first.
			Process process = new ProcessBuilder(mCommandStrings).inheritIO().start();
			// Only exit code 0 counts as success. Any other code is logged and falls through to
			// the null result.
			if (process.waitFor() == 0) {
				return mFilePath;
			}
			Log.e("FFmpegAsyncTask", "ffmpeg failed with " + process.exitValue());
		} catch (IOException | InterruptedException e) {
			// A failure to start or an interrupted wait ends the same way as a nonzero exit: the
			// result is null.
			Log.e("FFmpegAsyncTask", "Can't run ffmpeg", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String outputPath) {
		mListener.onFFmpegCompleted(outputPath);
		if (outputPath == null) {
			mListener.onError();
		}
	}
}
