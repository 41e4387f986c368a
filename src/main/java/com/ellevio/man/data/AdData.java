/*
 * Carries one ad request's settings between Android components as a Parcelable: identity numbers,
 * app details, user options, permission flags, screen mode, values returned for the ad, and video
 * options. Callers fill it through the full constructor or through major, minor, isPermission,
 * movie and the setters; passCheck then decides whether the required part is complete.
 * writeToParcel and the Parcel constructor must walk one shared field order, and CREATOR lets
 * Bundle.getParcelable rebuild the object, as AdActivity does under the "addata" key. Yes/no
 * options are strings compared with AdConfig.USED, NOT_USED and NONE.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.man.AdConfig;

/**
 * 광고 정보 데이터
 * */
public class AdData implements Parcelable {
	
	//필수
	private String id = "";				//등록된 광고 식별 정보
	/**
	 * Required strings start as "" and required numbers as -1 so that passCheck can tell they were
	 * never set.
	 */
	private String apiMode = "";		
	/**
	 * passCheck needs publisher, media and section to be positive, so the -1 default and 0 both
	 * fail.
	 */
	private int publisher = -1;			//퍼블리셔
	private int media = -1;				//매체
	private int section = -1;			//화면
	/**
	 * passCheck rejects -1 or lower but accepts 0 here: width 0 passes, the default -1 fails.
	 */
	private int adAreaWidth = -1; 		//광고 사이즈
	private int adAreaHeight = -1;		//광고 사이즈
	
	private String appId = "";			//인터넷주소 나 앱 고유값
	private String appName = "";		//앱 이름
	private String storeUrl = "";		//스토어 주소
	
	/**
	 * Required by passCheck but not set by major; it comes from the full constructor or
	 * setUserAgeLevel.
	 */
	private String userAgeLevel = "";	//사용자 이용 가능 연령
	
	//option	
	private String userGender= "";		//성별
	private String userAge = "";		//나이
	
	/**
	 * account and userEmail start as "-" while userGender and userAge start as ""; passCheck
	 * checks none of these four.
	 */
	private String account = "-";		//사용자ID
	private String userEmail = "-"; 	//사용자 이메일

	/**
	 * Permission flags hold AdConfig.USED or NOT_USED strings, set together through isPermission
	 * or the full constructor.
	 */
	private String isLocation = AdConfig.NOT_USED;	//위치기반 권한 허용 여부
	private String isReadPhone = AdConfig.USED; 	//기기 정보접근 권한 허용 여부
	
	/**
	 * Not a constructor parameter; it stays REAL_MODE unless setRequestmode changes it, and it is
	 * the last value in the parcel.
	 */
	private String requestmode = AdConfig.REAL_MODE;	//요청 모드 (real, dev)
	
	private String isPopup = AdConfig.NOT_USED;		//팝업 여부
	private String isInLayout = AdConfig.NOT_USED;	//인레이아웃 여부
	/**
	 * Starts at AdConfig.NONE, a third state besides USED and NOT_USED.
	 */
	private String isCloseShow = AdConfig.NONE;		//닫기 버튼 적용
	private String isFloatingBanner = AdConfig.NOT_USED;		//floating 배너 여부
	
	//ResultAdData
	private String vCode = "";
	private String vCategory = "";
	private String keyword = "";
	private String external = "";
	/**
	 * Passed to Color.parseColor by AdActivity, so it must be "#RRGGBB" or "#AARRGGBB"; this one
	 * is opaque black and is the full-screen fallback color.
	 */
	private String defaultBackgroundColor = "#000000";
	/**
	 * In the "#AARRGGBB" form: alpha 0x88 of 0xFF gives about 53% opaque black. AdActivity paints
	 * the layer behind the ad with it.
	 */
	private String popupBackgroundColor = "#88000000";

