/*
 * Launches the example activity, skips its splash screens and walks through three menus in turn.
 * For each menu it waits until the buttons settle in an evenly spaced row, checks their labels,
 * shows that a corner tap keeps the menu, then taps the picked button and waits for the next view.
 * The game view must end up holding every picked option.
 */
package com.quanero.common;

import static com.quanero.common.Helpers.await;
import static com.quanero.common.Helpers.skipSplashes;
import static com.quanero.common.Helpers.tapCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.quanero.example.ExampleActivity;
import com.quanero.example.ExampleGameView;
import device.Launcher;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StandardPlayMenuViewTest {

  @Test
  public void buttonsFlyInAndEachTapRecordsItsOptionAndOpensTheNextViewUpToTheGame() throws Exception {
    try (ActivityController<ExampleActivity> controller = Launcher.start(ExampleActivity.class)) {
      ExampleActivity activity = controller.get();
      assertTrue(skipSplashes(activity) instanceof StandardPlayMenuView);
      String[][] menus = {{"Play Game"}, {"Easy", "Normal", "Hard"}, {"Timer", "No Timer"}};
      // Each pick indexes the matching row of menus, giving Play Game, Normal and Timer, the set
      // expected at the end.
      int[] picks = {0, 1, 0};
      for (int m = 0; m < menus.length; m++) {
        View menu = activity.getCurrentView();
        BaseView view = (BaseView) menu;
        int count = menus[m].length;
        assertEquals(count, view.sprites.size());
        await("the buttons in place", () -> {
          for (int i = 0; i < count; i++) {
            ISprite button = view.sprites.get(i);
            // The 800 by 480 screen is split into count + 1 equal slots using integer division.
            // With three buttons each slot is 200 wide, so the second button's centre must sit at
            // x 400 and y 240.
            if (button.getX() != (i + 1) * (800 / (count + 1)) - button.getWidth() / 2
                || button.getY() != 240 - button.getHeight() / 2) {
              return false;
            }
          }
          return true;
        });
        for (int i = 0; i < count; i++) {
          assertEquals(menus[m][i], ((OptionSprite) view.sprites.get(i)).getOption());
        }
        // The corner lies away from every button, so the menu must not change.
        Launcher.tap(menu, 5, 5);
        assertSame(menu, activity.getCurrentView());
        tapCenter(menu, view.sprites.get(picks[m]));
        await("the next view", () -> activity.getCurrentView() != menu);
      }
      ExampleGameView game = (ExampleGameView) activity.getCurrentView();
      assertEquals(Set.of("Play Game", "Normal", "Timer"), game.getOptions());
      assertTrue(game.hasTimer());
    }
  }
}
