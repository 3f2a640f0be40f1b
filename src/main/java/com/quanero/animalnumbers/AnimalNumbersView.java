/*
 * Runs a counting game on a surface: each round shows target copies of one animal picture, and
 * every untouched copy the player taps turns into the next number while that number is spoken. The
 * constructor loads the background and queues sounds. Once clapping reports loaded, updateGraphics
 * creates a GameState and then feeds it the sprite under each pointer of the last motion event.
 * GameState owns the round: a target from 1 to maxTarget, a shuffled list of animal pictures and
 * the next number to hand out. Finishing a count sets targetReached, halting touches, and a
 * background thread later lays out the next round, or claps and restarts.
 */
package com.quanero.animalnumbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanero.common.BaseView;
import com.quanero.common.GfxUtil;
import com.quanero.common.ISprite;
import com.quanero.common.RUtil;
import com.quanero.common.SoundLoadedCallBack;
import com.quanero.common.Sprite;

/**
 * Main view
 */
public class AnimalNumbersView extends BaseView {

	/**
	 * Stays null until soundsLoaded is set; the next updateGraphics call then creates it.
	 */
	private volatile GameState gameState = null;
	/**
	 * Set by the sound-loaded callback and read by updateGraphics.
	 */
	private volatile boolean soundsLoaded = false;

	/**
	 * Null if loading failed; drawBackground then falls back to BaseView's drawing.
	 */
	private final Bitmap bkg;

	/**
	 * The value is the number assigned on touch; -1 marks a sprite not yet counted, and onTouch
	 * acts only on values of 0 or less.
	 */
	public class AnimalSprite extends Sprite<Integer> {

		public AnimalSprite() {
			super();
			setValue(-1);
		}

		public int getTouchNumber() {
			return getValue();
		}

		public void setTouchNumber(int number) {
			setValue(number);
		}
	}

	public AnimalNumbersView(final AnimalNumbersActivity activity) {
		super(activity);

		setDebugDrawFlag(false);
		setShowTouchScreenTextFlag(false);
		this.bkg = loadBackground();
		initSounds();

	}

	/**
	 * Any Throwable while loading yields null, so the game still runs without a background.
	 */
	private Bitmap loadBackground() {
		Bitmap loadedBkg = null;
		try {
			loadedBkg = loadBitmap(R.raw.b2);
		} catch (Throwable e) {
		}
		return loadedBkg;
	}

	@Override
	protected void init(final SurfaceHolder holder) {
		super.init(holder);
	}

	private void initSounds() {
		// Pre-load sounds
		for (int number = 1; number <= 10; number++) {
			loadSound(toSoundRef(number));
		}
		loadSound(R.raw.yeah);
		loadSound(R.raw.clapping);

		// used to determine when we can use sounds
		callbackWhenSoundLoaded(R.raw.clapping, new SoundLoadedCallBack() {

			@Override
			public void soundLoaded(final int soundRefId) {
				// clapping is the last sound queued for loading
				soundsLoaded = true;
			}

		});
	}

	@Override
	protected void updateGraphics(final Canvas canvas) {
		if (gameState == null) {
			// Once sounds are loaded, create first gameState
			if (soundsLoaded == true) {
				gameState = new GameState(10);
			}
		} else if (gameState.targetReached == false) {
			handleTouchEvents();
		}
	}

