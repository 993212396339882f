/*
 * Robolectric tests of the page screen. Each test starts SetPhotoActivity for a book named "Trip"
 * through the Pages helpers and drives it with view clicks and synthetic touches. It then checks
 * toasts, dialog text, the StickerView's object list, or the draw calls a ShadowCanvas recorded.
 * longPress advances the main looper's clock so the delayed long-press runnable fires before the
 * finger lifts.
 */
package com.lorvibex.videophotobooks.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvibex.videophotobooks.R;
import com.lorvibex.videophotobooks.utils.AppConstant;
import com.lorvibex.videophotobooks.utils.ImageObject;
import com.lorvibex.videophotobooks.utils.TextObject;
import com.lorvibex.videophotobooks.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

	/**
	 * The view must already have a nonzero size, because createBitmap throws on zero. The shadow
	 * canvas records each text and path draw for the asserts.
	 */
	static ShadowCanvas drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	static void longPress(View view, float x, float y) {
		Pages.touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Idling 100 ms past the timeout runs CustomTouch's posted long-press runnable. If the UP
		// came first, it would remove that runnable and no dialog would appear.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100,
				TimeUnit.MILLISECONDS);
		Pages.touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Shows the tool bar and taps that tool; gives the page. */
	static StickerView withTool(SetPhotoActivity activity, int tool) {
		activity.findViewById(R.id.imageView_drag).performClick();
		activity.findViewById(tool).performClick();
		Pages.idle();
		return activity.findViewById(R.id.photoView);
	}

	static String dialogText() {
		// textView1 holds the latest dialog's message.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText()
				.toString();
	}

	@Test
	public void imageOfAnotherAuthorityOrUnreadableGivesItsMessage() throws Exception {
		// First a URI of another authority, then one that can't be read. Each is paired by index
		// with the toast message it should give.
		String[] picks = { "content://com.example.files/1.png",
				"content://media/external/images/media/404" };
		int[] messages = { R.string.error_msg_for_unable_to_load, R.string.loading_fail_message };
		for (int i = 0; i < picks.length; i++) {
			// Each round starts a fresh activity, so its asserts see only that pick's toast and
			// views.
			SetPhotoActivity activity = Pages.start("Trip");
			activity.findViewById(R.id.btnChooseImage).performClick();
			Pages.pick(activity, Uri.parse(picks[i]));
			assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			// A failed pick leaves the page hidden and the choose button shown.
			assertFalse(activity.findViewById(R.id.photoView).isShown());
			assertTrue(activity.findViewById(R.id.btnChooseImage).isShown());
		}
	}

	@Test
	public void replacingThePhotoAsksThenSwapsItsBitmap() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		StickerView page = activity.findViewById(R.id.photoView);
		activity.findViewById(R.id.btnChooseImage).performClick();
		// When a photo is already there, the confirmation is asked before any picker opens.
		assertEquals(activity.getString(R.string.alert_msg_for_replace_image), dialogText());
		Pages.answer(true);
		// The 90 x 160 image is portrait. One object and a taller-than-wide bitmap afterwards show
		// the photo's bitmap was swapped rather than a second object added.
		Pages.pick(activity, Pages.galleryImage(activity, 90, 160));
		assertEquals(1, page.getImages().size());
		// mBitmap is private in ImageObject, so reflection reads it.
		Bitmap photo = ReflectionHelpers.getField(page.getImages().get(0), "mBitmap");
		assertTrue(photo.getHeight() > photo.getWidth());
	}

	@Test
	public void textPanelPutsTextWithChosenSizeAndColourAndLongPressDeletesIt() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		StickerView page = withTool(activity, R.id.layout_btn_AddText);
		assertTrue(activity.findViewById(R.id.Layouttextinput).isShown());
		Spinner faces = activity.findViewById(R.id.spinnerFontFace);
		Spinner sizes = activity.findViewById(R.id.spinnerFontSize);
		assertEquals("DejaVu Serif", faces.getAdapter().getItem(1));
		assertEquals(6, sizes.getAdapter().getCount());

		// Done with an empty name toasts the prompt and adds nothing; only the photo stays in the
		// list.
		activity.findViewById(R.id.buttonDone_add_text).performClick();
		assertEquals("Please Add Name. ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, page.getImages().size());

		// Accepting the colour dialog as offered gives red, which the drawn paint confirms below.
		activity.findViewById(R.id.color_picker_add_text).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		((EditText) activity.findViewById(R.id.editTextEnterName)).setText("Hello");
		sizes.setSelection(3);
		faces.setSelection(1);
		// Idling delivers the spinners' selection callbacks before Done reads the choices.
		Pages.idle();
		activity.findViewById(R.id.buttonDone_add_text).performClick();
		assertTrue(page.getImages().get(1) instanceof TextObject);
		ShadowCanvas canvas = drawn(page);
		// The photo is drawn as a bitmap, so text event 0 is the new TextObject, drawn at the size
		// that position 3 selects.
		assertEquals(24, canvas.getDrawnTextEvent(0).paint.getTextSize(), 0);
		assertEquals(Color.RED, canvas.getDrawnTextEvent(0).paint.getColor());

		// The point must lie inside the text's box as contains() measures it. getObjectAt scans
		// from the last object, so the text wins over the photo beneath it.
		longPress(page, page.getWidth() / 2 + 50, page.getHeight() / 2 - 25);
		assertEquals("Do you want to Delete this Text ?", dialogText());
		Pages.answer(true);
		// Answering yes removes the text, which leaves only the photo.
		assertEquals(1, page.getImages().size());
	}

	@Test
	public void freeHandStrokeCanBeUndoneAndRedone() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		StickerView page = withTool(activity, R.id.layout_btn_freehand);
		assertTrue(activity.findViewById(R.id.LayoutUndoRedo).isShown());
		((SeekBar) activity.findViewById(R.id.seekbar_brushsize)).setProgress(30);
		activity.findViewById(R.id.imageview_color_picker).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		// In free-hand mode DOWN starts a path and MOVE extends it, so these events make exactly
		// one stroke.
		Pages.touch(page, MotionEvent.ACTION_DOWN, 50, 50);
		Pages.touch(page, MotionEvent.ACTION_MOVE, 90, 120);
		Pages.touch(page, MotionEvent.ACTION_UP, 90, 120);
		ShadowCanvas canvas = drawn(page);
		assertEquals(1, canvas.getPathPaintHistoryCount());
		assertEquals(30, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0);
		assertEquals(Color.RED, canvas.getDrawnPathPaint(0).getColor());
		// Undo moves the stroke to the undone list and redo moves it back. The handlers are called
		// directly, with no view.
		activity.onUndoClick(null);
		assertEquals(0, drawn(page).getPathPaintHistoryCount());
		activity.onRedoClick(null);
		assertEquals(1, drawn(page).getPathPaintHistoryCount());
	}

	@Test
	public void stickerFromTheStripIsDraggedPinchedAndRemovedOnLongPress() throws Exception {
		SetPhotoActivity activity = Pages.startWithPhoto("Trip");
		StickerView page = withTool(activity, R.id.layout_btn_Sticker);
		LinearLayout strip = activity.findViewById(R.id.linearLayout_sticker);
		// There is one thumbnail per drawable. Clicking child 2 passes index 2, the third sticker.
		assertEquals(AppConstant.DRESS_STICKER_SELECTOR_ARRAY.length, strip.getChildCount());
		strip.getChildAt(2).performClick();
		// Index 0 is the photo, so the sticker just added is at index 1.
		assertTrue(((ImageObject) page.getImages().get(1)).isSticker());

		// The 96 px sticker starts at the screen's centre; one finger drags it 70 px down.
		float x = activity.getResources().getDisplayMetrics().widthPixels / 2f;
		float y = activity.getResources().getDisplayMetrics().heightPixels / 2f;
		Pages.touch(page, MotionEvent.ACTION_DOWN, x, y);
		// Each move hands onMove the previous and current point, so the sticker goes 35 px and
		// then 35 more.
		Pages.touch(page, MotionEvent.ACTION_MOVE, x, y + 35);
		Pages.touch(page, MotionEvent.ACTION_MOVE, x, y + 70);
		Pages.touch(page, MotionEvent.ACTION_UP, x, y + 70);
		// Two fingers 40 px apart spread to 80 px: the sticker doubles, to reach 80 px aside.
		y += 70;
		Pages.touch(page, MotionEvent.ACTION_DOWN, x - 20, y);
		// 1 << 8 puts pointer index 1 into the action's index bits. POINTER_DOWN calls no onMove;
		// it only cancels the long press and sets a two-finger baseline.
		Pages.touch(page, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, x - 20, y, x + 20, y);
		// Against that baseline the spacing goes from 40 to 80, a scale of 2. The midpoint and the
		// angle are unchanged, so the sticker neither moves nor turns.
		Pages.touch(page, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
		Pages.touch(page, MotionEvent.ACTION_POINTER_UP | 1 << 8, x - 40, y, x + 40, y);
		Pages.touch(page, MotionEvent.ACTION_UP, x - 40, y);

		// Before the pinch the half-width was 48 px, so x + 80 would miss. After doubling it is 96
		// px, so the press lands on the sticker.
		longPress(page, x + 80, y);
		assertEquals(activity.getString(R.string.alert_msg_for_sticker_remove), dialogText());
		Pages.answer(true);
		// Yes removes the sticker, which leaves only the photo.
		assertEquals(1, page.getImages().size());
	}
}
