/*
 * Runs a render loop on its own thread for a VomaSurfaceView. While running, each pass advances
 * the view's static frame timer and draws one frame; while paused, it checks again every 250 ms.
 * setRunning switches drawing on or off and changes thread priority. finish ends the loop for
 * good, after which a new instance is needed.
 */
package com.zenrevio.globals;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class VomaSurfaceThread extends Thread
{
    private SurfaceHolder mSurfaceHolder;
    private VomaSurfaceView mSurfaceView;
    /**
     * Volatile so that flag changes made from the UI thread are seen by the loop without locking.
     */
    private volatile boolean mRunning = false;
    public volatile boolean threadDone = false;

    public VomaSurfaceThread(SurfaceHolder surfaceHolder, VomaSurfaceView surfaceview)
    {
        mSurfaceHolder = surfaceHolder;
        mSurfaceView = surfaceview;
    }

    private void draw()
    {
        // A null canvas skips the frame, and the finally block releases the locked canvas even if
        // onDraw throws.
        Canvas c = mSurfaceHolder.lockCanvas(null);
        if (c != null)
        {
            try
            {
                synchronized (mSurfaceHolder)
                {
                    mSurfaceView.onDraw(c);
                }
            }
            finally
            {
                mSurfaceHolder.unlockCanvasAndPost(c);
            }
        }
    }

    public void finish()
    {
        mRunning = false;
        threadDone = true;
    }

    @Override
    public void run()
    {
        // There is no sleep between frames while running, so the frame rate is limited only by
        // lockCanvas and drawing time.
        while (threadDone == false)
        {
            if (mRunning)
            {
                VomaSurfaceView.update();
                draw();
            }
            else
            {
                try
                {
                    sleep(250);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        threadDone = true;
    }

    public void setRunning(boolean b)
    {
        if (b)
        {
            setPriority(MAX_PRIORITY);
        }
        else
        {
            setPriority(MIN_PRIORITY);
        }
        mRunning = b;
    }

    public void setSurfaceHolder(SurfaceHolder h)
    {
        mSurfaceHolder = h;
    }

    public void setSurfaceView(VomaSurfaceView surfaceview)
    {
        mSurfaceView = surfaceview;
    }
}
