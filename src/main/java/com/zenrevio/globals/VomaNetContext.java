/*
 * Reports online only when a context exists and cached network info says connected; exceptions are
 * logged and count as offline.
 */
package com.zenrevio.globals;

public class VomaNetContext extends VomaContext {

	public static boolean isOnline() {
		boolean res = false;
		if(sContext != null) {			
			try {
				if(sNetworkInfo != null && sNetworkInfo.isConnected())
					res = true;
			} catch(Exception ex) {
				VomaDebugContext.LogE();
				ex.printStackTrace();
			}
		}
		return res;
	}
}
