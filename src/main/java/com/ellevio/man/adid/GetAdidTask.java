/*
 * Fetches the advertising ID info through AdidClient off the main thread, then hands the result to
 * the listener on the UI thread in onPostExecute.
 */
package com.ellevio.man.adid;

import android.content.Context;
import android.os.AsyncTask;

import com.ellevio.common.MzLog;

public class GetAdidTask extends AsyncTask<Void, Integer, AdidClient.AdInfo> {
	
	private Context context;
	private AdidListener listener;

	public GetAdidTask(Context context, AdidListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected AdidClient.AdInfo doInBackground(Void... params) {
		AdidClient.AdInfo adInfo = null;
		try {
			// Any exception is logged and swallowed, so the listener receives null and must handle
			// that case.
			adInfo = AdidClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			e.printStackTrace();
			MzLog.e("GetAdidTask doInBackground : " + e);
		}
		return adInfo;
	}

	@Override
	protected void onPostExecute(AdidClient.AdInfo adInfo) {
		super.onPostExecute(adInfo);
		// Runs on the UI thread; a null listener would throw here.
		listener.onAdid(adInfo);
	}

}
