/*
 * Tests the touch, sprite and debug-drawing base shared by views, through Recorder, a bare view
 * that logs each touch callback as text. event builds multi-pointer MotionEvents, and frame draws
 * one frame onto a fresh 800x480 canvas. The tests feed both to the view to check pointer
 * tracking, the touch counters, sprite hit testing, render thread start and stop, and the debug
 * overlay.
 */
package com.quanero.common;

import static com.quanero.common.Helpers.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.quanero.example.ExampleActivity;
import device.Launcher;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class BaseViewTest {

  /** Records the touch callbacks it gets. */
  private static class Recorder extends BaseView {
    final List<String> calls = new ArrayList<>();

    Recorder(BaseActivity activity) {
      super(activity);
      // Gives the view its 800x480 size at once, since it is never shown in a window.
      layout(0, 0, 800, 480);
    }

    @Override
    protected void updateGraphics(Canvas canvas) {}

    @Override
    protected boolean onTouchDown(MotionEvent event, float x, float y, int pointerId) {
      // Each callback returns the true from List.add, so the view always sees the touch as
      // handled.
      return calls.add("down " + (int) x + " " + pointerId);
    }

    @Override
    protected boolean onTouchUp(MotionEvent event, float x, float y, int pointerId) {
      return calls.add("up " + pointerId);
    }

    @Override
    protected boolean onTouchMove(MotionEvent event) {
      return calls.add("move");
    }
  }

  private ActivityController<ExampleActivity> controller;
  private Recorder view;

  @Before
  public void launch() {
    controller = Launcher.start(ExampleActivity.class);
    view = new Recorder(controller.get());
  }

  @After
  public void close() {
    controller.close();
  }

  /** An event with fingers of the given IDS at (10,20), (30,40), ... */
  private static MotionEvent event(int action, int pointer, int... ids) {
    // The pointer count is the number of ids given, and pointer index i sits at x 10 + 20i, y 20 +
    // 20i.
    int pointers = ids.length;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
    for (int i = 0; i < pointers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = ids[i];
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = 10 + 20 * i;
      coords[i].y = 20 + 20 * i;
    }
    // POINTER is shifted into the action's pointer index bits, so ACTION_POINTER_DOWN with pointer
    // 1 names the second finger.
    return MotionEvent.obtain(0, 0, action | (pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pointers,
        properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  private Canvas frame() {
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    view.updateGraphicsInternal(canvas);
    return canvas;
  }

  @Test
  public void touchesOfEveryPointerReachTheirCallbacksAndAreCounted() throws Exception {
    // Holds the touch count after each of the six events.
    int[] counts = new int[6];
    view.onTouch(view, event(MotionEvent.ACTION_DOWN, 0, 0));
    counts[0] = view.getTouchCount();
    view.onTouch(view, event(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1));
    counts[1] = view.getTouchCount();
    view.onTouch(view, event(MotionEvent.ACTION_MOVE, 0, 0, 1));
    counts[2] = view.getTouchCount();
    view.onTouch(view, event(MotionEvent.ACTION_POINTER_UP, 1, 0, 1));
    counts[3] = view.getTouchCount();
    // Of three fingers, the middle one gone: the last one's index, 1, is not its id, 2
    view.onTouch(view, event(MotionEvent.ACTION_POINTER_UP, 1, 0, 2));
    counts[4] = view.getTouchCount();
    view.onTouch(view, event(MotionEvent.ACTION_UP, 0, 0));
    counts[5] = view.getTouchCount();
    assertEquals(List.of("down 10 0", "down 10 1", "move", "up 1", "up 2", "up 0"), view.calls);
    // Fingers down go 1 then 2 and stay at 2 on a move; the first pointer up drops the count to 1,
    // the second leaves it at 1, and the final up leaves 0.
    assertArrayEquals(new int[] {1, 2, 2, 1, 1, 0}, counts);
    // After the final up, no motion event is kept.
    assertNull(view.getLastMotionEvent());
    assertEquals(6, view.getTouchEventCount());
    Thread.sleep(1000);
    long rate = view.getTouchRate();
    // Six events over about a second give a rate from 1 to 6.
    assertTrue("rate " + rate, rate >= 1 && rate <= 6);
  }

  @Test
  public void aRenderThreadStoppedRightAfterItsStartEnds() throws Exception {
    List<SurfaceThread> threads = new ArrayList<>();
    for (int i = 0; i < 10; i++) {
      // Ten threads are each started and stopped at once, to catch a start that outlives its stop.
      SurfaceThread thread = new SurfaceThread(view, view.getHolder());
      thread.start();
      thread.stop();
      threads.add(thread);
    }
    Thread.sleep(100);
    long running = threads.stream().filter(SurfaceThread::isRunning).count();
    // Stopped again so nothing is left running when the test ends.
    threads.forEach(SurfaceThread::stop);
    assertEquals(0, running);
  }

  @Test
  public void spritesUnderAPointComeFirstAddedFirstAndOnlyWhileEnabled() {
    Sprite<Void> below = new Sprite<>();
    below.setBitmap(GfxUtil.loadTile());
    Sprite<Void> above = new Sprite<>();
    above.setBitmap(GfxUtil.loadTile());
    // Placed so that the point (40,40) lies inside both tiles.
    above.setPosition(32, 32);
    view.addSprite(below);
    view.addSprite(above);
    // Adding the same sprite again is ignored, so the list keeps two.
    view.addSprite(below);
    assertEquals(2, view.sprites.size());
    assertArrayEquals(new ISprite[] {below, above}, view.getSpritesInside(40, 40));
    // Of several sprites under a point, the one added first counts as the nearest.
    assertSame(below, view.getNearestSpriteInside(40, 40));
    // A point over no sprite gives null, not an empty array.
    assertNull(view.getSpritesInside(200, 200));
    below.setEnabled(false);
    // A disabled sprite drops out of the hit test, leaving the other one.
    assertSame(above, view.getNearestSpriteInside(40, 40));
  }

  @Test
  public void debugOverlayShowsCountersAndPointersAndThePromptShowsWhileNothingTouches() throws Exception {
    List<String> plain = texts(frame());
    // Neither the prompt nor the pointer count is drawn until the flags are set.
    assertFalse(plain.contains("TOUCH SCREEN") || plain.contains("0 point(s)"));
    view.setDebugDrawFlag(true);
    view.setShowTouchScreenTextFlag(true);
    List<String> idle = texts(frame());
    assertTrue(idle.contains("TOUCH SCREEN"));
    assertTrue(idle.contains("0 point(s)"));
    view.onTouch(view, event(MotionEvent.ACTION_DOWN, 0, 0));
    Canvas touched = frame();
    assertFalse(texts(touched).contains("TOUCH SCREEN"));
    assertTrue(texts(touched).contains("1 point(s)"));
    assertTrue(texts(touched).contains("1 touch events"));
    ShadowLegacyCanvas circles = (ShadowLegacyCanvas) shadowOf(touched);
    // One finger down draws three circles, the first centred on that finger's x of 10.
    assertEquals(3, circles.getCirclePaintHistoryCount());
    assertEquals(10, circles.getDrawnCircle(0).centerX, 0);
    // More frames follow with short sleeps between them, so that a measured fps other than 0 is
    // drawn.
    for (int i = 0; i < 97; i++) {
      Thread.sleep(2);
      frame();
    }
    List<String> counted = texts(frame());
    assertFalse(counted.contains("0 fps"));
    assertTrue(counted.stream().anyMatch(text -> text.endsWith(" fps")));
  }
}
