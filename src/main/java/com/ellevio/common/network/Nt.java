/*
 * Runs one HTTP or HTTPS request on an AsyncTask background thread and passes the outcome to the
 * request object's own callbacks. The main thread first records whether the device is online and
 * may show a progress listener. The background step then picks the method from the URL scheme:
 * HTTPS sends a POST with an optional body, and anything else sends a GET. It reports the result
 * to RequestNTCommon.process as success, server failure or timeout, or calls onInternetNotSupport
 * when offline. The progress listener is hidden when the task finishes or is cancelled.
 */
package com.ellevio.common.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresPermission;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.network.request.RequestNTCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Both the parameter and the result are the same RequestNTCommon, so the request object carries
 * its own response handling and is returned unchanged.
 */
@TargetApi(3)
public class Nt extends AsyncTask<RequestNTCommon, Integer, RequestNTCommon> {
	private Context context;
	/**
	 * Starts true but onPreExecute always overwrites it before doInBackground reads it.
	 */
	private boolean isRunning = true;
	private Handler handler;

	// 프로그래서바 유무 확인용 컨트롤
	private boolean isProgressBar = false;

	// 에러 팝업 유무 확인용 컨트롤
	private boolean isError = false;

	// 사용기기 버전 정보
	public static String mdeviceVersion = Build.VERSION.RELEASE;

	// 사용기기의 모델 정보
	public static String mdeviceModel = Build.MODEL;

	/**
	 * Tag set on the worker thread through TrafficStats, so later sockets opened on that thread
	 * are counted under this tag in traffic statistics.
	 */
	private static final int THREAD_ID = 10000;

	/**
	 * The progress listener is not a constructor argument, so setProgressbarListener must be
	 * called before execute() or onPreExecute has nothing to show.
	 */
	public Nt(Context context, Handler handler, boolean isProgressbar, boolean isError) {
		setContext(context);
		setHandler(handler);
		setProgressBar(isProgressbar);
		setError(isError);
	}

	@Override
	@RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
	protected void onPreExecute() {
		// The online check runs once, on the main thread, before the background step, so
		// doInBackground sees a fixed snapshot of connectivity.
		setRunning(MZUtils.isOnline(getContext()));
		progressShow();
		super.onPreExecute();
	}

