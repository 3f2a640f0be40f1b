/*
 * Checks the picture-loading helpers: that each stock picture and each option label picture loads,
 * that resize scales a raw resource to an exact size, that the app logo comes from the context's
 * assets, and that RUtil reads an R field by name.
 */
package com.quanero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import com.quanero.animalnumbers.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GfxUtilTest {

  @Test
  public void stockPicturesLoadFromTheClassPathAndResizeToTheGivenSize() {
    Bitmap[] stock = {GfxUtil.loadLogo(), GfxUtil.loadTile(), GfxUtil.loadPlayBitmap(), GfxUtil.loadPauseBitmap(),
        GfxUtil.loadGameOverBitmap(), GfxUtil.loadHighToLowBitmap(), GfxUtil.loadMatchingBitmap(),
        GfxUtil.loadLowToHighBitmap(), GfxUtil.loadSoundOnBitmap(), GfxUtil.loadSoundOffBitmap(),
        GfxUtil.loadRocketBitmap(), GfxUtil.loadHappyKid(), GfxUtil.loadSadKid()};
    for (Bitmap picture : stock) {
      assertNotNull(picture);
    }
    for (String option : new String[] {"Home", "Play Again", "Play Game", "Easy", "Normal", "Hard", "Timer", "No Timer"}) {
      assertTrue(option, new OptionSprite(option).hasBitmap());
    }
    Context context = RuntimeEnvironment.getApplication();
    Bitmap resized = GfxUtil.resize(context, R.raw.f1, 30, 20);
    assertEquals(30, resized.getWidth());
    assertEquals(20, resized.getHeight());
    // A scale of 0.15 by 0.1 to reach 30x20 means raw/f1 is 200 pixels each way: 30 / 0.15 = 200
    // and 20 / 0.1 = 200.
    assertTrue(shadowOf(resized).getDescription().endsWith("raw/f1 transformed by Matrix[pre=[], set={}, post=[scale 0.15 0.1]]"));

    assertNotNull(GfxUtil.loadAppLogo(context));
    // With the assets swapped for the system's, the app logo cannot be found and null comes back
    // instead of an error.
    assertNull(GfxUtil.loadAppLogo(new ContextWrapper(context) {
      @Override
      public AssetManager getAssets() {
        return Resources.getSystem().getAssets();
      }
    }));
  }

  @Test
  public void rUtilReadsAnRFieldByNameAndNamesAMissingOne() {
    assertEquals(R.raw.rn7, RUtil.getFieldValue(R.raw.class, "rn7"));
    // A name missing from R.raw throws, and the message ends with that name.
    RuntimeException missing = assertThrows(RuntimeException.class, () -> RUtil.getFieldValue(R.raw.class, "f21"));
    assertTrue(missing.getMessage().endsWith("f21"));
  }
}
