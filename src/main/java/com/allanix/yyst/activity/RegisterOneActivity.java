/*
 * First registration step. It tracks the device position through AMap network location and passes
 * the latest coordinates to ChooseSchoolActivity. It stores the picked school id here and in
 * UserInfoUtil, and only then allows moving on to RegisterTwoActivity. It registers itself with
 * MyApplication and in the static instance field so a later step can finish it. Location updates
 * start in onCreate and are removed in onDestroy.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.utils.UserInfoUtil;

/**
 * 注册界面一：选择所在学校（按当前位置列出附近的学校）
 *
 */
public class RegisterOneActivity extends Activity implements AMapLocationListener {

	private LinearLayout mlin_register_back;
	private TextView mtxt_registerback_title;
	private LinearLayout mlin_chooseschool;
	private TextView mtxt_school;
	private Button mbtn_next_one;
	/**
	 * Stays null until a school comes back from ChooseSchoolActivity; the next button refuses to
	 * continue while it is null.
	 */
	private String schoolid;
	/**
	 * Stays at 0.0 until the first fix arrives, so opening the chooser before any fix sends "0.0"
	 * for both coordinates.
	 */
	private double latitude;
	private double lontitude;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set in onCreate; PerfectInformationActivity finishes this screen through it once
	 * registration completes.
	 */
	public static RegisterOneActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_one);
		instance = this;

		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
		mlin_chooseschool = (LinearLayout) findViewById(R.id.lin_chooseschool);
		mtxt_school = (TextView) findViewById(R.id.txt_school);
		mbtn_next_one = (Button) findViewById(R.id.btn_next_one);
		mtxt_registerback_title.setText("选择学校(1/3)");

		mlin_register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlin_chooseschool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChooseSchoolActivity.class);
				// The coordinates travel as strings built by concatenation; for example, 30.5
				// becomes "30.5".
				intent.putExtra("latitude", latitude + "");
				intent.putExtra("lontitude", lontitude + "");
				startActivityForResult(intent, ChooseSchoolActivity.GETSCHOOLINFOLITS);
			}
		});
		mbtn_next_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (schoolid == null) {
					Toast.makeText(getApplicationContext(), "请选择学校", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(), RegisterTwoActivity.class);
					startActivity(intent);
				}
			}
		});

		// 使用网络定位，每2000毫秒或移动10米更新一次
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择学校返回
		if (resultCode == ChooseSchoolActivity.GETSCHOOLINFOLITS) {
			schoolid = data.getStringExtra("school_id");
			UserInfoUtil.schoolid = schoolid;
			mtxt_school.setText(data.getStringExtra("school_name"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updates are removed before the proxy is destroyed so that no further callbacks reach
		// this finished activity.
		mAMapLocationManager.removeUpdates(this);
		mAMapLocationManager.destory();
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A null fix is ignored and the previous coordinates are kept.
		if (aLocation != null) {
			latitude = aLocation.getLatitude();
			lontitude = aLocation.getLongitude();
		}
	}

	/**
	 * The plain Location overload is required by the listener interface; AMap fixes arrive in the
	 * overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
