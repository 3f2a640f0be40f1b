/*
 * Exercises the game's round state on views laid out by hand rather than on the activity's own
 * game view. It covers how a round's animals are placed in rows on landscape and portrait screens,
 * how finishing a round moves to the next one or starts over, and that no round begins before the
 * sounds load. landscapeView gives each view an 800x480 size before a GameState is built on it.
 * The tests then read that view's sprites list to see what the state placed.
 */
package com.quanero.animalnumbers;

import static com.quanero.common.Helpers.await;
import static com.quanero.common.Helpers.picture;
import static com.quanero.common.Helpers.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.quanero.common.ISprite;
import device.Launcher;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

  private ActivityController<AnimalNumbersActivity> controller;
  private AnimalNumbersView view;

  @Before
  public void launch() {
    controller = Launcher.start(AnimalNumbersActivity.class);
    view = landscapeView(controller.get());
  }

  @After
  public void close() {
    controller.close();
  }

  private static AnimalNumbersView landscapeView(AnimalNumbersActivity activity) {
    AnimalNumbersView view = new AnimalNumbersView(activity);
    // A fresh view has zero width and height until it is laid out, and the placement checks depend
    // on this size.
    view.layout(0, 0, 800, 480);
    return view;
  }

  @Test
  public void laysOutOneToThreeInOneRowFourInTwoAndMoreInThreeAllOnScreenEitherWayRound() {
    // Expected row count for each target, with index 0 unused: 1 to 3 animals sit in one row, 4 in
    // two and 5 to 10 in three; for example target 4 gives rows[4] = 2.
    int[] rows = {0, 1, 1, 1, 2, 3, 3, 3, 3, 3, 3};
    for (int[] size : new int[][] {{800, 480}, {600, 800}}) {
      view.layout(0, 0, size[0], size[1]);
      AnimalNumbersView.GameState state = view.new GameState(10);
      Set<String> kinds = new HashSet<>();
      for (int target = 1; target <= 10; target++) {
        state.setTarget(target);
        assertEquals(target, view.sprites.size());
        // The description is cut at " transformed", so a resized picture counts by its source, and
        // each target must bring a kind not yet seen in this orientation.
        assertTrue("a new kind for " + target, kinds.add(picture(view.sprites.get(0)).split(" transformed")[0]));
        Set<Float> tops = new HashSet<>();
        for (ISprite sprite : view.sprites) {
          tops.add(sprite.getY());
          assertEquals(view.sprites.get(0).getWidth(), sprite.getWidth());
          assertTrue(sprite.getWidth() > 0 && sprite.getX() >= 0 && sprite.getY() >= 0);
          assertTrue(target + " on " + size[0] + "x" + size[1],
              sprite.getX() + sprite.getWidth() <= size[0] && sprite.getY() + sprite.getHeight() <= size[1]);
        }
        // Rows are counted as distinct top edges, so every sprite in one row must share the same
        // y.
        assertEquals("rows for " + target, rows[target], tops.size());
      }
    }
  }

  @Test
  public void nextRoundHasOneMoreOfANewKindAfterYeahAndTheLastStartsOverAfterClapping() throws Exception {
    AnimalNumbersView.GameState first = view.new GameState(10);
    AnimalNumbersView last = landscapeView(controller.get());
    // A state with a single round, so its next target has to wrap back to the start.
    AnimalNumbersView.GameState only = last.new GameState(1);
    String round1 = picture(view.sprites.get(0));
    ISprite before = last.sprites.get(0);
    first.nextTarget();
    only.nextTarget();
    // A copy of the animal order taken before the wrap, to show that starting over reshuffles it.
    int[] order = only.animalBitmapNumbers.clone();
    Launcher.pass(2000, () -> {});
    // Two seconds after nextTarget the first view still shows round 1, so the switch comes later
    // than that.
    assertEquals(1, view.sprites.size());
    await("round 2 and round 1 again", () -> {
      // Reads the sprites list while holding the view's mutex, so nothing changes the list during
      // the check.
      synchronized (last.mutex) {
        return view.sprites.size() == 2 && last.sprites.size() == 1 && last.sprites.get(0) != before;
      }
    });
    assertFalse(picture(view.sprites.get(0)).equals(round1));
    assertEquals(1, speaker(controller.get()).getResourcePlaybacks(R.raw.yeah).size());
    assertEquals(1, speaker(controller.get()).getResourcePlaybacks(R.raw.clapping).size());
    assertEquals(1, only.target);
    assertFalse("shuffled again", Arrays.equals(order, only.animalBitmapNumbers));
  }

  @Test
  public void noRoundStartsBeforeTheSoundsHaveLoaded() throws Exception {
    try (ActivityController<AnimalNumbersActivity> created =
        Robolectric.buildActivity(AnimalNumbersActivity.class).create()) {
      AnimalNumbersView game = landscapeView(created.get());
      Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
      Thread.sleep(600);
      game.updateGraphics(canvas);
      // Even 600 ms after creation, a drawn frame must not start a round.
      assertEquals(0, game.sprites.size());
      // Frames are drawn by hand inside the wait, and the first round appears once the sounds are
      // in.
      await("the sounds", () -> {
        game.updateGraphics(canvas);
        return game.sprites.size() == 1;
      });
    }
  }
}
