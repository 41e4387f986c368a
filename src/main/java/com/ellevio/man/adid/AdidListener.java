/*
 * Has one method only, so a lambda can serve as the listener.
 */
package com.ellevio.man.adid;

/**
 * Receives the advertising ID info read by GetAdidTask, or null when it could not be read.
 */
public interface AdidListener {
	void onAdid(AdidClient.AdInfo adInfo);
}
