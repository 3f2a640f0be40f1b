package com.quanero.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.VideoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base game view. A SurfaceThread renders the view through 'updateGraphicsInternal',
 * which clears the background, draws the registered sprites and then calls 'updateGraphics'.
 * 
 * Subclasses implement 'onTouchDown', 'onTouchMove', 'onTouchUp' and 'updateGraphics'.
 * Optional debug output shows touch and frame counters as well as the touch pointers.
 */

public abstract class BaseView extends SurfaceView implements SurfaceHolder.Callback, OnTouchListener 
{
  /**
   * Formats touch size and pressure with at most two decimals for the pointer labels, so 0.4567
   * becomes "0.46".
   */
  private final NumberFormat decimalFormat = new DecimalFormat ( "#.##" );
  private final BaseActivity activity;
  private SurfaceThread thread;

  /**
   * Touch-rate state: touch counts every event, and getTouchRate measures the events since
   * touchStartValue over the time since touchStartTime, caching the result in touchRate.
   */
  private long touch = 0, touchStartTime = System.currentTimeMillis (), touchStartValue = 0, touchRate = 0;
  /**
   * Frame-rate state: frame counts rendered frames, and startTime marks the start of the current
   * sampling window for frameRate.
   */
  private long frame = 0, startTime = System.currentTimeMillis (), frameRate;
  /**
   * Holds a private copy of the latest touch event, which the render thread reads for the touch
   * count and the pointer overlay; it is null after a final ACTION_UP.
   */
  private MotionEvent lastMotionEvent = null;
  /**
   * These flags are volatile because they are set from the UI side and read on the render thread
   * every frame.
   */
  private volatile boolean debugDraw;
  private volatile boolean showTouchScreenText;

  // paints
  private final Paint bkgPaint, debugPaint, statusPaint, redPaint, greenPaint, bluePaint, blackPaint, copyrightPaint;
  /**
   * Measured once so the "TOUCH SCREEN" prompt can be centred without measuring the text every
   * frame.
   */
  private final float textWidthForStatus;

  private static final String COPYRIGHT = "GameStudio.example";

  private final String copyrightString;
  /**
   * Index within lastMotionEvent of the pointer that just lifted, or -1 if none did; getTouchCount
   * and the pointer overlay use it to leave that pointer out.
   */
  private int lastPointUpIndex = -1;

  /**
   * Guards all access to sprites. Code outside this class that iterates or changes the list must
   * also synchronize on this object, because the render thread walks the list every frame.
   */
  public final Object mutex = new Object ();
  public final List < ISprite > sprites = new ArrayList < ISprite > ();

  /**
   * The frame rate is recomputed once per this many frames.
   */
  private static final long FRAME_CAPTURE_COUNT = 100;

  public BaseView (BaseActivity activity) 
  {
    super (activity);

    this.activity = activity;
    debugDraw = false;
    showTouchScreenText = false;
    // Registering this callback is what lets surfaceCreated start the render thread.
    getHolder ().addCallback (this);
    setOnTouchListener (this);

    // initialize paints:
    bkgPaint = GfxUtil.createPaint (Color.BLACK, Style.FILL, false);

    debugPaint = GfxUtil.createPaint (Color.WHITE, Style.FILL, false);
    debugPaint.setTextSize (24);
    debugPaint.setAlpha (128);

    copyrightPaint = GfxUtil.createPaint (Color.WHITE, Style.FILL, false);
    copyrightPaint.setTextSize (14);
    copyrightPaint.setAlpha (100);

    // statusPaint draws the centred "TOUCH SCREEN" prompt.
    statusPaint = GfxUtil.createPaint (Color.MAGENTA, Style.FILL, true);
    statusPaint.setTextSize (18);
    statusPaint.setAlpha (128);

    redPaint = GfxUtil.createPaint (Color.RED, Style.FILL, true);
    redPaint.setAlpha (128);

    greenPaint = GfxUtil.createPaint (Color.GREEN, Style.FILL, false);
    greenPaint.setAlpha (128);

    bluePaint = GfxUtil.createPaint (Color.BLUE, Style.FILL, false);
    bluePaint.setAlpha (128);

    blackPaint = GfxUtil.createPaint (Color.BLACK, Style.FILL, false);
    blackPaint.setAlpha (128);

    // This text size applies to the touch-point labels that drawTouchPoint draws along a circle.
    greenPaint.setTextSize (30);
    greenPaint.setAlpha (128);

    textWidthForStatus = statusPaint.measureText ("TOUCH SCREEN");

    // Builds the footer once from the app name, " v", the version name, " (C)" with the current
    // year, and the studio string.
    copyrightString = getAppName ( getContext () ) + " v" + getVersion ( getContext () ) +  ( " (C)" + BaseView.getYear () ) + " " + COPYRIGHT;
  }