	//DTV
	private String autoPlay = AdConfig.USED;		//동영상 자동 재생 여부
	/**
	 * Video options keep these defaults unless movie replaces all seven together.
	 */
	private String autoReplay = AdConfig.NOT_USED;		//동영상 자동 재생 반복 여부
	private String clickFullArea = AdConfig.NOT_USED;	//배너 내 전체 영역 클릭 가능 여부
	private String muted = AdConfig.USED;				//동영상 음소거기능 사용 여부
	private String soundBtnShow = AdConfig.USED;		//사운드 버튼 노출 여부
	private String clickBtnShow = AdConfig.USED;		//클릭 버튼 노출 여부
	private String skipBtnShow = AdConfig.USED;			//스킵 버튼 노출여부
	/**
	 * Neither movie nor any constructor parameter sets this, so it is "OVERLAY" unless a parcel
	 * carries another value.
	 */
	private String elementMode = "OVERLAY";

	/**
	 * AdConfig.API_BASE unless setSdkType changes it; written second to last in the parcel.
	 */
	private String sdkType = AdConfig.API_BASE;

	/**
	 * Leaves every field at its initializer default, so passCheck fails until the required fields
	 * are filled.
	 */
	public AdData() {}
	
	/**
	 * Sets the required and user fields from the arguments and puts every screen, result and video
	 * field back to the initializer values. The result matches a fresh object plus these
	 * arguments; requestmode keeps its initializer value.
	 */
	public AdData(
			String id, //등록된 광고 식별 정보
			String apiMode, //광고 형태 [배너 or 전면]
			int publisher, //퍼블리셔
			int media, //식별값 미디어
			int section, //식별값 화면
			String storeUrl, //패기지 명 or 인터넷 주소
			String appId, //패기지 명 or 인터넷 주소
			String appName, //앱 이름
			String userGender, //성별
			String userAge, //나이
			String account,	//사용자가 입력한 사용자 id
			String userEmail, //사용자 이메일
			String userAgeLevel, 	//사용자 연령
			String isLocation, //AdConfig.USED, AdConfig.NOT_USED
			String isReadPhone, //AdConfig.USED, AdConfig.NOT_USED
			int adAreaWidth, //광고 표시 지면 가로.
			int adAreaHeight //광고 표시 지면 세로.
			){
		this.id = id;
		this.apiMode = apiMode;
		this.publisher = publisher;
		this.media = media;
		this.section = section;
		this.storeUrl = storeUrl;
		this.appId = appId;
		this.appName = appName;
		this.adAreaWidth = adAreaWidth;
		this.adAreaHeight = adAreaHeight;
		
		//option
		this.userGender = userGender;
		this.userAge = userAge;
		this.account = account;
		this.userEmail = userEmail;
		
		this.userAgeLevel = userAgeLevel;
		this.isLocation = isLocation;
		this.isReadPhone = isReadPhone;
		this.isPopup = AdConfig.NOT_USED;
		this.isInLayout = AdConfig.NOT_USED;
		this.isCloseShow = AdConfig.NONE;
		this.isFloatingBanner = AdConfig.NOT_USED;
		this.defaultBackgroundColor = "#000000";
		this.popupBackgroundColor = "#88000000";
		this.vCode = "";
		this.vCategory = "";
		this.keyword = "";
		this.external = "";

		this.autoPlay = AdConfig.USED;
		this.autoReplay = AdConfig.NOT_USED;
		this.clickFullArea = AdConfig.NOT_USED;
		this.muted = AdConfig.USED;
		this.soundBtnShow = AdConfig.USED;
		this.clickBtnShow = AdConfig.USED;
		this.skipBtnShow = AdConfig.USED;
		this.elementMode = "OVERLAY";

		this.sdkType = AdConfig.API_BASE;
	}
	
