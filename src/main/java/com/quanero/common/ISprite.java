package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** The interface implemented by all sprites managed by a view */
public interface ISprite<T> 
{

  /** Size of the sprite */
  int getWidth();
  int getHeight();
  
  /**
   * CountdownSprite swaps this bitmap for play, pause and game over, and sets it to null on
   * destroy.
   */
  Bitmap getBitmap();
  void setBitmap (Bitmap bitmap);

  /**
   * @return Whether or not this sprite is enabled and therefore drawn. 
   */
  boolean isEnabled ();
  /**
   * Set that the state of this Sprite is enabled.
   * @param enabled
   */
  void setEnabled (boolean enabled);
  /**
   * @return True if this sprite is stationary. Stationary sprites are drawn before all other sprites.
   */
  boolean isStationary ();
  /**
   * BaseView draws sprites by isEnabled but hit-tests and counts them by isMarkedEnabled.
   * @return True if the state of this sprite indicates that this Sprite should be drawn in the current
   * frame. Some sprites may be "off screen", while others have completed their "death animation". This is
   * typical in "shoot-em-up" games.
   */
  boolean isMarkedEnabled ();
  void setPosition (float x, float y);
  void setX ( float x );
  void setY ( float y );
  /**
   * Saves the current position of this sprite as its 'saved position'
   */
  void save ();
  /** This method will restore the sprite to its previously saved position. The save
   * method must have been called once beforehand, to save that location
   */
  void restore ();
  /**
   * Canvas pixel coordinates. CountdownSprite compares getX with the canvas width to bounce.
   */
  float getX ();
  float getY ();
  /**
   * Returns true if the given point is inside the sprite. This is typically used to determine
   * if a sprite is touched by a finger on a touch-screen.
   * @param x
   * @param y
   */
  boolean isInside (float x, float y);
  /**
   * Whether or not this sprite overlaps the other sprite.
   * @param tolerance Adds a bounding region on either side of this sprite when testing for overlap
   */
  boolean overlaps (ISprite other);
  boolean overlaps (ISprite other, float tolerance);
  
  /**
   * Releases the resources held by this sprite.
   */
  void destroy ();
  /** Drawing method which typically is called from the render or update-graphics paint method. */
  void draw (Canvas canvas);
  /**
   * Whether or not the given point is inside this sprite, widened by the given tolerance.
   */
  boolean isInside ( float x, float y, float tolerance );
  
  /**
   * T is the carried value type, e.g. Integer for IntegerSprite.
   */
  void setValue(T value);
  T    getValue();
}
