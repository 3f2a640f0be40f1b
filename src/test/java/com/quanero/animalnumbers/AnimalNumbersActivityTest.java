package com.quanero.animalnumbers;

import static com.quanero.common.Helpers.await;
import static com.quanero.common.Helpers.picture;
import static com.quanero.common.Helpers.skipSplashes;
import static com.quanero.common.Helpers.speaker;
import static com.quanero.common.Helpers.tapCenter;
import static com.quanero.common.Helpers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.quanero.common.ISprite;
import com.quanero.common.SplashScreenView;
import device.Launcher;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AnimalNumbersActivityTest {

  private ActivityController<AnimalNumbersActivity> controller;
  private AnimalNumbersActivity activity;
  private long launched;

  @Before
  public void launch() {
    // Taken before the activity starts, so the elapsed time checked against the 2.5 s studio logo
    // includes all of its start-up.
    launched = System.currentTimeMillis();
    controller = Launcher.start(AnimalNumbersActivity.class);
    activity = controller.get();
  }

  @After
  public void close() {
    controller.close();
  }

  @Test
  public void startsFullScreenThroughTheStudioAndAppLogosIntoTheFirstRound() throws Exception {
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertNull(activity.getActionBar());
    View studioLogo = activity.getCurrentView();
    assertTrue(studioLogo instanceof SplashScreenView);
    await("the app logo", () -> activity.getCurrentView() != studioLogo);
    assertTrue("the studio logo for 2.5 s", System.currentTimeMillis() - launched >= 2500);
    View appLogo = activity.getCurrentView();
    assertTrue(appLogo instanceof SplashScreenView);

    // A tap on the app logo is expected to cut it short; 500 ms later the game view must already
    // be showing.
    Launcher.tap(appLogo, 10, 10);
    Launcher.pass(500, () -> {});
    assertTrue("the game at once after a tap", activity.getCurrentView() instanceof AnimalNumbersView);
    AnimalNumbersView game = (AnimalNumbersView) activity.getCurrentView();
    // Round 1 shows a single animal, so the round counts as started once the view holds exactly
    // one sprite.
    await("the first round", () -> game.sprites.size() == 1);
  }

  @Test
  public void countsEachAnimalOnceIntoItsNumberAndSaysIt() throws Exception {
    AnimalNumbersView game = (AnimalNumbersView) skipSplashes(activity);
    await("round 1", () -> game.sprites.size() == 1);
    ISprite only = game.sprites.get(0);
    String animal = picture(only);
    // (?s) lets the match run across line breaks in the bitmap description; all the test needs is
    // an f-numbered raw picture somewhere in it.
    assertTrue(animal, animal.matches("(?s).*raw/f\\d+.*"));
    // Kept so that the number picture must appear in the same place: the tap swaps the picture
    // without moving the sprite.
    float x = only.getX();
    tapCenter(game, only);
    await("the number picture", () -> picture(only).contains("raw/n1") && only.getX() == x);
    tapCenter(game, only);
    // After both taps R.raw.m1 has played exactly once, so counting the animal and tapping it
    // again give a single play between them.
    assertEquals(1, speaker(activity).getResourcePlaybacks(R.raw.m1).size());

    // Finishing a round leads to the next one with one more animal, and R.raw.yeah has played once
    // by then.
    await("round 2", () -> game.sprites.size() == 2);
    assertEquals(1, speaker(activity).getResourcePlaybacks(R.raw.yeah).size());
    Launcher.tap(game, 400, 10);
    ISprite first = game.sprites.get(0);
    ISprite second = game.sprites.get(1);
    // Round 2 must use a different kind of animal from round 1.
    assertFalse(picture(first).equals(animal));
    tapCenter(game, first);
    tapCenter(game, second);
    // Counting follows tap order, so the first tapped sprite turns into the picture for 1 and the
    // second into the one for 2; across both rounds the R.raw.m1 count rises to 2.
    await("both numbers", () -> picture(first).contains("raw/rn1") && picture(second).contains("raw/n2"));
    assertEquals(2, speaker(activity).getResourcePlaybacks(R.raw.m1).size());
    assertEquals(1, speaker(activity).getResourcePlaybacks(R.raw.m2).size());
  }

  @Test
  public void swallowsBackAndSearchButNotOtherKeys() {
    for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH}) {
      KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, key);
      assertTrue(activity.onKeyDown(key, down));
      // The base handler starts tracking Back, to call onBackPressed when it is released
      assertEquals(0, down.getFlags() & KeyEvent.FLAG_START_TRACKING);
    }
    // Back is also sent the way the system would send it, down then up through the decor view, and
    // onBackPressed is called directly; none of these may finish the activity.
    View window = activity.getWindow().getDecorView();
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    int volumeUp = KeyEvent.KEYCODE_VOLUME_UP;
    // Keys other than Back and Search, such as volume up, return false so the system still handles
    // them.
    assertFalse(activity.onKeyDown(volumeUp, new KeyEvent(KeyEvent.ACTION_DOWN, volumeUp)));
  }

  @Test
  public void drawsBackgroundAndCopyrightAndPlaysAtTheMusicVolume() throws Exception {
    AnimalNumbersView view = new AnimalNumbersView(activity);
    view.layout(0, 0, 800, 480);
    Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(frame);
    // Draws one frame by hand through reflection instead of waiting on the render thread.
    ReflectionHelpers.callInstanceMethod(view, "updateGraphicsInternal", ClassParameter.from(Canvas.class, canvas));
    assertTrue(shadowOf(frame).getDescription().contains("raw/b2"));
    int year = Calendar.getInstance().get(Calendar.YEAR);
    assertTrue(texts(canvas).contains("Animal Numbers v1.0 (C)" + year + " GameStudio.example"));

    assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    // A 10 ms pass separates the volume change from the play that should reflect it.
    Launcher.pass(10, () -> {});
    view.playSound(R.raw.m3);
    // With the music stream set to 3, the play is expected at a left-channel volume of 0.2.
    assertEquals(0.2f, speaker(activity).getResourcePlaybacks(R.raw.m3).get(0).leftVolume, 0.001f);
  }
}
