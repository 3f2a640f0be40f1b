/*
 * Tests the shared activity base through the example activity. It covers sound pool loading by
 * resource id or file path, load callbacks and plays, how a new content view replaces the old one,
 * and how a video hands the screen back. Launcher.start gives each test a running activity, and
 * close ends it.
 */
package com.quanero.common;

import static com.quanero.common.Helpers.await;
import static com.quanero.common.Helpers.skipSplashes;
import static com.quanero.common.Helpers.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;
import com.quanero.animalnumbers.R;
import com.quanero.example.ExampleActivity;
import com.quanero.example.ExampleGameView;
import device.Launcher;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

  private ActivityController<ExampleActivity> controller;
  private ExampleActivity activity;

  @Before
  public void launch() {
    controller = Launcher.start(ExampleActivity.class);
    activity = controller.get();
  }

  @After
  public void close() {
    controller.close();
  }

  @Test
  public void soundsLoadOnceByIdOrPathAndPlayAndCallBackOnceLoaded() throws Exception {
    int soundId = activity.loadSound(R.raw.m4);
    // Loading the same resource twice gives back the same sound id instead of loading it again.
    assertEquals(soundId, activity.loadSound(R.raw.m4));
    int[] loaded = {0};
    activity.callbackWhenSoundLoaded(R.raw.m4, soundRef -> loaded[0] = soundRef);
    Thread.sleep(600);
    // The callback does not fire at once; 600 ms later it still has not run.
    assertEquals(0, loaded[0]);
    // It is called with the resource reference, not with the sound pool id.
    await("the callback", () -> loaded[0] == R.raw.m4);
    activity.playSound(R.raw.m4);
    assertEquals(soundId, speaker(activity).getResourcePlaybacks(R.raw.m4).get(0).soundId);

    File file = File.createTempFile("sound", ".wav");
    try (InputStream in = activity.getResources().openRawResource(R.raw.m5)) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    // A path is loaded on its first play; that play comes before the load ends and is expected not
    // to be heard.
    activity.playSound(file.getPath());
    Launcher.pass(20, () -> {});
    activity.playSound(file.getPath());
    activity.playSound(file.getPath());
    List<ShadowSoundPool.Playback> plays = speaker(activity).getPathPlaybacks(file.getPath());
    // Of the three plays, only the two after the load count, and both reuse one sound id, so the
    // file was loaded only once.
    assertEquals(2, plays.size());
    assertEquals(plays.get(0).soundId, plays.get(1).soundId);
  }

  @Test
  public void newContentViewDestroysTheOldAndAVideoReturnsToItsViewWhenItEndsOrFails() throws Exception {
    BaseView menu = (BaseView) skipSplashes(activity);
    ISprite button = menu.sprites.get(0);
    ExampleGameView game = new ExampleGameView(activity);
    activity.setContentView(game);
    // Setting a new content view is expected to clear the old view's sprites and release their
    // pictures.
    assertTrue(menu.sprites.isEmpty());
    assertNull(button.getBitmap());

    game.playVideo(Uri.parse("file:///clip.mp4"));
    VideoView video = (VideoView) activity.getCurrentView();
    // The VideoView's completion listener is read from its field and called directly, as if the
    // clip had ended.
    MediaPlayer.OnCompletionListener ended = getField(video, "mOnCompletionListener");
    ended.onCompletion(null);
    assertSame(game, activity.getCurrentView());
    game.playVideo(Uri.parse("file:///missing.mp4"));
    // A clip that does not exist must fail and return to the game view on its own.
    await("the video failing", () -> activity.getCurrentView() == game);
  }
}