	/**
	 * The read order must match writeToParcel field for field, or values shift into the wrong
	 * fields.
	 */
	public AdData(Parcel in) {
		// readString gives back null for a string written as null, so null fields survive the
		// round trip.
		id = in.readString();
		apiMode = in.readString();
		publisher = in.readInt();
		media = in.readInt();
		section = in.readInt();
		storeUrl = in.readString();
		appId = in.readString();
		appName = in.readString();
		adAreaWidth = in.readInt();
		adAreaHeight = in.readInt();
		userGender = in.readString();
		userAge = in.readString();
		account = in.readString();
		userEmail = in.readString();
		
		userAgeLevel = in.readString();
		isLocation = in.readString();
		isReadPhone = in.readString();
		isPopup = in.readString();
		isInLayout = in.readString();
		isCloseShow = in.readString();
		isFloatingBanner = in.readString();
		defaultBackgroundColor = in.readString();
		popupBackgroundColor = in.readString();
		vCode = in.readString();
		vCategory = in.readString();
		keyword = in.readString();
		external = in.readString();

		autoPlay = in.readString();
		autoReplay = in.readString();
		clickFullArea = in.readString();
		muted = in.readString();
		soundBtnShow = in.readString();
		clickBtnShow = in.readString();
		skipBtnShow = in.readString();
		elementMode = in.readString();

		// sdkType and requestmode come last, after the video options, although they are declared
		// elsewhere; the order to match is writeToParcel's, not the field list's.
		sdkType = in.readString();
		requestmode = in.readString();
	}
	
	/**
	 * Overwrites the ten identity and size fields but not userAgeLevel or the options, so
	 * passCheck still fails on a fresh object until setUserAgeLevel gets a non-empty value.
	 */
	public void major(
			String id, //등록된 광고 식별 정보
			String apiMode, //광고 형태 [배너,전면]
			int publisher, //퍼블리셔
			int media, //식별값 미디어
			int section, //식별값 화면
			String storeUrl, //패기지 명 or 인터넷 주소
			String appId, //패기지 명 or 인터넷 주소
			String appName, //앱 이름
			int adAreaWidth, //광고 표시 지면 가로.
			int adAreaHeight //광고 표시 지면 세로.
			){
		this.id = id;
		this.apiMode = apiMode;
		this.publisher = publisher;
		this.media = media;
		this.section = section;
		this.storeUrl = storeUrl;
		this.appId = appId;
		this.appName = appName;
		this.adAreaWidth = adAreaWidth;
		this.adAreaHeight = adAreaHeight;
	}

	/**
	 * Returns false on the first unmet rule. Example: publisher 5, media 3, section 2, width 0,
	 * height 0, all required strings non-empty and userAgeLevel non-empty gives true; media left
	 * at -1 gives false.
	 */
	public boolean passCheck(){
		// Only the empty string fails these checks: "".equals(null) is false, so a null string
		// field passes.
		if("".equals(id)
				|| "".equals(apiMode)
				|| publisher <= 0
				|| media <= 0
				|| section <= 0
				|| "".equals(storeUrl)
				|| "".equals(appId)
				|| "".equals(appName)
				|| adAreaWidth <= -1
				|| adAreaHeight <= -1
				|| "".equals(userAgeLevel)
				){
			return false;
		}

		return true;
	}

	public String getId() {
		return id;
	}

	public String getApiMode() {
		return apiMode;
	}

	public int getPublisher() {
		return publisher;
	}
	
	public int getMedia(){
		return media;
	}
	
