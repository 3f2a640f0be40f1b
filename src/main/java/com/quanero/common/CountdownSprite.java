package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

/** This is a 'smart' Sprite that encapsulates a countdown-timer. 
 * It draws a rectangle whose right end moves to the left, based on the
 * percentage remaining of current time. This sprite can get paused and resumed; while
 * paused, a pause bitmap is shown. When resumed, the play bitmap is shown again.
 * When the time has expired, the countdown sprite itself will bounce around the full width of the screen - 
 * it will not stop this motion animation till the counter gets reset.
 */

public class CountdownSprite extends Sprite
{

  /**
   * All in milliseconds. The remaining time is derived from startTime, so moving startTime changes
   * it.
   */
  private long timeRemaining, totalTime, startTime;
  private static final Paint greenBorderPaint = GfxUtil.createPaint(Color.GREEN, Style.STROKE, true);
  private static final Paint whitePaint = GfxUtil.createPaint(Color.WHITE, Style.FILL, true);
  private static final Paint redPaint = GfxUtil.createPaint(Color.RED, Style.FILL, true);

  private Bitmap pauseBitmap;
  private Bitmap playBitmap;
  private Bitmap gameOverBitmap;
  private float dt;
  /**
   * -1000 means no bar has been drawn since the last reset.
   */
  private float lastX = -1000;
  private boolean paused = false;

  /**
   * @param totalTimeInMillis
   */
  public CountdownSprite (long totalTimeInMillis) 
  {
    setTotalTime(totalTimeInMillis);
    timeRemaining = totalTime;

    pauseBitmap = GfxUtil.loadPauseBitmap();
    playBitmap = GfxUtil.loadPlayBitmap();
    gameOverBitmap = GfxUtil.loadGameOverBitmap();

    reset();
  }
  
  @Override
  public void destroy()
  {
    // All bitmaps are recycled, so the sprite must not be drawn or reset afterwards.
    pauseBitmap.recycle();
    playBitmap.recycle();
    gameOverBitmap.recycle();
    
    pauseBitmap = null;
    playBitmap = null;
    gameOverBitmap = null;
    
    setBitmap(null);
  }
  
  /** Initializes or restarts the countdown clock */
  public void reset() 
  {
    this.setBitmap(playBitmap);
    startTime = System.currentTimeMillis();
    timeRemaining = totalTime;
    dt = 1;
    lastX = -1000;
    paused = false;
    setAngle(0);
    setPosition(0, 0);
  }
  
  @Override
  public void draw (Canvas canvas) 
  {
    if ( !isPaused() )
    {
      calculateTimeRemaining();
    }
    if ( !isFinished() ) 
    {
      float h = getBitmap().getHeight();
      float w = getBitmap().getWidth();
      // The bar is a quarter of the bitmap height thick and centred vertically on it.
      float halfH = h / 8;
      // The bar ends between w and width-w. For example, with canvas 800 and w 64: dt 1 gives 736,
      // dt 0.5 gives 400, dt 0 gives 64.
      lastX = w + dt * (canvas.getWidth() - w * 2);
      // draw the 'dynamic' rectangle:
      float top = h / 2 - halfH;
      float bottom = h / 2 + halfH;
      // Red once less than a quarter of the time remains.
      canvas.drawRect(w, top, lastX, bottom, dt < .25 ? redPaint: whitePaint);
      // draw border:
      canvas.drawRect(w, top, lastX, bottom, greenBorderPaint);
    }
    else 
    {
      this.setBitmap(gameOverBitmap);
      // change the sprite angle & direction such that it bounces to the other side:
      if ( getX() >= canvas.getWidth() )
      {
        this.setPosition(canvas.getWidth() - 1, 0);
        moveTo(0, 0, 0, 8000);
      }
      else if ( getX() == 0 )
      {
        this.setPosition(1, 0);
        // needs another turn - when it gets back to 0 this will turn it again:
        moveTo(canvas.getWidth(), 0, 360*2, 8000);
      }
    }
    super.draw(canvas);
  }

  /** Updates the time remaining as well as the 'dt' value that is used to animate the
   * time visual. Both are set to 0 once the time is up.
   */
  private void calculateTimeRemaining ()
  {
    long now = System.currentTimeMillis();
    long spent = now - startTime;
    timeRemaining = totalTime - spent;
    // Adding 1 avoids division by zero when totalTime is 0. For example, 45000 left of 60000 gives
    // about 0.75.
    dt = timeRemaining / (totalTime + 1.0F);
    // Out of range means the time is up. timeRemaining becomes exactly 0, which is what isFinished
    // tests.
    if ( dt < 0 || dt > 1 )
    {
      timeRemaining = 0;
      dt = 0;
    }
  }

  public void setTotalTime (long totalTime) 
  {
    this.totalTime = totalTime;
  }

  public boolean isFinished ()
  {
    // A totalTime of 0 makes the sprite finished right after reset.
    return timeRemaining == 0;
  }

  /** Applies a time penalty by moving the start time back */
  public void reduceTime (long penalty)
  {
    // For example, a penalty of 5000 removes 5 s at the next recalculation and can end the
    // countdown.
    startTime -= penalty;
  }
  
  public void pause ()
  {
    paused = true;
    this.setBitmap(pauseBitmap);
  }
  
  public void resume ()
  {
    // Uses the time left at pause, so the paused interval is not charged.
    long used = totalTime - timeRemaining;
    startTime = System.currentTimeMillis() - used;
    paused = false;
    this.setBitmap(playBitmap);
  }
  
  public boolean isPaused ()
  {
    return paused;
  }

  /** Returns the final x position of the rectangle indicator. Can be used for collision
   * detection for example
   */
  public float getLastX ()
  {
    return lastX;
  }

}
