/*
 * Checks how the photo editor first opens: portrait by default, landscape when the book's stored
 * mode is 1, only the choose button visible, and a first analytics hit naming the screen. It also
 * checks that the drag button only animates choose while there is no photo, and toggles the tool
 * bar once one is shown.
 */
package com.lorvibex.videophotobooks.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.lorvibex.videophotobooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensPortraitEditorWithOnlyChooseShown() {
		SetPhotoActivity activity = Pages.start("Trip");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.findViewById(R.id.btnChooseImage).isShown());
		for (int id : new int[] { R.id.photoView, R.id.imageView_drag, R.id.btn_AddSound,
				R.id.layout_btn_AddText, R.id.Layouttextinput, R.id.LayoutFreehand,
				R.id.LayoutScrollView, R.id.LayoutUndoRedo }) {
			assertFalse(activity.findViewById(id).isShown());
		}
		// The stub Tracker logs each hit under the tag "Tracker"; entry 0 is the hit sent when
		// this screen started.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("SetPhotoActivity"));
	}

	@Test
	public void bookInModeOneOpensLandscape() {
		// The key is "mode_" followed by the book name; commit writes at once, so the value is
		// stored before start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("VideoPhotoBook",
				Context.MODE_PRIVATE).edit().putInt("mode_Trip", 1).commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				Pages.start("Trip").getRequestedOrientation());
	}

	@Test
	public void dragButtonTogglesToolBarOnceAPhotoIsShown() throws Exception {
		SetPhotoActivity activity = Pages.start("Trip");
		View drag = activity.findViewById(R.id.imageView_drag);
		View choose = activity.findViewById(R.id.btnChooseImage);
		drag.performClick();
		// With no photo, drag cannot open the tools and draws attention to choose instead.
		assertTrue(choose.getAnimation() != null);

		// A new activity is started because the first one has no photo.
		activity = Pages.startWithPhoto("Trip");
		View tools = activity.findViewById(R.id.bottom_layout_tools);
		drag = activity.findViewById(R.id.imageView_drag);
		assertTrue(activity.findViewById(R.id.photoView).isShown());
		// The tool bar stays hidden after a pick until drag is tapped.
		assertFalse(tools.isShown());
		drag.performClick();
		assertTrue(tools.isShown());
		drag.performClick();
		assertFalse(tools.isShown());
	}
}
