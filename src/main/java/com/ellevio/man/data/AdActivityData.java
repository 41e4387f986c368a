/*
 * Travels to AdActivity in a Bundle under "adActivityData", which is where the tests read it.
 * writeToParcel and the private Parcel constructor use one order (w, h, backgroundColor, clickUrl)
 * and must change together, or values shift into the wrong fields.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What AdActivity needs of a successful popup ad: its size in pixels, the ad's background colour
 * and its click URL.
 */
public class AdActivityData implements Parcelable {

	private int w;
	private int h;
	private String backgroundColor;
	private String clickUrl;

	public AdActivityData(int w, int h, String backgroundColor, String clickUrl) {
		this.w = w;
		this.h = h;
		this.backgroundColor = backgroundColor;
		this.clickUrl = clickUrl;
	}

	private AdActivityData(Parcel in) {
		// Java evaluates these arguments left to right, so the reads follow the write order.
		this(in.readInt(), in.readInt(), in.readString(), in.readString());
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(w);
		dest.writeInt(h);
		dest.writeString(backgroundColor);
		dest.writeString(clickUrl);
	}

	/**
	 * Android finds this through the public static field named CREATOR when rebuilding the object
	 * from a parcel.
	 */
	public static final Parcelable.Creator<AdActivityData> CREATOR = new Parcelable.Creator<AdActivityData>() {
		public AdActivityData createFromParcel(Parcel in) {
			return new AdActivityData(in);
		}

		public AdActivityData[] newArray(int size) {
			return new AdActivityData[size];
		}
	};

	@Override
	public String toString() {
		return "AdActivityData = { w : " + w + ", h : " + h + ", backgroundColor : " + backgroundColor
				+ ", clickUrl : " + clickUrl + " }";
	}
}
