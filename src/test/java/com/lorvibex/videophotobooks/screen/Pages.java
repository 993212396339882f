/*
 * Drives SetPhotoActivity under Robolectric the way the tests need it: start and open build and
 * fully set up an activity, galleryImage and pick feed it a photo through the content resolver and
 * the pending picker request, and answer and touch act on its dialogs and views. Each action that
 * changes the screen ends with idle, so tasks posted to the paused main looper have run before the
 * test checks anything.
 */
package com.lorvibex.videophotobooks.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorvibex.videophotobooks.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Uses SetPhotoActivity as a person would: starts it, picks photos, answers dialogs, touches. */
final class Pages {

	static SetPhotoActivity start(String book) {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent starts the activity as the home screen would; if the manifest
		// declares no launcher activity this is null and putExtra throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(launch.putExtra("BookName", book));
	}

	static SetPhotoActivity open(Intent intent) {
		// setup runs create, start, post-create and resume and makes the window visible, so views
		// can be clicked at once.
		return Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
	}

	/** A real PNG image registered with the content resolver, as the gallery hands it out. */
	static Uri galleryImage(Activity activity, int width, int height) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		// The size is part of the path, so images of different sizes get different URIs, while a
		// second image of the same size re-registers the same URI.
		Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	/** Answers the picker that the last tap on choose opened. */
	static void pick(Activity activity, Uri uri) {
		ShadowActivity shadow = shadowOf(activity);
		// This takes the request off the queue; if choose was not tapped first it is null and the
		// next line throws.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// RESULT_OK with the URI as data reaches the activity's result handler as a gallery pick
		// would.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	static SetPhotoActivity startWithPhoto(String book) throws IOException {
		return withPhoto(start(book));
	}

	static SetPhotoActivity withPhoto(SetPhotoActivity activity) throws IOException {
		activity.findViewById(R.id.btnChooseImage).performClick();
		pick(activity, galleryImage(activity, 400, 300));
		return activity;
	}

	static void answer(boolean yes) {
		ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btn_yes : R.id.btn_no)
				.performClick();
		idle();
	}

	/** Dispatches a touch of one finger at (x, y), or of two when x1 and y1 are given too. */
	static void touch(View view, int action, float x, float y, float... x1y1) {
		// Only the first two extra values count: no extras give one pointer, two give two (count 1
		// + 2 / 2), and a single extra gives one because 1 / 2 is 0.
		int count = 1 + x1y1.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Every pointer after the first takes x1y1[0] and x1y1[1], with ids 0 and up.
			coords[i].x = i == 0 ? x : x1y1[0];
			coords[i].y = i == 0 ? y : x1y1[1];
		}
		long now = SystemClock.uptimeMillis();
		// For a second finger the caller must pass an action that carries the pointer index; the
		// trailing arguments give precision 1 and zero meta state, buttons, device, edges, source
		// and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, pointers, coords, 0, 0,
				1, 1, 0, 0, 0, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
