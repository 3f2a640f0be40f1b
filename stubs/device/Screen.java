// Stand-in for the Android device's screen: Robolectric's SurfaceView never gets a surface, so this
// shadow gives each SurfaceView one as a device does. surfaceCreated follows attach and layout,
// surfaceDestroyed follows detach, and lockCanvas hands out a canvas on a fresh bitmap of the view's
// size at a 60 Hz pace; the last posted frame is kept for screenshots.
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.VideoView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class Screen extends ShadowSurfaceView {

  private static final long FRAME_MILLIS = 16;

  @RealObject private SurfaceView view;
  private final Holder holder = new Holder();

  @Override
  @Implementation
  protected SurfaceHolder getHolder() {
    return holder;
  }

  @Override
  @Implementation
  protected void onAttachedToWindow() {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
          }
        }
      }
    });
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {}

      @Override
      public void onViewDetachedFromWindow(View v) {
        view.removeOnAttachStateChangeListener(this);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
          callback.surfaceDestroyed(holder);
        }
      }
    });
  }

  /** A VideoView is a SurfaceView too and gets its surface the same way; it plays as the framework's does. */
  @Implements(VideoView.class)
  public static class Video extends Screen {}

  /** Writes the last frame posted to this view's surface as a PNG; false before the first frame. */
  public synchronized boolean writeFrame(File file) throws IOException {
    Bitmap frame = holder.frame;
    if (frame == null) {
      return false;
    }
    int width = frame.getWidth();
    int height = frame.getHeight();
    int[] pixels = new int[width * height];
    frame.getPixels(pixels, 0, width, 0, 0, width, height);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, width, height, pixels, 0, width);
    file.getParentFile().mkdirs();
    return ImageIO.write(image, "png", file);
  }

  private class Holder extends FakeSurfaceHolder {
    private Bitmap frame;
    private Bitmap drawing;
    private long due;

    @Override
    public Canvas lockCanvas() {
      return lockCanvas(null);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
      long wait = due - System.currentTimeMillis();
      if (wait > 0) {
        try {
          Thread.sleep(wait);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      due = System.currentTimeMillis() + FRAME_MILLIS;
      drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      return new Canvas(drawing);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
      synchronized (Screen.this) {
        if (frame != null) {
          frame.recycle();
        }
        frame = drawing;
      }
    }

    @Override
    public Rect getSurfaceFrame() {
      return new Rect(0, 0, view.getWidth(), view.getHeight());
    }
  }
}
