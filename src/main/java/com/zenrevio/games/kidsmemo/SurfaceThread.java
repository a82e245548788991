package com.zenrevio.games.kidsmemo;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draw loop for CustomSurfaceView
 *
 */
public class SurfaceThread extends Thread {
    private final SurfaceHolder mSurfaceHolder;
    private CustomSurfaceView mSurfaceView;
    private volatile boolean mRunning = false;
    public volatile boolean threadDone = false;

    /**
     * @param surfaceHolder the holder for the surface view
     *            This is where we get our Canvas from when we draw
     * @param surfaceView The custom surface view for displaying custom views
     */
    public SurfaceThread(SurfaceHolder surfaceHolder, CustomSurfaceView surfaceView) {
        mSurfaceHolder = surfaceHolder;
        mSurfaceView = surfaceView;
        // Registers this thread globally, so the most recently constructed thread replaces any
        // earlier one.
        Globals.sSurfaceThread = this;
    }

    @SuppressLint("WrongCall")
    private void draw() {
        // lockCanvas can return null when the surface is not available; that frame is skipped and
        // nothing is unlocked.
        Canvas c = mSurfaceHolder.lockCanvas();
        if (c != null)
            try {
                synchronized (mSurfaceHolder) {
                    mSurfaceView.onDraw(c);
                }
            } finally {
                //Important.  We must always unlock and post no matter what!
                mSurfaceHolder.unlockCanvasAndPost(c);
            }
    }

    /**
     * Sets both flags; the run loop exits after finishing its current iteration.
     */
    public void finish() {
        mRunning = false;
        threadDone = true;
    }

    public void run() {
        while(!threadDone) {
            // While paused, the loop polls every 250 ms instead of spinning; only finish() ends
            // it.
            if(mRunning) {
                //Logic
                Globals.update();
                //Graphics
                draw();
            } else {
                // An interrupt is only printed and does not stop the thread.
                try { Thread.sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
        threadDone = true;
    }

    /**
     * Paused threads drop to minimum priority so the polling loop competes less with other work.
     */
    public void setRunning(boolean run) {
        if(run)
            setPriority(Thread.NORM_PRIORITY);
        else
            setPriority(Thread.MIN_PRIORITY);
        mRunning = run;
    }
}
