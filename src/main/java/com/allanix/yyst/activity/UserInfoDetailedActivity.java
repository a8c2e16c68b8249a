/*
 * Shows a user's profile as an eight-row list and, when opened for the signed-in user, lets each
 * row be edited through dialog or editor screens. onCreate reads the target uid and mode from the
 * Intent and calls getuserDetails, whose response arrives in ServiceResult under USERDETAILS,
 * where the rows are built and bound to UserInfoDetailedAdapter. An edit comes back through
 * onActivityResult, which stores the new value and calls one of the put methods. Each put method
 * posts a signed update, and its success callback clears the list and reloads the whole profile.
 * An embedded AMap view drives location updates whose latitude and longitude are later handed to
 * the school chooser.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.allanix.yyst.R;
import com.allanix.yyst.birthday.JudgeDate;
import com.allanix.yyst.birthday.ScreenInfo;
import com.allanix.yyst.birthday.WheelMain;
import com.allanix.yyst.dialog.EducationDialog;
import com.allanix.yyst.dialog.EnrollmentDialog;
import com.allanix.yyst.dialog.HomeTownDialog;
import com.allanix.yyst.dialog.LoveStateDialog;
import com.allanix.yyst.dialog.SexDialog;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The int constants serve three roles at once: request codes for startActivityForResult, the
 * branch key in onActivityResult, and the stateno tag passed to CallWebServicePost that comes back
 * to ServiceResult, so changing one value changes all three paths.
 */
