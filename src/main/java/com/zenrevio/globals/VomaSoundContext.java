/*
 * Loads resources into the shared sound pool and plays them at the shared volume, skipping
 * playback unless the volume is positive.
 */
package com.zenrevio.globals;

public class VomaSoundContext extends VomaContext {
	public static int loadSound(int resId) {
		return sSoundPool.load(sContext, resId, 1);
	}
	
	public static void playSound(int soundId) {
		if(sVolume > 0.0f) {
			sSoundPool.play(soundId, sVolume, sVolume, 1, 0, 1.0f);
		}
	}
}
