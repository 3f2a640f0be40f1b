/*
 * Static helpers that build configured Paint objects and decode Bitmaps from app resources, the
 * classpath or the assets folder. The named image loaders each pass a fixed classpath path to
 * loadFromClassPath, and resize decodes a resource and redraws it at a given size.
 */
package com.quanero.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.InputStream;

/**
 * Graphic utilities including the loading of images
 */

public class GfxUtil 
{
  /**
   * The class holds only static members, so it is never instantiated.
   */
  private GfxUtil () {}

  static public Paint createPaint (int color, Paint.Style pStyle, boolean antiAlias) 
  {
    Paint p = new Paint ();
    p.setColor (color);
    p.setStyle (pStyle);
    p.setAntiAlias (antiAlias);
    return p;
  }

  public static Bitmap loadBitmap ( Context context, int iconId )
  {
    // Returns null if the resource cannot be decoded.
    return BitmapFactory.decodeResource ( context.getResources (), iconId );
  }
  
  public static Bitmap loadFromClassPath ( String path )
  {
    // If the path is not found, the stream is null and decodeStream returns null; the failed close
    // is swallowed, so the caller gets null.
    InputStream stream = GfxUtil.class.getClassLoader ().getResourceAsStream ( path );
    Bitmap result = BitmapFactory.decodeStream ( stream );
    // Close errors are ignored because the bitmap has already been decoded.
    try { stream.close (); } catch (Throwable t) {}
    return result;
  }
  
  public static Bitmap loadTile ()
  {
    return loadFromClassPath ( "com/quanero/common/images/tile.png" );
  }
  
  public static Bitmap loadLogo ()
  {
    return loadFromClassPath ( "com/quanero/common/images/logo.png" );
  }
  
  public static Bitmap loadAppLogo (Context context) 
  {
    Bitmap result = null;
    try 
    {
       // Reads app_logo.png from the assets folder; any failure, including a missing file, returns
       // null.
       InputStream stream = context.getAssets().open("app_logo.png");
       result = BitmapFactory.decodeStream(stream);
       stream.close();
    }
    catch (Throwable t)
    {
      // leave result as null
    }
    return result;
  }

  public static Bitmap resize ( Context context, int refId, int width, int height ) 
  {
    Bitmap source = loadBitmap ( context, refId );

    // ARGB_4444 keeps an alpha channel at 16 bits per pixel.
    Bitmap resized = Bitmap.createBitmap ( width, height, Bitmap.Config.ARGB_4444 );

    Canvas canvas = new Canvas(resized);
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();

    // Compute the scaling factors to fit the new height and width, respectively.
    // To cover the final bitmap, the scaling factors might be > 1
    float scaleWidth = ((float)width) / sourceWidth;
    // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 source resized to
    // 100x100 scales by 0.5 horizontally and by 1 vertically.
    float scaleHeight = ((float)height) / sourceHeight;
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);

    Paint paint = new Paint();
    // Filtering smooths the pixels when the bitmap is scaled.
    paint.setFilterBitmap (true);
    paint.setAntiAlias(true);
    canvas.drawBitmap(source, matrix, paint);

    // The full-size source is recycled once it is drawn, so only the resized bitmap stays in
    // memory.
    source.recycle();
    return resized;
  }
  
  public static Bitmap loadPlayBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/play.png" );
  }
  
  public static Bitmap loadPauseBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/pause.png" );
  }
  
  public static Bitmap loadGameOverBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/game_over.png" );
  }
  
  public static Bitmap loadHighToLowBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/high_to_low.png" );
  }
  
  public static Bitmap loadMatchingBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/matching.png" );
  }
  
  public static Bitmap loadLowToHighBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/low_to_high.png" );
  }
  
  public static Bitmap loadSoundOnBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/sound_on.png" );
  }
  
  public static Bitmap loadSoundOffBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/sound_off.png" );
  }
  
  public static Bitmap loadRocketBitmap ()
  {
    return loadFromClassPath ( "com/quanero/common/images/rocket.png" );
  }
  
  public static Bitmap loadHappyKid ()
  {
    return loadFromClassPath ( "com/quanero/common/images/happy.png" );
  }
  
  public static Bitmap loadSadKid ()
  {
    return loadFromClassPath ( "com/quanero/common/images/sad.png" );
  }
  
}
