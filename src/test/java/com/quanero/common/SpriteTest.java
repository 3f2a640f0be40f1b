/*
 * Tests the sprite classes on one shared 800x480 canvas: timed and queued moves advanced by draw,
 * saving and restoring a pose, hit and overlap tests, and text sprites whose size follows their
 * text. The sprite helper builds a plain 40x20 sprite at a given spot. Each draw advances the
 * sprite's current move, so the tests set move start times in the past to jump ahead without
 * sleeping.
 */
package com.quanero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

  private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

  /** A sprite with a 40x20 picture at X,Y. */
  private static Sprite<Void> sprite(float x, float y) {
    Sprite<Void> sprite = new Sprite<>();
    sprite.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
    sprite.setPosition(x, y);
    return sprite;
  }

  @Test
  public void timedMoveEasesOutRotatesCrossFadesThenEndsWithItsActionAndEnabledState() {
    Sprite<Void> sprite = sprite(0, 0);
    Bitmap start = sprite.getBitmap();
    Bitmap end = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    // Moves to (100,200) and 90 degrees over 1000 ms while cross-fading to END, and the false
    // passed in leaves the sprite disabled at the end.
    MovementInfo move = new MovementInfo(100, 200, 90, end, false, 1000);
    move.startBitmap = start;
    boolean[] ended = {false};
    move.endAction = () -> ended[0] = true;
    // Starting 250 ms ago puts the first draw a quarter of the way through.
    move.startMoveTime = System.currentTimeMillis() - 250;
    sprite.moveTo(move);
    sprite.draw(canvas);
    // A quarter of the time covers sin(pi/8), about 38% of the way
    assertEquals(38, sprite.getX(), 1);
    // The same eased fraction, about 0.383, gives a y of 76 out of 200 and an angle of 34.4 out of
    // 90.
    assertEquals(76, sprite.getY(), 1);
    assertEquals(34.4, sprite.getAngle(), 1);
    assertSame(start, sprite.getBitmap());
    // At 750 ms, past the middle, the picture has switched to END but the end action has not run
    // yet.
    move.startMoveTime -= 500;
    sprite.draw(canvas);
    assertSame(end, sprite.getBitmap());
    assertFalse(ended[0]);
    // At 1000 ms the move lands exactly on its target, runs endAction and applies its enabled
    // state.
    move.startMoveTime -= 250;
    sprite.draw(canvas);
    assertEquals(100, sprite.getX(), 0);
    assertEquals(90, sprite.getAngle(), 0);
    assertTrue(ended[0]);
    assertFalse(sprite.isEnabled());
  }

  @Test
  public void queuedMovesRunInTurnAndMoveToLastOrSetPositionSkipsThem() {
    Sprite<Void> sprite = sprite(0, 0);
    // Zero-length moves each finish on one draw, in the order they were queued.
    sprite.moveTo(10, 0, 0, 0);
    sprite.moveTo(20, 30, 0, null, 0, false, false);
    // Only a disabling move marks the sprite ahead of time
    assertTrue(sprite.isEnabled());
    assertFalse(sprite.isMarkedEnabled());
    sprite.draw(canvas);
    assertEquals(10, sprite.getX(), 0);
    sprite.draw(canvas);
    assertEquals(20, sprite.getX(), 0);
    assertFalse(sprite.isEnabled());

    Sprite<Void> queued = sprite(0, 0);
    queued.moveTo(10, 0, 0, 1000);
    queued.moveTo(50, 60, 45, 1000);
    // moveToLast jumps to where the last queued move ends, skipping the one before it.
    queued.moveToLast();
    assertEquals(50, queued.getX(), 0);
    assertEquals(45, queued.getAngle(), 0);
    queued.moveTo(70, 0, 0, 1000);
    // setPosition drops the queued move, so the next draw leaves the sprite at (5,5).
    queued.setPosition(5, 5);
    queued.draw(canvas);
    assertEquals(5, queued.getX(), 0);

    Sprite<Void> placed = sprite(0, 0);
    MovementInfo hop = new MovementInfo(10, 0, 0, null, true, 0);
    // The end action runs after the move lands, so its position wins over the move's target of 10.
    hop.endAction = () -> placed.setPosition(50, 60);
    placed.moveTo(hop);
    placed.draw(canvas);
    assertEquals(50, placed.getX(), 0);

    Sprite<Void> exact = sprite(0, 0);
    exact.moveTo(70, 0, 0, 1000);
    // With its last two flags true, this move applies at once over the queued one, null picture
    // included.
    exact.moveTo(30, 40, 0, null, 0, true, true);
    assertEquals(30, exact.getX(), 0);
    assertNull(exact.getBitmap());
  }

  @Test
  public void saveAndRestoreAtOnceOrAnimated() {
    Sprite<Void> sprite = sprite(0, 0);
    sprite.moveTo(10, 20, 30, 1000);
    // save keeps where the queued moves end
    sprite.save();
    sprite.setPosition(300, 300);
    sprite.setAngle(5);
    sprite.restore();
    // restore puts back x, y and angle together in one step.
    assertEquals(10, sprite.getX(), 0);
    assertEquals(20, sprite.getY(), 0);
    assertEquals(30, sprite.getAngle(), 0);
    sprite.setPosition(300, 300);
    // restore(0) returns as a zero-length move, applied on the next draw.
    sprite.restore(0);
    sprite.draw(canvas);
    assertEquals(10, sprite.getX(), 0);
    assertEquals(20, sprite.getY(), 0);
  }

  @Test
  public void hitTestsAreInclusiveWidenWithToleranceAndMissWhenDisabled() {
    Sprite<Void> sprite = sprite(100, 100);
    // The 40x20 sprite at (100,100) covers x 100 to 140 and y 100 to 120, with both edges
    // included.
    assertTrue(sprite.isInside(100, 100));
    assertTrue(sprite.isInside(140, 120));
    assertFalse(sprite.isInside(141, 110));
    assertFalse(sprite.isInside(120, 99));
    // A tolerance of 5 widens the box to x 95 to 145 and y 95 to 125.
    assertTrue(sprite.isInside(145, 95, 5));
    assertTrue(sprite.overlaps(sprite(130, 115)));
    assertTrue(sprite.overlaps(sprite(90, 90)));
    assertTrue(sprite(110, 105).overlaps(sprite(100, 100)));
    // A sprite starting at x 145 is 5 past the right edge at 140, so it misses unless the
    // tolerance is 5.
    assertFalse(sprite.overlaps(sprite(145, 100)));
    assertTrue(sprite.overlaps(sprite(145, 100), 5));
    sprite.setCenter(100, 100);
    // setCenter(100,100) moves the corner back by half the size: 100 - 20 = 80 and 100 - 10 = 90.
    assertEquals(80, sprite.getX(), 0);
    assertEquals(90, sprite.getY(), 0);
    sprite.setEnabled(false);
    // A disabled sprite is missed even at its own corner.
    assertFalse(sprite.isInside(100, 100));
  }

  @Test
  public void textSpritesFitTheirTextAndNumberSpritesKeepItInStepWithTheValue() {
    TextSprite<Void> text = new TextSprite<>("  Hello ");
    // Leading and trailing spaces are trimmed from the text.
    assertEquals("Hello", text.getText());
    assertEquals(80, text.getHeight());
    float width = text.getFontPaint().measureText("Hello");
    // The width is the measured text plus 10%, truncated to an int.
    assertEquals((int) (width * 1.1f), text.getWidth());
    text.setTextSize(64);
    // The height follows the text size: 80 at the default size and 160 at size 64.
    assertEquals(160, text.getHeight());

    IntegerSprite number = new IntegerSprite(7);
    number.setValue(12);
    assertEquals("12", number.getText());
    ScoreSprite score = new ScoreSprite();
    score.addScore(10);
    score.addScore(5);
    assertEquals("Score: 15", score.getText());
    // A longer text makes a wider sprite.
    assertTrue(score.getWidth() > new ScoreSprite().getWidth());

    LevelSprite level = new LevelSprite();
    assertEquals(1, level.getLevel());
    level.previousLevel();
    // The level never drops below 1.
    assertEquals(1, level.getLevel());
    level.nextLevel();
    assertEquals("Level: 2", level.getText());
    level.previousLevel();
    level.previousLevel();
    level.previousLevel();
    assertEquals(1, level.getLevel());
  }
}
