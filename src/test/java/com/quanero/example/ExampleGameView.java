package com.quanero.example;

import android.view.MotionEvent;

import com.quanero.common.BaseActivity;
import com.quanero.common.BaseGameView;

/**
 * A tap on the play area adds 10 to the score and moves up a level.
 */
public class ExampleGameView extends BaseGameView {

	public ExampleGameView(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected boolean onTouchDown(MotionEvent event, float touchX, float touchY, int pointerId) {
		if (!super.onTouchDown(event, touchX, touchY, pointerId)) {
			addScore(10);
			nextLevel();
		}
		return true;
	}

	@Override
	protected boolean onTouchUp(MotionEvent event, float touchX, float touchY, int pointerId) {
		return true;
	}

	@Override
	protected boolean onTouchMove(MotionEvent event) {
		return true;
	}
}
