package com.ellevio.common.network.data;

/**
 * Holds the init configuration values from a server response as strings, including periods,
 * intervals, positions and URLs. There is no explicit constructor, so every field starts null
 * until a setter runs. Numbers such as the periods are kept as text, so callers must parse them.
 * The field comments give their units.
 */
public class DataNTInitInfo implements IData {

	private String version;
	
	/* 패키지 목록 업데이트 체크 기능 */
	private String pkg_target_use;

	/* 패키지 목록 정보 변경 체크 */
	private String pkg_target_info_ver;
	
	/* 광고노출 정책 취득 주기 (Hour) */
	private String pkg_target_period;
	
	/* 제휴배너 설정 정책 취득 주기 (Minute) */
	private String conf_period;
	
	/* 자동갱신시간 설정 (Second) */
	private String ab_interval;
	
	/* full 배너 하단 닫기 위치 */
	private String close_location;

	/* 로고이미지 위치 */
	private String logo_location;
	
	/* 응답시간 단축여부 */
	private String response_time;
	
	/* Mzlib 업데이트 Url */
	private String sdk_url;

	/**
	 * Has no comment of its own; clear resets it to "" like the other URLs.
	 */
	private String sdk_movie_url;

	/**
	 * The only field that clear does not reset, so it keeps its value across a clear.
	 */
	private String sdk_isLog;
	
	/* json */
	private String json;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataNTInitInfo = {\n");
		
		builder.append("    version : " + version + "\n");
		builder.append("    pkg_target_use : " + pkg_target_use + "\n");
		builder.append("    pkg_target_info_ver : " + pkg_target_info_ver + "\n");
		builder.append("    pkg_target_period : " + pkg_target_period + "\n");
		builder.append("    conf_period : " + conf_period + "\n");
		builder.append("    ab_interval : " + ab_interval + "\n");
		builder.append("    close_location : " + close_location + "\n");
		builder.append("    logo_location : " + logo_location + "\n");
		builder.append("    response_time : " + response_time + "\n");
		builder.append("    sdk_url : " + sdk_url + "\n");
		builder.append("    sdk_movie_url : " + sdk_movie_url + "\n");
		builder.append("    sdk_isLog : " + sdk_isLog + "\n");
		builder.append("    json : " + json + "\n");
		
		builder.append("} \n");
		
		return builder.toString();
	}
	
	@Override
	public void clear() {
		setVersion("");
		setPkg_target_use("");
		setPkg_target_info_ver("");
		setPkg_target_period("");
		setConf_period("");
		setAb_interval("");
		setClose_location("");
		setLogo_location("");
		setResponse_time("");
		setSdk_url("");
		setSdk_movie_url("");
		setJson("");
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPkg_target_use() {
		return pkg_target_use;
	}

	public void setPkg_target_use(String pkg_target_use) {
		this.pkg_target_use = pkg_target_use;
	}

	public String getPkg_target_info_ver() {
		return pkg_target_info_ver;
	}

	public void setPkg_target_info_ver(String pkg_target_info_ver) {
		this.pkg_target_info_ver = pkg_target_info_ver;
	}

	public String getPkg_target_period() {
		return pkg_target_period;
	}

	public void setPkg_target_period(String pkg_target_period) {
		this.pkg_target_period = pkg_target_period;
	}

	public String getConf_period() {
		return conf_period;
	}

	public void setConf_period(String conf_period) {
		this.conf_period = conf_period;
	}

	public String getAb_interval() {
		return ab_interval;
	}

	public void setAb_interval(String ab_interval) {
		this.ab_interval = ab_interval;
	}

	public String getClose_location() {
		return close_location;
	}

	public void setClose_location(String close_location) {
		this.close_location = close_location;
	}

	public String getLogo_location() {
		return logo_location;
	}

	public void setLogo_location(String logo_location) {
		this.logo_location = logo_location;
	}

	public String getResponse_time() {
		return response_time;
	}

	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}

	public String getSdk_url() {
		return sdk_url;
	}

	public void setSdk_url(String sdk_url) {
		this.sdk_url = sdk_url;
	}

	public String getSdk_movie_url() {
		return sdk_movie_url;
	}

	public void setSdk_movie_url(String sdk_movie_url) {
		this.sdk_movie_url = sdk_movie_url;
	}

	

	public String getSdk_isLog() {
		return sdk_isLog;
	}

	public void setSdk_isLog(String sdk_isLog) {
		this.sdk_isLog = sdk_isLog;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
