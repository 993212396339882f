/*
 * Each start command runs one FFmpegAsyncTask with this service as its listener. START_NOT_STICKY
 * keeps the system from restarting the service after it is killed. The task calls
 * onFFmpegCompleted on success and failure alike, so the service stops either way.
 */
package com.lorvibex.videophotobooks.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvibex.videophotobooks.ffmpeg_utils.FFmpegAsyncTask;
import com.lorvibex.videophotobooks.ffmpeg_utils.FFmpegAsyncTask.OnFFmpegCompleteListener;

/**
 * Renders a page's video from the "commandString" and "output_videoPath" extras, and stops itself
 * when done.
 */
public class GenerateVideoInBackground extends Service implements OnFFmpegCompleteListener {

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FFmpegAsyncTask task = new FFmpegAsyncTask(this, this);
		task.setCommandStrings(intent.getStringArrayExtra("commandString"));
		task.setFilePath(intent.getStringExtra("output_videoPath"));
		task.execute("sh");
		return START_NOT_STICKY;
	}

	@Override
	public void onFFmpegCompleted(String outputPath) {
		// stopSelf() without a start id stops the service even while tasks from later starts are
		// still running.
		stopSelf();
	}

	@Override
	public void onError() {
	}
}
