package com.ellevio.common;

public class MzConfig {
    public static final String TESTURL = "http://203.0.113.10";

    //광고 관련 Config
    public static String DOMAIN = "https://adtag.adserver.example"; //기본 도메인
    public static String JS_URL = "https://adimg.adserver.example/sdk/M_PLUS/manjs/contents.html";
    public static String JS_MOVIE_URL = "https://adimg.adserver.example/sdk/M_PLUS/manjs/contents_movie.html";

    //URL Path
    public static final String URLPKGLIST = "/pkg_ag_list.mezzo";//pakage List
    public static final String URLPKGCONF = "/init_info.mezzo";//스케쥴 셋

    //요청 조건
    public static final String RESPONSE_FORMAT = "json"; //리스폰으로 json 요청
    public static final String RESPONSE_SSP_MOVIE_FORMAT = "xml"; //리스폰으로 xml 요청
    /**
     * Sent as d_os_index by every request that ApiManager builds.
     */
    public static final String OS_CODE = "3";//os구분 코드 AOS는 항상 3

    public static String adid = "";
}
