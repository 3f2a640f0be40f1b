/*
 * Tests the game view base through the example game. It covers scoring and levels from play-area
 * taps, the sound and home buttons, and the countdown with pause, penalties, game over and play
 * again. Each test starts past the splashes, and open sets the game's options, makes it the
 * content view, then waits for the first frame before any tap. The last test drives a bare
 * CountdownSprite on a canvas to check its bar, colour, paused time and finish.
 */
package com.quanero.common;

import static com.quanero.common.Helpers.await;
import static com.quanero.common.Helpers.skipSplashes;
import static com.quanero.common.Helpers.speaker;
import static com.quanero.common.Helpers.tapCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import com.quanero.animalnumbers.R;
import com.quanero.example.ExampleActivity;
import com.quanero.example.ExampleGameView;
import device.Launcher;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class BaseGameViewTest {

  private ActivityController<ExampleActivity> controller;
  private ExampleActivity activity;

  @Before
  public void launch() throws Exception {
    controller = Launcher.start(ExampleActivity.class);
    activity = controller.get();
    skipSplashes(activity);
  }

  @After
  public void close() {
    controller.close();
  }

  private ExampleGameView open(String... options) throws Exception {
    ExampleGameView game = new ExampleGameView(activity);
    // Options are set before setContentView, so the game starts with them.
    game.setOptions(Set.of(options));
    activity.setContentView(game);
    // A frame counter above 0 means the view has drawn at least once before the test taps it.
    await("the first frame", () -> game.getFrameCounter() > 0);
    return game;
  }

  @Test
  public void playAreaTapsScoreAndLevelUpSoundButtonMutesAndHomeOpensThePlayMenu() throws Exception {
    ExampleGameView game = open("Normal", "No Timer");
    Launcher.tap(game, 400, 300);
    Launcher.tap(game, 400, 300);
    // Two play-area taps are expected to score 20 and reach level 2.
    assertEquals("Score: 20", ((TextSprite) game.getScoreSprite()).getText());
    assertEquals(2, game.getLevel());

    activity.loadSound(R.raw.m1);
    // A 20 ms pass lets the load of R.raw.m1 finish, so a missing play below comes from the mute
    // and not from an unloaded sound.
    Launcher.pass(20, () -> {});
    SoundSprite sound = getField(game, "soundSprite");
    tapCenter(game, sound);
    assertFalse(game.isSoundEnabled());
    assertSame(getField(sound, "SOUND_OFF_BITMAP"), sound.getBitmap());
    game.playSound(R.raw.m1);
    // While muted, playSound records nothing.
    assertTrue(speaker(activity).getResourcePlaybacks(R.raw.m1).isEmpty());
    tapCenter(game, sound);
    game.playSound(R.raw.m1);
    assertEquals(1, speaker(activity).getResourcePlaybacks(R.raw.m1).size());

    tapCenter(game, (ISprite) getField(game, "homeSprite"));
    assertTrue(activity.getCurrentView() instanceof StandardPlayMenuView);
    // Going home also clears the game's options.
    assertTrue(game.getOptions().isEmpty());
  }

  @Test
  public void countdownPausesResumesTakesPenaltiesAndEndsInPlayAgain() throws Exception {
    ExampleGameView game = open("Timer");
    Sprite<Void> tile = new Sprite<>();
    tile.setBitmap(GfxUtil.loadTile());
    // A tile placed in the play area shows how the game moves its sprites on pause and game over.
    tile.setPosition(100, 500);
    game.addSprite(tile);
    CountdownSprite countdown = getField(game, "countdownSprite");

    tapCenter(game, countdown);
    assertTrue(countdown.isPaused());
    assertSame(getField(countdown, "pauseBitmap"), countdown.getBitmap());
    // While paused, the sprites leave the screen at x 800 or more, and on resume they come back to
    // their saved spot.
    await("the sprites away", () -> tile.getX() >= 800);
    tapCenter(game, countdown);
    assertFalse(countdown.isPaused());
    await("the sprites back", () -> tile.getX() == 100 && tile.getY() == 500);

    float full = countdown.getLastX();
    game.timePenalty(10000);
    TextSprite penalty = getField(game, "penaltySprite");
    assertEquals("-10 secs", penalty.getText());
    assertTrue(penalty.isEnabled());
    // 10000 ms is a sixth of 60 s, and the bar spans 672 pixels on an 800-wide canvas, so a sixth
    // is 112; a drop of over 100 allows for the time that passes while waiting.
    await("a bar shorter by a sixth", () -> countdown.getLastX() < full - 100);
    await("the penalty gone", () -> !penalty.isEnabled());

    // A 60 s penalty is more than can remain, so the game ends.
    game.timePenalty(60000);
    PlayAgainSprite playAgain = getField(game, "playAgainSprite");
    await("game over", playAgain::isEnabled);
    assertSame(getField(countdown, "gameOverBitmap"), countdown.getBitmap());
    await("the sprites hidden", () -> tile.getX() >= 800);
    // A play-area tap while the game is over; the score still reads 0 after play again.
    Launcher.tap(game, 700, 300);
    tapCenter(game, playAgain);
    assertFalse(countdown.isFinished() || playAgain.isEnabled());
    await("the sprites back for the new game", () -> tile.getX() == 100 && tile.getY() == 500);
    // Play again resets the score to 0 and the level to 1.
    assertEquals(0, ((ScoreSprite) game.getScoreSprite()).getScore());
    assertEquals(1, game.getLevel());
  }

  @Test
  public void countdownBarShrinksTurnsRedInItsLastQuarterAndPausedTimeIsNotCharged() throws Exception {
    CountdownSprite countdown = new CountdownSprite(60000);
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
    countdown.draw(canvas);
    // The bar runs from the picture's width, 64, to 64 short of the right edge
    assertEquals(736, countdown.getLastX(), 2);
    // With half of the 60 s gone, the bar ends at 64 + (736 - 64) / 2 = 400.
    countdown.reduceTime(30000);
    countdown.draw(canvas);
    assertEquals(400, countdown.getLastX(), 2);
    // The second-to-last rectangle drawn is taken as the bar fill; at half time it is white.
    assertEquals(Color.WHITE, drawn.getDrawnRect(drawn.getRectPaintHistoryCount() - 2).paint.getColor());
    // Another 16 s gone leaves 14 s of 60, which is under a quarter, so the fill turns red.
    countdown.reduceTime(16000);
    countdown.draw(canvas);
    assertEquals(Color.RED, drawn.getDrawnRect(drawn.getRectPaintHistoryCount() - 2).paint.getColor());

    float paused = countdown.getLastX();
    countdown.pause();
    // Half a second spent paused must not shorten the bar, either while paused or just after
    // resume.
    Thread.sleep(500);
    countdown.draw(canvas);
    assertEquals(paused, countdown.getLastX(), 0);
    countdown.resume();
    countdown.draw(canvas);
    assertEquals(paused, countdown.getLastX(), 2);
    assertFalse(countdown.isFinished());
    // The last 14 s run out, so the countdown finishes; reset then makes it unfinished again.
    countdown.reduceTime(14000);
    countdown.draw(canvas);
    assertTrue(countdown.isFinished());
    countdown.reset();
    assertFalse(countdown.isFinished());
  }
}