  protected BaseActivity getActivity () 
  {
    return activity;
  }

  protected String getVersion ( Context context )
  {
    String version = "0.01";
    try 
    {
      // Reads versionName from the installed package; if the lookup throws, the "0.01" fallback is
      // kept.
      PackageInfo pi = context.getPackageManager ().getPackageInfo ( context.getPackageName (), 0 );
      version = pi.versionName;
    }
    catch (Throwable t) {}
    return version;
  }

  protected String getAppName ( Context context )
  {
    String name = "Unknown";
    try
    {
      Resources appR = context.getResources ();
      // Looks up the app_name string by name. A missing resource gives id 0, for which getText
      // throws, so the name stays "Unknown".
      CharSequence txt = appR.getText ( appR.getIdentifier ( "app_name", "string", context.getPackageName () ) );  
      name = txt.toString ();
    }
    catch (Throwable t) {}
    return name;
  }
  
  private static String getYear ()
  {
    Calendar now = Calendar.getInstance ();
    int year = now.get ( Calendar.YEAR );
    return Integer.toString ( year );
  }

  @Override
  public void surfaceCreated (SurfaceHolder surfaceHolder) 
  {
    newSurface ();
  }

  @Override
  public void surfaceChanged (SurfaceHolder surfaceHolder, int format, int width, int height) 
  {
    // do nothing
  }

  @Override
  public void surfaceDestroyed (SurfaceHolder surfaceHolder) 
  {
    if ( thread != null )
    {
      // Stops and drops the thread so no frame is drawn on a destroyed surface; a later
      // surfaceCreated starts a fresh thread.
      thread.stop ();
      thread = null;
    }
  }

  /** Stops any running render thread and starts a new one for the newly created surface */
  private void newSurface ()
  {
    // Any leftover thread is stopped first, so two threads never draw on the same holder.
    if ( thread != null )
      thread.stop ();

    // init runs before the thread starts, so subclass setup is done before the first frame.
    init ( getHolder () );

    thread = new SurfaceThread (this, getHolder () );
    thread.start ();
  }

  protected void init ( SurfaceHolder surfaceHolder ) {}

  /**
   * Order matters because each step paints over the earlier ones: the background wipes the
   * previous frame, then come the sprites, then the subclass drawing, and finally the debug
   * overlay, the prompt and the footer on top.
   */
  protected void updateGraphicsInternal ( Canvas canvas )
  {
    updateFrameCounters ();
    drawBackground (canvas);
    drawSprites (canvas);
    // you may want to override 'updateGraphics' in your game
    // so that things get drawn "on top" of other visuals
    updateGraphics (canvas);
    if (debugDraw) 
    {
      showCounters (canvas);
      showTouchPointers (canvas);
    }
    showTouchScreenText ( canvas );
    showCopyright ( canvas );
  }

  /** Draws the enabled sprites of the internal sprite pool.
   * Stationary sprites are drawn first, all other sprites are drawn on top of them.
   * Of course, you can override this and do whatever you want.
   * @param canvas the canvas to draw on
   */
  protected void drawSprites (Canvas canvas)
  {
    // Both passes hold the mutex, so an addSprite or removeSprite call from another thread waits
    // until this frame's sprites are drawn, and the list cannot change during iteration.
    synchronized (mutex) 
    {
      for (ISprite sprite: sprites) 
      {
        if ( sprite.isEnabled () )
        {
          if ( sprite.isStationary () )
            sprite.draw (canvas);
        }
      }
      for (ISprite sprite: sprites)
      {
        if ( sprite.isEnabled () )
        {
          if ( !sprite.isStationary () )
            sprite.draw (canvas);
        }
      }
    }
  }

  /**
   * Called every frame after the sprites are drawn, so anything it paints appears above them.
   */
  protected abstract void updateGraphics (Canvas canvas);

  /**
   * Returns the first sprite containing the given point, or null if the point is not inside any sprite.
   * This is typically used in touch-screen games.
   * @param x
   * @param y
   */
  public ISprite getNearestSpriteInside (float x, float y) 
  {
    // Returns the first match in insertion order, which is the earliest added sprite and not
    // necessarily the one drawn on top.
    ISprite[] spritesInside = getSpritesInside (x, y);
    if (spritesInside == null || spritesInside.length == 0) return null;
    return spritesInside [0];
  }