	public int getSection() {
		return section;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName(){
		return appName;
	}

	/**
	 * Lets the ad area size change after construction; passCheck still needs each value to be 0 or
	 * more.
	 */
	public void setAdAreaWidth(int adAreaWidth) {
		this.adAreaWidth = adAreaWidth;
	}

	public void setAdAreaHeight(int adAreaHeight) {
		this.adAreaHeight = adAreaHeight;
	}

	public int getAdAreaWidth() {
		return adAreaWidth;
	}

	public int getAdAreaHeight(){
		return adAreaHeight;
	}
	
	/**
	 * Replaces all four optional user fields at once, empty or null values included, so callers
	 * pass the old value for any field they want to keep.
	 */
	public void minor(String userGender, String userAge, String account, String userEmail){
		this.userGender = userGender;
		this.userAge = userAge;
		this.account = account;
		this.userEmail = userEmail;
	}

	public String getUserAge() {
		return userAge;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getAccount() {
		return account;
	}

	public String getUserEmail() {
		return userEmail;
	}
	
	public String getUserAgeLevel() {
		return userAgeLevel;
	}
	
	public void setUserAgeLevel(String userAgeLevel) {
		this.userAgeLevel = userAgeLevel;
	}
	
	/**
	 * Sets both permission flags together; neither one is checked against the allowed codes.
	 */
	public void isPermission(String isLocation, String isReadPhone){
		this.isLocation = isLocation;
		this.isReadPhone = isReadPhone;
	}
	
	public String isLocation() {
		return isLocation;
	}

	public String isReadPhone() {
		return isReadPhone;
	}
	
	/**
	 * AdActivity treats only the exact string AdConfig.USED ("1") as popup; any other value, such
	 * as "0", gives the full-screen layout.
	 */
	public void setPopup(String isPopup){
		this.isPopup = isPopup;
	}
	
	public String isPopup() {
		return isPopup;
	}

	public void setRequestmode(String requestmode){
		this.requestmode = requestmode;
	}
	
	public String getRequestmode() {
		return requestmode;
	}
	
	public String getvCategory() {
		return vCategory;
	}

	public void setvCategory(String vCategory) {
		this.vCategory = vCategory;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}
	
	public String getIsInLayout() {
		return isInLayout;
	}

	public void setIsInLayout(String isInLayout) {
		this.isInLayout = isInLayout;
	}
	
	public String getIsCloseShow() {
		return isCloseShow;
	}

	public void setIsCloseShow(String isCloseShow) {
		this.isCloseShow = isCloseShow;
	}
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public String getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}

	public void setDefaultBackgroundColor(String defaultBackgroundColor) {
		this.defaultBackgroundColor = defaultBackgroundColor;
	}

	public String getPopupBackgroundColor() {
		return popupBackgroundColor;
	}

	public void setPopupBackgroundColor(String popupBackgroundColor) {
		this.popupBackgroundColor = popupBackgroundColor;
	}

	public String getIsFloatingBanner() {
		return isFloatingBanner;
	}

	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	/**
	 * Replaces seven video flags in one call; elementMode is not among them and stays unchanged.
	 */
	public void movie(String autoPlay, String autoReplay, String clickFullArea, String muted, String soundBtnShow, String clickBtnShow, String skipBtnShow) {
		this.autoPlay = autoPlay;
		this.autoReplay = autoReplay;
		this.clickFullArea = clickFullArea;
		this.muted = muted;
		this.soundBtnShow = soundBtnShow;
		this.clickBtnShow = clickBtnShow;
		this.skipBtnShow = skipBtnShow;
	}

	public String getAutoPlay() {
		return autoPlay;
	}

	public String getAutoReplay() {
		return autoReplay;
	}

	public String getClickFullArea() {
		return clickFullArea;
	}

	public String getMuted() {
		return muted;
	}

	public String getSoundBtnShow() {
		return soundBtnShow;
	}

	public String getClickBtnShow() {
		return clickBtnShow;
	}

	public String getSkipBtnShow() {
		return skipBtnShow;
	}

	public String getElementMode() {
		return elementMode;
	}

	/**
	 * 0 because the parcel holds only strings and ints, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write has a matching read in the Parcel constructor in the same position; inserting
		// or reordering a field here needs the same change there.
		dest.writeString(id);
		dest.writeString(apiMode);
		dest.writeInt(publisher);
		dest.writeInt(media);
		dest.writeInt(section);
		dest.writeString(storeUrl);
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeInt(adAreaWidth);
		dest.writeInt(adAreaHeight);
		dest.writeString(userGender);
		dest.writeString(userAge);
		dest.writeString(account);
		dest.writeString(userEmail);
		
		dest.writeString(userAgeLevel);
		dest.writeString(isLocation);
		dest.writeString(isReadPhone);
		dest.writeString(isPopup);
		dest.writeString(isInLayout);
		dest.writeString(isCloseShow);
		dest.writeString(isFloatingBanner);
		dest.writeString(defaultBackgroundColor);
		dest.writeString(popupBackgroundColor);
		dest.writeString(vCode);
		dest.writeString(vCategory);
		dest.writeString(keyword);
		dest.writeString(external);

		dest.writeString(autoPlay);
		dest.writeString(autoReplay);
		dest.writeString(clickFullArea);
		dest.writeString(muted);
		dest.writeString(soundBtnShow);
		dest.writeString(clickBtnShow);
		dest.writeString(skipBtnShow);
		dest.writeString(elementMode);

		// These two are written last to match the end of the Parcel constructor.
		dest.writeString(sdkType);
		dest.writeString(requestmode);
	}

	/**
	 * The Parcelable system finds this public static field by the name CREATOR to rebuild objects
	 * and arrays of them from a parcel.
	 */
	public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
		public AdData createFromParcel(Parcel in) {
			return new AdData(in);
		}

		public AdData[] newArray(int size) {
			return new AdData[size];
		}
	};

