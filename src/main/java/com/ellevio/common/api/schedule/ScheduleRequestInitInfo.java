/*
 * Keeps an ad SDK's init config fresh by calling its config API on a repeating timer and applying
 * each response to shared static settings. Callers call init(), then optionally initInfoData() to
 * reload the last saved response, then schedule(). schedule() compares the time since the saved
 * request with the response's conf_period and either requests at once or waits out the remainder.
 * Each response is saved with a timestamp and arms a Timer for the next request. All requests run
 * on the main looper, while the timing checks and the Timer run on other threads; cancel() stops
 * the cycle.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.data.DataNTInitInfo;
import com.ellevio.common.network.parser.ParserInitInfo;
import com.ellevio.common.network.request.OnConnectionListener;
import com.ellevio.common.network.request.RequestInitInfo;
import com.ellevio.common.network.request.RequestNTCommon;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.data.AdData;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleRequestInitInfo {

    /**
     * Bound to the main looper so that work posted from the background threads and the Timer
     * thread, above all request(), runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Blocks a second schedule() call from starting another cycle. setTimer() calls cancel(),
     * which clears this flag, so once a timer is armed a later schedule() call passes the check
     * again.
     */
    private boolean isRunning = false;
    /**
     * When false, setTimer() does nothing, so only the single request started by schedule() is
     * made.
     */
    private boolean isSchedule = true;

    /**
     * Recreated on each setTimer(); cancel() stops it and sets it to null.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Number of requests since the last schedule(); used only in log output.
     */
    private int count = 0;

    private AdData adData = null;
    private Context c = null;

    private Nt nt;

    /**
     * Last parsed config, filled from storage by initInfoData() or from each successful response.
     * A null value makes schedule() request at once.
     */
    public DataNTInitInfo data;

    /**
     * Must run before the other methods, since each of them reads c, and request() also needs
     * adData.
     */
    public void init(Context c, AdData adData) {

        this.c = c;

        this.adData = adData;
    }

    /**
     * 저장된 이니셜 데이터 정보를 불러온다.
     */
    public void initInfoData(){
        // Loaded on the calling thread, before schedule() and AdManView read data.
        try {
            // Parsing is skipped when the stored string is empty, which leaves data null.
            if(!"".equals(AdInitInfoSharedManager.getInitInfo(c))){

                ParserInitInfo parserInitInfo = new ParserInitInfo();
                parserInitInfo.stringToJsonParser(AdInitInfoSharedManager.getInitInfo(c));

                data = (DataNTInitInfo) parserInitInfo.getResult();
            }
        }catch (Exception e){
            e.printStackTrace();
            MzLog.e("initInfoData : "+e);
        }
    }

    /**
     * 콘피그 api를 호출하고 요청간격이 끝나면 다시 api를
     * 요청 한다.
     *
     * @param isSchedule api를 호출 후 시간차 체크 로직을 쓸 것인지 ON/OFF
     * @param onScheduleListener 상태값 반환
     */
    public void schedule(boolean isSchedule, final OnScheduleListener onScheduleListener) {

        // Stored for setTimer(), so it applies to every later reschedule as well as to this call.
        this.isSchedule = isSchedule;

        if(isSchedule){
            MzLog.d("# use isSchedule  ");
        }else{
            MzLog.d("# don't use isSchedule  ");
            // Turning scheduling off also clears the running flag, so the single request below is
            // always started.
            isRunning = false;
        }

        if (!isRunning) {
            // Set before the thread starts, so a second call right after this one sees it.
            isRunning = true;
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Runs on a background thread, so the time checks stay off the main thread,
                    // and every request is posted back through handler.
                    count = 0;

                    if (data != null) {
                        long beforeRequestTime = AdInitInfoSharedManager.getInitInfoRequestTime(c);
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        long confGap = (currentTime - beforeRequestTime);
                        long confPeriod = Long.valueOf(data.getConf_period());
                        // Example: saved request at 0 ms, now 1,200,000 ms, conf_period 1,800,000
                        // ms. Then confGap is 1,200,000 and gap is -600,000, so no request is made
                        // and the timer is armed for the remaining 600,000 ms (10 minutes).
                        long gap = confGap - confPeriod;

                        MzLog.d("\n");
                        MzLog.d(
                                "###########################initinfo#######################");
                        MzLog.d("# config schedule Calendar.getInstance().getTimeInMillis() : "
                                + Calendar.getInstance().getTimeInMillis());
                        MzLog.d("# config schedule System.currentTimeMillis() : "
                                + System.currentTimeMillis());
                        MzLog.d("# config schedule beforeRequestTime : " + beforeRequestTime);
                        MzLog.d("# config schedule currentTime : " + currentTime);
                        MzLog.d("# config schedule confGap : " + confGap);
                        // Shows only the minutes within the hour, so 4,500,000 ms (75 minutes)
                        // logs as 15.
                        MzLog.d("# config schedule confGap(min) : "
                                + (confGap / (60 * 1000) % 60));
                        MzLog.d("# config schedule confPeriod : " + confPeriod);
                        MzLog.d("# config schedule gap" + gap);
                        MzLog.d("##########################################################");
                        MzLog.d("\n");

                        // The saved period has already passed, so the config is stale and is
                        // requested right away.
                        if (gap >= 0) {
                            MzLog.d("ScheduleRequestInitInfo : 시간이 지났으므로 우선 호출");
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    request(onScheduleListener);
                                }
                            });
                        } else {
                            gap = confPeriod - confGap;
                            MzLog.d("ScheduleRequestInitInfo : 호출 없이 다음 시간차이로 예약 : " + gap);
                            MzLog.d("# config schedule gap(min) : "
                                    + (gap / (60 * 1000) % 60));
                            setTimer(gap, onScheduleListener);
                        }
                    } else {
                        MzLog.d("ScheduleRequestInitInfo : 호출 된 이력이 없어 바로 호출");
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
     * 예약된 일정을 취소함
     */
    public void cancel() {
        // Timer.cancel() ends the timer thread, and purge() drops cancelled tasks from its queue.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        if (mTask != null) {
            mTask.cancel();
        }

        isRunning = false;
        mTimer = null;
        mTask = null;
        MzLog.d("ScheduleRequestInitInfo cancel");
    }

    /**
     * API 호출
     *
     * @param onScheduleListener 실패/성공여부 상태값 반환
     */
    private void request(final OnScheduleListener onScheduleListener) {

        // Every caller reaches request() through handler.post, so this counter and the Nt setup
        // below always run on the main thread.
        count++;

        // Reads the stored time only to log it. The value is read before the success callback
        // writes the new time.
        new Thread(new Runnable(){

            @Override
            public void run() {

                long beforeRequestTime = AdInitInfoSharedManager.getInitInfoRequestTime(c);
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long confGap = (currentTime - beforeRequestTime);

                MzLog.d("\n");
                MzLog.d(
                        "###########################initinfo#######################");
                MzLog.d("# config request Calendar.getInstance().getTimeInMillis() : "
                        + Calendar.getInstance().getTimeInMillis());
                MzLog.d("# config request System.currentTimeMillis() : "
                        + System.currentTimeMillis());
                MzLog.d("# config request beforeRequestTime : " + beforeRequestTime);
                MzLog.d("# config request currentTime : " + currentTime);
                MzLog.d("# config request confGap : " + confGap);
                MzLog.d("# config request confGap(min) : "
                        + (confGap / (60 * 1000) % 60));
                MzLog.d("##########################################################");
                MzLog.d("\n");

            }
        }).start();

        ApiManager apiManager = new ApiManager(c, adData);
        Message msg = new Message();
        // Carries adData with the request; the same Message comes back to the listener.
        msg.obj = adData;

        try {

            RequestInitInfo requestInitInfo = new RequestInitInfo(c,
                    apiManager.config(MzConfig.adid), msg);
            requestInitInfo.setConnectionListener(new OnConnectionListener() {

                @Override
                public void onConnection(Context context,
                                         RequestNTCommon.CONNECTION isConnection, RequestNTCommon request, Message msg) {

                    if (isConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {

                        // A successful response replaces the cached config in memory. It is also
                        // saved to storage further down.
                        data = (DataNTInitInfo) request.getResult();

                        // Both script URLs change only when sdk_url is non-empty. The movie URL is
                        // then copied as-is, even if it is empty.
                        if(data.getSdk_url()!=null && !"".equals(data.getSdk_url())){
                            MzConfig.JS_URL = data.getSdk_url();
                            MzConfig.JS_MOVIE_URL = data.getSdk_movie_url();
                        }

                        long confPeriod = Long.valueOf(data.getConf_period());

                        if(data.getSdk_isLog()!=null && !"".equals(data.getSdk_isLog())){

                            // "1" turns logging on and any other non-empty value turns it off. A
                            // null or empty value leaves the current setting.
                            if("1".equals(data.getSdk_isLog())) MzLog.ISLOG = true;
                            else MzLog.ISLOG = false;
                        }

                        //웹 로딩 타임아웃 10초 (실패 시 3초)
                        if(data.getResponse_time()!=null && !"".equals(data.getResponse_time())){
                            // Only whether response_time is present is checked. Its value is not
                            // read, and a present value sets a fixed 10,000 ms.
                            try{
                                int time = 1000*10;
                                MZWebview.webloading_timeout = time;
                            }catch (Exception e){
                                MZWebview.webloading_timeout = 3000;
                                MzLog.e("ScheduleRequestInitInfo.request : "+e);
                            }
                        }

                        //타겟 앱정보 수집 ON/OFF
                        if(data.getPkg_target_use()!=null && !"".equals(data.getPkg_target_use())){

                            // Same rule as sdk_isLog: "1" means on, another non-empty value means
                            // off, and null or empty leaves the flag unchanged.
                            if("1".equals(data.getPkg_target_use())) ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
                            else ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
                        }

                        //타겟 앱정보 수집 주기
                        if(data.getPkg_target_period()!=null && !"".equals(data.getPkg_target_period())){
                            ScheduleRequestPackage.Data.PKG_TARGET_PERIOD = Long.valueOf(data.getPkg_target_period());
                        }

                        // The saved timestamp is what schedule() reads as beforeRequestTime on the
                        // next run, so the wait is measured from this successful response.
                        AdInitInfoSharedManager.setInitInfo(c, data.getJson(), Calendar.getInstance().getTimeInMillis());

                        MzLog.d("initinfo api NETWORK_SUCCESS");
                        // The next request waits one full conf_period. It passes a null listener,
                        // so only the first request started by schedule() reports to the caller.
                        setTimer(confPeriod, null);
                    } else {
                        //1분으로 디폴트 셋팅
                        MzLog.d("initinfo api error이므로 delaytime:  1000*60" + isConnection);
                        // On any other connection result, the next request is retried after 60,000
                        // ms (one minute).
                        setTimer(60000, null);
                    }

                    if(onScheduleListener!=null) onScheduleListener.OnSchedule();

                }

                @Override
                public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg) {
                    // With no connectivity, the next request is also retried after one minute.
                    setTimer(60000, null);

                    if(onScheduleListener!=null) onScheduleListener.OnSchedule();
                }
            });

            // new Handler() binds to the current thread's looper, which is the main looper here
            // because request() is always posted through handler.
            nt = new Nt(c, new Handler(), false, false);
            nt.setProgressbarListener(new Nt.OnProgressbarListener() {

                @Override
                public void show() {

                }

                @Override
                public void hide() {

                }
            });

            MzLog.e(">>>>>>>>>>>>>>>>initinfo api go");

            // If building or sending the request throws, the catch below only logs the error and
            // no timer is armed, so the cycle stops until schedule() is called again.
            nt.execute(requestInitInfo);

        } catch (Exception e) {
            e.printStackTrace();
            MzLog.e("request : "+e);
        }

        MzLog.d("\n");
        MzLog.d("###########################initinfo#######################");
        MzLog.d("# initinfo api CALL");
        MzLog.d("# initinfo call COUNT : " + count);
        MzLog.d("##########################################################");
        MzLog.d("\n");
    }

    /**
     * 스케쥴러링에 따라 api를 호출
     *
     * @param time 요청 시간차
     * @param onScheduleListener API 성공/실패 여부
     */
    private void setTimer(long time, final OnScheduleListener onScheduleListener) {
        // When scheduling is off, the call is ignored. The last request then ends the cycle.
        if(isSchedule) {
            // Clears any earlier timer first, so at most one future request is pending at a time.
            cancel();

            mTimer = new Timer();
            mTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask.run() runs on the Timer's own thread, so the request is handed to
                    // the main looper.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            request(onScheduleListener);
                        }
                    });
                }
            };

            // Runs once after the delay. Later requests are armed again from the response
            // callbacks.
            mTimer.schedule(mTask, time);
        }
    }

    /**
     * Called after a request finishes, whether it succeeded or failed. Only the first request
     * started by schedule() carries a listener.
     */
    public interface OnScheduleListener {
        void OnSchedule();
    }
}