	/**
	 * The same last motion event can be read again on later updates; repeats do no harm because
	 * onTouch ignores sprites that already hold a number. Only the first sprite under each pointer
	 * counts, and remaining pointers are skipped once the round completes.
	 */
	private void handleTouchEvents() {
		final MotionEvent event = getLastMotionEvent();
		if (event != null) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				final float x = event.getX(i);
				final float y = event.getY(i);
				ISprite[] sprites = getSpritesInside(x, y);
				if (gameState.targetReached == false) {
					if (sprites != null && sprites.length > 0) {
						gameState.onTouch((AnimalSprite) sprites[0]);
					}
				} else {
					return;
				}
			}
		}
	}

	@Override
	protected void drawBackground(final Canvas canvas) {
		if (bkg != null) {
			canvas.drawBitmap(bkg, 0, 0, null);
		} else {
			super.drawBackground(canvas);
		}
	}

	@Override
	protected boolean onTouchDown(final MotionEvent event, final float x,
			final float y, final int pid) {
		// Touches are handled in handleTouchEvents() via getLastMotionEvent()
		return true;
	}

	@Override
	protected boolean onTouchUp(final MotionEvent event, final float x, final float y,
			final int pid) {
		// Touches are handled in handleTouchEvents() via getLastMotionEvent()
		return true;
	}

	@Override
	protected boolean onTouchMove(final MotionEvent event) {
		// Touches are handled in handleTouchEvents() via getLastMotionEvent()
		return true;
	}

	/**
	 * Mutable round state, shared by the drawing path and the next-round thread started in
	 * nextTarget.
	 */
	public class GameState {

		/**
		 * True from completing a count until createAllSprites lays out the next round.
		 */
		volatile boolean targetReached = false;

		Bitmap animalBitmap = null;
		/**
		 * Indices of the f1 to f20 pictures; round t uses entry t-1, so each round of a cycle
		 * shows a different animal.
		 */
		final int[] animalBitmapNumbers = new int[] { 1, 2, 3, 4, 5, 6, 7, 8,
				9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
		final int maxTarget;
		int target;
		/**
		 * Next number to assign, running from 1 up to target.
		 */
		int touchNumber;

		public GameState(final int maxTarget) {
			this.maxTarget = maxTarget;
			reset();
		}

		public void reset() {
			shuffleAnimalBitmapNumbers();
			touchNumber = 1;
			setTarget(1);
		}

		/**
		 * Each index swaps with a random one, bumped to the next index when equal. E.g. with 20
		 * entries, index 19 drawing 19 swaps with 0.
		 */
		public void shuffleAnimalBitmapNumbers() {
			for (int index = 0; index < animalBitmapNumbers.length; index++) {
				int swapWithIndex = (int) (Math.random() * animalBitmapNumbers.length)
						% animalBitmapNumbers.length;
				if (swapWithIndex == index) {
					swapWithIndex = (index + 1) % animalBitmapNumbers.length;
				}
				// Swap
				final int tmp = animalBitmapNumbers[index];
				animalBitmapNumbers[index] = animalBitmapNumbers[swapWithIndex];
				animalBitmapNumbers[swapWithIndex] = tmp;
			}
		}

		/**
		 * An out-of-range value falls back to 1; the layout is rebuilt immediately.
		 */
		public void setTarget(final int target) {
			if (target < 0 || target > maxTarget) {
				this.target = 1;
			} else {
				this.target = target;
			}
			createAllSprites();
		}

		/**
		 * The previous shared bitmap is recycled before new sprites get a fresh one. Targets 1 to
		 * 3 use one row, 4 uses two rows, 5 and above three.
		 */
		public void createAllSprites() {
			removeAllSprites();
			if (animalBitmap != null) {
				animalBitmap.recycle();
			}
			if (target == 4) {
				createSprites(target, 2);
			} else if (target > 4) {
				createSprites(target, 3);
			} else {
				createSprites(target);
			}
			targetReached = false;
		}

		// create sprites on 1 line
		private void createSprites(final int L) {
			// Width is split into L cells of full height; the sprite side is the smaller cell
			// dimension, centred. E.g. 1200x600 with L=3: cells 400x600, side 400, x at 0, 400 and
			// 800, y at 100.
			final int Bw = getWidth();
			final int Bh = getHeight();
			final int Cw = Bw / L;
			final int Ch = Bh;
			final int spriteSize = (Cw > Ch) ? Ch : Cw;

			// All sprites of the round share this one bitmap.
			animalBitmap = getAnimalBitmap(
					animalBitmapNumbers[target - 1], spriteSize);
			for (int l = 0; l < L; l++) {
				int Sx = (Cw - spriteSize) / 2;
				int Sy = (Ch - spriteSize) / 2;
				// Scoot over a bit
				Sx += l * Cw;

				final AnimalSprite sprite = new AnimalSprite();
				sprite.setPosition(Sx, Sy);
				sprite.setBitmap(animalBitmap);
				addSprite(sprite);
			}
		}

		// create sprites on maxRows lines
		private void createSprites(final int L, final int maxRows) {
			// Worked example: L=10, maxRows=3 gives colsPerRow=3 and secondRowCols=4, laid out as
			// rows of 3, 4 and 3. L=4, maxRows=2 gives 2 and 2.
			final int colsPerRow = L / maxRows;
			// Only row index 1 takes the leftover columns.
			final int secondRowCols = L - (maxRows - 1) * colsPerRow;
			final int maxCols = (secondRowCols > colsPerRow) ? secondRowCols : colsPerRow;
			final int spriteSize = getSpriteSize(maxCols, maxRows);

			animalBitmap = getAnimalBitmap(
					animalBitmapNumbers[target - 1], spriteSize);
			// Compute vertical margin
			final int Sy = (getHeight() - maxRows * spriteSize) / maxRows;
			for (int row = 0; row < maxRows; row++) {
				// Compute horizontal margin
				final int cols = (row == 1) ? secondRowCols : colsPerRow;
				final int Sx = (getWidth() - cols * spriteSize) / cols;
				for (int col = 0; col < cols; col++) {
					final int px = Sx / 2 + (spriteSize + Sx) * col;
					final int py = Sy / 2 + (spriteSize + Sy) * row;
					final AnimalSprite sprite = new AnimalSprite();
					sprite.setPosition(px, py);
					sprite.setBitmap(animalBitmap);
					addSprite(sprite);
				}
			}

		}

		/**
		 * Divides the shorter screen side by the larger of maxCols and maxRows, so the grid fits
		 * either way.
		 */
		private int getSpriteSize(final int maxCols, final int maxRows) {
			final int Bw = getWidth();
			final int Bh = getHeight();
			return (maxCols > maxRows) ? ((Bw > Bh) ? Bh / maxCols : Bw
					/ maxCols) : (Bw > Bh) ? Bh / maxRows : Bw / maxRows;
		}

		/**
		 * Synchronized so two pointers cannot hand out the same number.
		 */
		private synchronized void onTouch(final AnimalSprite sprite) {
			if (targetReached == false) {
				final float currentX = sprite.getX();
				final float currentY = sprite.getY();
				final int tn = sprite.getTouchNumber();
				if (tn <= 0) {
					sprite.setTouchNumber(touchNumber);

					// Takes 250 milliseconds to move away so we can
					// change the number bitmap
					sprite.moveTo(getWidth() + sprite.getWidth(), getHeight()
							+ sprite.getHeight(), 720f, null, 250l);
					// Move back to its location with the new number bitmap,
					// takes 250 milliseconds.
					sprite.moveTo(
							currentX,
							currentY,
							0f,
							getNumberBitmap(touchNumber == target ? "n" : "rn",
									touchNumber, sprite.getWidth()), 250l);

					// Bitmap prefix "n" marks the final number of the round, "rn" the others; e.g.
					// target 3 shows rn1, rn2, n3.
					playNumberSound(touchNumber);

					touchNumber++;
					// Completing the count blocks further touches before the next round is
					// scheduled.
					if (touchNumber > target) {
						targetReached = true;
						nextTarget();
					}
				}
			}
		}

		public void playNumberSound(final int number) {
			int soundRefId = toSoundRef(number);
			// toSoundRef returns -1 outside 0 to 10, and then nothing plays.
			if (soundRefId >= 0) {
				playSound(soundRefId);
			}
		}

		public void playYeahSound() {
			// Played when a target has been reached
			playSound(R.raw.yeah);
		}

		public void playClappingSound() {
			// Played when the last target has been reached
			playSound(R.raw.clapping);
		}

		/**
		 * The counter and target change at once, while the layout waits about three seconds on a
		 * separate thread; targetReached stays true throughout, so touches are ignored.
		 */
		public synchronized void nextTarget() {
			touchNumber = 1;
			target++;
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000l);
					} catch (Throwable e) {
					}
					// After finishing maxTarget, target is one past it and the cycle restarts at 1
					// with a new shuffle.
					if (target > maxTarget) {
						// Clap game, then start over
						playClappingSound();
						// Wait for sound to have effect
						try {
							Thread.sleep(2000l);
						} catch (Throwable e) {
						}
						reset();
					} else {
						// Yeah
						playYeahSound();
						// Wait for sound to have effect
						try {
							Thread.sleep(2000l);
						} catch (Throwable e) {
						}
						createAllSprites();
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the field name "f" plus number, e.g. f7, and hands it with R.raw.class to
	 * RUtil.getFieldValue.
	 */
	private Bitmap getAnimalBitmap(final int number, final int spriteSize) {
		return getResizedImage(
				RUtil.getFieldValue(R.raw.class, "f" + number),
				spriteSize);
	}

	private Bitmap getNumberBitmap(final String prefix, final int number,
			final int spriteSize) {
		return getResizedImage(
				RUtil.getFieldValue(R.raw.class, prefix + number),
				spriteSize);
	}

	/**
	 * Maps 0 to 10 onto m0 to m10; any other value gives -1.
	 */
	private int toSoundRef(final int n) {
		int soundRef = -1;
		switch (n) {
			case 0:
				soundRef = R.raw.m0;
				break;
			case 1:
				soundRef = R.raw.m1;
				break;
			case 2:
				soundRef = R.raw.m2;
				break;
			case 3:
				soundRef = R.raw.m3;
				break;
			case 4:
				soundRef = R.raw.m4;
				break;
			case 5:
				soundRef = R.raw.m5;
				break;
			case 6:
				soundRef = R.raw.m6;
				break;
			case 7:
				soundRef = R.raw.m7;
				break;
			case 8:
				soundRef = R.raw.m8;
				break;
			case 9:
				soundRef = R.raw.m9;
				break;
			case 10:
				soundRef = R.raw.m10;
				break;
		}
		return soundRef;
	}


	/**
	 * Scales to a square of spriteSize on each side.
	 */
	private Bitmap getResizedImage(final int imageId, final int spriteSize) {
		return GfxUtil.resize(getContext(), imageId, spriteSize, spriteSize);
	}

	@Override
	protected void destroy() {
		super.destroy();
		// Recycled after BaseView's own teardown.
		if (bkg != null) {
			bkg.recycle();
		}
	}

}
