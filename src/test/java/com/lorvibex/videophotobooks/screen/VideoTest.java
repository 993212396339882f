/*
 * Exercises recording, export and joining pages end to end, with the host's ffmpeg writing the
 * sound files and ffprobe measuring the videos made. AsyncTasks run inline, so export work
 * finishes inside the call and only main-looper results need Pages.idle. ShadowMicrophone adds
 * device recorder rules and keeps its flags in static fields shared by all tests, which is why
 * busy is reset before each one. The helpers record, exportPage and back drive the sound dialog,
 * export and back key as a person would.
 */
package com.lorvibex.videophotobooks.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvibex.videophotobooks.R;
import com.lorvibex.videophotobooks.service.GenerateVideoInBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * The device's recorder: start needs a prepared recorder, a busy microphone fails prepare, and
	 * release keeps the state that it ended.
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		/**
		 * Static, so a value set in one test would carry over; set it after the photo is picked so
		 * only recording is affected.
		 */
		static boolean busy;
		/**
		 * The recorder state at the last release; the tests compare it with STATE_INITIAL to see
		 * that the recording was ended before release.
		 */
		static int releasedIn;

		@Implementation
		protected void prepare() {
			if (busy) {
				// fail is called with RuntimeException as E, so the checked IOException leaves
				// prepare even though this method declares none, as a device's prepare throws it.
				ShadowMicrophone.<RuntimeException>fail(new IOException("Microphone busy"));
			}
			super.prepare();
		}

		@SuppressWarnings("unchecked")
		static <E extends Throwable> void fail(Throwable e) throws E {
			// The cast is erased and converts nothing; the original throwable is thrown as it is.
			throw (E) e;
		}

		@Implementation
		protected void start() {
			// Makes a start without a prepared recorder fail, as it does on a device.
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException("start before prepare");
			}
			super.start();
		}

		@Implementation
		protected void release() {
			// Read before super.release, which changes the state.
			releasedIn = getState();
			super.release();
		}
	}

	@Before
	public void runTasksAtOnce() {
		// Background work runs on the calling thread at once, so exports finish inside
		// onClickExport.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMicrophone.busy = false;
	}

	/**
	 * Records a sound of that length through the sound dialog. The host's recorder writes no
	 * file, so the test writes the sound at the path that the recorder was given, as the device
	 * would.
	 */
	static File record(SetPhotoActivity activity, int seconds) throws Exception {
		activity.findViewById(R.id.btn_AddSound).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_Record).performClick();
		// Reads the private recorder; if recording did not start it is null and getOutputPath
		// throws.
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
		File sound = new File(shadowOf(recorder).getOutputPath());
		// A sine tone of the given length, encoded as AAC, written at the recorder's output path
		// while the recording runs.
		ffmpeg("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac", sound.getPath());
		// The second tap on record stops it, and Done closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_Record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Done_sound).performClick();
		return sound;
	}

	/** A page with a photo and a sound of that length, exported; answers "another page?". */
	static SetPhotoActivity exportPage(SetPhotoActivity activity, int seconds, boolean another)
			throws Exception {
		record(Pages.withPhoto(activity), seconds);
		// Calls the export handler directly, with no view.
		activity.onClickExport(null);
		Pages.idle();
		// Answers the "another page?" dialog shown once export has run.
		Pages.answer(another);
		return activity;
	}

	static void ffmpeg(String... args) throws Exception {
		// Four fixed options come first, so ffmpeg("-i", "a") runs ffmpeg -y -v error -i a:
		// overwrite without asking and print only errors.
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-y";
		command[2] = "-v";
		command[3] = "error";
		System.arraycopy(args, 0, command, 4, args.length);
		// inheritIO shows ffmpeg's errors in the test output; any exit code other than 0 fails the
		// test.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	static double duration(File video) throws Exception {
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "csv=p=0", video.getPath()).start();
		// csv=p=0 prints only the number, such as "2.021000", and trim drops the newline; if
		// ffprobe prints nothing, parseDouble throws.
		return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
	}

	static void back(Activity activity) {
		// A press and a release, as the back key sends on a device.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static File bookFolder(String book) {
		return new File(Environment.getExternalStorageDirectory(),
				"VideoPhotoBookCreatorApp/" + book);
	}

	@Test
	public void micRecordsIntoThePageFolderAndAsksBeforeReplacing() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		File sound = record(activity, 1);
		assertEquals("PhotoBookSound.3gp", sound.getName());
		// The sound sits in a page folder one level below the book folder.
		assertEquals(bookFolder("Trip"), sound.getParentFile().getParentFile());
		// Done releases the recorder and clears the field.
		assertNull(ReflectionHelpers.getField(activity, "mRecorder"));

		activity.findViewById(R.id.btn_AddSound).performClick();
		// A second tap on the sound button asks before replacing the recorded sound.
		assertEquals("Do you want to replace sound ?", PageTest.dialogText());
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void busyMicrophoneRecordsNothing() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		// Set after the photo is picked, so only the microphone fails.
		ShadowMicrophone.busy = true;
		activity.findViewById(R.id.btn_AddSound).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_Record).performClick();
		assertEquals("Recording failed", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.textView_recording_status)).getText().toString());
		activity.onClickExport(null);
		// With no sound recorded, export wobbles the sound button instead of exporting.
		assertNotNull(activity.findViewById(R.id.btn_AddSound).getAnimation());
	}

	/** Done or leaving the screen stops a running recording, and the mic then starts a new one. */
	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void leavingARecordingStopsIt() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		activity.findViewById(R.id.btn_AddSound).performClick();
		Dialog sound = ShadowDialog.getLatestDialog();
		sound.findViewById(R.id.imageView_Record).performClick();
		sound.findViewById(R.id.btn_Done_sound).performClick();
		// Done during a running recording ends it before the recorder is released.
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, ShadowMicrophone.releasedIn);

		activity.findViewById(R.id.btn_AddSound).performClick();
		// Agrees to replace the first sound, so a new recording starts.
		Pages.answer(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_Record).performClick();
		assertNotNull(ReflectionHelpers.getField(activity, "mRecorder"));
		// Pausing the activity must end the running recording too.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, ShadowMicrophone.releasedIn);
	}

	@Test
	public void exportWithoutSoundWobblesTheSoundButton() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		activity.onClickExport(null);
		Pages.idle();
		assertNotNull(activity.findViewById(R.id.btn_AddSound).getAnimation());
		// A refused export leaves no book folder on storage.
		assertFalse(bookFolder("Trip").exists());
	}

	@Test
	public void exportWithoutAnotherPageMakesTheBookAndPlaysIt() throws Exception {
		SetPhotoActivity activity = exportPage(Pages.start("Trip"), 2, false);

		// The finished book goes to Pictures/liveOakVideosbook/<book>.mp4; its length is the
		// sound's 2 seconds, within 0.2.
		File book = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "liveOakVideosbook/Trip.mp4");
		assertEquals(2, duration(book), 0.2);
		// The whole working folder VideoPhotoBookCreatorApp is removed after the book is made.
		assertFalse(bookFolder("Trip").getParentFile().exists());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(book.getAbsolutePath(), play.getStringExtra("videoPath"));
		assertTrue(activity.isFinishing());

		// The player is started from the same intent; its content view's first child is the
		// VideoView.
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(book.getAbsolutePath(), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void anotherPageRendersInTheServiceAndAllPagesJoin() throws Exception {
		SetPhotoActivity first = exportPage(Pages.start("Trip"), 1, true);

		// With "another page" answered yes, the page is rendered by GenerateVideoInBackground,
		// which is given the page's output path.
		Intent render = shadowOf(first).getNextStartedService();
		String page = render.getStringExtra("output_videoPath");
		// vdoPath.txt holds the page in ffmpeg's concat list form, one file '<path>' line per
		// page.
		assertEquals("file '" + page + "'", new String(Files.readAllBytes(
				new File(bookFolder("Trip"), "vdoPath.txt").toPath())));
		GenerateVideoInBackground service = Robolectric.buildService(
				GenerateVideoInBackground.class, render).create().startCommand(0, 1).get();
		Pages.idle();
		assertEquals(1, duration(new File(page)), 0.2);
		// The service stops itself once the page is rendered.
		assertTrue(shadowOf(service).isStoppedBySelf());

		// The next page opens in a new activity marked as the same book.
		Intent next = shadowOf(first).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isSameBook", false));
		SetPhotoActivity second = exportPage(Pages.open(next), 2, false);
		// Pages of 1 and 2 seconds join into about 3 seconds; the wider 0.3 tolerance allows for
		// two encoded pages.
		assertEquals(3, duration(new File(shadowOf(second).getNextStartedActivity()
				.getStringExtra("videoPath"))), 0.3);
	}

	@Test
	public void backWithoutSavingDeletesTheBook() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		record(activity, 1);
		activity.findViewById(R.id.imageView_drag).performClick();
		back(activity);
		// The first back only closes the tool bar that drag opened.
		assertFalse(activity.findViewById(R.id.bottom_layout_tools).isShown());
		back(activity);
		// Declining to save deletes the book's folder and leaves the screen.
		Pages.answer(false);
		assertFalse(bookFolder("Trip").exists());
		assertTrue(activity.isFinishing());
		// Hit 1, the second one logged, is an event that names VideoCreation.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(1).msg.contains("VideoCreation"));
	}
}