public class UserInfoDetailedActivity extends Activity implements ServiceCallBack,
		LocationSource, AMapLocationListener {
	// 定义常量作为回调参数
	public static final int NAME = 0;
	public static final int DIALOGSEX = 1;
	public static final int BIRTHDAY = 2;
	public static final int HOMETOWN = 3;
	public static final int LOVESTATE = 4;
	public static final int GETSCHOOLINFOLITS = 5;
	public static final int EDUCATION = 6;
	public static final int ENROLLMENT = 7;
	public static final int CLASS = 8;
	public static final int DROM = 9;
	public static final int HIGHSCHOOL = 10;
	/**
	 * Used only as the network tag for the profile fetch, never as a request code.
	 */
	public static final int USERDETAILS = 11;
	// 此界面用户信息列表Listview适配器
	private UserInfoDetailedAdapter userInfoDetailedAdapter;
	private TextView mtext_info_name;
	// 用户信息列表Listview
	private ListView mlistview_info;
	// 用户姓名
	private String name;
	// 用户性别
	private String sex;
	// 用户生日
	private String birthday;
	// 用户家乡
	private String hometown;
	// 用户恋爱状态
	private String lovestate;
	// 用户学校
	private String school_name;
	/**
	 * Only the id is sent to the server by putSchool; school_name is just the label shown in the
	 * row.
	 */
	private String school_id;
	// 用户学历
	private String education;
	// 用户入学年份
	private String enrollment;
	// 用户班级
	private String uclass;
	// 用户专业
	private String drom;
	// 用户高中
	private String highschool;
	// 要显示信息的用户id
	private static String uid;
	// 判断是从自己界面过来还是从搜友界面过来
	private static String userinfo;
	// 装信息的list
	private List<HashMap<String, String>> list;
	// 当前用户纬度
	private double latitude;
	// 当前用户经度
	private double lontitude;

	/**
	 * Formats and parses yyyy-MM-dd text; chooseBirthday uses it to derive today's date as the
	 * wheel's starting position.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Replaced on every chooseBirthday call; the dialog's positive button reads whatever instance
	 * this field holds at the moment it is pressed.
	 */
	WheelMain wheelMain;
	EditText txttime;
	// 地图对象
	private MapView mapView;
	/**
	 * Stays null until init() obtains it from mapView, and the null check there keeps setUpMap
	 * from running twice.
	 */
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_userinfodetailed);
		// The extras must carry "userinfo" and "uid": userinfo is dereferenced below and in
		// getView, and uid is part of the signed profile request.
		Intent intent = getIntent();
		// 获得是自己还是搜友
		userinfo = intent.getStringExtra("userinfo");
		// 获取之前页面传过来用户uid
		uid = intent.getStringExtra("uid");
		// 获取用户所有信息
		getuserDetails();
		mtext_info_name = (TextView) findViewById(R.id.text_info_name);
		// titleBar标签
		TextView mtext_title_info = (TextView) findViewById(R.id.text_title_info);
		mtext_title_info.setText("个人信息");

		mapView = (MapView) findViewById(R.id.mapview);
		// mapView.onCreate must receive the saved state before init() asks the view for its map.
		mapView.onCreate(savedInstanceState);
		init();

		// 返回按钮
		LinearLayout linearLayout_back = (LinearLayout) findViewById(R.id.lin_back_common);
		linearLayout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 信息列表listview
		mlistview_info = (ListView) findViewById(R.id.listview_info);
		// Only the "user" mode gets a click listener; any other value, including "otheruser",
		// leaves the list read-only.
		if (userinfo.equals("user")) {
			// 此处判断若为自己则可以修改信息，若不是自己则不能修改
			mlistview_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions follow the row order built in ServiceResult, 0 for name through 7
					// for enrollment; the text-edit rows pass a types string equal to the position
					// plus the row's current title and value.
					switch (position) {

					// 真实姓名点击事件
					case 0:
						Intent intent = new Intent(getApplicationContext(),
								UserInfoModifyActivity.class);
						intent.putExtra("types", "0");
						intent.putExtra("infoTitle", list.get(position).get(
								"infotitle"));
						intent.putExtra("typesName", list.get(position).get(
								"infoname"));
						startActivityForResult(intent, NAME);
						break;

					// 性别点击事件
					case 1:
						Intent intent2 = new Intent(getApplicationContext(),
								SexDialog.class);
						startActivityForResult(intent2, DIALOGSEX);
						break;

					// 生日点击事件
					case 2:
						chooseBirthday();
						break;

					// 家乡点击事件
					case 3:
						Intent intent3 = new Intent(getApplicationContext(),
								HomeTownDialog.class);
						startActivityForResult(intent3, HOMETOWN);
						break;

					// 恋爱状态点击事件
					case 4:
						Intent intent4 = new Intent(getApplicationContext(),
								LoveStateDialog.class);
						startActivityForResult(intent4, LOVESTATE);
						break;

					// 现就读学校点击事件
					case 5:
						// 根据当前获得经纬度，跳转到选学校界面
						Intent intent5 = new Intent(getApplicationContext(),
								ChooseSchoolActivity.class);
						// Coordinates travel as strings; before the first location fix both fields
						// still hold their default 0.0, so the chooser receives "0.0" for each.
						intent5.putExtra("latitude", latitude + "");
						intent5.putExtra("lontitude", lontitude + "");
						startActivityForResult(intent5, GETSCHOOLINFOLITS);
						break;

					// 学历点击事件
					case 6:
						Intent intent6 = new Intent(getApplicationContext(),
								EducationDialog.class);
						startActivityForResult(intent6, EDUCATION);
						break;

					// 入学年份点击事件
					case 7:
						// 跳转到选择入学年份界面
						Intent intent7 = new Intent(getApplicationContext(),
								EnrollmentDialog.class);
						startActivityForResult(intent7, ENROLLMENT);
						break;

					// 班级点击事件
					case 8:
						// 跳转到信息修改界面
						Intent intent8 = new Intent(getApplicationContext(),
								UserInfoModifyActivity.class);
						intent8.putExtra("types", "8");
						intent8.putExtra("infoTitle", list.get(position).get(
								"infotitle"));
						intent8.putExtra("typesName", list.get(position).get(
								"infoname"));
						startActivityForResult(intent8, CLASS);
						break;

					// 专业点击事件
					case 9:
						// 跳转到信息修改界面
						Intent intent9 = new Intent(getApplicationContext(),
								UserInfoModifyActivity.class);
						intent9.putExtra("types", "9");
						intent9.putExtra("infoTitle", list.get(position).get(
								"infotitle"));
						intent9.putExtra("typesName", list.get(position).get(
								"infoname"));
						startActivityForResult(intent9, DROM);
						break;

					// 高中点击事件
					case 10:
						// 跳转到信息修改界面
						Intent intent10 = new Intent(getApplicationContext(),
								UserInfoModifyActivity.class);
						intent10.putExtra("types", "10");
						intent10.putExtra("infoTitle", list.get(position).get(
								"infotitle"));
						intent10.putExtra("typesName", list.get(position).get(
								"infoname"));
						startActivityForResult(intent10, HIGHSCHOOL);
						break;
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode, so each returning screen must finish
		// with a result code equal to the matching constant for its branch to run.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 修改姓名返回页面
		case NAME:
			// A null data Intent or a missing extra throws inside the try and is only logged, so
			// no update request is sent in that case.
			try {
				name = data.getStringExtra("name");
				putName();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 修改性别返回页面
		case DIALOGSEX:
			try {
				// Translates the dialog's display text into the server codes "0" and "1"; any
				// other text leaves sex at its previous value when putSex sends it.
				if (data.getStringExtra("sex").equals("男")) {
					sex = "0";
				} else if (data.getStringExtra("sex").equals("女")) {
					sex = "1";
				}
				// 修改性别网络请求
				putSex();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 家乡返回页面
		case HOMETOWN:
			try {
				hometown = data.getStringExtra("hometown");
				// 修改家乡网络请求
				putHomeTown();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 恋爱状态返回页面
		case LOVESTATE:
			try {
				lovestate = data.getStringExtra("lovestate");
				// 修改恋爱状态网络请求
				putLovestate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 现就读学校返回页面
		case GETSCHOOLINFOLITS:
			try {
				school_name = data.getStringExtra("school_name");
				school_id = data.getStringExtra("school_id");
				// 修改学校网络请求
				putSchool();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 学历返回页面
		case EDUCATION:
			try {
				education = data.getStringExtra("education");
				// 修改学历网络请求
				putEducation();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 入学年份返回页面
		case ENROLLMENT:
			try {
				enrollment = data.getStringExtra("enrollment");
				// 修改入学年份网络请求
				putEnrollment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 班级返回页面
		case CLASS:
			try {
				// Class, major and high school are saved by UserInfoModifyActivity itself, so this
				// branch only reloads the profile and sends no update from this screen.
				uclass = data.getStringExtra("class");
				// 刷新用户信息
				putClass();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 专业返回页面
		case DROM:
			try {
				drom = data.getStringExtra("drom");
				// 刷新用户信息
				putDrom();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 高中返回页面
		case HIGHSCHOOL:
			try {
				highschool = data.getStringExtra("highschool");
				// 刷新用户信息
				putHighschcool();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// 获取个人详细信息
	public void getuserDetails() {
		// The _sign parameter is the MD5 of Global.YYAPI_KEY, the endpoint name and the viewed uid
		// concatenated in that order; the reply reaches ServiceResult tagged USERDETAILS.
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "userinfo" + uid)));
		list_par.add(new BasicNameValuePair("uid", uid));
		String url = "http://203.0.113.10/yyapi/user/userinfo?";
		new CallWebServicePost(this, url, list_par, USERDETAILS).start();
	}

	// 生日选择框
	private void chooseBirthday() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// Today's date is formatted and parsed back through the same pattern, which sets the
		// calendar to today at midnight; Calendar.MONTH is zero-based, so January reaches
		// initDateTimePicker as 0.
		String time = dateFormat.format(new Date());
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								birthday = wheelMain.getTime();
								// A yyyy-MM-dd value is exactly ten characters; anything shorter
								// from the wheel is refused with a toast and no request is sent.
								if (birthday.length() < 10) {
									Toast.makeText(getApplicationContext(),
											"请选择合法日期", Toast.LENGTH_SHORT)
											.show();
								} else {
									putBirthday();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	};

	// 修改姓名网络请求
	public void putName() {
		// Every update signs with the logged-in UserInfoUtil.uid rather than the uid being viewed
		// and sends a single changed field; the other update methods share this shape and differ
		// only in the field key and the tag.
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		list_par.add(new BasicNameValuePair("name", name));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, NAME).start();
	}

	// 修改性别网络请求
	public void putSex() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		list_par.add(new BasicNameValuePair("sex", sex));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, DIALOGSEX).start();
	}

	// 修改生日网络请求
	public void putBirthday() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// Sends the wheel's text as read, after the ten-character check in chooseBirthday.
		list_par.add(new BasicNameValuePair("birthday", birthday));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, BIRTHDAY).start();
	}

	// 家乡网络请求
	public void putHomeTown() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		list_par.add(new BasicNameValuePair("hometown", hometown));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, HOMETOWN).start();
	}

	// 恋爱状态网络请求
	public void putLovestate() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// The server field is named love, the same key ServiceResult reads back when rebuilding
		// the rows.
		list_par.add(new BasicNameValuePair("love", lovestate));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, LOVESTATE).start();
	}

	// 学校网络请求
	public void putSchool() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// Only the id is sent; the name shown after the reload comes from the server's schoolname
		// field.
		list_par.add(new BasicNameValuePair("schoolid", school_id));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, GETSCHOOLINFOLITS).start();
	}

	// 学历网络请求
	public void putEducation() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		list_par.add(new BasicNameValuePair("education", education));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, EDUCATION).start();
	}

	// 修改入学年份网络请求
	public void putEnrollment() {
		List<BasicNameValuePair> list_par = new ArrayList<BasicNameValuePair>();
		list_par.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		list_par.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		list_par.add(new BasicNameValuePair("enrollment", enrollment));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		new CallWebServicePost(this, url, list_par, ENROLLMENT).start();
	}
	
	// 班级修改后重新获取用户信息
	public void putClass(){
		// Clearing the adapter's own list and notifying empties the rows at once; the USERDETAILS
		// response later replaces both the list and the adapter with new ones.
		list.clear();
		getuserDetails();
		userInfoDetailedAdapter.notifyDataSetChanged();
	}
	
	// 专业修改后重新获取用户信息
	public void putDrom(){
		list.clear();
		getuserDetails();
		userInfoDetailedAdapter.notifyDataSetChanged();
	}
	
	// 高中修改后重新获取用户信息
	public void putHighschcool(){
		list.clear();
		getuserDetails();
		userInfoDetailedAdapter.notifyDataSetChanged();
	}

	@Override
	// 回调函数，在此处判断接受从服务器返回值
	public void ServiceResult(JSONObject result, int stateno) {
		JSONObject jsonObject;
		// stateno is the tag given to CallWebServicePost: each update tag reloads the full profile
		// on success, and USERDETAILS rebuilds the rows.
		switch (stateno) {

		// 修改姓名返回结果
		case NAME:
			try {
				// Only code "2000" counts as success; any other code, or a result without a code
				// key, leaves the screen as it was and shows no message.
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改姓名成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改性别返回结果
		case DIALOGSEX:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改性别成功",
							Toast.LENGTH_LONG).show();
					// Sex is the only update that raises the shared IsRefresh.isrefre flag.
					IsRefresh.isrefre = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改生日返回结果
		case BIRTHDAY:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改出生日期成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改家乡返回结果
		case HOMETOWN:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改家乡成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改恋爱状态返回结果
		case LOVESTATE:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改恋爱状态成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改学校返回结果
		case GETSCHOOLINFOLITS:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改学校成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改学历返回结果
		case EDUCATION:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改学历成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 修改入学年份返回结果
		case ENROLLMENT:
			try {
				if (result.getString("code").equals("2000")) {
					list.clear();
					getuserDetails();
					userInfoDetailedAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "修改入学时间成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 用户信息初始化
		case USERDETAILS:
			try {
				if (result.getString("code").equals("2000")) {
					// The data value is a JSON string parsed a second time; getString throws if
					// any key read below is missing, which aborts the rebuild through the catch
					// and binds no new rows.
					jsonObject = new JSONObject(result.getString("data"));
					// Android's org.json returns a JSON null as the text "null", so each field
					// treats that text and the empty string alike and shows 未填写 instead.
					if (!jsonObject.getString("name").equals("null")
							&& !jsonObject.getString("name").equals("")) {
						name = jsonObject.getString("name");
					} else {
						name = "未填写";
					}
					if (!jsonObject.getString("sex").equals("null")
							&& !jsonObject.getString("sex").equals("")) {
						// Only "0" and "1" map to 男 and 女; any other non-empty value keeps sex as
						// it was before this response.
						if (jsonObject.getString("sex").equals("0")) {
							sex = "男";
						} else if (jsonObject.getString("sex").equals("1")) {
							sex = "女";
						}
					} else {
						sex = "未填写";
					}
					// Birthday also treats the all-zero date text as unset, on top of the null and
					// empty checks the other fields use.
					if (!jsonObject.getString("birthday").equals("null")
							&& !jsonObject.getString("birthday").equals("")&&!jsonObject.getString("birthday").equals("0000-00-00")) {
						birthday = jsonObject.getString("birthday");
					} else {
						birthday = "未填写";
					}
					if (!jsonObject.getString("hometown").equals("null")
							&& !jsonObject.getString("hometown").equals("")) {
						hometown = jsonObject.getString("hometown");
					} else {
						hometown = "未填写";
					}
					if (!jsonObject.getString("love").equals("null")
							&& !jsonObject.getString("love").equals("")) {
						lovestate = jsonObject.getString("love");
					} else {
						lovestate = "未填写";
					}
					if (!jsonObject.getString("schoolname").equals("")
							&& !jsonObject.getString("schoolname").equals(
									"null")) {
						school_name = jsonObject.getString("schoolname");
					} else {
						school_name = "未填写";
					}
					if (!jsonObject.getString("education").equals("null")
							&& !jsonObject.getString("education").equals("")) {
						education = jsonObject.getString("education");
					} else {
						education = "未填写";
					}
					if (!jsonObject.getString("enrollment").equals("null")
							&& !jsonObject.getString("enrollment").equals("")) {
						enrollment = jsonObject.getString("enrollment");
					} else {
						enrollment = "未填写";
					}
					// Row order here fixes positions 0 to 7, which the click listener and the
					// adapter's icon array both rely on, so reordering must change all three
					// together.
					list = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("infotitle", "真实姓名");
					hashMap.put("infoname", name);
					HashMap<String, String> hashMap1 = new HashMap<String, String>();
					hashMap1.put("infotitle", "性别");
					hashMap1.put("infoname", sex);
					HashMap<String, String> hashMap2 = new HashMap<String, String>();
					hashMap2.put("infotitle", "出生日期");
					hashMap2.put("infoname", birthday);
					HashMap<String, String> hashMap3 = new HashMap<String, String>();
					hashMap3.put("infotitle", "家乡");
					hashMap3.put("infoname", hometown);
					HashMap<String, String> hashMap4 = new HashMap<String, String>();
					hashMap4.put("infotitle", "恋爱状态");
					hashMap4.put("infoname", lovestate);
					HashMap<String, String> hashMap5 = new HashMap<String, String>();
					hashMap5.put("infotitle", "学校");
					hashMap5.put("infoname", school_name);
					HashMap<String, String> hashMap6 = new HashMap<String, String>();
					hashMap6.put("infotitle", "学历");
					hashMap6.put("infoname", education);
					HashMap<String, String> hashMap7 = new HashMap<String, String>();
					hashMap7.put("infotitle", "入学年份");
					hashMap7.put("infoname", enrollment);
					list.add(hashMap);
					list.add(hashMap1);
					list.add(hashMap2);
					list.add(hashMap3);
					list.add(hashMap4);
					list.add(hashMap5);
					list.add(hashMap6);
					list.add(hashMap7);
					// A new adapter over the new list is bound on each response, so the earlier
					// adapter and list are dropped.
					userInfoDetailedAdapter = new UserInfoDetailedAdapter(
							getApplicationContext(), list);
					mlistview_info.setAdapter(userInfoDetailedAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// 此处因为要填入listview所以要进行适配器操作
	private class UserInfoDetailedAdapter extends BaseAdapter {

		/**
		 * The adapter keeps the caller's list itself, so clearing that list elsewhere immediately
		 * changes what getCount reports.
		 */
		private Context context;
		private List<HashMap<String, String>> li;
		LayoutInflater layoutInflater;
		/**
		 * One icon per row position, 0 to 7, in the same order as the rows built in ServiceResult.
		 */
		private int[] image = { R.drawable.ic_name, R.drawable.ic_sex,
				R.drawable.ic_bir, R.drawable.ic_jx, R.drawable.ic_lovest,
				R.drawable.ic_school, R.drawable.ic_xl, R.drawable.ic_init };

		public UserInfoDetailedAdapter(Context context, List<HashMap<String, String>> li) {
			this.context = context;
			this.li = li;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return li.size();
		}

		@Override
		public Object getItem(int position) {
			return li.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// 每一行都重新创建视图，不复用convertView
			if (true) {
				viewHolder = new ViewHolder();
				// 此处判断userinfo值，若值为user显示自己信息，若为otheruser则显示别人信息，其区别在于界面样式
				if (userinfo.equals("otheruser")) {
					convertView = layoutInflater.inflate(
							R.layout.item_userinfodetailed, null);
				} else {
					convertView = layoutInflater.inflate(
							R.layout.item_userinfodetailed_hei, null);
				}
				viewHolder.text_info_title = (TextView) convertView
						.findViewById(R.id.text_info_title);
				viewHolder.text_info_name = (TextView) convertView
						.findViewById(R.id.text_info_name);
				viewHolder.image_titl = (LinearLayout) convertView
						.findViewById(R.id.image_titl);
				try {
					// Positions past 7 get no icon, and the catch only logs a failure to set the
					// background.
					if (position == 0) {
						viewHolder.image_titl
						.setBackgroundResource(image[0]);
					} else if (position == 1) {
						viewHolder.image_titl
						.setBackgroundResource(image[1]);
					} else if (position == 2) {
						viewHolder.image_titl
						.setBackgroundResource(image[2]);
					} else if (position == 3) {
						viewHolder.image_titl
						.setBackgroundResource(image[3]);
					} else if (position == 4) {
						viewHolder.image_titl
						.setBackgroundResource(image[4]);
					} else if (position == 5) {
						viewHolder.image_titl
						.setBackgroundResource(image[5]);
					} else if (position == 6) {
						viewHolder.image_titl
						.setBackgroundResource(image[6]);
					} else if (position == 7) {
						viewHolder.image_titl
						.setBackgroundResource(image[7]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Title and value come from the row map keys infotitle and infoname, the same keys the
			// click handler passes to the editor.
			viewHolder.text_info_title.setText(li.get(position)
					.get("infotitle"));
			viewHolder.text_info_name.setText(li.get(position).get("infoname"));
			return convertView;
		}

		public class ViewHolder {
			public TextView text_info_title;
			public TextView text_info_name;
			public LinearLayout image_titl;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored once deactivate has cleared mListener; the stored coordinates keep the
		// last fix received and feed the school chooser.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			latitude = aLocation.getLatitude();
			lontitude = aLocation.getLongitude();
		}
	}

	// 同步地图生命周期
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded to mapView, which needs it to manage its rendering and
		// saved state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping location here releases the manager; activate builds a new one when the map
		// requests location again.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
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

	/**
	 * The platform Location overload does nothing; fixes are handled only by the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The null check keeps repeated activate calls from registering a second manager; only the
		// listener is replaced.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 使用网络定位，每2000毫秒或移动10米更新一次
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// After removeUpdates the manager is destroyed and the field reset below, so the next
			// activate starts again from getInstance.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
}
