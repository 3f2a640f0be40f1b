package com.quanero.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;
import device.Launcher;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: waiting, tapping, and what a frame drew or the speaker played. */
public final class Helpers {

  private Helpers() {}

  /** Lets time pass until CONDITION holds; fails after 5 s. */
  public static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue("waited for " + what, System.currentTimeMillis() < end);
      Launcher.pass(10, () -> {});
    }
  }

  /** Taps through the studio and app logo splashes and returns the view after them. */
  public static View skipSplashes(BaseActivity activity) throws InterruptedException {
    for (int splash = 0; splash < 2; splash++) {
      View shown = activity.getCurrentView();
      Launcher.tap(shown, 10, 10);
      await("the next view", () -> activity.getCurrentView() != shown);
    }
    return activity.getCurrentView();
  }

  public static void tapCenter(View view, ISprite sprite) throws InterruptedException {
    Launcher.tap(view, sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
  }

  /** What SPRITE's picture was made from, such as raw/f3; empty while it has none. */
  public static String picture(ISprite sprite) {
    return sprite.getBitmap() == null ? "" : shadowOf(sprite.getBitmap()).getDescription();
  }

  /** The texts drawn on CANVAS, in order. */
  public static List<String> texts(Canvas canvas) {
    ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
      texts.add(shadow.getDrawnTextEvent(i).text);
    }
    return texts;
  }

  /** The audible plays of ACTIVITY's sound pool. */
  public static ShadowSoundPool speaker(BaseActivity activity) {
    return Shadow.extract(ReflectionHelpers.getField(activity, "soundPool"));
  }
}
