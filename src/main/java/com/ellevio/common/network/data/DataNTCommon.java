package com.ellevio.common.network.data;

import android.os.Parcel;

/**
 * Holds the version and error code fields shared by responses, with helpers to write and read them
 * through an Android Parcel.
 */
public class DataNTCommon {

	private String version;

	/* 0 : 정상, 나머지 : 에러 */
	private String error_code;

	/**
	 * Resets both fields to empty strings, not null.
	 */
	public void clearResponse() {
		setVersion("");
		setError_code("");
	}
	
	/**
	 * Writes version then error_code.
	 */
	protected void commonWriteToParcel(Parcel out) {
		out.writeString(version);
		out.writeString(error_code);
	}
	
	/**
	 * Reads in the same order as commonWriteToParcel writes, so it must be called at the same
	 * position in the parcel where that method wrote.
	 */
	protected void commonReadFromParcel(Parcel in) {
		setVersion(in.readString());
		setError_code(in.readString());
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(" version : " + version + "\n");
		builder.append(" error_code : " + error_code + "\n");
		return builder.toString();
	}

	public DataNTCommon(String version, String error_code) {
		super();
		setVersion(version);
		setError_code(error_code);
	}
	
	public DataNTCommon() {}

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
}
