// Stand-in for the Android device's launcher: builds the activity named by -Dactivity (default
// AnimalNumbersActivity) as a device launches it, on an 800x480 landscape screen (Screen, Speaker),
// then plays the steps of -Dsteps, separated by ';':
//   wait MS      time passes, and work posted to the main thread runs meanwhile
//   tap X Y      a finger goes down at X,Y on the content view and lifts about 100 ms later
//   key NAME     a key event (BACK, SEARCH, VOLUME_UP, ...) dispatched to the window
//   shot NAME    the last drawn frame to target/screens/NAME.png, and the view's enabled sprites
// It prints each change of content view and, through Speaker, each sound played.
// Run: mvn -q test -Dtest=Launcher -Dsteps="wait 6000;shot game"
package device;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.quanero.common.BaseView;
import com.quanero.common.ISprite;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

  private static final long STEP_MILLIS = 10;

  private Activity activity;
  private View shown;

  @Test
  public void launch() throws Exception {
    Class<? extends Activity> type = Class.forName(
        System.getProperty("activity", "com.quanero.animalnumbers.AnimalNumbersActivity")).asSubclass(Activity.class);
    try (ActivityController<? extends Activity> controller = start(type)) {
      activity = controller.get();
      pass(0);
      for (String step : System.getProperty("steps", "").split(";")) {
        String[] words = step.trim().split("\\s+");
        switch (words[0]) {
          case "wait":
            pass(Long.parseLong(words[1]));
            break;
          case "tap":
            tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            break;
          case "key":
            key(words[1]);
            break;
          case "shot":
            shot(words[1]);
            break;
          case "":
            break;
          default:
            throw new IllegalArgumentException("Unknown step: " + step);
        }
      }
    }
  }

  /** Builds TYPE and brings it to the front as a device launches it, the media volume part way up. */
  public static <T extends Activity> ActivityController<T> start(Class<T> type) {
    ActivityController<T> controller = Robolectric.buildActivity(type).setup();
    // A device's media volume starts part way up; Robolectric's starts at 0.
    AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    return controller;
  }

  /** Lets the time pass in real time while the main thread's work runs, then reports a new content view. */
  private void pass(long millis) throws InterruptedException {
    pass(millis, () -> {
      View view = content();
      if (view != shown) {
        shown = view;
        System.out.println("view " + (view == null ? null : view.getClass().getSimpleName()));
      }
    });
  }

  /** Lets MILLIS pass in real time, running the main thread's due work and then AFTER_STEP every 10 ms. */
  public static void pass(long millis, Runnable afterStep) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      Thread.sleep(Math.min(STEP_MILLIS, Math.max(0, end - System.currentTimeMillis())));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
      afterStep.run();
    } while (System.currentTimeMillis() < end);
  }

  private View content() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return content.getChildCount() == 0 ? null : content.getChildAt(0);
  }

  private void tap(float x, float y) throws InterruptedException {
    tap(content(), x, y);
    pass(0);
  }

  /** A finger goes down at X,Y on VIEW and lifts about 100 ms later. */
  public static void tap(View view, float x, float y) throws InterruptedException {
    long down = System.currentTimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    pass(100, () -> {});
    view.dispatchTouchEvent(MotionEvent.obtain(down, System.currentTimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
  }

  private void key(String name) throws InterruptedException {
    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
    View decor = activity.getWindow().getDecorView();
    boolean handled = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    pass(0);
    System.out.println("key " + name + " handled " + handled + " finishing " + activity.isFinishing());
  }

  private void shot(String name) throws Exception {
    View view = content();
    File file = new File("target/screens/" + name + ".png");
    Object shadow = Shadow.extract(view);
    boolean written = shadow instanceof Screen && ((Screen) shadow).writeFrame(file);
    System.out.println("shot " + name + (written ? " " + file : " has no frame"));
    if (view instanceof BaseView) {
      BaseView baseView = (BaseView) view;
      synchronized (baseView.mutex) {
        for (ISprite sprite : baseView.sprites) {
          if (sprite.isEnabled()) {
            System.out.println(String.format("  %s at %.0f,%.0f size %dx%d", sprite.getClass().getSimpleName(),
                sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight()));
          }
        }
      }
    }
  }
}
