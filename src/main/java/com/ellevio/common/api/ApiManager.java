/*
 * Builds the ad server request strings from an AdData and from device facts gathered by ParamInfo.
 * Each builder (makeOriginAd, makeOriginPackageList, makeOriginConfig) refills the shared
 * paramList with ParamData pairs and joins them into a query string with makeUrl. makeAES then
 * encrypts that string with AES256Cipher. banner returns the encrypted query alone, while
 * packageList and config wrap it as the m_i parameter of a full URL. That URL points at the test
 * host or the main domain, depending on the request mode in AdData. Because every builder resets
 * paramList, the field holds only the request built most recently.
 */
package com.ellevio.common.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.ellevio.common.AES256Cipher;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * API 공통 통합 클래스
 * <p>
 * 1. Banner Ad
 * 2. Package Ad
 */
public class ApiManager {

    private Context c = null;
    private ArrayList<ParamData> paramList = new ArrayList<>();
    private AdData adData = null;

    /**
     * adData must not be null, because every builder and makeAES read it directly. c is passed on
     * to ParamInfo for device lookups.
     */
    public ApiManager(Context c, AdData adData) {
        this.c = c;
        this.adData = adData;
    }

    //for banner
    //Mediation일 경우 SSP 체크 광고가 내려옴
    public String banner(String adid, String requestType) throws Exception {
        // requestType changes only the video, response-format and package fields in makeOriginAd.
        // The returned string is the encrypted query, with no host or path.
        String result = makeOriginAd(adid, requestType);
        return makeAES(result);
    }

    //for package list
    public String packageList(String adid) throws Exception {
        String result = makeOriginPackageList(adid);
        StringBuilder stringbuilder = new StringBuilder();

        // The request goes to MzConfig.TESTURL when the request mode equals AdConfig.DEV_MODE, and
        // to MzConfig.DOMAIN otherwise; config makes the same choice.
        if (AdConfig.DEV_MODE.equals(adData.getRequestmode()))
            stringbuilder.append(MzConfig.TESTURL);
        else
            stringbuilder.append(MzConfig.DOMAIN);

        stringbuilder.append(MzConfig.URLPKGLIST);
        // The result has the form DOMAIN + "/pkg_ag_list.mezzo/?m_i=" + encrypted query +
        // "&e_version=2". Only the query part is encrypted.
        stringbuilder.append("/?m_i=" + makeAES(result) + "&e_version=2");

        return stringbuilder.toString();
    }

    public String config(String adid) throws Exception {
        // Unlike packageList, the config request carries no publisher or media id. It sends only
        // the optional advertising id, the OS code and the response format.
        String result = makeOriginConfig(adid);
        StringBuilder stringbuilder = new StringBuilder();

        if (AdConfig.DEV_MODE.equals(adData.getRequestmode()))
            stringbuilder.append(MzConfig.TESTURL);
        else
            stringbuilder.append(MzConfig.DOMAIN);

        stringbuilder.append(MzConfig.URLPKGCONF);
        stringbuilder.append("/?m_i=" + makeAES(result) + "&e_version=2");

        return stringbuilder.toString();
    }

    private String makeOriginConfig(String adid) {

        // A new list on each call keeps fields from an earlier request out of this one. The
        // advertising id is left out when MZUtils.checkNullString flags it.
        paramList = new ArrayList<>();
        if (!MZUtils.checkNullString(adid))
            paramList.add(new ParamData("d_adid", adid));

        paramList.add(new ParamData("d_os_index", MzConfig.OS_CODE));
        paramList.add(new ParamData("i_response_format", MzConfig.RESPONSE_FORMAT));

        return makeUrl(paramList);
    }

