package com.quanero.common;

/**
 * Called with the resource id of a sound once that sound has loaded.
 */
public interface SoundLoadedCallBack {
    public void soundLoaded(final int soundRefId);
}
