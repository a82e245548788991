/*
 * Hosts a SurfaceView whose drawing is done by a VomaSurfaceThread. surfaceCreated starts or
 * resumes the thread, surfaceChanged hands it the current holder and view, and surfaceDestroyed
 * only pauses it; destroyThread ends the thread and waits for it. On each frame the thread calls
 * the static update, which stores elapsed milliseconds in fields shared by every instance, and
 * then onDraw, which shades the bottom strip kept for ads when ads are supported and mIsLoading is
 * false.
 */
package com.zenrevio.globals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.ads.AdView;

public class VomaSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private int mBackgroundColor;
    protected Bitmap mBitmapBackground;
    private Rect mDrawArea;
    public VomaSurfaceThread mSurfaceThread;
    int mDisplayWidth, mDisplayHeight;

    public VomaSurfaceView(Context context)
    {
        super(context);
        init();
    }

    public VomaSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VomaSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    static long t;
    static int dt;
    static float dt_10;
    static float dt_100;
    static float dt_1000;

    /**
     * dt is the number of milliseconds since the previous call, and 0 on the first call; for
     * example, t=1000 and a current time of 1016 give dt=16, dt_10=1.6, dt_100=0.16 and
     * dt_1000=0.016.
     */
    static void update()
    {
        long new_time = SystemClock.elapsedRealtime();
        dt = (t == 0) ? 0 : (int) (new_time - t);
        dt_10 = 0.1f * dt;
        dt_100 = 0.01f * dt;
        dt_1000 = 0.001f * dt;
        t = new_time;
    }

    protected void destroyThread()
    {
        if (mSurfaceThread != null)
        {
            mSurfaceThread.finish();
            boolean retry = true;
            // join is retried until it returns, so the caller blocks until run has left its loop.
            while (retry)
            {
                try
                {
                    mSurfaceThread.join();
                    retry = false;
                }
                catch (Exception ex)
                {
                    VomaDebugContext.LogE();
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void drawBackground(Canvas canvas)
    {
        // A recycled bitmap cannot be drawn, so it falls back to the plain color, just as when no
        // bitmap is set.
        if (mBitmapBackground != null && !mBitmapBackground.isRecycled())
        {
            canvas.drawBitmap(mBitmapBackground, null, mDrawArea, null);
        }
        else
        {
            canvas.drawColor(mBackgroundColor);
        }
    }

    final Paint mPaint = new Paint();

    private void fillAdArea(Canvas canvas)
    {
        // The strip is 48 dp tall; with density 2 and mDisplayHeight 1920 it is 96 px, so the
        // opaque line runs from y 1823 to 1824 and the alpha-64 rectangle covers 1824 to 1920.
        int adHeight = (int) (48 * VomaDisplayContext.getDensityFactor());
        int adCoordY = mDisplayHeight - adHeight;
        mPaint.setAlpha(255);
        canvas.drawLine(0, adCoordY - 1, mDisplayWidth, adCoordY, mPaint);
        mPaint.setAlpha(64);
        canvas.drawRect(0, adCoordY, mDisplayWidth, mDisplayHeight, mPaint);
    }

    private void init()
    {
        mIsLoading = false;

    }

    public void showAds(boolean show, AdView mAdView)
    {
  
    }

    protected boolean mIsLoading;
    protected int mDrawContent;

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!mIsLoading)
        {
            if (VomaPrefs.IsAdSupported)
            {
                fillAdArea(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
        }
        // Returning true consumes every touch event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    protected void pauseThread()
    {
        if (mSurfaceThread != null)
        {
            mSurfaceThread.setRunning(false);
        }
    }

    protected void startOrResumeThread()
    {
        // A Thread that has finished cannot be started again, so a new one is made; setRunning
        // comes before start so that the very first pass already draws.
        boolean createThread = mSurfaceThread == null || mSurfaceThread.threadDone;
        if (createThread)
        {
            mSurfaceThread = new VomaSurfaceThread(getHolder(), this);
        }
        mSurfaceThread.setRunning(true);
        if (createThread)
        {
            mSurfaceThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Relies on surfaceCreated having already made the thread, since SurfaceHolder delivers
        // surfaceCreated before surfaceChanged.
        mSurfaceThread.setSurfaceHolder(holder);
        mSurfaceThread.setSurfaceView(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startOrResumeThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The thread keeps looping at low priority, sleeping between checks, until destroyThread
        // is called.
        pauseThread();
    }
}
