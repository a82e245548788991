/*
 * Draws one of two bitmaps at a fixed rectangle on a Canvas and turns taps inside that rectangle
 * into a Runnable posted to a Handler. The constructor sizes the hit rectangle from the inactive
 * bitmap, so draw and isHit share one area. isActive picks which bitmap draw uses, while isVisible
 * gates only hit testing, not drawing. needsReload lets callers detect bitmaps that were never set
 * or have since been recycled.
 */
package com.zenrevio.games.kidsmemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

public class BitmapButton
{
    public boolean     isActive  = false;
    public boolean     isVisible = true;

    Bitmap             mBitmap;
    Bitmap             mBitmapActive;
    private Rect       mArea;
    Runnable           mRunnable;

    public BitmapButton(Bitmap bitmapNotActive, Bitmap bitmapActive, int x, int y)
    {
        mBitmap = bitmapNotActive;
        mBitmapActive = bitmapActive;
        // SetArea reads mBitmap's width and height, so bitmapNotActive must be non-null here.
        this.SetArea(x, y);
    }
    
    /**
     * Returns true when either bitmap is missing or recycled; the null test runs first, so
     * isRecycled is only called on bitmaps that exist.
     */
    public boolean needsReload()
    {
    	boolean ret = false;

    	if (this.mBitmap == null || this.mBitmapActive == null)
    		ret = true;

    	if (!ret && this.mBitmap != null)
    		ret = this.mBitmap.isRecycled();

    	if (!ret && this.mBitmapActive != null)
    		ret = this.mBitmapActive.isRecycled();
    	
    	return ret;
    }

    public void SetArea(int left, int top)
    {
        if (this.mArea == null)
        {
            this.mArea = new Rect();
        }

        this.mArea.left = left;
        // The rectangle takes the inactive bitmap's size; the active bitmap is drawn from the same
        // top-left corner and does not change the area.
        this.mArea.right = left + this.mBitmap.getWidth();
        this.mArea.top = top;
        this.mArea.bottom = top + this.mBitmap.getHeight();
    }

    public void draw(Canvas canvas)
    {
        if (this.isActive)
        {
            // Falls back to the inactive bitmap when the active one is missing or recycled; if
            // both are unusable nothing is drawn.
            if (this.mBitmapActive != null && !this.mBitmapActive.isRecycled())
                canvas.drawBitmap(this.mBitmapActive, this.mArea.left, this.mArea.top, null);
            else if (this.mBitmap != null && !this.mBitmap.isRecycled())
            	canvas.drawBitmap(this.mBitmap, this.mArea.left, this.mArea.top, null);
        }
        else
        {
            if (this.mBitmap != null && !this.mBitmap.isRecycled())
                canvas.drawBitmap(this.mBitmap, this.mArea.left, this.mArea.top, null);
        }
    }

    /**
     * Check if a tap is directed at this button.
     * @param x X position that is tested.
     * @param y Y position that is tested.
     */
    public boolean isHit(int x, int y)
    {
        boolean result = false;

        // Rect.contains counts left and top as inside and right and bottom as outside, so for a
        // 100-pixel-wide button at left 10, x = 10 hits and x = 110 misses.
        if (this.isVisible && this.mArea.contains(x, y))
                result = true;

        return result;
    }

    public void runRunnableIfHit(int x, int y, Runnable runAfterAction, Handler handler)
    {
        if(runAfterAction != null)
        {
            if(this.isHit(x, y))
            {
                // Posting hands the runnable to the handler's thread rather than running it inside
                // the touch handling.
                handler.post(runAfterAction);
            }
        }
    }

    /**
     * Uses the runnable stored by setRunnable; if none was set, the null check in the overload
     * makes this do nothing.
     */
    public void runRunnableIfHit(int x, int y, Handler handler)
    {
        this.runRunnableIfHit(x, y, this.mRunnable, handler);
    }

    public void setRunnable(Runnable runnable)
    {
        this.mRunnable = runnable;
    }
}