  public ISprite[] getSpritesInside (float x, float y) 
  {
    List < ISprite > list = new ArrayList < ISprite > ();
    synchronized (mutex) 
    {
      for (ISprite sprite: sprites) 
      {
        // Hit-testing uses isMarkedEnabled, while drawSprites draws by isEnabled.
        if (sprite.isMarkedEnabled () && sprite.isInside (x, y)) list.add (sprite);
      }
    }
    // Returns null rather than an empty array when no sprite contains the point.
    if (list.isEmpty ()) return null;
    return list.toArray (new ISprite[list.size ()]);
  }

  public void addSprite (ISprite sprite) 
  {
    synchronized (mutex) 
    {
      // Duplicate adds, judged by equals, are ignored, so a sprite appears in the list at most
      // once.
      if (! sprites.contains (sprite) ) sprites.add (sprite);
    }
  }

  public void removeSprite (ISprite sprite) 
  {
    synchronized (mutex) 
    {
      sprites.remove (sprite);
    }
  }

  protected int getSpriteCount () 
  {
    synchronized (mutex) 
    {
      return sprites.size ();
    }
  }

  public int getSpriteEnabledCount () 
  {
    synchronized (mutex) 
    {
      int count = 0;
      for (ISprite sprite: sprites) 
      {
        if (sprite.isMarkedEnabled ())
          count ++;
      }
      return count;
    }
  }

  protected ISprite getSprite (int spriteIndex) 
  {
    synchronized (mutex) 
    {
      // An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
      return sprites.get (spriteIndex);
    }
  }

  private void updateFrameCounters () 
  {
    // we calculate frameRate every FRAME_CAPTURE_COUNT
    if ( frame ++ % FRAME_CAPTURE_COUNT == 0 ) 
    {
      long time = System.currentTimeMillis ();

      long timeDiff = time - startTime;
      // A zero span would divide by zero, so the rate is reported as 0 instead.
      if ( timeDiff == 0 )
      {
        frameRate = 0;
      }
      else
      {
        long millisPerFrame = ( timeDiff / FRAME_CAPTURE_COUNT);
        // A span under 100 ms rounds millisPerFrame down to 0, which also reports 0. Integer
        // division makes the rate coarse: 17 ms per frame yields 58 fps.
        if ( millisPerFrame == 0 ) frameRate = 0;
        else frameRate = 1000 / millisPerFrame;
      }
      startTime = time;
    }
  }

