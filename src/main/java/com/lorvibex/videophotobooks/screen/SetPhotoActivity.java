/*
 * Builds one page of a video photo book: the user picks a photo, decorates it on a StickerView
 * with text, stickers and freehand drawing, and records a voice clip for the page. Export saves
 * the edited canvas through SaveTask, and savingCompleted then either asks whether another page
 * follows or goes straight to rendering. Each page becomes an mp4 through an ffmpeg command, and
 * its path is appended to the book's vdoPath.txt list. When a page renders on this screen,
 * onFFmpegCompleted chains a concatenation of that list, deletes the working folder and opens the
 * player. The page counter is static and shared by every instance of the screen, so an instance
 * reopened for the same book carries on from the previous page number.
 */
package com.lorvibex.videophotobooks.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorvibex.videophotobooks.R;
import com.lorvibex.videophotobooks.ffmpeg_utils.FFmpegAsyncTask;
import com.lorvibex.videophotobooks.ffmpeg_utils.FFmpegAsyncTask.OnFFmpegCompleteListener;
import com.lorvibex.videophotobooks.ffmpeg_utils.FFmpegCommandUtil;
import com.lorvibex.videophotobooks.ffmpeg_utils.FileUtils;
import com.lorvibex.videophotobooks.font.FontManager;
import com.lorvibex.videophotobooks.listener.EffectSelectListener;
import com.lorvibex.videophotobooks.service.GenerateVideoInBackground;
import com.lorvibex.videophotobooks.utils.AppConstant;
import com.lorvibex.videophotobooks.utils.BitmapUtil;
import com.lorvibex.videophotobooks.utils.CustomTouch.PointInfo;
import com.lorvibex.videophotobooks.utils.ImageObject;
import com.lorvibex.videophotobooks.utils.PreferenceUtil;
import com.lorvibex.videophotobooks.utils.SaveTask;
import com.lorvibex.videophotobooks.utils.SaveTask.SaveTaskCompleted;
import com.lorvibex.videophotobooks.utils.ScalingUtilities;
import com.lorvibex.videophotobooks.utils.ScalingUtilities.ScalingLogic;
import com.lorvibex.videophotobooks.utils.TextObject;
import com.lorvibex.videophotobooks.view.StickerView;
import com.lorvibex.videophotobooks.view.StickerView.ClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * The activity is its own click, effect-selection, seek bar, ffmpeg-completion and save-completion
 * listener, so every callback below reads and writes the fields of the same instance.
 */
