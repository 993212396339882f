package com.lorvibex.videophotobooks.listener;

public interface EffectSelectListener {
	/** drawableId is the picked effect's index in the array that the menu was filled from. */
	void onEffectBodySelect(Integer drawableId);
}
