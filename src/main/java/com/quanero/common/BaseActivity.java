/*
 * Fullscreen activity base that shows one or two splash screens chained to a view the subclass
 * builds, tracks the active content view and destroys the previous BaseView on each switch, and
 * plays sounds through one shared SoundPool. Samples load lazily and are cached per raw resource
 * id or per file path, so repeated plays reuse one load. Playback scales left and right volume by
 * the music stream's current level. callbackWhenSoundLoaded polls on a background thread until a
 * silent test play succeeds, then fires the callback.
 */
package com.quanero.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Allows up to 4 simultaneous streams on the music stream; sample ids it returns are cached in
	 * the two maps below, one keyed by raw resource id and one by file path.
	 */
	private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final Map<Integer,Integer> soundPoolMap = new HashMap<Integer,Integer>();
	private final Map<String,Integer> soundPathPoolMap = new HashMap<String,Integer>();
	private SplashScreenView splashView = null;
	private View currentView = null;
	private AudioManager audioManager = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before any content is set, which is why the splash view
        // is attached only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        View view = getCurrentView();
        if (view==null) {
            if (splashView==null) {
                Bitmap splashBitmap = GfxUtil.loadLogo();
                Bitmap appSplashBitmap = GfxUtil.loadAppLogo(this);
                SurfaceView menuView = createInitialView();
                // With an app logo the chain is library splash, app splash, then the menu view;
                // without one the library splash leads straight to the menu, each splash built
                // with 2500.
                if (appSplashBitmap==null) {
                	splashView = new SplashScreenView(2500, splashBitmap, this, menuView);
                } else {
                	SplashScreenView appSplashView = new SplashScreenView(2500, appSplashBitmap, this, menuView);
                	splashView = new SplashScreenView(2500, splashBitmap, this, appSplashView);
                }
            } else if (splashView.contains(view)) {
            	return;
            }
            view = splashView;
            setContentView(view);
        }
	}
    
    public View getCurrentView() {
		return currentView;
	}
    
    @Override
    public void setContentView(View view) {
    	View lastView = getCurrentView();
    	// currentView is swapped before the old view is destroyed, so getCurrentView already
    	// returns the new view while destroy runs; any failure in destroy is swallowed so the
    	// switch still completes.
    	currentView = view; 
		super.setContentView(view);
		if (lastView!=null) {
			if (lastView instanceof BaseView) {
				try {
					((BaseView)lastView).destroy();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		if (view instanceof SplashScreenView) {
            ((SplashScreenView)view).next();
        }
    }
    
    protected abstract SurfaceView createInitialView();
	
	/**
	 * Returns the cached sample id for a raw resource, loading on first request; this locks the
	 * activity, while path loads lock soundPathPoolMap instead.
	 */
	protected synchronized int loadSound(int sound) {
		if (soundPool==null) return -1;
		if (!soundPoolMap.containsKey(sound)) {
        	soundPoolMap.put(sound, soundPool.load(this, sound, 1));
         } 
		return soundPoolMap.get(sound);
	}
	
	public void playSound(int sound) {
		playSoundInternal(loadSound(sound));
	}
	
	private int loadSound(String filePath) {
		synchronized(soundPathPoolMap) {
			if (soundPool==null) return -1;
			if (!soundPathPoolMap.containsKey(filePath)) {
				soundPathPoolMap.put(filePath, soundPool.load(filePath, 1));
			} 
			return soundPathPoolMap.get(filePath);
		}
	}
	
	public void playSound(String filePath) {
		playSoundInternal(loadSound(filePath));
	}
	
	private synchronized float getStreamVolume() {
		try {
			if (audioManager==null) {
				audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
			}
			// Example: level 5 of a maximum 15 gives 0.333; a result outside 0..1, such as NaN
			// when the maximum is 0, or any exception falls back to full volume 1.
			float volume = ((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (volume>=0 && volume<=1) {
				return volume;
			}
		} catch (Throwable t) {
			// ignore
		}
		return 1;
	}
	
	private synchronized void playSoundInternal(int soundId) {
		// Skips the -1 that loadSound returns when there is no pool.
		if (soundId>=0) {
			float streamVolume = getStreamVolume();
     	    soundPool.play(soundId, streamVolume, streamVolume, 1, 0, 1f);
		}
	}
	
	private synchronized boolean isSoundLoaded(int soundRef) {
		synchronized(soundPathPoolMap) {
			// Only resource-id sounds are looked up here; a sound that was never requested counts
			// as not loaded.
			if (!soundPoolMap.containsKey(soundRef)) return false;
			int soundId = soundPoolMap.get(soundRef);
			// A silent play only succeeds once the sound has finished loading
			return soundPool.play(soundId, 0f, 0f, 1, 0, 1f)!=0;
		}
	}
	
	/**
	 * Polls every 500 on a new thread named after the sound; the callback sits in finally, so it
	 * runs even if polling throws, and always on that background thread.
	 */
	protected void callbackWhenSoundLoaded(final int soundRef, final SoundLoadedCallBack soundLoadedCallBack) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (!isSoundLoaded(soundRef)) {
						try {
							Thread.sleep(500);
						} catch (Throwable t) {
							// ignore
						}
					}
				} finally {
					soundLoadedCallBack.soundLoaded(soundRef);
				}
			}
		},"SoundLoadedThread-"+soundRef);
		t.start();
	}
	
	/**
	 * Unlike setContentView, an exception from destroy here is not caught.
	 */
	public void onDestroy() {
		super.onDestroy();
		View view = getCurrentView();
		if (view!=null) {
			if (view instanceof BaseView) {
				((BaseView)view).destroy();
			}
		}
	}
	
}
