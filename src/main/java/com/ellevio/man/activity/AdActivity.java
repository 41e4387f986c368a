package com.ellevio.man.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;

/**
 * Shows the ad view held in AdManPage.successAdManView, either as a centered popup or full screen.
 * It needs a "bundle" extra holding the "addata" and "adActivityData" parcelables.
 */
public class AdActivity extends Activity {

	private RelativeLayout rootLayout;
	private RelativeLayout backgroundLayout;
	private RelativeLayout popupLayout;
	
	private AdData adData;
	private AdActivityData adActivityData;

	RelativeLayout.LayoutParams popupParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MzLog.d("AdActivity : onCreate");
		// If the bundle extra is missing, or either parcelable is missing, the following lines
		// throw a NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		adData = bundle.getParcelable("addata");
		adActivityData = bundle.getParcelable("adActivityData");
		MzLog.d(adActivityData.toString());
		makeDefaultLayout();
		setContentView(rootLayout);
		setAdManView();
		AdManPage.adActivity = this;
	}

	private void makeDefaultLayout(){

		//메인 레이아웃
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		//백그라운드 레이아웃
		backgroundLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		backgroundLayout.setLayoutParams(backgroundParams);
		// Color.parseColor throws IllegalArgumentException on a malformed color string. In
		// full-screen mode this color is replaced below.
		backgroundLayout.setBackgroundColor(Color.parseColor(adData.getPopupBackgroundColor()));
		rootLayout.addView(backgroundLayout);

		//팝업 레이아웃 만들때 기준 사이즈 - 디스플레이 사이즈
		popupParams = null;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		// Only "1" selects popup mode. Any other value, including null, takes the full-screen
		// branch.
		if(AdConfig.USED.equals(adData.isPopup())){  //팝업일때

			int w = width;
			int h = height;
			// A width or height of zero or less falls back to the display size.
			if(adActivityData.getW() > 0){
				w = adActivityData.getW();
			}
			if(adActivityData.getH() > 0){
				h = adActivityData.getH();
			}

			//팝업 레이아웃 만들때 기준 사이즈 - 팝업 만들때 사용하는 주체의 사이즈를 기준으로
			popupParams = new RelativeLayout.LayoutParams(w, h);
		}else{ //팝업 말고 전면일때

			//팝업이 아니면 백그라운드 색상 설정
			if(!"".equals(adActivityData.getBackgroundColor())){
				// An empty color string falls back to AdData's default, and so does one that
				// parseColor cannot read. A null value is not empty and goes to parseColor.
				try {
					backgroundLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));
				} catch (IllegalArgumentException e) {
					backgroundLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
				}
			}else{
				backgroundLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
				rootLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
			}

			//클릭 리스너
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//클릭 시 광고 새창으로 이동
					if(!"".equals(adActivityData.getClickUrl())){
						// Both layers share this handling. An empty click URL is only logged.
						// Click-through is wired only in full-screen mode.
						MZUtils.goClickUrl(getApplicationContext(), adActivityData.getClickUrl());
					}else{
						MzLog.d("adActivityData.getClickUrl() is empty");
					}
				}
			});
			backgroundLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//클릭 시 광고 새창으로 이동
					if(!"".equals(adActivityData.getClickUrl())){
						MZUtils.goClickUrl(getApplicationContext(), adActivityData.getClickUrl());
					}else{
						MzLog.d("adActivityData.getClickUrl() is empty");
					}
				}
			});

			//전면 비율에 맞게 너비 조정
			if((double)height/width < 1.5){
				// Keeps height/width at 1.5 or more. For example, a 1080x1200 display (ratio 1.11)
				// gets width 1200/1.5 = 800.
				width = (int) ((double)height/1.5);
			}

			//팝업이 아닌경우 디스플레이 사이즈 기준으로 사용
			popupParams = new RelativeLayout.LayoutParams(width, height);
		}

		//팝업 레이아웃
		popupLayout = new RelativeLayout(this);
		//중앙에 배치
		popupParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		popupLayout.setLayoutParams(popupParams);
		rootLayout.addView(popupLayout);
	}

	private void setAdManView(){
		if(AdManPage.successAdManView != null){
			// If no view is held, the popup stays empty. onDestroy detaches the view, so an
			// Activity that is made again can add it.
			popupLayout.addView(AdManPage.successAdManView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		MzLog.d("AdActivity : onResume");
		// Zero resources disable the transition animation. The same call is repeated in onPause
		// and onDestroy.
		overridePendingTransition(0, 0);
		super.onResume();
		if(AdManPage.successAdManView != null){
			// Resumes what onPause paused.
			AdManPage.successAdManView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if(AdManPage.successAdManView != null){
			// Pause is forwarded to the shared view before the activity itself pauses.
			AdManPage.successAdManView.onPause();
		}
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(0, 0);
		popupLayout.removeAllViews();
		super.onDestroy();
	}

}
