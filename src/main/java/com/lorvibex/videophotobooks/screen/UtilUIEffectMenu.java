package com.lorvibex.videophotobooks.screen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvibex.videophotobooks.listener.EffectSelectListener;

public class UtilUIEffectMenu {

	/**
	 * Fills the layout with one clickable thumbnail per drawable; a click hands the listener the
	 * drawable's index in the array.
	 */
	public static void loadEffectsShape(Context context, int[] drawableIds, LinearLayout layout,
			final EffectSelectListener listener) {
		layout.removeAllViews();
		for (int i = 0; i < drawableIds.length; i++) {
			final int index = i;
			ImageView thumbnail = new ImageView(context);
			thumbnail.setImageResource(drawableIds[i]);
			thumbnail.setPadding(8, 8, 8, 8);
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEffectBodySelect(index);
				}
			});
			layout.addView(thumbnail);
		}
	}
}
