/*
 * Collects the app, device, network and location values for an ad request, returning each as a
 * string that ApiManager places in a ParamData pair. Every getter reads fresh from the Context,
 * the Android Build constants or the Position coordinates at call time, since the only state kept
 * is the Context and the AdData. Many lookups catch their own failures and return a placeholder
 * such as "-", "0" or "0.0", so one missing value does not stop a request. The T_ constants choose
 * what getTeleInfo returns. The GPS_ constants are compared with AdData.isLocation to decide
 * whether coordinates and the GPS flag are reported.
 */
package com.ellevio.common.api;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

import java.util.Locale;

/**
 * Ad API를 호출하기 위한 정보 값들을 모아놓는 클래스
 */
public class ParamInfo {

    /**
     * 내부 저장 데이터
     * getTeleInfo(int type) - network type
     */
    public static final int T_MCC = 0;
    public static final int T_MNC = 1;
    public static final int T_NETWORKTYPE = 2;

    /**
     * GPS 사용여부
     * getGpsFlag()
     */
    public static final String GPS_USED = "1";
    public static final String GPS_NOT_USED = "0";

    private AdData adData = null;
    private Context c = null;

    public ParamInfo(Context context, AdData adData) {
        this.c = context;
        this.adData = adData;
    }

    public String getAppName() {
        String name = "";
        try {
            // The label is cast to String and trimmed. If the lookup fails, the name stays empty,
            // so the result is the encoded empty string.
            name = (String) c.getPackageManager().getApplicationLabel(c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES));
        } catch (Exception e) {
            e.printStackTrace();

            MzLog.e("getAppName : " + e);
        }

