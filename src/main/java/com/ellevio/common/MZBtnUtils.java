package com.ellevio.common;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * 광고 확인 후 받은 클릭이벤트에 사용
 * AdInfo[isDelayClick - 확인할 변수, Runnable - 처리후 조건을 원위치시킴]
 */
public class MZBtnUtils {
    private static boolean isDelayClick = true;

    static Handler handler = new Handler();
    //true 값으로 만들어줌
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setDelayClick(true);
        }
    };

    /**
     * Runs fun only while the flag is true, then closes the flag for 3000 ms even if fun threw.
     * Repeated taps inside that window are dropped.
     */
    public static void setDelayClick(Callable<Boolean> fun) {
        if (getIsDelayClick()) {
            try {
                fun.call();
            } catch (Exception e) {
                e.printStackTrace();
                MzLog.e("setDelayClick : " + e);
            }
        }
        setDelayClick();
    }

    public static boolean getIsDelayClick() {
        return isDelayClick;
    }

    public static void setDelayClick(boolean isDelayClick) {
        MZBtnUtils.isDelayClick = isDelayClick;
    }

    /**
     * Does nothing when the flag is already false, so further calls never extend a window that is
     * already closed.
     */
    public static void setDelayClick() {

        if (getIsDelayClick()) {
            setDelayClick(false);//false로 변경
            handler.postDelayed(runnable, 3000);//3초 지연 후 true로 변경
        }
    }
}