	@Override
	protected RequestNTCommon doInBackground(RequestNTCommon... params) {

		// Only the first request is used; any further arguments to execute() are ignored.
		RequestNTCommon request = params[0];
		OutputStream out = null;

		if (isRunning()) {

			if (isCancelled() == false) {
				HttpURLConnection http = null;

				try {

					// 소켓 태깅 정보
					TrafficStats.setThreadStatsTag(THREAD_ID);

					// Scheme decides everything: "HTTPS" or "https" leads to a POST with body,
					// while any other scheme such as "http" leads to a GET with no body.
					if (request.getUrl().getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
						// URL 접속
						http = (HttpsURLConnection) request.getUrl().openConnection();

						// Must run before getOutputStream, because opening the stream connects,
						// and request properties cannot be changed once connected.
						httpsSetting(http, request);

						// outputstream
						out = http.getOutputStream();

						bodyCheck(request, out);

					} else {
						http = (HttpURLConnection) request.getUrl().openConnection();
						httpSetting(http, request);
					}

					if (http != null) {

						// connection
						http.connect();

						// Redirects are not followed, so 3xx codes arrive here. Only 2xx counts as
						// success; 3xx, 4xx and 5xx go to process as SERVER_FAIL.
						int statusCode = http.getResponseCode();

						MzLog.d("URL : " + request.getUrlString());
						MzLog.d("HTTP statusCode : " + statusCode);

						// 정상 응답일때
						if (statusCode >= 200 && statusCode < 300) {

							// 정상 응답
							if (isCancelled() == false) {
								MzLog.d("HTTP_OK");
								// The stream is closed as soon as process returns, and the
								// connection is disconnected in finally, so process has to read
								// the whole body before it returns.
								InputStream is = http.getInputStream();

								request.process(getContext(), is, getHandler(), isError(),
										RequestNTCommon.CONNECTION.NETWORK_SUCCESS);

								is.close();
							}

						} else {
							if (isCancelled() == false) {
								MzLog.d("HTTP_FAIL");
								request.process(getContext(), null, getHandler(), isError(), RequestNTCommon.CONNECTION.SERVER_FAIL);
								// 네트워크 에러
							}
						}

					} else {
						if (isCancelled() == false) {
							MzLog.d("HTTP_FAIL");
							request.process(getContext(), null, getHandler(), isError(), RequestNTCommon.CONNECTION.SERVER_FAIL);
							// 네트워크 에러
						}
					}

				} catch (SocketTimeoutException timeoutException) {
					// This handler must stay above the IOException one, since
					// SocketTimeoutException is a subclass and would otherwise be reported as
					// SERVER_FAIL.
					MzLog.d("SOCKETTIMEOUTEXCEPTION");
					// SOCKET TIME OUT
					if (isCancelled() == false) {
						// Cancelling makes AsyncTask call onCancelled instead of onPostExecute;
						// both hide the progress listener, so the UI is restored either way.
						cancel(true);
						request.process(getContext(), null, getHandler(), isError(), RequestNTCommon.CONNECTION.TIMEOUT);
						timeoutException.printStackTrace();
					}

				} catch (IOException e) {
					MzLog.d("HTTP_FAIL");
					// 네트워크 에러
					if (isCancelled() == false) {
						cancel(true);
						request.process(getContext(), null, getHandler(), isError(), RequestNTCommon.CONNECTION.SERVER_FAIL);
						e.printStackTrace();
					}

				} finally {

					// Runs on success and on every caught exception, closing the POST body stream
					// before the connection is released.
					try {
						if (out != null)
							out.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					if (http != null)
						http.disconnect();
				}

			}
		} else {
			// 네트웍 상태 확인
			if (isCancelled() == false) {
				// Cancelling here also means isCancelled() is true for any later check, so no
				// process call follows the offline callback.
				cancel(true);
				request.onInternetNotSupport();
				MzLog.d("INTERNET NOT SUPPORT!");
				// The listener may touch views, so it is called on the main thread.
				new Handler(Looper.getMainLooper()).post(this::progressHide);
			}
		}
		// Returned on every path, but onPostExecute only hides progress; results reach callers
		// through process and the handler.
		return request;
	}

	/**
	 * getBytes() uses the platform default charset, so the body bytes follow that charset rather
	 * than the Accept-Charset header.
	 */
	private void bodyCheck(RequestNTCommon request, OutputStream out) throws IOException {
		// body 가 null 이거나 없으면 전송안함.
		if (request.getBody() != null && !request.getBody().equals("")) {
			out.write(request.getBody().getBytes());
			out.flush();
		}
	}

	/**
	 * Plain-HTTP requests are always GET and never enable output, so a request body is never sent
	 * over this path.
	 */
	private void httpSetting(HttpURLConnection http, RequestNTCommon request) throws ProtocolException {

		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS MezzoSDKVer=2.0";

		http.setConnectTimeout(request.getConnectionTimeOut());
		http.setReadTimeout(request.getReadTimeout());
		http.setRequestMethod(RequestNTCommon.METHOD.GET);
		http.setDoInput(true);
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("User-Agent", userAgent);
		http.setRequestProperty("Accept-Encoding", "gzip");
		http.setRequestProperty("Accept-Charset", "UTF-8");
		http.setRequestProperty("Content-Type", "application/json");
		http.setRequestProperty("Cache-Control", "no-cache");

		MzLog.d("##########################################################");
		MzLog.d("# ConnectTimeout : " + request.getConnectionTimeOut());
		MzLog.d("# ReadTimeout : " + request.getReadTimeout());
		MzLog.d("# RequestMethod : " + "GET");
		MzLog.d("# User-Agent : " + userAgent);
		MzLog.d("# Accept-Charset : " + "UTF-8");
		MzLog.d("# Content-Type : " + "application/json");
		MzLog.d("# Cache-Control : " + "no-cache");
		MzLog.d("##########################################################");
	}

	/**
	 * setDoOutput(true) is what lets getOutputStream be called for the body; together with the
	 * POST method it separates this path from httpSetting.
	 */
	private void httpsSetting(HttpURLConnection http, RequestNTCommon request) throws ProtocolException {

		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS MezzoSDKVer=2.0";

		http.setConnectTimeout(request.getConnectionTimeOut());
		http.setReadTimeout(request.getReadTimeout());
		http.setRequestMethod(RequestNTCommon.METHOD.POST);
		http.setDoOutput(true);
		http.setDoInput(true);
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("User-Agent", userAgent);
		http.setRequestProperty("Accept-Charset", "UTF-8");
		http.setRequestProperty("Accept-Encoding", "gzip");
		http.setRequestProperty("Content-Type", "application/json");
		http.setRequestProperty("Cache-Control", "no-cache");

		MzLog.d("##########################################################");
		MzLog.d("# ConnectTimeout : " + request.getConnectionTimeOut());
		MzLog.d("# ReadTimeout : " + request.getReadTimeout());
		MzLog.d("# RequestMethod : " + "POST");
		MzLog.d("# User-Agent : " + userAgent);
		MzLog.d("# Accept-Charset : " + "UTF-8");
		MzLog.d("# Content-Type : " + "application/json");
		MzLog.d("# Cache-Control : " + "no-cache");
		MzLog.d("##########################################################");

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Runs on the main thread after a normal, uncancelled finish.
	 */
	@Override
	protected void onPostExecute(RequestNTCommon result) {
		progressHide();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		progressHide();
		super.onCancelled();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isProgressBar() {
		return isProgressBar;
	}

	public void setProgressBar(boolean isProgressBar) {
		this.isProgressBar = isProgressBar;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	private OnProgressbarListener progressbarListener;

	public OnProgressbarListener getProgressbarListener() {
		return progressbarListener;
	}

	public void setProgressbarListener(OnProgressbarListener progressbarListener) {
		this.progressbarListener = progressbarListener;
	}

	/**
	 * Does nothing unless the progress flag was passed as true and a listener was set.
	 */
	private void progressShow() {
		if (isProgressBar() && getProgressbarListener() != null)
			getProgressbarListener().show();
	}

	private void progressHide() {
		if (isProgressBar() && getProgressbarListener() != null)
			getProgressbarListener().hide();
	}

	/**
	 * Callers implement this to show and hide their own progress view; show is called from
	 * onPreExecute and hide from the finish, cancel or offline paths.
	 */
	public interface OnProgressbarListener {

		void show();

		void hide();
	}


}
