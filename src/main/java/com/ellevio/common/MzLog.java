/*
 * Wraps android.util.Log, Toast and a timestamp helper behind static switches, so library debug
 * output can be turned on or off in one place. The level methods e, d, i, v and w share one
 * pattern: they write under the tag "MZ" only while ISLOG is true, and they put the caller's file,
 * method and line in front of the message when ISFILEPOSITION is set. ISLOG and ISJAVALOG are
 * public and mutable, so a change by any caller applies to every later call.
 */
package com.ellevio.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 로그 공통 클래스
 */
public class MzLog {

    /**
     * Log Flag
     */
    public static final class ServerLogStyle {
        public static final String USED = "1";
        public static final String NOT_USED = "0";
    }

    /**
     * false = Release
     * true = Debug
     */
    public static boolean ISLOG = false;

    /**
     * false = Release
     * true = Debug
     */
    public static boolean ISJAVALOG = false;

    /**
     * 파일명, 메소드명, 라인 수 정보를 출력
     */
    private static final boolean ISFILEPOSITION = false;
    private static final String TAG = "MZ";
    private static final String JAVATAG = "MZ";

    /**
     * 레벨 에러 출력
     */
    public static final void e(String msg) {
        // Nothing is written while ISLOG is false. d, i, v and w below use the same check, each
        // with its own Log level.
        if (ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.e(TAG, message);
        }
    }

    /**
     * 레벨 디버그 출력
     */
    public static final void d(String msg) {
        if (ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.d(TAG, message);
        }
    }

    /**
     * 레벨 정보 출력
     */
    public static final void i(String msg) {
        if (ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.i(TAG, message);
        }
    }

    /**
     * 레벨 화면에 표시되지 않는 로그를 출력
     */
    public static final void v(String msg) {
        if (ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.v(TAG, message);
        }
    }

    /**
     * 레벨 경고 출력
     */
    public static final void w(String msg) {
        if (ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.w(TAG, message);
        }
    }

    public static final void devLog(String msg) {
        if (!ISLOG) {
            String message = msg;
            if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
            Log.d(TAG, message);
        }
    }

    public static final void javascriptLog(String msg) {
        if (ISLOG) {
            // With ISLOG on, script messages also need ISJAVALOG, and they carry the "MANJS LOG :
            // " prefix.
            if (ISJAVALOG) {
                String message = msg;
                if (ISFILEPOSITION) message = MzLog.buildLogInfo() + msg;
                Log.d(JAVATAG, "MANJS LOG : " + message);
            }
        } else {
            Log.d(JAVATAG, msg);
        }
    }

    /**
     * 로그가 출력될 시점의 파일명, 메소드명, 행수를 생성한다.
     */
    private static String buildLogInfo() {
        // Index 4 skips the stack-trace calls, buildLogInfo itself and the level method such as e,
        // so it names the code that called that level method; calling buildLogInfo from a
        // different depth reports a different frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append(ste.getFileName());
        sb.append(" / ");
        sb.append(ste.getMethodName());
        sb.append(" / ");
        sb.append(ste.getLineNumber());
        sb.append(" ] ");

        return sb.toString();
    }

    /**
     * 토스트로 간단한 메시지를 출력한다.
     */
    public static final void toast(Context context, String text) {
        // Toasts follow the same ISLOG switch, so nothing shows on screen while logging is off.
        if (ISLOG) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 로그가 출력될 시점의 시간을 리턴한다.
     */
    public static final String getTime() {
        // Returns an empty string while ISLOG is false; otherwise it returns the current time as
        // year/month/day hour:minute:second in the default locale.
        String time = "";
        if (ISLOG)
            time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(System
                    .currentTimeMillis()));
        return time;
    }
}
