/*
 * Shows a centred splash image that fades in and then out over displayTime, then hands the
 * activity to the next view. next starts a one-shot thread that sleeps for displayTime and
 * switches the view on the UI thread; a touch release interrupts the sleep to switch early. The
 * full-screen image is built on the first draw, once the view has a size. contains walks a chain
 * of splash views so that a switch can be skipped when the focused view is already part of that
 * chain.
 */
package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class SplashScreenView extends BaseView {


    private Bitmap splashImage = null;
    /**
     * Reset when the thread starts, so the fade is timed from next rather than from construction.
     */
    private volatile long startTime = System.currentTimeMillis();

    private final long displayTime;
    private final Bitmap sourceSplashImage;
    private final View nextView;
    private final Paint transparentPaint;
    private final Thread thread;


    public SplashScreenView(
            final long pDisplayTime, final Bitmap pSplashImage,
            final BaseActivity pActivity, final View pNextView) {
        super(pActivity);
        setDebugDrawFlag(false);
        setShowTouchScreenTextFlag(false);
        this.nextView = pNextView;
        this.displayTime = pDisplayTime;
        this.sourceSplashImage = pSplashImage;
        transparentPaint = GfxUtil.createPaint(Color.TRANSPARENT, Paint.Style.FILL, false);
        // Created once and started only by next; a Thread can be started only once, so a second
        // call to next throws IllegalThreadStateException.
        thread = createThread();
    }


    private Bitmap createSplashImage() {
        final Bitmap _image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas _canvas = new Canvas(_image);

        // Offsets use integer division; an image larger than the view gets negative offsets and is
        // cropped equally on both sides.
        _canvas.drawBitmap(
                sourceSplashImage,
                (_image.getWidth() - sourceSplashImage.getWidth()) / 2,
                (_image.getHeight() - sourceSplashImage.getHeight()) / 2,
                null);
        return _image;
    }


    protected void updateGraphics(final Canvas pCanvas) {
        pCanvas.drawBitmap(getSplashImage(), 0, 0, getTransparentPaint());
    }


    private Bitmap getSplashImage() {
        if (splashImage == null) {
            splashImage = createSplashImage();
        }
        return splashImage;
    }


    protected Paint getTransparentPaint() {
        // Alpha follows a half sine over displayTime: 0 at start, 255 halfway. With displayTime
        // 2000, 500 ms in gives about 180. A negative sine, past displayTime, gives 0.
        final double _alpha = 255 * Math.sin(Math.PI * (System.currentTimeMillis() - startTime) / displayTime);
        transparentPaint.setAlpha((int) Math.max(0, _alpha));
        return transparentPaint;
    }


    protected boolean onTouchDown(final MotionEvent pEvent, final float pX, final float pY, final int pPointerId) {
        return true;
    }


    protected boolean onTouchUp(final MotionEvent pEvent, final float pX, final float pY, final int pPointerId) {
        if (nextView != null) {
            // Ends the sleep early, and the thread then switches view as it would after the full
            // time. This has an effect only once next has started the thread.
            thread.interrupt();
        }
        return true;
    }

    private Thread createThread() {
        return new Thread(new Runnable() {
            public void run() {
                startTime = System.currentTimeMillis();
                try {
                    // Any throwable, including the interrupt, is swallowed so that the switch
                    // still happens.
                    Thread.sleep(displayTime);
                } catch (Throwable t1) {
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        nextView();
                    }
                });

            }
        });
    }


    protected void next() {
        thread.start();
    }


    private void nextView() {
        if (nextView != null) {
            final View _currentFocus = getActivity().getCurrentFocus();
            // The switch is skipped when the next view already has focus, or when it is a splash
            // view whose chain holds the focused view.
            if (nextView != _currentFocus) {
                if (!(nextView instanceof SplashScreenView) ||
                        !((SplashScreenView) nextView).contains(_currentFocus)) {
                    getActivity().setContentView(nextView);
                }
            }
        }

    }


    protected boolean onTouchMove(final MotionEvent pEvent) {
        return true;
    }


    public boolean contains(final View pView) {
        return pView == this ? true :
                nextView == pView ? true :
                        nextView instanceof SplashScreenView ? ((SplashScreenView) nextView).contains(pView) : false;
    }


    protected void destroy() {
        super.destroy();
        destroy(splashImage);
        destroy(sourceSplashImage);
    }
}