	/**
	 * Builds a multi-line dump for logging, grouped under screen, major, minor, movie, permission
	 * and url headings; userAge is not among the printed fields.
	 */
	public String toString(){
		StringBuilder adData = new StringBuilder("adData = {\n");
		adData.append("   sdkType : " + sdkType + "\n");
		adData.append("   id : " + id + "\n");
		adData.append("   apiMode : " + apiMode + "\n");
		adData.append("   requestmode : " + requestmode + "\n");
		adData.append("   userAgeLevel : " + userAgeLevel + "\n");
		adData.append("   screen : {\n");
		adData.append("     isPopup : " + isPopup + "\n");
		adData.append("     isInLayout : " + isInLayout + "\n");
		adData.append("     isCloseShow : " + isCloseShow + "\n");
		adData.append("     isFloatingBanner : " + isFloatingBanner + "\n");
		adData.append("     defaultBackgroundColor : " + defaultBackgroundColor + "\n");
		adData.append("     popupBackgroundColor : " + popupBackgroundColor + "\n");
		adData.append("   }\n");
		adData.append("   major : {\n");
		adData.append("       publisher : " + publisher + "\n");
		adData.append("       media : " + media + "\n");
		adData.append("       section : " + section + "\n");
		adData.append("       storeUrl : " + storeUrl + "\n");
		adData.append("       appId : " + appId + "\n");
		adData.append("       appName : " + appName + "\n");
		adData.append("       adAreaWidth : " + adAreaWidth + "\n");
		adData.append("       adAreaHeight : " + adAreaHeight + "\n");
		adData.append("   }\n");
		adData.append("   minor : {\n");
		adData.append("       userGender : " + userGender + "\n");
		adData.append("       account : " + account + "\n");
		adData.append("       userEmail : " + userEmail + "\n");
		adData.append("   }\n");
		adData.append("   movie : {\n");
		adData.append("       autoPlay : " + autoPlay + "\n");
		adData.append("       autoReplay : " + autoReplay + "\n");
		adData.append("       clickFullArea : " + clickFullArea + "\n");
		adData.append("       muted : " + muted + "\n");
		adData.append("       soundBtnShow : " + soundBtnShow + "\n");
		adData.append("       clickBtnShow : " + clickBtnShow + "\n");
		adData.append("       skipBtnShow : " + skipBtnShow + "\n");
		adData.append("       elementMode : " + elementMode + "\n");
		adData.append("   }\n");
		adData.append("   permission : {\n");
		adData.append("       isLocation : " + isLocation + "\n");
		adData.append("       isReadPhone : " + isReadPhone + "\n");
		adData.append("   }\n");
		adData.append("   url : {\n");
		adData.append("       vCode : " + vCode + "\n");
		adData.append("       vCategory : " + vCategory + "\n");
		adData.append("       keyword : " + keyword + "\n");
		adData.append("       external : " + external + "\n");
		adData.append("   }");
		adData.append("}");
		return adData.toString();
	}
}
