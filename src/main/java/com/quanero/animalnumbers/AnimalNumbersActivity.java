/*
 * Hosts the counting game by giving BaseActivity an AnimalNumbersView as its first view, and
 * consumes back and search key presses so neither gets default handling.
 */
package com.quanero.animalnumbers;

import android.view.KeyEvent;
import android.view.SurfaceView;

import com.quanero.common.BaseActivity;

/**
 * Main activity
 */
public class AnimalNumbersActivity extends BaseActivity {

	public AnimalNumbersActivity() {
		super();
	}

	@Override
	protected SurfaceView createInitialView() {
		return new AnimalNumbersView(this);
	}

	@Override
	public void onBackPressed() {
		// Disables back button
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_BACK:
				// Returning true marks the key as handled.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
