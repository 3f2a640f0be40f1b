/*
 * Runs a render loop on its own thread: while running, it locks the surface canvas, lets the view
 * draw into it under the holder's lock, and posts the result. start sets the flag and starts the
 * thread; stop clears the flag, interrupts the thread and waits for it to end. A Thread can be
 * started only once, so each instance supports a single start.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class SurfaceThread {


    private final BaseView view;
    private final SurfaceHolder surfaceHolder;
    private volatile boolean running = false;
    private final Thread thread;


    protected SurfaceThread(final BaseView pView, final SurfaceHolder pSurfaceHolder) {
        this.view = pView;
        this.surfaceHolder = pSurfaceHolder;
        this.thread = new Thread(new Runnable() {
            public void run() {
                runInternal();
            }
        });
        this.thread.setName("SurfaceThread");
    }


    private void runInternal() {
        try {
            while (running) {
                // An interrupt ends the loop even while running is still set.
                if (thread.isInterrupted()) {
                    running = false;
                    return;
                } else {
                    Canvas canvas = null;
                    try {
                        try {
                            canvas = surfaceHolder.lockCanvas(null);
                            synchronized (surfaceHolder) {
                                view.updateGraphicsInternal(canvas);
                            }
                        } finally {
                            // do this in a finally so that if an exception is thrown
                            // during the above, we don't leave the Surface in an
                            // inconsistent state
                            if (canvas != null) {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    } catch (Throwable t1) {
                        // A failed frame is logged and the loop moves on to the next one.
                        t1.printStackTrace();
                    }
                }
            }
        } finally {
            running = false;
        }
    }


    public boolean isRunning() {
        return running;
    }


    public void stop() {
        if (running) {
            boolean _retry;

            running = false;
            thread.interrupt();
            _retry = true;
            // join is retried after each interrupt so that stop returns only once the render
            // thread has ended; calling stop from the render thread itself would wait forever.
            while (_retry) {
                try {
                    thread.join();
                    _retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }
    }


    public void start() {
        running = true;
        thread.start();
    }

}