  public boolean onTouch (View view, MotionEvent motionEvent) 
  {
    updateTouchCounters ();
    // The event is copied with obtain because the one passed in may be reused by the framework
    // after onTouch returns.
    lastMotionEvent = MotionEvent.obtain (motionEvent);
    boolean moved = false;
    final int action = motionEvent.getAction ();
    final int actionCode = action & MotionEvent.ACTION_MASK;

    // The id of the pointer whose index the action holds; the index is 0 for ACTION_DOWN and ACTION_UP.
    final int pid = motionEvent.getPointerId (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);

    // Reset on every event, so a lifted pointer is excluded only until the next event arrives.
    lastPointUpIndex = -1;

    // Moves go straight to onTouchMove, which gets the whole event and must read each pointer
    // itself.
    if (actionCode == MotionEvent.ACTION_MOVE) 
    {
      lastPointUpIndex = -1;
      moved = onTouchMove (motionEvent);
      return moved;
    }
    if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) 
    {
      // x and y come from the pointer at index 0, whichever pointer went down; pid names the
      // pointer the action refers to.
      moved = onTouchDown (motionEvent, motionEvent.getX (), motionEvent.getY (), pid);
    }
    else if (actionCode == MotionEvent.ACTION_UP) 
    {
      // Clearing the copy makes getTouchCount return 0 once the last finger lifts.
      lastMotionEvent = null;
      // fall through:
      lastPointUpIndex = motionEvent.findPointerIndex (pid);
      moved = onTouchUp (motionEvent, motionEvent.getX (), motionEvent.getY (), pid);
    }
    else if (actionCode == MotionEvent.ACTION_POINTER_UP)
    {
      // An ACTION_POINTER_UP event still lists the lifting pointer, so its index is recorded for
      // getTouchCount and isValidDownPoint to skip.
      lastPointUpIndex = motionEvent.findPointerIndex (pid);
      moved = onTouchUp (motionEvent, motionEvent.getX (), motionEvent.getY (), pid);
    }
    // Any other action code, such as ACTION_CANCEL, calls no hook and returns false.
    return moved;
  }

  /** Called when a pointer goes down (first pointer or an additional pointer).
   * @param motionEvent
   * @param x The x-pos of the motion event
   * @param y The y-pos of the motion event
   * @param pointerId The pointer id taken from the action value
   * @return The value returned from the touch listener
   */
  protected abstract boolean onTouchDown (MotionEvent motionEvent, float x, float y, int pointerId);

  protected MotionEvent getLastMotionEvent () 
  {
    return lastMotionEvent;
  }

  /**
   * Returns false only for the index of the pointer that lifted in the latest event.
   */
  protected boolean isValidDownPoint (int pointIndex) 
  {
    return (lastPointUpIndex != pointIndex);
  }

  /** Called when a point on the device is released */
  protected abstract boolean onTouchUp (MotionEvent motionEvent, float x, float y, int pointerId);

  /** Called when points are moved around the device */
  protected abstract boolean onTouchMove (MotionEvent motionEvent);

  protected void clearCanvas (Canvas canvas, Paint paint) 
  {
    // Fills only the canvas's current clip rectangle with the given paint.
    Rect clip = canvas.getClipBounds ();
    canvas.drawRect (clip, paint);
  }

  public long getFrameCounter () 
  {
    return frame;
  }

  public int getTouchCount () 
  {
    // No copy, no pointers or a final ACTION_UP all mean that no finger is down.
    if (lastMotionEvent == null || lastMotionEvent.getPointerCount () == 0 || lastMotionEvent.getAction () == MotionEvent.ACTION_UP) return 0;
    boolean isUp = (lastPointUpIndex >= 0);
    // For example, an event with three pointers, one of them just lifted, gives 2.
    if (isUp) return lastMotionEvent.getPointerCount () -1;
    return lastMotionEvent.getPointerCount ();
  }

  private synchronized void updateTouchCounters () 
  {
    touch ++;
  }

  /** Number of touch events per second */
  public synchronized long getTouchRate () 
  {
    long timeNow = System.currentTimeMillis ();
    final double elapsed = timeNow - touchStartTime;
    // Within one second of the last sample, the cached rate is returned unchanged.
    if (elapsed < 1000) return touchRate;

    long touchEvents = touch - touchStartValue;
    // With no new events it returns 0 without resetting the window, so the next call measures from
    // the same start time.
    if (touchEvents == 0) return 0;
    // For example, 1500 ms and 30 events give 1500/30 = 50 ms per event, and 1000/50 = 20 events
    // per second.
    touchRate = (int) (1000 / (elapsed / touchEvents));
    touchStartTime = timeNow;
    touchStartValue = touch;
    return touchRate;
  }

  private void showTouchPointers (Canvas canvas) 
  {
    MotionEvent motionEvent = getLastMotionEvent ();
    if (motionEvent == null) return;
    if (motionEvent.getPointerCount () == 0) return;
    if (motionEvent.getAction () == MotionEvent.ACTION_UP) return;
    final int count = motionEvent.getPointerCount ();
    float x, y, size, pressure;
    int pid;
    for (int i = 0; i < count; i ++) 
    {
      // Skips the pointer that lifted in this event.
      if (! isValidDownPoint (i) ) continue;
      pid = motionEvent.getPointerId (i);
      pressure = motionEvent.getPressure (i);
      size = motionEvent.getSize (i);
      x = motionEvent.getX (i);
      y = motionEvent.getY (i);
      drawTouchPoint (pid, pressure, size, x, y, canvas);
    }
  }
  
  private void showCopyright ( Canvas canvas )
  {
    // The footer's baseline sits 10 px above the bottom edge.
    canvas.drawText ( copyrightString, 0, this.getHeight()-10, copyrightPaint );
  }

  private void showCounters (Canvas canvas) 
  {
    // Lines are stacked one text height apart from a baseline of 20; with the size-24 debug paint
    // they sit at 20, 44, 68, 92 and 116.
    final float textSize = debugPaint.getTextSize ();
    int sprites = getSpriteCount ();
    showText (canvas, debugPaint, 0, 20, this.getTouchCount () + " point(s)");
    showText (canvas, debugPaint, 0, 20 + textSize, getTouchEventCount () + " touch events");
    showText (canvas, debugPaint, 0, 20 + textSize * 2, getTouchRate () + " eps");
    showText (canvas, debugPaint, 0, 20 + textSize * 3, frameRate + " fps");
    if (sprites > 0) showText (canvas, debugPaint, 0, 20 + textSize * 4, sprites + " sprite(s)");
  }

  protected void showText (Canvas canvas, Paint paint, float x, float y, String text) 
  {
    canvas.drawText (text, x, y, paint);
  }

  private void showTouchScreenText (Canvas canvas) 
  {
    if ( showTouchScreenText )
    {
      // The prompt appears only while no finger is down.
      int touchCount = this.getTouchCount ();
      if ( touchCount == 0 )
      {
      // Centred horizontally using the width measured in the constructor, with the baseline at
      // mid-height.
      float left = (this.getWidth () - textWidthForStatus) / 2;
      canvas.drawText ("TOUCH SCREEN", left, this.getHeight () / 2, statusPaint);
      }
    }
  }

  private void drawTouchPoint (int pid, float pressure, float size, float x, float y, Canvas canvas) 
  {
    Path circle = new Path ();
    // The label follows a 100 px circle around the touch point, outside the 60 px marker discs.
    circle.addCircle (x, y, 100, Direction.CW);
    StringBuffer sb = new StringBuffer ();
    // This is the starting distance of the label along the circle path. Each missing size or
    // pressure value shortens the label, so its start moves 60 further along the path.
    int pathOffset = 250;
    sb.append ("#").append (pid).append (" @ ").append ((int) x).append (",").append ((int) y);
    if ( size > 0 ) sb.append (",sz=").append (decimalFormat.format (size));
    else pathOffset += 60;
    if ( pressure > 0 ) sb.append (",p=").append (decimalFormat.format (pressure));
    else pathOffset += 60;

    // Three nested semi-transparent discs of radius 60, 50 and 40 px form the touch marker.
    canvas.drawCircle (x, y, 60, redPaint);
    canvas.drawCircle (x, y, 50, bluePaint);
    canvas.drawCircle (x, y, 40, blackPaint);
    canvas.drawTextOnPath (sb.toString (), circle, pathOffset, 30, greenPaint);
  }

  /** Total number of touch events received */
  public long getTouchEventCount () 
  {
    return touch;
  }

  /** Clears given canvas, or does nothing if you override this method without calling super */
  protected void drawBackground (Canvas canvas) 
  {
    clearCanvas (canvas, bkgPaint);
  }

  public void loadSound (int refId) 
  {
    // Loading and playback of sounds are handled by the activity.
    activity.loadSound (refId);
  }

  protected void callbackWhenSoundLoaded (int soundRefId, SoundLoadedCallBack soundLoadedCallBack) 
  {
    activity.callbackWhenSoundLoaded (soundRefId, soundLoadedCallBack);
  }

  public void playSound (int refId) 
  {
    // Playback is skipped silently when isSoundEnabled returns false.
    if ( isSoundEnabled () )
      activity.playSound (refId);
  }
  
  /** Should be overridden to determine whether sound is enabled or not */
  protected boolean isSoundEnabled () 
  {
    return true;
  }

  public void setDebugDrawFlag (boolean debugDraw) 
  {
    this.debugDraw = debugDraw;
  }
  
  public void setShowTouchScreenTextFlag (boolean showTouchScreenText) 
  {
    this.showTouchScreenText = showTouchScreenText;
  }
  
  protected final Bitmap loadBitmap ( int refId )
  {
    return GfxUtil.loadBitmap ( getContext (), refId );
  }

  protected void removeAllSprites () 
  {
    synchronized (mutex) 
    {
      // Each sprite is disabled and then destroyed, and the list is emptied while the mutex is
      // still held, so the render thread never sees a destroyed sprite in the list.
      for (ISprite sprite : sprites)
      {
        // set inactive so that no new animations get kicked off on this sprite
        sprite.setEnabled (false);
        sprite.destroy();
      }

      sprites.clear ();

    }
  }

  /** Stops the render thread and destroys all sprites */
  protected void destroy () 
  {
    if (thread != null)
    {
      thread.stop ();
    }
    
    removeAllSprites();
    
    destroyDrawingCache();
  }
  
  protected void destroy (Bitmap bitmap) 
  {
    // A null bitmap is ignored.
    if(bitmap!=null)
    {
      bitmap.recycle();
    }
  }
  
  
  protected void playVideo (Uri uri) 
  {
    // Replaces the activity's content with a new VideoView playing the URI; the listeners below
    // restore this view when playback ends or fails.
    VideoView video = new VideoView (getActivity());
    video.setVideoURI(uri);
    video.start();
    
    video.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion ( MediaPlayer mediaPlayer ) 
      {
        getActivity().setContentView(BaseView.this);
      }
    });
    
    video.setOnErrorListener(new OnErrorListener() {
      @Override
      public boolean onError ( MediaPlayer mediaPlayer, int what, int extra ) 
      {
        getActivity().setContentView(BaseView.this);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
      }
    });
    
    // Swapping the content view detaches this SurfaceView, so its surface is destroyed; restoring
    // the view creates a new surface, and with it a new render thread.
    getActivity().setContentView(video);
  }
  
}
