/*
 * Shared HUD and game flow for game views: an optional countdown, enabled by the "Timer" option,
 * with pause, time penalty and play again, plus level, score, sound toggle and home sprites. init
 * places every sprite relative to the view's width and height, so it needs the final size;
 * updateGraphics then draws them each frame and detects when the countdown ends. Pausing and game
 * over save every marked-enabled sprite and fly it off screen; resuming or restarting restores
 * them. onTouchDown returns true when a HUD sprite handles the touch.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseGameView extends BaseView {

	private CountdownSprite countdownSprite = null;
	private PlayAgainSprite playAgainSprite = null;
	private final ScoreSprite scoreSprite = new ScoreSprite();
	private final HomeSprite homeSprite = new HomeSprite();
	private final LevelSprite levelSprite = new LevelSprite();
	private final SoundSprite soundSprite = new SoundSprite(true);
	/**
	 * Option names set from outside; only "Timer" is read in this class.
	 */
	private final Set<String> options = new HashSet<String>();
	private final TextSprite penaltySprite = new TextSprite("-10 secs");
	/**
	 * True while sprites are saved and off screen; it stops hideAllSprites from saving off-screen
	 * positions over the real ones.
	 */
	private boolean spritesHidden = false;
	
	public BaseGameView(BaseActivity activity) {
		super(activity);
	}
	
	protected void setCountdownTime(long totalTime) {
		if (countdownSprite!=null) {
			countdownSprite.setTotalTime(totalTime);
		}
	}
	
	protected void init(SurfaceHolder surfaceHolder) {
		// Example: a height of 1200 gives text 40 high for level and score.
		int textHeight = getHeight()/30;
		// Countdown
		if (hasTimer()) {
			// Starts at 60000; setCountdownTime can change the total after init.
			countdownSprite = new CountdownSprite(60000);
			countdownSprite.setPosition(0, 0);
			// Play again
			playAgainSprite = new PlayAgainSprite();
			playAgainSprite.setPosition(getWidth()/2-playAgainSprite.getWidth()/2, getHeight()/2-playAgainSprite.getHeight()/2);
			playAgainSprite.setEnabled(false);
			// Penalty
			penaltySprite.setPosition(getWidth()*2, getHeight()*2);
			penaltySprite.setTextSize(countdownSprite.getHeight()/5);
		} else {
			// A null countdown is how every other method recognises a game without timer;
			// playAgainSprite keeps whatever it held before.
			countdownSprite = null;
		}
		// Level
		levelSprite.setTextSize(textHeight);
		// Level sits a quarter down the screen and score halfway, both raised by the level
		// sprite's height.
		levelSprite.setPosition(0, getHeight()/4-levelSprite.getHeight());
		// Score
		scoreSprite.setTextSize(textHeight);
		scoreSprite.setPosition(0, getHeight()/2-levelSprite.getHeight());
		// Sound
		soundSprite.setPosition(0, getHeight()-soundSprite.getHeight()-64);
		// Home
		homeSprite.setPosition(getWidth()-homeSprite.getWidth(), 0);
	}
	
	public ISprite getScoreSprite() {
		return scoreSprite;
	}

	protected void updateGraphics(Canvas canvas) {
		// Countdown
		if (countdownSprite!=null) {
			countdownSprite.draw(canvas);
			// This stays true on every later frame; onGameOver runs only on the first, before play
			// again is shown, and the spritesHidden guard keeps hideAllSprites from re-saving.
			if (countdownSprite.isFinished()) {
				if (!playAgainSprite.isEnabled()) onGameOver();
				hideAllSprites();
				playAgainSprite.setEnabled(true);
				playAgainSprite.draw(canvas);
			}
			if (penaltySprite.isEnabled()) {
				penaltySprite.draw(canvas);
			}
		}
		// Sound
		soundSprite.draw(canvas);
		// Level
		levelSprite.draw(canvas);
		// Score
		scoreSprite.draw(canvas);
		// Home
		homeSprite.draw(canvas);
	}
	
	protected void onGameOver() {
		
	}
	
	public void setOptions(Set<String> options) {
		this.options.clear();
		if (options!=null) this.options.addAll(options);
	}
	

	public Set<String> getOptions() {
		return options;
	}
	
	public boolean hasTimer() {
		return getOptions().contains("Timer");
	}
	
	protected int getLevel() {
		return levelSprite.getLevel();
	}
	
	protected void nextLevel() {
		levelSprite.nextLevel();
	}
	
	protected void previousLevel() {
		levelSprite.previousLevel();
	}
	
	protected void restart() {
		if (countdownSprite!=null) {
			countdownSprite.reset();
			playAgainSprite.setEnabled(false);
		}
		// Keeps score and level; reset additionally clears both.
		if (spritesHidden) showAllSprites();
	}
	
	protected void timePenalty(long millis) {
		if (countdownSprite!=null) {
			// The penalty text is first placed at the countdown's last x at the top, then the time
			// is cut and the text is sent toward the top-left corner over 1000.
			penaltySprite.moveTo(countdownSprite.getLastX(), 0, 0, null, 0, true, true);
				
			
			countdownSprite.reduceTime(millis);
			penaltySprite.moveTo(0, 0, 0, null, 1000, false, false);
		}
	}
	
	protected void reset() {
		if (countdownSprite!=null) {
			countdownSprite.reset();
			playAgainSprite.setEnabled(false);
		}
		if (spritesHidden) showAllSprites();
		scoreSprite.reset();
		levelSprite.reset();
	}

	protected void addScore(int score) {
		scoreSprite.addScore(score);
	}
	
	protected boolean isSoundEnabled() {
		return soundSprite.isSoundEnabled();
	}

	protected boolean onTouchDown(MotionEvent event, float touchX, float touchY, int pointerId) {
		if (countdownSprite!=null && countdownSprite.isInside(touchX, touchY)) {
			handleCountdownTouched();
			return true;
		} else if (homeSprite.isInside(touchX, touchY)) { 
			handleHomeTouched();
			return true;
		} else if (soundSprite.isInside(touchX, touchY)) { 
			soundSprite.setSoundEnabled(!soundSprite.isSoundEnabled());
			return true;
		} else if (playAgainSprite!=null && playAgainSprite.isEnabled() && playAgainSprite.isInside(touchX, touchY)) {
			// Play again acts only after the countdown has run out; reset clears score and level
			// and restart brings the sprites back.
			if (countdownSprite.isFinished()) {
				reset();
				restart();
				return true;
			}
		}
		// False leaves touches outside the HUD to the caller.
		return false;
	}
	
	protected void handleHomeTouched() {
		// Clears the options before leaving, so the next game starts without a timer unless the
		// menu sets them again.
		setOptions(null);
		getActivity().setContentView(new StandardPlayMenuView(getActivity(),this));
	}
	
	protected void handleCountdownTouched() {
		// A finished countdown ignores touches; that state is handled by play again.
		if (!countdownSprite.isFinished()) {
			if (countdownSprite.isPaused()) {
				onGameResumed();
			} else {
				onGamePaused();
			}
		}
	}
	
	protected void onGamePaused() {
		countdownSprite.pause();
		hideAllSprites();
	}
	
	protected void onGameResumed() {
		countdownSprite.resume();
		showAllSprites();
	}
	
	private void hideAllSprites() {
		if (spritesHidden) return;
		spritesHidden = true;
		// Each marked-enabled sprite is saved, then sent to a random point one to three times the
		// width and height away, turning up to 720 over a random time below 1000.
		for(int i=0;i<getSpriteCount();i++) {
			Sprite s = (Sprite)getSprite(i);
			if (s.isMarkedEnabled()) {
				s.save();
				s.moveTo(
						(float)(getWidth()+getWidth()*2.0*Math.random()), 
						(float)(getHeight()+getHeight()*2.0*Math.random()), 
						(float)(720.0*Math.random()), 
						null, 
						(long)(Math.random()*1000.0));
			}
		}
	}
	
	private void showAllSprites() {
		spritesHidden = false;
		for(int i=0;i<getSpriteCount();i++) {
			Sprite s = (Sprite)getSprite(i);
			// Each sprite returns over its own random time below 1000, so they come back
			// staggered.
			s.restore((long)(Math.random()*1000.0));
		}
	}
	
}
