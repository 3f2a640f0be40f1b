package com.quanero.example;

import android.view.SurfaceView;

import com.quanero.common.BaseActivity;
import com.quanero.common.StandardPlayMenuView;

/**
 * The library's short example game: the play menu opens the game view.
 */
public class ExampleActivity extends BaseActivity {

	@Override
	protected SurfaceView createInitialView() {
		return new StandardPlayMenuView(this, new ExampleGameView(this));
	}
}
