/*
 * Holds one ad group's package targeting settings from a server response. The target and filter
 * lists arrive as single strings joined by '^'. Each setter splits its string into an array, so
 * the string and the array always match. An empty or null list string leaves the array null.
 */
package com.ellevio.common.network.data;

public class DataAD implements IData {

	/* 광고 그룹번호 */
	private String ad_group_no;
	/* 대상패키지 목록 사용여부 */
	private String pkg_target;
	/* 대상패키지목록 */
	private String pkg_target_list;
	private String[] pkgTargetList;
	/* 제외패키지 목록 사용여부 */
	private String pkg_filter;
	/* 제외패키지목록 */
	private String pkg_filter_list;
	private String[] pkgFilterList;
	/* 대상, 제외패시지 목록에 지정된 패키지들에 대해 and조건을 적용할지 여부*/
	private boolean and_yn = true;

	/**
	 * Regular expression for a literal caret. As a field initializer it is set before the
	 * constructor body calls the setters, so splitting works during construction.
	 */
	private String gubun = "\\^";

	/**
	 * Goes through the setters so that both package arrays are built from the list strings.
	 */
	public DataAD(String ad_group_no, String pkg_target, String pkg_target_list,
			String pkg_filter, String pkg_filter_list, boolean and_yn) {
		super();
		setAd_group_no(ad_group_no);
		setPkg_target(pkg_target);
		setPkg_target_list(pkg_target_list);
		setPkg_filter(pkg_filter);
		setPkg_filter_list(pkg_filter_list);
		setAnd_yn(and_yn);
	}
	
	/**
	 * Leaves every field null, including both arrays, and leaves and_yn true.
	 */
	public DataAD() {}

	@Override
	public void clear() {
		setAd_group_no("");
		setPkg_target("");
		setPkg_target_list("");
		setPkg_filter("");
		setPkg_filter_list("");
		setAnd_yn(true);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataAD{\n");
		builder.append("ad_group_no : " + ad_group_no + "\n");
		builder.append("pkg_target : " + pkg_target + "\n");
		builder.append("pkg_target_list : " + pkg_target_list + "\n");
		builder.append("pkg_filter : " + pkg_filter + "\n");
		builder.append("pkg_filter_list : " + pkg_filter_list + "\n");
		builder.append("and_yn : " + and_yn + "\n");
		builder.append("}\n");
		return builder.toString();
	}

	public String getAd_group_no() {
		return ad_group_no;
	}

	public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}

	public String getPkg_target() {
		return pkg_target;
	}

	public void setPkg_target(String pkg_target) {
		this.pkg_target = pkg_target;
	}

	public String getPkg_target_list() {
		return pkg_target_list;
	}

	public void setPkg_target_list(String pkg_target_list) {
		this.pkg_target_list = pkg_target_list;

		// A null or empty value clears the split array, so clear() resets pkgTargetList too.
		if (pkg_target_list != null && !"".equals(pkg_target_list)) {
			// Example: "com.a^com.b" gives {"com.a", "com.b"}; "com.a^" gives {"com.a"} because
			// split drops trailing empty strings; "^com.a" gives {"", "com.a"}.
			this.setPkgTargetList(pkg_target_list.split(gubun));
		} else {
			this.setPkgTargetList(null);
		}

	}

	public String getPkg_filter() {
		return pkg_filter;
	}

	public void setPkg_filter(String pkg_filter) {
		this.pkg_filter = pkg_filter;
	}

	public String getPkg_filter_list() {
		return pkg_filter_list;
	}

	public void setPkg_filter_list(String pkg_filter_list) {
		this.pkg_filter_list = pkg_filter_list;

		// Same rule as the target list: null or empty clears pkgFilterList.
		if (pkg_filter_list != null && !"".equals(pkg_filter_list)) {
			this.setPkgFilterList(pkg_filter_list.split(gubun));
		} else {
			this.setPkgFilterList(null);
		}

	}

	public String[] getPkgTargetList() {
		return pkgTargetList;
	}

	public void setPkgTargetList(String[] pkgTargetList) {
		this.pkgTargetList = pkgTargetList;
	}

	public String[] getPkgFilterList() {
		return pkgFilterList;
	}

	public void setPkgFilterList(String[] pkgFilterList) {
		this.pkgFilterList = pkgFilterList;
	}

	/**
	 * @return if true 이면 중복조건, false이면 단일조건으로 진행...
	 */
	public boolean isAnd_yn() {
		return and_yn;
	}

	public void setAnd_yn(boolean and_yn) {
		this.and_yn = and_yn;
	}
}
