/*
 * Keeps a per-section list of ad group numbers that pass install-based targeting, by fetching a
 * package list from the network and checking which listed apps are on the device. init must run
 * first, since its context and AdData are passed to every stored-value call. pkgData can then load
 * a saved list into data. schedule decides on a background thread whether to call request on the
 * main looper at once or to arm a timer for the rest of the period. Every network outcome in
 * request re-arms setTimer, which cancels the previous timer, so at most one timer is pending.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdPackageSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.data.DataAD;
import com.ellevio.common.network.data.DataNTPkgAgList;
import com.ellevio.common.network.data.DataSection;
import com.ellevio.common.network.parser.ParserPkgAgList;
import com.ellevio.common.network.request.OnConnectionListener;
import com.ellevio.common.network.request.RequestNTCommon;
import com.ellevio.common.network.request.RequestPkgAgList;
import com.ellevio.man.data.AdData;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleRequestPackage {
	/**
	 * Incremented once per actual API call in request, reset to zero when a schedule thread
	 * starts, and used only for logging.
	 */
	private int count = 0;
	private AdData adData = null;

	private Nt nt;
	private Context c = null;
	private TimerTask mTask;
	private Timer mTimer;
	/**
	 * Bound to the main looper, so request calls posted from the schedule thread or from the Timer
	 * thread run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Stops schedule from starting a second check while one is pending; cancel clears it, and
	 * setTimer calls cancel, so it is false again once a timer is armed.
	 */
	private boolean isRunning = false;
	public DataNTPkgAgList data;
	private boolean isStop = false;
	/**
	 * When false, setTimer arms nothing, so request runs once per call with no follow-up.
	 */
	private boolean isSchedule = true;
	
	/**
	 * Compared with an ad's pkg_target and pkg_filter flags; only "1" turns a check on.
	 */
	public static final class UsedType {
		public static final String USED ="1";
		public static final String NOT_USED = "0";
	}
	
	
	/**
	 * Passed as the type to selectPackageTarget: "1" makes installed packages qualify an ad, and
	 * any other value makes them exclude it.
	 */
	public static final class Style {
		public static final String Target = "1";
		public static final String Detarget = "0";
	}
	
	/**
	 * Shared static settings: PKG_TARGET_USE gates the network call, and PKG_TARGET_PERIOD is in
	 * minutes (1 becomes 60000 ms).
	 */
	public static class Data{
		public static boolean PKG_TARGET_USE = false;
		public static long PKG_TARGET_PERIOD = 1;
	}
	
	public void init(Context c, AdData adData) {
		this.c = c;
		this.adData = adData;
	}
	
	public interface OnScheduleListener{
		 void OnSchedule();
	}
	
	/**
	 * Loads the stored package list into data on the calling thread. An empty stored value leaves
	 * data unchanged.
	 */
	public void pkgData(){
		try {
			if(!"".equals(AdPackageSharedManager.getPkg(c, adData))){
				ParserPkgAgList parserList = new ParserPkgAgList();
				parserList.stringToJsonParser(AdPackageSharedManager.getPkg(c, adData));
				// The cast assumes the parser produced a DataNTPkgAgList; a ClassCastException is
				// caught and logged below, leaving data as it was.
				data = (DataNTPkgAgList)parserList.getResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MzLog.e("pkgData : " + e);
		}
	}
	
	
	/**
	 * Passing false also clears isRunning, so a new check thread always starts, but no follow-up
	 * timer will be armed.
	 */
	public void schedule(boolean isSchedule, final OnScheduleListener onScheduleListener){
		this.isSchedule = isSchedule;
		if(isSchedule){
			MzLog.d("# use isSchedule  ");
		}else{
			MzLog.d("# don't use isSchedule  ");
			isRunning = false;
		}
		
		if(!isRunning){
			// Set before the thread starts, so a second call right after this one sees it.
			isRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					count = 0;
					// A null data means no list was loaded or fetched yet, so the request is made
					// right away.
					if(data != null){
						long beforeRequestTime = AdPackageSharedManager.getPkgRequestTime(c, adData);
						long currentTime = Calendar.getInstance().getTimeInMillis();
						long confGap =  (currentTime -beforeRequestTime);
						long confPeriod =  Data.PKG_TARGET_PERIOD * 60 * 1000;
						// Example: with a period of 1 minute, confPeriod is 60000; if the last
						// request was 45000 ms ago, gap is -15000 and a timer is set for 15000 ms.
						long gap = (confGap - confPeriod);
						
						MzLog.d("\n");
						MzLog.d("####################Package###############################");
						MzLog.d("# Package schedule Calendar.getInstance().getTimeInMillis() : " + (Calendar.getInstance().getTimeInMillis()));
						MzLog.d("# Package schedule System.currentTimeMillis() : " + (System.currentTimeMillis()));
						MzLog.d("# Package schedule beforeRequestTime : " + (beforeRequestTime));
						MzLog.d("# Package schedule currentTime : " + (currentTime));

						MzLog.d("# Package schedule confGap : " + (confGap));
						// The % 60 keeps only the minutes within the hour, so 125 minutes logs as
						// 5.
						MzLog.d("# Package schedule confGap(min) : " + ((confGap / (60 * 1000)) % 60));
						MzLog.d("# Package schedule confPeriod : " + (confPeriod));
						MzLog.d("# Package schedule gap" + (gap));
						MzLog.d("##########################################################");
						MzLog.d("\n");

						if(gap >= 0){
							MzLog.d("Package : 시간이 지났으므로 우선 호출");
							// Posting to the main thread makes the new Handler() inside request
							// attach to the main looper.
							handler.post(new Runnable() {
								@Override
								public void run() {
									request(onScheduleListener);
								}
							});
						}else{
							MzLog.d("Package : 호출 없이 다음 시간차이로 예약 : " + (confPeriod - confGap));
							MzLog.d("# Package schedule gap(min) : " + (((confPeriod - confGap) / (60 * 1000)) % 60));
							// The delay is positive here because this branch needs gap < 0.
							setTimer(confPeriod - confGap, onScheduleListener);
						}
					}else{
						MzLog.d("Package : 호출 된 이력이 없어 바로 호출");
						handler.post(new Runnable() {
							@Override
							public void run() {
								request(onScheduleListener);
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Stops the pending timer and clears isRunning, so a later schedule call can start again.
	 */
	public void cancel(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
		}
		
		if(mTask != null){
			mTask.cancel();
		}
		isRunning = false;
		mTimer = null;
		mTask = null;
		MzLog.d("Package cancel");
	}
	
	public void request(final OnScheduleListener onScheduleListener){
		final long pkgPeriod = Data.PKG_TARGET_PERIOD * 60 * 1000;
		// This thread only logs the time since the last stored request; it does not affect what
		// follows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long beforeRequestTime = AdPackageSharedManager.getPkgRequestTime(c, adData);
				long currentTime = Calendar.getInstance().getTimeInMillis();
				
				long confGap =  (currentTime -beforeRequestTime);
				MzLog.d("\n");
				MzLog.d("####################Package###############################");
				MzLog.d("# Package request Calendar.getInstance().getTimeInMillis() : " + (Calendar.getInstance().getTimeInMillis()));
				MzLog.d("# Package request System.currentTimeMillis() : " + (System.currentTimeMillis()));
				MzLog.d("# Package request beforeRequestTime : " + (beforeRequestTime));
				MzLog.d("# Package request currentTime : " + (currentTime));
				
				MzLog.d("# Package request confGap : " + (confGap));
				MzLog.d("# Package request confGap(min) : " + ((confGap / (60 * 1000)) % 60));
				MzLog.d("##########################################################");
				MzLog.d("\n");
				
			}
		}).start();
		
		
		if(Data.PKG_TARGET_USE){
			count++;
			MzLog.d("call Package api");
			ApiManager apiManager = new ApiManager(c, adData);
			Message msg = new Message();
			// The AdData rides along in the Message handed to the request and back to the
			// listener.
			msg.obj = adData;
			try {
				RequestPkgAgList request = new RequestPkgAgList(c, apiManager.packageList(MzConfig.adid), msg);
				request.setConnectionListener(new OnConnectionListener() {

					@Override
					public void onConnection(Context context, RequestNTCommon.CONNECTION isConnection, RequestNTCommon request, Message msg) {
						String appTarget = "";
						String sectionNo = "";

						if (isConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							// The fresh result replaces data, so a later schedule call finds it
							// non-null.
							data = (DataNTPkgAgList) request.getResult();
							appTarget = "";
							boolean target = true;
							boolean filter = true;
							 int secLen = data.getListSection().size();

							 // For each section, builds a "$"-terminated list of the ad group
							 // numbers whose target and filter checks both pass; groups 12 and 15
							 // give "12$15$", stored as "12$15".
							 for(int secIndex = 0; secIndex < secLen; secIndex++){
								 appTarget = "";
								 DataSection section = data.getListSection().get(secIndex);
								 sectionNo = section.getSection_no();
								 
								 int adLen = section.getListAD().size();
								 for(int adIndex = 0; adIndex < adLen; adIndex++){
									 // An ad whose flags are not "1" keeps both checks true, so it
									 // is always included.
									 target = true;
									 filter = true;
									 DataAD ad = section.getListAD().get(adIndex);
							
									if(UsedType.USED.equals(ad.getPkg_target())){
										target = selectPackageTarget(context, Style.Target, ad.getPkg_target_list(),  ad.isAnd_yn()); 
									}
									
									if(UsedType.USED.equals(ad.getPkg_filter())){
										filter = selectPackageTarget(context, Style.Detarget, ad.getPkg_filter_list(), ad.isAnd_yn());
									}
									
									if(target && filter){
										appTarget += ad.getAd_group_no() + "$";
									}
									MzLog.d("appTarget : " + appTarget);
								 }
								 appTarget = appTarget.trim();
								 // A length above 1 means at least one group number plus "$"; the
								 // substring drops the trailing "$". Otherwise the section's
								 // stored group numbers are removed.
								 if((appTarget.length() - 1) > 0){
									 AdPackageSharedManager.setGroupNo(c, adData, sectionNo, appTarget.substring(0,appTarget.length()-1),Calendar.getInstance().getTimeInMillis());
								 }else{
									 AdPackageSharedManager.removeGroupNo(c, adData, sectionNo, appTarget, Calendar.getInstance().getTimeInMillis());
								 }
							 }
				
							// Saves the whole list as JSON with the current time, so pkgData can
							// rebuild data later.
							AdPackageSharedManager.setPkg(c, adData, data.getJson(), Calendar.getInstance().getTimeInMillis());
							MzLog.d("Package api NETWORK_SUCCESS");
							setTimer(pkgPeriod, onScheduleListener);
						} else if (isConnection == RequestNTCommon.CONNECTION.NETWORK_DATA_NULL) {
							AdPackageSharedManager.removePkg(c, adData, Calendar.getInstance().getTimeInMillis());
							MzLog.d("Package api NETWORK_DATA_NULL");
							setTimer(pkgPeriod, onScheduleListener);
						} else if (isConnection == RequestNTCommon.CONNECTION.TIMEOUT) {
							MzLog.d("Package api NETWORK_DATA_NULL");
							setTimer(pkgPeriod, onScheduleListener);
						} else {
							AdPackageSharedManager.removeAll(c);
							MzLog.d("Package api " + isConnection);
							setTimer(pkgPeriod, onScheduleListener);
						}
						
						// The listener is told after every network outcome, failures included.
						if(onScheduleListener != null){
							onScheduleListener.OnSchedule();
						}
					}

					@Override
					public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg) {
						AdPackageSharedManager.removeAll(c);
						MzLog.d("onInternetNotSupport ");
						setTimer(pkgPeriod, onScheduleListener);
						if(onScheduleListener != null){
							onScheduleListener.OnSchedule();
						}
					}
				});
				
				nt = new Nt(c, new Handler(), false, false);
				// Both callbacks are empty, so no progress UI is shown for this background call.
				nt.setProgressbarListener(new Nt.OnProgressbarListener() {
					@Override
					public void show() {
					}
					
					@Override
					public void hide() {
					}
				});
				MzLog.e(">>>>>>>>>>>>>>>>package api go");
				nt.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
				MzLog.e("request : " + e);
			}
			
		}else{
			MzLog.d("don't call Package api ");
			// With package targeting off, the next check is still scheduled and the callback is
			// not invoked now; the listener is kept for the checks that follow.
			setTimer(pkgPeriod, onScheduleListener);
		}
		
		
		// The count logged here includes only calls made while PKG_TARGET_USE is on.
		MzLog.d("\n");
		MzLog.d("####################Package###############################");
		MzLog.d("# Package api CALL");
		MzLog.d("# Package call COUNT : " + count);
		MzLog.d("##########################################################");
		MzLog.d("\n");
	}
	
	/**
	 * time 후에 다음 요청 예약
	 * */
	private void setTimer(long time, final OnScheduleListener onScheduleListener){
		// When scheduling is off, nothing is armed, and any existing timer is left as it is.
		if(isSchedule){
			// Cancelling first keeps one pending timer even when request is reached from several
			// paths.
			cancel();
			mTimer = new Timer();
			mTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so request is posted back to the
					// main looper.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							request(onScheduleListener);
						}
					});
				}
			};
			mTimer.schedule(mTask, time);
		}
	}
	
	/**
	 * Splits pkg on "^" and checks each package. Target+and is true only if all are installed,
	 * Target+or if any is installed, Detarget+and if any is missing, and Detarget+or only if none
	 * are installed. Example "a^b" with only a installed gives false, true, true, false.
	 */
	public boolean selectPackageTarget(Context ctx, String type,  String pkg, boolean isAnd){
		String[] arrpkg = pkg.split("\\^");
		MzLog.d("isAnd : " + isAnd);
		if(isAnd){//and
			for(int i=0; i<arrpkg.length; i++){
				if(Style.Target.equals(type)){
					if(!isPackageInstalled(ctx,arrpkg[i])){
						 MzLog.d("Target and : " + arrpkg[i] + " don't have");
						 return false;
					}
				}else{
					if(!isPackageInstalled(ctx,arrpkg[i])){
						MzLog.d("Detarget and : " + arrpkg[i] + " don't have");
						return true;
					}
				}
			}
			
			if(Style.Target.equals(type)){
				return true;
			}else{
				return false;
			}
		}else{//or
			for(int i=0; i<arrpkg.length; i++){
				if(Style.Target.equals(type)){
					if(isPackageInstalled(ctx,arrpkg[i])){
						 MzLog.d("Target or : " + arrpkg[i] + " have");
						 return true;
					}
				}else{
					if(isPackageInstalled(ctx,arrpkg[i])){
						MzLog.d("Detarget or : " + arrpkg[i] + " have");
						return false;
					}
				}
			}
			
			if(Style.Target.equals(type)){
				return false;
			}else{
				return true;
			}	 
		}
	}
	
	/**
	 * Only a NameNotFoundException is caught; it leaves pi null, so the method returns false.
	 * Flags 0 ask for basic info only.
	 */
	public boolean isPackageInstalled(Context context, String strPackageName) {
        PackageInfo pi = null;
        try {
             pi = context.getPackageManager().getPackageInfo(strPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
             MzLog.e("isPackageInstalled : " + e);
        }

        if (pi == null) {
        	MzLog.d(" # device don't have " + strPackageName);
            return false;
        } else {
        	MzLog.d(" # device have " + strPackageName);
            return true;
        }
    }
}
