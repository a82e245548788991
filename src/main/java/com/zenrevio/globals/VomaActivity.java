/*
 * Sets up an untitled full-screen window, sends the hardware volume keys to the music stream and
 * fetches the shared VomaContext instance on creation. Pause and resume switch the surface view's
 * draw thread off and on, and destroy frees both static ad views before platform teardown.
 */
package com.zenrevio.globals;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen base activity that pauses and resumes the surface thread and
 * destroys the ad views when the activity is destroyed.
 */
public class VomaActivity extends Activity {
    public VomaContext mContext;
    public VomaSurfaceView mSurfaceView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The window flags and the no-title feature are requested before super.onCreate, because
		// requesting a window feature after content has been set makes Android throw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = VomaContext.getInstance();
	}
   

	/**
	 * Destroys the banner and dialog ad views.
	 */
	private void destroyAdViews() {
		try {
            if (VomaContext.sAdView_BANNER != null) {
                VomaContext.sAdView_BANNER.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		// A separate try block means a failure while destroying the banner still lets the dialog
		// ad view be destroyed.
		try {
			if (VomaContext.sAdViewForDialogs != null)
				VomaContext.sAdViewForDialogs.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		destroyAdViews();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        if (mSurfaceView != null) {
            mSurfaceView.pauseThread();
        }

        super.onPause();
	}

	@Override
	protected void onResume() {
        // Both checks are needed because a subclass may not have created the view or its thread
        // yet.
        if (mSurfaceView != null && mSurfaceView.mSurfaceThread != null) {
            mSurfaceView.mSurfaceThread.setRunning(true);
        }

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
