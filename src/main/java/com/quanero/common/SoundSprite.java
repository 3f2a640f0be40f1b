/*
 * A toggle sprite that shows one of two shared bitmaps, depending on whether sound is on or off.
 * The flag is static, so every instance reports the value most recently set through any instance.
 */
package com.quanero.common;

import android.graphics.Bitmap;

public class SoundSprite extends Sprite {

    private static boolean soundEnabled;
    private static final Bitmap SOUND_ON_BITMAP = GfxUtil.loadSoundOnBitmap();
    private static final Bitmap SOUND_OFF_BITMAP = GfxUtil.loadSoundOffBitmap();

    public SoundSprite(final boolean pSoundEnabled) {
        setSoundEnabled(pSoundEnabled);
    }


    public void setSoundEnabled(final boolean pSoundEnabled) {
        this.soundEnabled = pSoundEnabled;
        setBitmap(pSoundEnabled ? SOUND_ON_BITMAP : SOUND_OFF_BITMAP);
    }


    public void destroy() {
        // nothing to destroy
    }


    public boolean isSoundEnabled() {
        return soundEnabled;
    }

}