    private String makeOriginPackageList(String adid) throws Exception {

        paramList = new ArrayList<>();
        paramList.add(new ParamData("a_publisher", String.valueOf(adData.getPublisher())));
        paramList.add(new ParamData("a_media", String.valueOf(adData.getMedia())));

        if (!MZUtils.checkNullString(adid))
            paramList.add(new ParamData("d_adid", adid));

        paramList.add(new ParamData("d_os_index", MzConfig.OS_CODE));
        paramList.add(new ParamData("i_response_format", MzConfig.RESPONSE_FORMAT));

        return makeUrl(paramList);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @SuppressLint("MissingPermission")
    private String makeOriginAd(String adid, String requestType) {

        // A new ParamInfo is made for each request, so each ad request reads the current screen
        // size, network and location values.
        paramList = new ArrayList<>();
        ParamInfo paramInfo = new ParamInfo(c, this.adData);

        paramList.add(new ParamData("a_publisher", String.valueOf(adData.getPublisher())));
        paramList.add(new ParamData("a_media", String.valueOf(adData.getMedia())));
        paramList.add(new ParamData("a_section", String.valueOf(adData.getSection())));

        if (!MZUtils.checkNullString(adid))
            paramList.add(new ParamData("d_adid", adid));

        // An app name or id set in AdData overrides the one read from the package manager. Both
        // paths pass through MZUtils.getEncode; for ParamInfo's values this happens inside its
        // getters.
        if (MZUtils.checkNullString(adData.getAppName())) {
            paramList.add(new ParamData("d_app_name", paramInfo.getAppName()));
        } else
            paramList.add(new ParamData("d_app_name", MZUtils.getEncode(adData.getAppName())));

        if (MZUtils.checkNullString(adData.getAppId())) {
            paramList.add(new ParamData("d_app_id", paramInfo.getAppId()));
        } else
            paramList.add(new ParamData("d_app_id", MZUtils.getEncode(adData.getAppId())));

        paramList.add(new ParamData("d_app_ver", paramInfo.getVersionName()));
        paramList.add(new ParamData("i_banner_w", String.valueOf(adData.getAdAreaWidth())));
        paramList.add(new ParamData("i_banner_h", String.valueOf(adData.getAdAreaHeight())));
        paramList.add(new ParamData("i_inter_multi", "N"));
        paramList.add(new ParamData("d_os_index", MzConfig.OS_CODE));

        if (!MZUtils.checkNullString(adData.getKeyword()))
            paramList.add(new ParamData("keyword", MZUtils.getEncode(adData.getKeyword())));

        if (!MZUtils.checkNullString(adData.getUserAge()))
            paramList.add(new ParamData("u_age", adData.getUserAge()));

        if (!MZUtils.checkNullString(adData.getUserEmail()))
            paramList.add(new ParamData("m2_ml_email", MZUtils.getEncode(adData.getUserEmail())));

        if (!MZUtils.checkNullString(adData.getAccount()))
            paramList.add(new ParamData("u_ml_id", MZUtils.getEncode(adData.getAccount())));

        if (!MZUtils.checkNullString(adData.getUserGender()))
            paramList.add(new ParamData("u_gender", adData.getUserGender()));

        if (!MZUtils.checkNullString(adData.getUserAgeLevel()))
            paramList.add(new ParamData("u_age_level", adData.getUserAgeLevel()));

        // Each call asks MZUtils.getUUIDKey for a new i_request_id.
        paramList.add(new ParamData("i_request_id", MZUtils.getUUIDKey()));

        //Video API mode = 2,3,4는 비디오 형식에 따라 width 값을 수정해야함
        if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
            // In mode 4 outside ssp, i_video_w is the larger screen side and i_video_h the
            // smaller. For example, 1080x2340 and 2340x1080 both send w=2340, h=1080.
            if (!AdConfig.API_SSP.equals(requestType)) {
                if (paramInfo.getDeviceSize()[0] > paramInfo.getDeviceSize()[1])
                    paramList.add(new ParamData("i_video_w", String.valueOf(paramInfo.getDeviceSize()[0])));
                else
                    paramList.add(new ParamData("i_video_w", String.valueOf(paramInfo.getDeviceSize()[1])));

                paramList.add(new ParamData("i_video_h", String.valueOf(Math.min(paramInfo.getDeviceSize()[0], paramInfo.getDeviceSize()[1]))));

                if (adData.getvCode() != null && !"".equals(adData.getvCode()))
                    paramList.add(new ParamData("m_vcode", adData.getvCode()));

                if (adData.getvCategory() != null && !"".equals(adData.getvCategory()))
                    paramList.add(new ParamData("i_video_category", adData.getvCategory()));
            } else {
                // For SSP movie requests the video size is the ad area itself rather than the
                // screen, and no vcode or video category is sent.
                paramList.add(new ParamData("i_video_w", String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData("i_video_h", String.valueOf(adData.getAdAreaHeight())));
            }
        } else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
            // Interstitial requests keep an area width below 640, and send 1024 for any width of
            // 640 or more; the area height is always sent unchanged. A 720x1280 area gives
            // i_video_w=1024 and i_video_h=1280, and a 480x800 area passes through as is. Ending
            // requests below follow the same rule.
            if (adData.getAdAreaWidth() < 640) {
                paramList.add(new ParamData("i_video_w", String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData("i_video_h", String.valueOf(adData.getAdAreaHeight())));
            } else {
                paramList.add(new ParamData("i_video_w", String.valueOf(1024)));
                paramList.add(new ParamData("i_video_h", String.valueOf(adData.getAdAreaHeight())));
            }
        } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
            if (adData.getAdAreaWidth() < 640) {
                paramList.add(new ParamData("i_video_w", String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData("i_video_h", String.valueOf(adData.getAdAreaHeight())));
            } else {
                paramList.add(new ParamData("i_video_w", String.valueOf(1024)));
                paramList.add(new ParamData("i_video_h", String.valueOf(adData.getAdAreaHeight())));
            }
        }

        // Device fields are sent for every api mode and request type.
        paramList.add(new ParamData("d_screen", paramInfo.getScreen()));
        paramList.add(new ParamData("d_maker", paramInfo.getDeviceMaker()));
        paramList.add(new ParamData("d_model", paramInfo.getDeviceModel()));
        paramList.add(new ParamData("d_carrier", paramInfo.getCarrier()));
        paramList.add(new ParamData("d_os", paramInfo.getOS()));
        paramList.add(new ParamData("d_osv", paramInfo.getOSVersion()));
        paramList.add(new ParamData("d_w", String.valueOf(paramInfo.getDeviceSize()[0])));
        paramList.add(new ParamData("d_h", String.valueOf(paramInfo.getDeviceSize()[1])));
        paramList.add(new ParamData("d_densty", String.valueOf(paramInfo.getDensityDpi())));
        paramList.add(new ParamData("d_orientation", paramInfo.getOrientations()));
        paramList.add(new ParamData("d_language", paramInfo.getLanguage()));

        try {
            // Network and operator fields are sent only when AdData allows reading the phone
            // state. If a lookup throws, the error is logged, fields already added stay in the
            // list and the rest are skipped, so the request is still built.
            if (AdConfig.USED.equals(adData.isReadPhone())) {
                paramList.add(new ParamData("d_network_index", paramInfo.getNetworkInfo()[0]));
                paramList.add(new ParamData("d_network", paramInfo.getNetworkInfo()[1]));
                paramList.add(new ParamData("d_mcc", paramInfo.getTeleInfo(ParamInfo.T_MCC)));
                paramList.add(new ParamData("d_mnc", paramInfo.getTeleInfo(ParamInfo.T_MNC)));
            }
        } catch (Exception e) {
            e.printStackTrace();

            MzLog.e("makeOriginAd : " + e);
        }

        paramList.add(new ParamData("d_sdk_v", paramInfo.getSDKVersion()));
        paramList.add(new ParamData("u_gps_flag", paramInfo.getGpsFlag()));

        // Coordinates are added only when location use is on and each value passes
        // checkNullString. ParamInfo returns "0.0" when Position holds no coordinate.
        if (ParamInfo.GPS_USED.equals(adData.isLocation())) {
            if (!MZUtils.checkNullString(paramInfo.getGeoLat()))
                paramList.add(new ParamData("d_geo_lat", paramInfo.getGeoLat()));

            if (!MZUtils.checkNullString(paramInfo.getGeoLon()))
                paramList.add(new ParamData("d_geo_lon", paramInfo.getGeoLon()));
        }

        paramList.add(new ParamData("d_used_type", paramInfo.getUsedType()));
        paramList.add(new ParamData("i_rich_flag", "0"));

        // Only a movie request of the SSP type asks for an XML response; every other combination
        // asks for JSON.
        if (AdConfig.API_MOVIE.equals(adData.getApiMode()) && AdConfig.API_SSP.equals(requestType)) {
            paramList.add(new ParamData("i_response_format", MzConfig.RESPONSE_SSP_MOVIE_FORMAT));
        } else {
            paramList.add(new ParamData("i_response_format", MzConfig.RESPONSE_FORMAT));
        }


        // The package targeting flag goes only into non-SSP requests. The ad group list from
        // AdPackageSharedManager is added only when ScheduleRequestPackage.Data.PKG_TARGET_USE is
        // on.
        if (!AdConfig.API_SSP.equals(requestType)) {
            if (ScheduleRequestPackage.Data.PKG_TARGET_USE) {
                paramList.add(new ParamData("i_pkg_ag_flag", "1"));
                paramList.add(new ParamData("i_pkg_ag_list", AdPackageSharedManager.getAdgroup(c, adData)));
            } else {
                paramList.add(new ParamData("i_pkg_ag_flag", "0"));
            }
        }


        // The store URL is encoded as EUC-KR. If encoding throws, i_app_storeurl is still sent,
        // but with an empty value.
        if (!"".equals(adData.getStoreUrl())) {
            String store = "";
            try {
                store = URLEncoder.encode(adData.getStoreUrl(), "EUC-KR");
            } catch (Exception e) {
                e.printStackTrace();
            }
            paramList.add(new ParamData("i_app_storeurl", store));
        }

        // external is a ready-made query fragment. makeUrl appends it without a key, so it must
        // already be in key=value form.
        if (!MZUtils.checkNullString(adData.getExternal())) {
            paramList.add(new ParamData("external", adData.getExternal()));
        }

        return makeUrl(paramList);
    }

    public String makeAES(String param) throws Exception {

        String security = "";
        String originParam = "";
        // originParam is the full plain URL, built only for the debug log. The leading space in
        // the dev branch and the trailing blank lines affect only that log line.
        if (AdConfig.DEV_MODE.equals(adData.getRequestmode())) originParam = " " + MzConfig.TESTURL + "/get_ad.mezzo/?" + param + "&e_version=2\n\n";
        else originParam = MzConfig.DOMAIN + "/get_ad.mezzo/?" + param + "&e_version=2\n\n";

        MzLog.d("## 암호화 적용 전(full url) :" + originParam);

        // Only the query string is encrypted; the host and path are added by the callers that need
        // them.
        security = AES256Cipher.AES_Encode(param);

        MzLog.d(">>>암호화 :" + security + "\n\n");
        // This line decodes the result again so it can be logged. MzLog.d writes nothing while
        // ISLOG is off, but Java still evaluates the argument, so the decode runs anyway.
        MzLog.d(">>>복호화 :" + AES256Cipher.AES_Decode(security) + "\n\n");

        return security;
    }

    public String makeUrl(ArrayList<ParamData> paramList) {

        // Pairs are joined in list order with "&", with no separator at the start, and values are
        // appended as given. For a_publisher=10, a_media=20 and an external of "x=1&y=2", the
        // result is "a_publisher=10&a_media=20&x=1&y=2".
        int len = paramList.size();
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < len; i++) {
            ParamData paramData = paramList.get(i);
            if (i > 0) param.append("&");

            if ("external".equals(paramData.getKey()))
                param.append(paramData.getValue());
            else
                param.append(paramData.getKey() + "=" + paramData.getValue());
        }

        return param.toString();
    }

}
