package com.ellevio.common.network.data;

/**
 * Holds one section's publisher, media and section numbers, its ad group count as text, and its
 * list of ad groups. The count field and the list are set on their own, so nothing makes ad_count
 * equal the list's size.
 */
public class DataSection implements IData {
	/* 섹션의 소속 퍼블리셔 번호 */
	private String publisher_no;
	
	/* 섹션의 소속 매체 번호 */
	private String media_no;
	
	/* 섹션의 번호 */
	private String section_no;
	
	/* 현재 들어가있는 광고그룹의 수 */
	private String ad_count;
	
	/* 광고 그룹정보 */
	private DataListAD listAD;
	
	/**
	 * Keeps the given DataListAD instance itself rather than copying it.
	 */
	public DataSection(String publisher_no, String media_no, String section_no, String ad_count, DataListAD listAD) {
		super();
		setPublisher_no(publisher_no);
		setMedia_no(media_no);
		setSection_no(section_no);
		setAd_count(ad_count);
		setListAD(listAD);
	}
	
	public DataSection() {}
	
	@Override
	public void clear() {
		setPublisher_no("");
		setMedia_no("");
		setSection_no("");
		setAd_count("");
		if(getListAD() != null)
			getListAD().clear();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataSection {\n");
		
		builder.append("publisher_no : " + publisher_no + "\n");
		builder.append("media_no : " + media_no + "\n");
		builder.append("section_no : " + section_no + "\n");
		builder.append("ad_count : " + ad_count + "\n");
		if(getListAD() != null)
			builder.append("listAD : " + getListAD().toString() + "\n");
		
		builder.append("}\n");
		
		return builder.toString();
	}
	
	public String getPublisher_no() {
		return publisher_no;
	}
	public void setPublisher_no(String publisher_no) {
		this.publisher_no = publisher_no;
	}
	public String getMedia_no() {
		return media_no;
	}
	public void setMedia_no(String media_no) {
		this.media_no = media_no;
	}
	public String getSection_no() {
		return section_no;
	}
	public void setSection_no(String section_no) {
		this.section_no = section_no;
	}
	public String getAd_count() {
		return ad_count;
	}
	public void setAd_count(String ad_count) {
		this.ad_count = ad_count;
	}
	public DataListAD getListAD() {
		return listAD;
	}
	public void setListAD(DataListAD listAD) {
		this.listAD = listAD;
	}
}
