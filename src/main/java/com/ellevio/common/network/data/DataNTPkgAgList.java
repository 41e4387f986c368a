package com.ellevio.common.network.data;

/**
 * Holds a package list response: version, error code, package info, a section count and the
 * section list. Sections hold lists of DataAD entries, giving the nesting DataNTPkgAgList,
 * DataListSection, DataSection, DataListAD and DataAD. section_count is stored as text and the
 * code never checks it against the list's size.
 */
public class DataNTPkgAgList implements IData {
	private String version;
	
	/* 0 : 정상, 나머지 : 에러 */
	private String error_code;
	
	private String package_info;
	private String section_count;
	
	/* 섹션정보 */
	private DataListSection listSection;
	
	private String json;
	
	/**
	 * Stores the given section list itself, so later changes to that list show up here.
	 */
	public DataNTPkgAgList(String version, String error_code, String package_info, String section_count,
			DataListSection listSection) {
		super();
		setVersion(version);
		setError_code(error_code);
		setPackage_info(package_info);
		setSection_count(section_count);
		setListSection(listSection);
	}
	
	/**
	 * Leaves listSection null; toString and clear both check for that.
	 */
	public DataNTPkgAgList() {}
	
	/**
	 * Clearing the section list nulls its backing ArrayList without clearing each DataSection, and
	 * the list object stays referenced, so later size or add calls on it throw
	 * NullPointerException.
	 */
	@Override
	public void clear() {
		setJson("");
		setVersion("");
		setError_code("");
		setPackage_info("");
		setSection_count("");
		if(getListSection() != null)
			getListSection().clear();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataNTPkgAgList {\n");
		builder.append("version : " + version + "\n");
		builder.append("error_code : " + error_code + "\n");
		builder.append("package_info : " + package_info + "\n");
		builder.append("section_count : " + section_count + "\n");
		if(listSection != null) {
			builder.append("listSection : " + listSection.toString() + "\n");
		}
		builder.append("json : " + json + "\n");
		builder.append("}\n");
		
		return builder.toString();
	}
	
	public String getPackage_info() {
		return package_info;
	}

	public void setPackage_info(String package_info) {
		this.package_info = package_info;
	}

	public String getSection_count() {
		return section_count;
	}

	public void setSection_count(String section_count) {
		this.section_count = section_count;
	}
	
	public DataListSection getListSection() {
		return listSection;
	}

	public void setListSection(DataListSection listSection) {
		this.listSection = listSection;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