        return MZUtils.getEncode(name.trim());
    }

    public String getAppId() {
        try {
            // Reads the package name through the package manager and falls back to
            // Context.getPackageName if that package is not found. Both results pass through
            // MZUtils.getEncode.
            return MZUtils.getEncode(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            MzLog.e("getAppId : " + e);
        }

        return MZUtils.getEncode(c.getPackageName());
    }

    public String getNetworkClass() {

        TelephonyManager mTelephonyManager = null;

        try {
            mTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the TelephonyManager network type number as text, or "0" if the service or
            // the call fails.
            int networkType = mTelephonyManager.getNetworkType();

            return String.valueOf(networkType);
        } catch (Exception e) {
            e.printStackTrace();

            MzLog.e("getNetworkClass : " + e);
        }

        return "0";
    }

    public String getVersionName() {

        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            MzLog.e("getVersionName : " + e);
        }
        // getVersionName and getPackageName below both return "-" when the package lookup fails.
        return "-";
    }

    public String getPackageName() {

        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            MzLog.e("getPackageName : " + e);
        }
        return "-";
    }

    /**
     * @return
     * carrier
     */
    public String getCarrier() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return "-";
            }

            String telecom = telephonyManager.getNetworkOperatorName();

            // Spaces are removed and letters upper-cased, so an operator name "My Tel" becomes
            // "MYTEL". An empty name, a missing service or any exception gives "-".
            if (telecom != null && telecom.length() > 0) {
                telecom = telecom.replaceAll(" ", "");
                return telecom.toUpperCase(Locale.getDefault());
            }
        } catch (Exception e) {
            e.printStackTrace();

            MzLog.e("getCarrier : " + e);
        }

        return "-";
    }

    /**
     * @return
     * 화면의 가로/세로 여부
     */
    public String getOrientations() {

        WindowManager mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        //세로 : 1
        //가로 : 2
        switch (mDisplay.getOrientation()) {
            case Surface.ROTATION_0:
                return "1";
            case Surface.ROTATION_90:
                return "2";
            case Surface.ROTATION_180:
                return "1";
            case Surface.ROTATION_270:
                return "2";
        }

        return "1";
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    @RequiresApi(api = Build.VERSION_CODES.N)
    public String getTeleInfo(int type) {

        try {
            TelephonyManager tel = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();

            // An empty operator string gives "-" for every type.
            if (TextUtils.isEmpty(networkOperator)) return "-";

            if (type == T_MCC) {
                // The operator code is the MCC followed by the MNC, so "12345" gives MCC "123" and
                // MNC "45". A code shorter than three characters throws, which is caught and gives
                // "-".
                return networkOperator.substring(0, 3);
            } else if (type == T_MNC) {
                return networkOperator.substring(3);
            } else if (type == T_NETWORKTYPE) {

                // The data network type is read only above API 24; API 24 and below get "-".
                if (Build.VERSION.SDK_INT > 24)
                    return String.valueOf(tel.getDataNetworkType());

                return "-";
            }
        } catch (Exception e) {
            e.printStackTrace();

            MzLog.e("getTeleInfo : " + e);
        }

        // Type values other than the three T_ constants also end here and return "-".
        return "-";
    }

    public long[] getDeviceSize() {
        // Returns {width, height} of the default display in pixels, as the deprecated getters
        // report them, or {0, 0} when there is no display.
        Display defaultDisplay = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null) {
            @SuppressWarnings("deprecation") int w = defaultDisplay.getWidth();
            @SuppressWarnings("deprecation") int h = defaultDisplay.getHeight();
            return new long[]{w, h};
        }
        return new long[]{0, 0};
    }

    @TargetApi(Build.VERSION_CODES.N)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public String[] getNetworkInfo() {

        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        String d_network_index = "-";
        String d_network = "-";


        int networkType = 0;

        // Wi-Fi is checked first and mobile second, so when both are connected or connecting the
        // mobile result wins. In that case d_network_index becomes the telephony network type
        // number instead of "2".
        if (manager != null) {
            //Wi-fi
            State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                d_network_index = "2";
                networkType = ConnectivityManager.TYPE_WIFI;
            }

            //Mobile
            try {
                State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                    d_network_index = getNetworkClass();
                    networkType = ConnectivityManager.TYPE_MOBILE;
                }
            } catch (Exception e) {
                e.printStackTrace();

                MzLog.e("getNetworkInfo " + e);
            }

            // When the data type is "-", the ConnectivityManager type name is used instead. With
            // neither network connected, networkType stays 0, which equals TYPE_MOBILE; a device
            // without that type keeps "-".
            d_network = getTeleInfo(T_NETWORKTYPE);
            NetworkInfo networkInfo = manager.getNetworkInfo(networkType);
            if("-".equals(d_network) && networkInfo != null){
                d_network = networkInfo.getTypeName();
            }
        }
        // Element 0 is the network index and element 1 the network type; both stay "-" when there
        // is no ConnectivityManager.
        return new String[]{d_network_index, d_network};
    }

    /**
     * @return
     * device maker
     */
    public String getDeviceMaker() {
        String strMaker = Build.MANUFACTURER;
        // Spaces are removed, so "Some Maker" is sent as "SomeMaker"; getDeviceModel does the same
        // for the model name.
        strMaker = strMaker.replaceAll(" ", "");

        return strMaker;
    }

    /**
     * @return
     * device model
     */
    public String getDeviceModel() {
        String strModel = Build.MODEL;
        strModel = strModel.replaceAll(" ", "");

        return strModel;
    }

    /**
     * @return
     * getLanguage
     */
    public String getLanguage() {
        // Only the language code is returned, without a country, for example "ko" for any Korean
        // locale.
        Locale systemLocale = c.getResources().getConfiguration().locale;
        String language = systemLocale.getLanguage();
        return language;
    }

    /**
     * @return
     * os version
     */
    public String getOsversion() {
        // Returns the same value as getOSVersion below.
        return Build.VERSION.RELEASE;
    }

    /**
     * @return
     * getDensityDpi
     */
    public int getDensityDpi() {
        // Screen density in dots per inch, for example 480 on an xxhdpi screen.
        return c.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return
     * lat
     */
    public String getGeoLat() {
        // Returns "0.0" unless location is on and Position.lat is set (not 0), so southern
        // latitudes are sent too. getGeoLon follows the same rule.
        String lat = "0.0";

        if (GPS_USED.equals(adData.isLocation()) && Position.lat != 0.0)
            lat = String.valueOf(Position.lat);

        return lat;
    }

    /**
     * @return
     * lon
     */
    public String getGeoLon() {
        String lon = "0.0";

        if (GPS_USED.equals(adData.isLocation()) && Position.lon != 0.0)
            lon = String.valueOf(Position.lon);

        return lon;
    }

    /**
     * These fixed values go into every ad request: screen "1", OS "Android" and used type
     * "and_sdk".
     */
    public String getScreen() {
        return "1";
    }

    public String getOS() {
        return "Android";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSDKVersion() {
        return AdConfig.SDK_VERSION;
    }

    public String getUsedType() {
        return "and_sdk";
    }

    public String getGpsFlag() {
        // Returns GPS_USED only when the location setting in AdData equals "1"; any other value,
        // including null, gives GPS_NOT_USED.
        return GPS_USED.equals(adData.isLocation()) ? GPS_USED : GPS_NOT_USED;
    }

}