public class SetPhotoActivity extends Activity implements OnClickListener,
		EffectSelectListener, OnSeekBarChangeListener,
		OnFFmpegCompleteListener, SaveTaskCompleted {

	/**
	 * Set to true by the back-press save dialog and to false by onClickExport; savingCompleted
	 * reads it to decide whether to skip the "add another page" question.
	 */
	boolean isBackPress = false;
	/**
	 * True when the user chose to add another page. The page render is then handed to the
	 * background service instead of this screen's async task.
	 */
	boolean isIndividualVideoCreate = false;
	/**
	 * Becomes true when the first ffmpeg completion starts the concatenation, so that the next
	 * completion is treated as the finished book video.
	 */
	boolean isFinalVideoCompleted = false;
	/**
	 * Filled by generateIndividualVideo from the sorted listing of the page folder and passed to
	 * the ffmpeg command builder.
	 */
	String imagePath;
	String audioPath;
	/**
	 * Target of the most recent ffmpeg run: first the page mp4, then the book mp4.
	 */
	private String outputVideoPath;

	
	/**
	 * App root folder on external storage, assigned each time a recording starts.
	 */
	private File dir;

	/**
	 * URI of the last picked image. Only URIs whose authority is "media" get past
	 * onActivityResult.
	 */
	private Uri uri;

	/**
	 * The brush seek bar starts at this value and the view gets the same size, so the slider and
	 * the brush agree before the first drag.
	 */
	private static final int INITIAL_BRUSH_SIZE = 10;

	/**
	 * Upper bound of the brush seek bar. Progress values go to the view unchanged, so brush sizes
	 * run from 0 to 100.
	 */
	private static final int MAX_BRUSH_SIZE = 100;

	/**
	 * Scaled page photo. Its width and height set the size of the saved canvas, and export shows
	 * "Error" while it is null.
	 */
	private Bitmap mBmpImage;
	/**
	 * Null whenever no recording is running; stopRecording and the mic handler rely on this.
	 */
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Request code that ties the gallery pick to onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 123;
	LinearLayout layout_btn_AddText;
	private LinearLayout mViewTextEditor;
	private LinearLayout mContainer_Of_SoundAndDone;
	private LinearLayout mBottomBarLayoutTools;
	private LinearLayout bottom_Layout;
	private LinearLayout mLayoutScrollView;
	private LinearLayout mLinearLayoutUndoRedo;
	LinearLayout layout_btn_freehand;
	LinearLayout layout_btn_Sticker;
	private LinearLayout mLayoutFreehand;
	private LinearLayout layout_btnChooseImage;
	private ImageView mBtnAddSound;
	private ImageView mImageViewDrag;
	private ImageView imageview_color_picker;
	
	/**
	 * True means the next mic tap starts a recording. It is set back to true after every stop,
	 * including in onPause and on the done button.
	 */
	private boolean isRecording = true;
	/**
	 * Read from the launching intent, and set to true again when the user asks for another page.
	 */
	private boolean isSameBook = false;
	/**
	 * Cleared only by confirming the replace-photo dialog. The load-failure paths hide the editor
	 * again only while this is still true, because until then there is no photo to fall back to.
	 */
	private boolean isFirstImage = true;
	/**
	 * Set once a recording starts successfully. From then on the sound button asks before
	 * replacing, and confirming clears it before reopening the recorder.
	 */
	private boolean isSoundRecorded;

	/**
	 * Absolute path of the page's sound file. Export and the back-press save both refuse to
	 * continue while it is null, and a failed prepare resets it to null.
	 */
	private String mFileName;

	/**
	 * Maps each font display name to its file path. It holds the enumerated fonts plus the bundled
	 * ones, and spinner labels are looked up in it to get a typeface path.
	 */
	private HashMap<String, String> mHashmap;

	private StickerView mPhotoEditingView;
	private ImageObject mImageObject;

	private EditText mEditTextEnterName;
	private Spinner mSpinnerFontSize;
	private Spinner mSpinnerFontFace;
	private TextView mTextViewPreview;
	private int mColor;

	private String[] customFontName;
	private String[] customFontPath;
	/**
	 * Font size strings from resources. Each must parse as a float, because the spinner listener
	 * and onTextAdded call Float.parseFloat on them.
	 */
	private String[] fontSizeArray;
	private String mBookName;

	private int mColorForFreeHand;
	private SeekBar mSeekBarBrushSize;
	/**
	 * Kept across openings of the freehand panel, so the slider reopens at the last chosen size.
	 */
	private int mSelectedBrushSize = INITIAL_BRUSH_SIZE;
	/**
	 * Static, so its value carries over between instances. Each instance started with isSameBook
	 * increments it once, and page folders are named Page_<n> from it; nothing in this class
	 * resets it.
	 */
	private static int pageno = 0;
	/**
	 * Assigned only after an image loads, so the recording folder, the saved canvas and the page
	 * video paths all need a photo to be picked first.
	 */
	private String mPageNo;
	/**
	 * Raw display size read in onCreate. It bounds image decoding, sets the photo's scaling box
	 * and, halved, sets the page video size.
	 */
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	private int displayHeight;
	private int displayWidth;
	private ArrayList<String> mListFontSize;
	private ArrayList<String> mListFontFaceName;
	/**
	 * The font lists and text editor widgets are built lazily on the first Add Text tap and reused
	 * afterwards.
	 */
	private boolean isFirstLoadText = true;
	/**
	 * Shared by the page render and the final concatenation; each run replaces it with a new task,
	 * because an AsyncTask can execute only once.
	 */
	private FFmpegAsyncTask ffmpegAsyncTask;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_photo);
		// Runs before any orientation is requested, so the metrics reflect the orientation the
		// screen was launched in.
		getMetrics(getResources());
		Intent i = getIntent();
		if (i != null) {
			// An instance launched by generateIndividualVideo for the next page sets this extra.
			// Only then is the shared counter advanced, so if pageno was 0 the first page uses
			// Page_0 and the reopened instance uses Page_1.
			isSameBook = i.getBooleanExtra("isSameBook", false);
			if (isSameBook) {
				mBookName = i.getStringExtra("BookName");
				pageno++;
			} else {
				mBookName = i.getStringExtra("BookName");
			}
		}
		// The book's saved mode chooses the orientation: a value of 1 requests landscape, and any
		// other value requests portrait.
		if (PreferenceUtil.getMode(this, mBookName) == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_set_photo);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_set_photo);
		}

		// get screen size to support all screen size when load image
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Read in whatever orientation is current at this point; later rotation does not update
		// these values.
		SCREEN_WIDTH = display.getWidth(); // deprecated
		SCREEN_HEIGHT = display.getHeight(); // deprecated

		mViewTextEditor = findViewById(R.id.Layouttextinput);
		mLayoutScrollView = findViewById(R.id.LayoutScrollView);
		mPhotoEditingView = findViewById(R.id.photoView);
		layout_btnChooseImage = findViewById(R.id.layout_btnChooseImage);
		mContainer_Of_SoundAndDone = findViewById(R.id.container_Of_SoundAndDone);
		// The sound/done bar, the tools bar and the bottom layout stay hidden until an image loads
		// in onActivityResult.
		mContainer_Of_SoundAndDone.setVisibility(View.GONE);
		mBtnAddSound = findViewById(R.id.btn_AddSound);
		mBottomBarLayoutTools = findViewById(R.id.bottom_layout_tools);
		mBottomBarLayoutTools.setVisibility(View.INVISIBLE);
		bottom_Layout = findViewById(R.id.bottom_Layout);
		bottom_Layout.setVisibility(View.GONE);
		mLinearLayoutUndoRedo = findViewById(R.id.LayoutUndoRedo);
		mImageViewDrag = findViewById(R.id.imageView_drag);
		mImageViewDrag.setOnClickListener(this);
		mImageViewDrag.setImageResource(R.drawable.selector_button_switch_out);
		mLinearLayoutUndoRedo.setVisibility(View.GONE);
		mLayoutFreehand = findViewById(R.id.LayoutFreehand);
		mPhotoEditingView.setBrushSize(INITIAL_BRUSH_SIZE);
		mBtnAddSound.setOnClickListener(this);

		// Freehand mode starts off, so touches move and scale objects rather than draw.
		mPhotoEditingView.setFreeHandMode(false);
		// A long press on a sticker remembers it and asks whether to delete it. A long press on
		// the main photo only remembers it in mImageObject. A long press on a text object asks
		// whether to delete it, provided the editing view is showing.
		mPhotoEditingView.setOnLongClickListener(new ClickListener() {
			public void onClickListener(Object img, PointInfo touchPoint) {
				if (img instanceof ImageObject) {
					ImageObject mImg = (ImageObject) img;

					if (mImg.isSticker()) {
						mImageObject = (ImageObject) img;
						showStickerAlertDialog();
					} else {
						mImageObject = (ImageObject) img;
					}
				}
				if (img instanceof TextObject) {
					TextObject mImg = (TextObject) img;
					if (!mPhotoEditingView.isShown()) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.mgs_for_add_image_first), Toast.LENGTH_LONG)
								.show();
					} else {
						showTextAlertDialog(mImg);
					}
				}
			}
		});

		// Reports a screen view through the application's analytics tracker, then shows an ad if
		// the ad manager says one is ready.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("SetPhotoActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is taken over only while isFirstTimeShown is false and an ad is ready. In that case
		// the ad is shown and the screen closes, and returning true means onBackPressed and its
		// save prompt never run.
		if (keyCode == KeyEvent.KEYCODE_BACK && !AdMobManager.isFirstTimeShown()) {
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Must run after populateFontSizeData and populateFontFaceData, because the spinners are built
	 * over the lists and map those methods fill. The preview view is looked up first because the
	 * spinner listeners and initColorPicker write to it.
	 */
	private void init() {
		mTextViewPreview = findViewById(R.id.textViewPreview);
		initFontSizeSpinner();
		initFontFaceSpinner();
		initAddNameEditText();
		initDoneButton();
		initColorPicker();
	}

	private void changePreviewText() {
		mTextViewPreview.setText(mEditTextEnterName.getText().toString());
	}

	/**
	 * Restores the saved position. Selecting a face looks up its path in mHashmap and changes the
	 * preview typeface only when FontManager returns a non-null typeface.
	 */
	private void initFontFaceSpinner() {
		mSpinnerFontFace = findViewById(R.id.spinnerFontFace);
		CustomAdapter fontFaceAdapter = new CustomAdapter(this,
				R.layout.spinner_row, mListFontFaceName, true,
				mHashmap);
		mSpinnerFontFace.setAdapter(fontFaceAdapter);
		mSpinnerFontFace
				.setSelection(PreferenceUtil.getFontFaceSpinnerPosition(this));
		mSpinnerFontFace.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String fontFace = (parentView.getItemAtPosition(position))
						.toString();
				String fontPath = mHashmap.get(fontFace);
				Typeface tf = FontManager.getTypeFace(SetPhotoActivity.this,
						fontPath);
				if (tf != null) {
					mTextViewPreview.setTypeface(tf);
				}
				changePreviewText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	private void initFontSizeSpinner() {
		mSpinnerFontSize = findViewById(R.id.spinnerFontSize);
		CustomAdapter fontSizeAdapter = new CustomAdapter(this,
				R.layout.spinner_row, mListFontSize, false,
				fontSizeArray);
		mSpinnerFontSize.setAdapter(fontSizeAdapter);
		mSpinnerFontSize
				.setSelection(PreferenceUtil.getFontSizeSpinnerPosition(this));
		mSpinnerFontSize
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Each item is a font-size string, applied to the preview in scaled pixels
						// (sp).
						float fontSize = Float.parseFloat((parentView
								.getItemAtPosition(position)).toString());
						mTextViewPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
	}

	private void initAddNameEditText() {
		mEditTextEnterName = findViewById(R.id.editTextEnterName);
		// Prefilled with the last confirmed name. Emptying the field clears the saved name at
		// once, without waiting for the done button.
		mEditTextEnterName.setText(PreferenceUtil.getName(this));
		mEditTextEnterName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changePreviewText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEditTextEnterName.getText().toString().equals("")) {
					PreferenceUtil.setName(SetPhotoActivity.this, "");
				}

			}
		});

	}

	/**
	 * The done button writes every editor choice to preferences before calling onTextAdded, which
	 * reads them back from there, so this order must be kept. An empty name only shows a toast and
	 * adds nothing.
	 */
	private void initDoneButton() {
		ImageView buttonDone = findViewById(R.id.buttonDone_add_text);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mEditTextEnterName.getText().toString().length() > 0) {
					PreferenceUtil.setName(SetPhotoActivity.this,
							mEditTextEnterName.getText().toString());
					PreferenceUtil.setFontSize(SetPhotoActivity.this,
							mSpinnerFontSize.getSelectedItem().toString());
					PreferenceUtil.setFontFaceName(SetPhotoActivity.this,
							mSpinnerFontFace.getSelectedItem().toString());
					PreferenceUtil.setFontFacePath(
							SetPhotoActivity.this,
							mHashmap.get(mSpinnerFontFace.getSelectedItem()
									.toString()));
					PreferenceUtil.setFontSizeSpinnerPosition(
							SetPhotoActivity.this,
							mSpinnerFontSize.getSelectedItemPosition());
					PreferenceUtil.setFontFaceSpinnerPosition(
							SetPhotoActivity.this,
							mSpinnerFontFace.getSelectedItemPosition());
					// The color picked in the dialog reaches preferences only here, so cancelling
					// the editor keeps the earlier saved color.
					PreferenceUtil.setFontColor(SetPhotoActivity.this, mColor);

					onTextAdded();

					if (mViewTextEditor.isShown()) {
						mViewTextEditor.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(SetPhotoActivity.this, "Please Add Name. ",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void populateFontSizeData() {
		fontSizeArray = getResources().getStringArray(R.array.fontSize);

		mListFontSize = new ArrayList<String>();
		for (int i = 0; i < fontSizeArray.length; i++) {
			mListFontSize.add(fontSizeArray[i]);
		}
	}

	/**
	 * The bundled fonts are put in after the enumerated ones, so a bundled name that matches an
	 * enumerated one replaces its path. Only names with a non-empty path become spinner entries,
	 * sorted alphabetically. The two resource arrays are paired by index, so font_path needs at
	 * least as many entries as font_names.
	 */
	private void populateFontFaceData() {
		mListFontFaceName = new ArrayList<String>();
		mHashmap = FontManager.enumerateFonts();
		customFontName = getResources().getStringArray(R.array.font_names);
		customFontPath = getResources().getStringArray(R.array.font_path);
		for (int i = 0; i < customFontName.length; i++) {
			mHashmap.put(customFontName[i], customFontPath[i]);
		}
		Set<String> keySet = mHashmap.keySet();
		for (String key : keySet) {
			String value = mHashmap.get(key);
			if (!TextUtils.isEmpty(value)) {
				mListFontFaceName.add(key);
			}
		}
		Collections.sort(mListFontFaceName);

	}

	/**
	 * Changes only mColor and the preview; the color is saved when the done button is pressed.
	 */
	public void openColorPickerDialog() {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mColor, false,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						mColor = color;
						mTextViewPreview.setTextColor(mColor);
						changePreviewText();
					}
				});
		dialog.show();
	}

	private void initColorPicker() {
		ImageView button = findViewById(R.id.color_picker_add_text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openColorPickerDialog();
			}
		});
		// Starts from the saved text color so the preview matches what was confirmed last time.
		mColor = PreferenceUtil.getFontColor(this);
		mTextViewPreview.setTextColor(mColor);
	}

	/**
	 * Reuses the generic yes/no layout with its own message. Yes removes the long-pressed text
	 * object from the view.
	 */
	@SuppressWarnings("deprecation")
	private void showTextAlertDialog(final TextObject mImg) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_back_save);
		dialog.setCancelable(true);
		dialog.show();

		TextView textView1 = dialog.findViewById(R.id.textView1);
		textView1.setText("Do you want to Delete this Text ?");
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoEditingView.delete(mImg);
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * With no photo shown, this wobbles the choose-image button. Otherwise it closes the freehand,
	 * sticker and text panels and toggles the tools bar: hiding slides the bar out and makes its
	 * three buttons unclickable, and showing does the reverse. The hidden bar is INVISIBLE rather
	 * than GONE, and isShown tells the two states apart.
	 */
	public void onDragClick() {
		if (!mPhotoEditingView.isShown()) {

			ImageView btnChooseImage;
			Animation shake;
			btnChooseImage = findViewById(R.id.btnChooseImage);
			shake = AnimationUtils.loadAnimation(SetPhotoActivity.this,
					R.anim.wobble);
			shake.reset();
			shake.setFillAfter(true);
			btnChooseImage.startAnimation(shake);
		} else {
			// These buttons are looked up here and in onBackPressed, whichever runs first.
			layout_btn_AddText = findViewById(R.id.layout_btn_AddText);
			layout_btn_freehand = findViewById(R.id.layout_btn_freehand);
			layout_btn_Sticker = findViewById(R.id.layout_btn_Sticker);
			mLayoutFreehand.setVisibility(View.GONE);
			mLayoutScrollView.setVisibility(View.GONE);
			if (mViewTextEditor.isShown()) {
				mViewTextEditor.setVisibility(View.GONE);
			}
			if (mBottomBarLayoutTools.isShown()) {

				mBottomBarLayoutTools.setVisibility(View.INVISIBLE);

				layout_btn_AddText.setClickable(false);
				layout_btn_freehand.setClickable(false);
				layout_btn_Sticker.setClickable(false);
				Animation animationSlideLeft = AnimationUtils.loadAnimation(this,
						R.anim.right_to_left);
				mBottomBarLayoutTools.startAnimation(animationSlideLeft);
				mImageViewDrag
						.setImageResource(R.drawable.selector_button_switch_out);
			} else {

				mBottomBarLayoutTools.setVisibility(View.VISIBLE);
				layout_btn_AddText.setClickable(true);
				layout_btn_freehand.setClickable(true);
				layout_btn_Sticker.setClickable(true);
				mImageViewDrag
						.setImageResource(R.drawable.selector_button_switch_in);
				Animation animationSlideRight = AnimationUtils.loadAnimation(this,
						R.anim.left_to_right);
				mBottomBarLayoutTools.startAnimation(animationSlideRight);

			}
		}

	}

	/**
	 * Fills the sticker strip from the sticker array with this activity as listener, so the tapped
	 * index arrives in onEffectBodySelect.
	 */
	private void updateStickerList() {
		LinearLayout linearLayout = findViewById(R.id.linearLayout_sticker);
		UtilUIEffectMenu.loadEffectsShape(this,
				AppConstant.DRESS_STICKER_SELECTOR_ARRAY, linearLayout, this);

	}

	/**
	 * The freehand color applies to the view at once but is saved to preferences only by the
	 * freehand done button.
	 */
	public void onClickShowColorPicker() {
		AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this,
				mColorForFreeHand, new OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						mColorForFreeHand = color;
						mPhotoEditingView
								.setCurrentColor(mColorForFreeHand);
					}
				});
		ambilWarnaDialog.show();
	}

	/**
	 * Not cancelable, so the user must answer. Yes deletes the sticker remembered by the
	 * long-press handler.
	 */
	@SuppressWarnings("deprecation")
	private void showStickerAlertDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_back_save);
		dialog.setCancelable(false);
		dialog.show();
		TextView textView1 = dialog.findViewById(R.id.textView1);
		textView1.setText(getString(R.string.alert_msg_for_sticker_remove));
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoEditingView.delete(mImageObject);
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirming clears isFirstImage before opening the picker, so the picked image replaces the
	 * bitmap of the view's first object instead of adding a new photo.
	 */
	@SuppressWarnings("deprecation")
	private void showPhotoAlertDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_back_save);
		dialog.setCancelable(false);
		dialog.show();
		TextView textView1 = dialog.findViewById(R.id.textView1);
		textView1.setText(getString(R.string.alert_msg_for_replace_image));
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				isFirstImage = false;
				Intent imageIntent = new Intent(Intent.ACTION_PICK);
				imageIntent.setType("image/*");
				startActivityForResult(imageIntent, RESULT_LOAD_IMAGE);
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * Turns on the drawing cache so the view can be captured, and passes SaveTask the photo's
	 * width and height, the book folder and the page name, with this activity as the listener
	 * whose savingCompleted runs afterwards.
	 */
	private void saveCanvas(String foldername) {
		mPhotoEditingView.setDrawingCacheEnabled(true);
		if (mBmpImage != null) {
			new SaveTask(this, mPhotoEditingView, mBmpImage.getWidth(),
					mBmpImage.getHeight(), foldername, mPageNo, this)
					.execute();
		} else {
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG)
					.show();
		}

		
	}

	/**
	 * Export needs both a visible photo and a recorded sound file, and a missing one wobbles the
	 * matching button. Setting isBackPress to false sends the save's completion to saveDialog.
	 */
	public void onClickExport(View v) {
		mLayoutFreehand.setVisibility(View.GONE);
		if (mViewTextEditor.isShown()) {
			mViewTextEditor.setVisibility(View.GONE);
		}
		isBackPress = false;
		if (!mPhotoEditingView.isShown()) {

			ImageView btnChooseImage;
			Animation shake;
			btnChooseImage = findViewById(R.id.btnChooseImage);
			shake = AnimationUtils.loadAnimation(SetPhotoActivity.this,
					R.anim.wobble);
			shake.reset();
			shake.setFillAfter(true);
			btnChooseImage.startAnimation(shake);
		} else if (mFileName == null) {
			Animation shake;
			shake = AnimationUtils.loadAnimation(SetPhotoActivity.this,
					R.anim.wobble);
			shake.reset();
			shake.setFillAfter(true);
			mBtnAddSound.startAnimation(shake);
		} else {
			saveCanvas(mBookName);
		}
	}

	/**
	 * Back first closes any open panel and slides the tools bar away. Only when the bar is already
	 * hidden does it offer the save-or-discard dialog.
	 */
	public void onBackPressed() {
		layout_btn_AddText = findViewById(R.id.layout_btn_AddText);
		layout_btn_freehand = findViewById(R.id.layout_btn_freehand);
		layout_btn_Sticker = findViewById(R.id.layout_btn_Sticker);
		mLayoutFreehand.setVisibility(View.GONE);
		mLayoutScrollView.setVisibility(View.GONE);
		if (mViewTextEditor.isShown()) {
			mViewTextEditor.setVisibility(View.GONE);
		}
		if (mBottomBarLayoutTools.isShown()) {

			mBottomBarLayoutTools.setVisibility(View.INVISIBLE);

			layout_btn_AddText.setClickable(false);
			layout_btn_freehand.setClickable(false);
			layout_btn_Sticker.setClickable(false);
			Animation animationSlideLeft = AnimationUtils.loadAnimation(this,
					R.anim.right_to_left);
			mBottomBarLayoutTools.startAnimation(animationSlideLeft);
			mImageViewDrag
					.setImageResource(R.drawable.selector_button_switch_out);
		} else {
			saveAlertDialog();
		}

	}

	/**
	 * Yes saves the page the same way export does but with isBackPress set, so the page is
	 * rendered and the book concatenated without asking for more pages. No logs a completion
	 * event, deletes the whole book folder with its pages, sounds, images and concat list, and
	 * closes the screen.
	 */
	@SuppressWarnings("deprecation")
	public void saveAlertDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_back_save);
		dialog.setCancelable(true);
		dialog.show();
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBackPress = true;
				if (!mPhotoEditingView.isShown()) {

					ImageView btnChooseImage;
					Animation shake;
					btnChooseImage = findViewById(R.id.btnChooseImage);
					shake = AnimationUtils.loadAnimation(SetPhotoActivity.this,
							R.anim.wobble);
					shake.reset();
					shake.setFillAfter(true);
					btnChooseImage.startAnimation(shake);
				} else if (mFileName == null) {
					Animation shake;
					shake = AnimationUtils.loadAnimation(SetPhotoActivity.this,
							R.anim.wobble);
					shake.reset();
					shake.setFillAfter(true);
					mBtnAddSound.startAnimation(shake);
				} else {
					saveCanvas(mBookName);
				}
				dialog.cancel();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = ((ApplicationController) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder()
				.setCategory("VideoCreation")
				.setAction("Completed")
				.setLabel("Completed")
				.build());
				File dir = new File(
						android.os.Environment.getExternalStorageDirectory(),
						"VideoPhotoBookCreatorApp");
				// Each child is deleted first and then the folder itself; deleteDirectory recurses
				// on its own, so the loop only removes the children ahead of the final call.
				File saveLocation = new File(dir + "/" + mBookName + "/");
				if (saveLocation.isDirectory()) {
					File[] listFile = saveLocation.listFiles();
					for (int i = 0; i < listFile.length; i++) {
						deleteDirectory(listFile[i]);
					}
				}
				deleteDirectory(saveLocation);
				dialog.cancel();
				finish();
			}
		});
	}

	/**
	 * Deletes depth first: subfolders are recursed, files are deleted, then the path itself is
	 * deleted. Only the result of the final delete is returned. When listFiles gives null, as it
	 * does for a plain file, it returns true without deleting anything. A path that does not exist
	 * goes straight to delete, which returns false.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Yes clears isSoundRecorded and reopens the recorder. The new clip is written to the same
	 * PhotoBookSound.3gp path, so it overwrites the old one.
	 */
	@SuppressWarnings("deprecation")
	private void replaceSoundAlertDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_back_save);
		dialog.setCancelable(true);
		dialog.show();
		TextView textView1 = dialog.findViewById(R.id.textView1);
		textView1.setText("Do you want to replace sound ?");
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSoundRecorded = false;
				onAddSound();
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Toggles the text editor and turns drawing off. The first opening also builds the font data
	 * and widgets, which later openings reuse.
	 */
	public void onAddText(View v) {
		mPhotoEditingView.setFreeHandMode(false);
		mLinearLayoutUndoRedo.setVisibility(View.GONE);
		mLayoutFreehand.setVisibility(View.GONE);
		if (!mPhotoEditingView.isShown()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.mgs_for_add_image_first),
					Toast.LENGTH_SHORT).show();
		} else {
			mLayoutScrollView.setVisibility(View.GONE);
			if (mViewTextEditor.isShown()) {

				mViewTextEditor.setVisibility(View.GONE);
			} else {

				if (isFirstLoadText) {
					populateFontSizeData();
					populateFontFaceData();
					init();
					isFirstLoadText = false;
				}
				mViewTextEditor.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Toggles freehand drawing. Opening rewires the panel through initFreeHandDraw each time,
	 * applies the saved freehand color, enables drawing and shows undo/redo. Closing disables
	 * drawing and hides undo/redo. The sticker strip and text editor are closed either way.
	 */
	public void drawFreeHand(View view) {
		if (!mPhotoEditingView.isShown()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.mgs_for_add_image_first),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mLayoutFreehand.isShown()) {
				mLayoutFreehand.setVisibility(View.GONE);
				mPhotoEditingView.setFreeHandMode(false);
				mLinearLayoutUndoRedo.setVisibility(View.GONE);
			} else {
				initFreeHandDraw();
				mLayoutFreehand.setVisibility(View.VISIBLE);
				mPhotoEditingView.setCurrentColor(PreferenceUtil
						.getFontColorForFreeHand(this));
				mPhotoEditingView.setFreeHandMode(true);
				mLinearLayoutUndoRedo.setVisibility(View.VISIBLE);
			}
			mLayoutScrollView.setVisibility(View.GONE);
			if (mViewTextEditor.isShown()) {
				mViewTextEditor.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The done button saves the color and hides the panel, but it leaves freehand mode and the
	 * undo/redo bar on; only drawFreeHand turns them off.
	 */
	private void initFreeHandDraw() {
		ImageView buttonDone = findViewById(R.id.buttonDone);
		mSeekBarBrushSize = findViewById(R.id.seekbar_brushsize);
		imageview_color_picker = findViewById(R.id.imageview_color_picker);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.setFontColorForFreeHand(SetPhotoActivity.this,
						mColorForFreeHand);
				mLayoutFreehand.setVisibility(View.GONE);
			}
		});
		// Set before the listener is attached, so this initial value does not trigger
		// onProgressChanged. With the seek bar's default maximum already 100, the value 10 is not
		// clamped.
		mSeekBarBrushSize.setProgress(mSelectedBrushSize);
		mSeekBarBrushSize.setMax(MAX_BRUSH_SIZE);
		mSeekBarBrushSize
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mSelectedBrushSize = progress;
						mPhotoEditingView
								.setBrushSize(mSelectedBrushSize);
					}
				});
		imageview_color_picker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickShowColorPicker();
					}
				});
		// Loaded from preferences so the picker opens on the last saved freehand color.
		mColorForFreeHand = PreferenceUtil
				.getFontColorForFreeHand(this);
	}

	/**
	 * Toggles the sticker strip. Opening it rebuilds the list and turns drawing off so a new
	 * sticker can be moved straight away.
	 */
	public void addStickers(View view) {

		mLayoutFreehand.setVisibility(View.GONE);
		if (mViewTextEditor.isShown()) {
			mViewTextEditor.setVisibility(View.GONE);
		}
		mLinearLayoutUndoRedo.setVisibility(View.GONE);
		if (!mPhotoEditingView.isShown()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.mgs_for_add_image_first),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mLayoutScrollView.getVisibility() != View.VISIBLE) {
				updateStickerList();
				mPhotoEditingView.setFreeHandMode(false);
				mLayoutScrollView.setVisibility(View.VISIBLE);
			} else {
				mLayoutScrollView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Only the sound button and the drag handle register this listener, both in onCreate; other
	 * buttons use XML-named methods.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_AddSound:
			if (isSoundRecorded) {
				replaceSoundAlertDialog();
			} else {
				onAddSound();
			}
			break;
		case R.id.imageView_drag:
			onDragClick();
			break;
		}

	}

	public void onUndoClick(View v) {
		mPhotoEditingView.onClickUndo();
	}

	public void onRedoClick(View v) {
		mPhotoEditingView.onClickRedo();
	}

	/**
	 * Yes marks the next page as part of the same book, and the page render then goes to the
	 * service while a new instance of the screen opens. No renders the page here, and its
	 * completion chains into the final concatenation.
	 */
	@SuppressWarnings("deprecation")
	public void saveDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_save);
		dialog.setCancelable(true);
		dialog.show();
		ImageView yes = dialog.findViewById(R.id.btn_yes);
		ImageView no = dialog.findViewById(R.id.btn_no);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSameBook = true;
				dialog.dismiss();
				isIndividualVideoCreate = true;
				generateIndividualVideo();
			}

		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isIndividualVideoCreate = false;
				generateIndividualVideo();
			}
		});

	}

	/**
	 * The recording dialog cannot be cancelled; only done closes it, and done stops any running
	 * recording. The mic button toggles: the first tap starts recording and the next tap stops it.
	 * A failed start leaves isRecording true, so the next tap tries again.
	 */
	public void onAddSound() {
		if (!mPhotoEditingView.isShown()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.mgs_for_add_image_first),
					Toast.LENGTH_LONG).show();
		} else {
			mLayoutScrollView.setVisibility(View.GONE);
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.layout_sound_dialog);
			ImageView done = dialog
					.findViewById(R.id.btn_Done_sound);
			ImageView mic = dialog
					.findViewById(R.id.imageView_Record);
			final TextView mTextViewRecordingStatus = dialog
					.findViewById(R.id.textView_recording_status);
			dialog.setCancelable(false);
			dialog.show();
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					stopRecording();
					isRecording = true;
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
					dialog.dismiss();
				}
			});
			mic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTextViewRecordingStatus.setVisibility(View.VISIBLE);
					mTextViewRecordingStatus.setText("Recording");
					if (isRecording) {
						mTextViewRecordingStatus.setText("Recording....");
						startRecording();
						if (mRecorder == null) {
							mTextViewRecordingStatus.setText("Recording failed");
							return;
						}
						isRecording = false;
						isSoundRecorded = true;
					} else {
						mTextViewRecordingStatus.setVisibility(View.INVISIBLE);
						stopRecording();
						isRecording = true;
					}
				}
			});
		}
	}

	/**
	 * The null check lets this be called from done, from the mic and from onPause, whether or not
	 * a recording is running.
	 */
	private void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * The recording goes to VideoPhotoBookCreatorApp/<book>/<page>/PhotoBookSound.3gp, the same
	 * folder generateIndividualVideo later lists. Setting mFileName is what lets export proceed; a
	 * recorder that can't be prepared leaves mRecorder and mFileName null.
	 */
	private void startRecording() {

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		dir = new File(Environment.getExternalStorageDirectory()
				+ "/VideoPhotoBookCreatorApp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File saveLocation = new File(dir + "/" + mBookName + "/");
		if (!saveLocation.exists()) {
			saveLocation.mkdirs();
		}

		File sound = new File(saveLocation + "/" + mPageNo + "/");
		if (!sound.exists()) {
			sound.mkdirs();
		}

		// A fixed file name per page, so every new recording for the page overwrites the previous
		// one.
		File mFile = new File(sound, "PhotoBookSound" + ".3gp");
		mFileName = mFile.getAbsolutePath();
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			mRecorder.release();
			mRecorder = null;
			mFileName = null;
			return;
		}

		mRecorder.start();
	}

	/**
	 * A running recording is stopped, and the recorder and player are released, whenever the screen
	 * leaves the foreground, so the microphone is not held in the background.
	 */
	public void onPause() {
		super.onPause();
		stopRecording();
		isRecording = true;

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The first pick opens the gallery directly. Once a photo is showing, the user is asked before
	 * it is replaced.
	 */
	public void onChooseImage(View v) {
		if (!mPhotoEditingView.isShown()) {
			Intent imageIntent = new Intent(Intent.ACTION_PICK);
			imageIntent.setType("image/*");
			startActivityForResult(imageIntent, RESULT_LOAD_IMAGE);
		} else {
			showPhotoAlertDialog();
		}
	}

	/**
	 * Sets the sizes for the current orientation: in landscape the width is the longer side,
	 * otherwise the shorter. For 1080x1920 metrics, portrait gives 1080 wide by 1920 high and
	 * landscape gives 1920 wide by 1080 high.
	 */
	private void getMetrics(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.max(metrics.widthPixels, metrics.heightPixels) : Math.min(
				metrics.widthPixels, metrics.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.min(metrics.widthPixels, metrics.heightPixels) : Math.max(
				metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result is loaded only when it is the gallery request, it succeeded and it carries
		// data. A URI whose authority is not "media" shows an error and leaves the screen
		// unchanged.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			uri = data.getData();
			if (!"media".equals(uri.getAuthority())) {
				Toast.makeText(this, getString(R.string.error_msg_for_unable_to_load), Toast.LENGTH_LONG).show();
				return;
			}
			// Made visible before decoding, so the failure paths hide it again when this was the
			// first image.
			mPhotoEditingView.setVisibility(View.VISIBLE);

			try {
				try {
					mBmpImage = BitmapUtil.getBitmapFromUri(this, SCREEN_WIDTH, SCREEN_HEIGHT, true, uri, null);
				} catch (OutOfMemoryError outError) {
					if (mBmpImage != null) {
						mBmpImage.recycle();
						mBmpImage = null;
						System.gc();
					}
					Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
					if (isFirstImage) {
						layout_btnChooseImage.setVisibility(View.VISIBLE);
						mContainer_Of_SoundAndDone.setVisibility(View.GONE);
						bottom_Layout.setVisibility(View.GONE);
						mPhotoEditingView.setVisibility(View.GONE);
					}
					return;
				}
				if (mBmpImage != null) {
					// The photo is fitted into a box grown in both dimensions by 13% of the screen
					// height. On a 1080x1920 screen the increment is 249.6, giving a 1329x2169
					// box.
					double incrementWH = SCREEN_HEIGHT * .13;
					int scaleWidth = (int) (SCREEN_WIDTH + incrementWH);
					int scaleHeight = (int) (SCREEN_HEIGHT + incrementWH);
					mBmpImage = ScalingUtilities.createScaledBitmap(mBmpImage, scaleWidth, scaleHeight, ScalingLogic.FIT);
					Resources res = getResources();
					// isFirstImage is true for the first image of the page, which becomes a new photo
					// object. After the replace dialog it is false, and the photo, taken as the
					// first object in the view, gets the new bitmap instead.
					if (isFirstImage) {
						ImageObject img = new ImageObject(mBmpImage, res);
						mPhotoEditingView.init(img);
						mPhotoEditingView.loadImages(this, false);
						img.setSticker(false);
						mPhotoEditingView.invalidate();
					} else {
						// The replace case: the view's first object is taken as the photo. If it
						// is not an ImageObject, the previously remembered mImageObject gets the
						// new bitmap.
						Object obj = mPhotoEditingView.getImages().get(0);
						if (obj instanceof ImageObject) {
							mImageObject = (ImageObject) obj;
						}
						mImageObject.setBitmap(mBmpImage);
						mImageObject.setIsFirstLoad(true);
						mImageObject.load(res);
						mPhotoEditingView.invalidate();
					}
					// Recomputed on every successful load from the shared counter, so a replaced
					// photo keeps the same page name.
					mPageNo = "Page_" + pageno;

				} else {
					Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
					if (isFirstImage) {
						layout_btnChooseImage.setVisibility(View.VISIBLE);
						mContainer_Of_SoundAndDone.setVisibility(View.GONE);
						mPhotoEditingView.setVisibility(View.GONE);
					}
					return;
				}
			} catch (OutOfMemoryError outError) {
				if (mBmpImage != null) {
					mBmpImage.recycle();
					mBmpImage = null;
					System.gc();
				}
			}
			// Reached after a successful load, and also after an out-of-memory in the outer try.
			mContainer_Of_SoundAndDone.setVisibility(View.VISIBLE);
			bottom_Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * drawableId is an index into the sticker array, not a resource id. The strip closes as soon
	 * as one sticker is chosen.
	 */
	@Override
	public void onEffectBodySelect(Integer drawableId) {
		mLayoutScrollView.setVisibility(View.GONE);
		loadImages(drawableId, AppConstant.DRESS_STICKER_SELECTOR_ARRAY);
	}

	/**
	 * Decodes the drawable at the given index and adds it to the view as a new sticker object,
	 * which becomes mImageObject. Both branches do the same work, so every selection adds a fresh
	 * sticker.
	 */
	private void loadImages(Integer drawableId, int[] selectorArray) {

		Bitmap bmpSticker = BitmapFactory.decodeResource(getResources(),
				selectorArray[drawableId]);

		// Compares array identity, so only the exact sticker array constant adds an object; the
		// view is invalidated either way.
		if (selectorArray == AppConstant.DRESS_STICKER_SELECTOR_ARRAY) {
			if (mImageObject == null) {
				mImageObject = new ImageObject(bmpSticker, getResources());
				mImageObject.setSticker(true);
				mPhotoEditingView.init(mImageObject);
				mPhotoEditingView.loadImages(this, true);
			} else {
				mImageObject = new ImageObject(bmpSticker, getResources());
				mImageObject.setSticker(true);
				mPhotoEditingView.init(mImageObject);
				mPhotoEditingView.loadImages(this, true);
			}
		}
		mPhotoEditingView.invalidate();
	}

	/**
	 * The activity-level seek bar callback. The freehand slider uses its own listener, set in
	 * initFreeHandDraw, which also stores the value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mPhotoEditingView.setBrushSize(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Concatenates the page videos listed in the book's vdoPath.txt into the book's mp4. When it
	 * finishes, onFFmpegCompleted sees isFinalVideoCompleted already true and moves on to the
	 * player.
	 */
	public void generateFinalVideo() {

		FFmpegCommandUtil fFmpegCommand = new FFmpegCommandUtil(this);
		outputVideoPath = createFinalOutputString();
		String filePath = Environment.getExternalStorageDirectory()
				+ "/VideoPhotoBookCreatorApp/" + mBookName + "/vdoPath.txt";
		// Build the command that concatenates the listed page videos.
		String[] concatVideos = fFmpegCommand.concatFiles(filePath,
				outputVideoPath);

		ffmpegAsyncTask = new FFmpegAsyncTask(this, this);

		// set the command string in async task
		ffmpegAsyncTask.setCommandStrings(concatVideos);

		// set the output_video path in async task
		ffmpegAsyncTask.setFilePath(outputVideoPath);

		// start executing async task
		ffmpegAsyncTask.execute("sh");
	}

	/**
	 * Builds and runs the ffmpeg command for the current page from the files in its page folder.
	 * With two or more entries, sorted by name, the first is taken as the audio and the second as
	 * the image. With one entry only imagePath is set, and audioPath keeps whatever value it already
	 * had. The page video is added to the concat list before it is rendered.
	 */
	private void generateIndividualVideo() {
		// Stays null if the command builder throws, and in that case the method returns before
		// anything is rendered or listed.
		String[] individualVideoCommand = null;
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/VideoPhotoBookCreatorApp/" + mBookName + "/" + mPageNo + "/");
		if (dir.exists() && dir.length() > 0) {
			File[] bookListDir = dir.listFiles();
			Arrays.sort(bookListDir);
			if (bookListDir.length > 1) {
				audioPath = bookListDir[0].getAbsolutePath();
				imagePath = bookListDir[1].getAbsolutePath();
			} else {
				imagePath = bookListDir[0].getAbsolutePath();
			}
		}
		FFmpegCommandUtil fFmpegCommand = new FFmpegCommandUtil(this);
		outputVideoPath = createOutputPathForIndividualVideo();

		try {
			// The page video is half the screen size: 540x960 on a 1080x1920 screen.
			int w = SCREEN_WIDTH / 2;
			int h = SCREEN_HEIGHT / 2;
			individualVideoCommand = fFmpegCommand
					.createIndividualVideoWithAudio(imagePath, audioPath, w, h,
							outputVideoPath);
		} catch (IOException e) {

			e.printStackTrace();
			return;
		}

		saveVideoFilePath(outputVideoPath);
		// Adding another page: the render moves to a background service, and a fresh instance of
		// this screen opens for the same book. The isSameBook extra makes that instance increment pageno.
		// Otherwise the render runs here, and onFFmpegCompleted chains it into the final
		// concatenation.
		if (isIndividualVideoCreate) {
			Intent mServiceIntent = new Intent(SetPhotoActivity.this,
					GenerateVideoInBackground.class);
			mServiceIntent.putExtra("commandString", individualVideoCommand);
			mServiceIntent.putExtra("output_videoPath", outputVideoPath);
			startService(mServiceIntent);

			Intent intent = new Intent(this, SetPhotoActivity.class);
			intent.putExtra("isSameBook", true);
			intent.putExtra("BookName", this.mBookName);
			startActivity(intent);
			finish();
		} else {
			ffmpegAsyncTask = new FFmpegAsyncTask(this, this);

			// set the command string in async task
			ffmpegAsyncTask.setCommandStrings(individualVideoCommand);

			// set the output_video path in async task
			ffmpegAsyncTask.setFilePath(outputVideoPath);

			// start executing async task
			ffmpegAsyncTask.execute("sh");
		}
	}

	// Create output paths
	private String createOutputPathForIndividualVideo() {

		File file = new File(Environment.getExternalStorageDirectory(),
				"VideoPhotoBookCreatorApp/" + mBookName + "/" + mPageNo + "/"
						+ mPageNo + ".mp4");

		return file.getAbsolutePath();
	}

	/**
	 * The finished book goes to a folder chosen by FileUtils and is named after the book, outside
	 * the working folder that onFFmpegCompleted deletes.
	 */
	private String createFinalOutputString() {

		return FileUtils.getExtStoragePicturesFile("liveOakVideosbook",
				mBookName + ".mp4").getAbsolutePath();
	}

	/**
	 * ffmpeg failures are not handled here, so after an error the screen stays as it is.
	 */
	@Override
	public void onError() {

	}

	/**
	 * A null outputPath does nothing. The first completion, which is this screen's page render,
	 * starts the concatenation. The second deletes every entry under the app's working folder, for
	 * all books, then the folder itself, and opens the player with the final video path.
	 */
	@Override
	public void onFFmpegCompleted(String outputPath) {
		if (outputPath != null) {
			if (!isFinalVideoCompleted) {
				isFinalVideoCompleted = true;
				generateFinalVideo();
			} else {
				File dir = new File(
						android.os.Environment.getExternalStorageDirectory(),
						"VideoPhotoBookCreatorApp");
				File saveLocation = new File(dir + "/");
				if (saveLocation.isDirectory()) {
					File[] listFile = saveLocation.listFiles();
					for (int i = 0; i < listFile.length; i++) {
						SetPhotoActivity.deleteDirectory(listFile[i]);
					}
				}
				if (dir.exists()) {
					SetPhotoActivity.deleteDirectory(dir);
				}
				Intent i = new Intent(this, VideoPlayerActivity.class);
				i.putExtra("videoPath", outputPath);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Keeps the concat list for the book, one entry per page in the form file '<path>', with each '
	 * in the path written as '\''. Example:
	 * after two pages the file holds file '.../Page_0/Page_0.mp4' and file '.../Page_1/Page_1.mp4'
	 * on separate lines. A new file gets its first entry with no line break. Later calls read the
	 * existing lines, append the new entry and rewrite the whole file.
	 */
	public void saveVideoFilePath(String path) {

		File file = new File(Environment.getExternalStorageDirectory(),
				"VideoPhotoBookCreatorApp/" + mBookName + "/vdoPath.txt");
		// Exceptions are printed and swallowed on both branches, so a failed write leaves the page
		// out of the concat list while its render still goes ahead.
		if (!file.exists()) {
			try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				PrintWriter pw = new PrintWriter(out);
				pw.append("file '" + path.replace("'", "'\\''") + "'");
				pw.flush();
				pw.close();
				out.close();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

		else {
			FileInputStream fIn;
			try {
				fIn = new FileInputStream(file);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = "";
				String aBuffer = "";
				try {
					// Every existing line is written back ending in "\n", so earlier entries keep
					// their separate lines before the new entry is appended.
					while ((aDataRow = myReader.readLine()) != null) {
						aBuffer += aDataRow + "\n";
					}
					aBuffer += "file '" + path.replace("'", "'\\''") + "'";
					FileOutputStream out = new FileOutputStream(file);
					PrintWriter pw = new PrintWriter(out);
					pw.println(aBuffer);
					pw.flush();
					pw.close();
					myReader.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the text object only from saved preferences, so it shows what the done button has
	 * just stored. The sp size is multiplied by the density and truncated: 20 at density 2.625
	 * gives 52 px. The object starts in a 100x50 rectangle whose bottom-left corner is the view's
	 * center, so a 1000x1600 view gives (500,750)-(600,800).
	 */
	public void onTextAdded() {
		int textcolor = PreferenceUtil.getFontColor(this);
		float fontSize = Float.parseFloat(PreferenceUtil.getFontSize(this));
		fontSize = (int) (fontSize * getResources().getDisplayMetrics().density);
		String text = PreferenceUtil.getName(getApplicationContext());
		TextObject textObject = new TextObject(text,
				PreferenceUtil.getFontFacePath(this), (int) fontSize,
				textcolor, null, getResources(), this);
		textObject.setText(true);
		mPhotoEditingView.init(textObject);
		int w = mPhotoEditingView.getWidth() / 2;
		int h = mPhotoEditingView.getHeight() / 2;
		RectF rect = new RectF(w, (h - 50), (w + 100), h);
		mPhotoEditingView.loadImages(this, rect);
		mPhotoEditingView.invalidate();
	}

	/**
	 * Spinner adapter that inflates spinner_row for each position, in both the closed view and the
	 * drop-down, and shows the trimmed item string. Both constructors take the list as the
	 * adapter's data.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {
		private Activity activity;
		private ArrayList<String> data;
		LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects, boolean isFont, String[] array_paths) {
			super(context, textViewResourceId, objects);
			this.activity = (Activity) context;
			data = objects;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> listFontFaceName, boolean isFont,
				HashMap<String, String> mHashmap) {
			super(context, textViewResourceId, listFontFaceName);
			this.activity = (Activity) context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = listFontFaceName;

		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * A new row is inflated on every call and the label text comes straight from the list at
		 * that position.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = inflater.inflate(R.layout.spinner_row, parent, false);
			String fontname = data.get(position);
			TextView label = row.findViewById(R.id.textViewFont);
			label.setText(fontname.trim());
			return row;
		}
	}

	/**
	 * SaveTask's completion callback. A save that started from back press renders the page and
	 * then concatenates the book at once, while an export asks through saveDialog whether another
	 * page follows.
	 */
	@Override
	public void savingCompleted() {
		if (isBackPress) {
			isIndividualVideoCreate = false;
			generateIndividualVideo();
		} else {
			saveDialog();
		}
	}

}
