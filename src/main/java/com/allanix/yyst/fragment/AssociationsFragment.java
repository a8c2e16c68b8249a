/*
 * Shows three lists of associations (the user's own, followed and hot) above an advertisement
 * carousel. Each getter posts a signed request through CallWebServicePost, tagged with one of the
 * task constants. The reply comes back through ServiceResult, which switches on that tag, appends
 * rows to the matching list and attaches its adapter. The "LOGO_Associations" entry in the
 * "YY_refresh" preferences decides whether onCreateView loads the data or onResume reloads it. The
 * static page counter drives only the hot list: a footer pull advances it, and a header pull, the
 * onResume reload or Send("Refresh") resets it to 0.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AdvActivity;
import com.allanix.yyst.activity.AssociationsDetailsActivity;
import com.allanix.yyst.activity.SeeAllAssociationsActivity;
import com.allanix.yyst.adapter.AssociationsAdapter;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.common.MyListView;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.viewpager.RollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AssociationsFragment extends Fragment implements SendMessage,ServiceCallBack,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

	private AssociationsAdapter adapter_club,adapter_concernclub,adapter_hotclub;
	private LinearLayout mlin_seeall,mlin_myassociations,mlin_concernassociations;
	private MyListView mlistview_myassociations,mlistview_concernassociations,mlistview_hotassociations;
	private List<HashMap<String, String>> list_club,list_concernclub,list_hotclub;
	/**
	 * Static, so every instance of this fragment shares it and it outlives recreation; only the
	 * hot-list request sends it.
	 */
	private static int page=0;

	/**
	 * Task codes handed to CallWebServicePost and received back as TASK_STATE in ServiceResult.
	 */
	public static final int MYASSOCIATIONS=0,MYCONCERNASSOCIATIONS=1,HOTASSOCIATIONS=2,GETADV=3;
	/**
	 * 广告界面
	 */
	private LinearLayout mViewPagerLay;
	/**
	 * One dot indicator view per advertisement, built in the GETADV case and handed to
	 * RollViewPager.
	 */
	private ArrayList<View> mViews;
	private RelativeLayout mrel_associations;
	private LinearLayout mlin_view;
	/**
	 * Advertisement image URLs, appended to on each GETADV reply; nothing here clears it.
	 */
	private ArrayList<String> mimageList;
	private TextView mtitle;
	private ArrayList<String> mUriList;
	private String imageUrl,madvTitle;
	/**
	 * Holds each advertisement's "link" value, indexed by pager position when a page is tapped.
	 */
	private String[] title;
	/**
	 * Last page reported by OnPagerClickCallback; it is only stored here.
	 */
	private int position;
	private boolean flag;
	private View view;
	private LoadingProgressDialog mloading;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Shared image loader instance, also paused by the hot list's scroll listener.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_associations, container, false);
		try {
			flag=CheckLogoUtil.check(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mode 0 opens the preferences privately.
		SharedPreferences refeshparam=getActivity().getSharedPreferences("YY_refresh",0);
		// When the entry is 1, loading is left to onResume, which resets it. In that case the
		// advertisement is never requested, because onResume reloads only the three lists.
		if (refeshparam.getInt("LOGO_Associations", 0)!=1) {
			page=0;
			getAdvertisement();
			getMyAssociations();
			getMyConcernAssociations();
			getMyHotAssociations();
		}
		return view;
	}
	@Override
	public void onResume() {
		try {
			SharedPreferences refeshparam=getActivity().getSharedPreferences("YY_refresh",0);
			if (refeshparam.getInt("LOGO_Associations", 0)==1) {
				flag=CheckLogoUtil.check(getActivity());
				SharedPreferences.Editor editor = refeshparam.edit();
				editor.putInt("LOGO_Associations", 0);
				editor.commit();
				// The lists are emptied before the new requests so replies don't append to stale
				// rows. If onActivityCreated has not created them yet, the NullPointerException is
				// caught and logged.
				list_club.clear();
				list_concernclub.clear();
				list_hotclub.clear();
				adapter_club.notifyDataSetChanged();
				adapter_concernclub.notifyDataSetChanged();
				adapter_hotclub.notifyDataSetChanged();
				page=0;
				getMyAssociations();
				getMyConcernAssociations();
				getMyHotAssociations();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called after the reload attempt, and still reached when an exception was caught above.
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mlin_seeall=(LinearLayout) getActivity().findViewById(R.id.lin_seeall);
		mlin_myassociations=(LinearLayout) getActivity().findViewById(R.id.lin_myassociations);
		mlin_concernassociations=(LinearLayout) getActivity().findViewById(R.id.lin_concernassociations);
		mlistview_myassociations=(MyListView) getActivity().findViewById(R.id.listview_myassociations);
		mlistview_concernassociations=(MyListView) getActivity().findViewById(R.id.listview_concernassociations);
		mlistview_hotassociations=(MyListView) getActivity().findViewById(R.id.listview_hotassociations);
		// ServiceResult appends to these list objects, so they must exist before any reply is
		// handled.
		list_club=new ArrayList<HashMap<String,String>>();
		list_concernclub=new ArrayList<HashMap<String,String>>();
		list_hotclub=new ArrayList<HashMap<String,String>>();
		// Each adapter wraps the same list object that gets cleared, so clear followed by
		// notifyDataSetChanged empties the view.
		adapter_club=new AssociationsAdapter(list_club, AssociationsFragment.this);
		adapter_concernclub=new AssociationsAdapter(list_concernclub, AssociationsFragment.this);
		adapter_hotclub=new AssociationsAdapter(list_hotclub, AssociationsFragment.this);
		/**
		 * 滚动图片
		 */
		mViewPagerLay = (LinearLayout) getActivity().findViewById(R.id.viewpager_associations);
		mrel_associations = (RelativeLayout) getActivity().findViewById(R.id.rel_associations);
		mlin_view = (LinearLayout) getActivity().findViewById(R.id.lin_view_associations);
		mimageList = new ArrayList<String>();
		mtitle=(TextView) getActivity().findViewById(R.id.title_associations);

		/**
		 * 	查看所有推荐的组织
		 */
		mlin_seeall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SeeAllAssociationsActivity.class);
				startActivity(intent);

			}
		});
		/**
		 * 我的组织item点击事件
		 */
		mlistview_myassociations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),AssociationsDetailsActivity.class);
				// The clicked position indexes list_club directly, so the list order must match
				// the adapter's row order.
				intent.putExtra("associations_id",list_club.get(position).get("associations_id"));
				startActivity(intent);
			}
		});
		/**
		 * 我关注的组织item点击事件
		 */
		mlistview_concernassociations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),AssociationsDetailsActivity.class);
				intent.putExtra("associations_id",list_concernclub.get(position).get("associations_id"));
				startActivity(intent);
			}
		});
		/**
		 * 热门组织item点击事件
		 */
		mlistview_hotassociations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),AssociationsDetailsActivity.class);
				intent.putExtra("associations_id",list_hotclub.get(position).get("associations_id"));
				startActivity(intent);
			}
		});

		// Pauses image loading while the hot list scrolls and while it flings.
		mlistview_hotassociations.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,true));
		mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(R.id.main_pull_refresh_associations);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}
	//获取广告图片
	public void getAdvertisement() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key followed by the endpoint name; adtype "4"
		// selects which advertisements come back.
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"adv")));
		params.add(new BasicNameValuePair("adtype", "4"));
		String url = "http://203.0.113.1/yyapi/common/adv?";
		new CallWebServicePost(AssociationsFragment.this, url, params, GETADV).start();
	}
	/**
	 * 获取我的组织
	 */
	public void getMyAssociations(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature appends the uid after the endpoint name, the same uid sent as a parameter.
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"myclubs"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.1/yyapi/corporation/myclubs?";
		new CallWebServicePost(AssociationsFragment.this, url, params, MYASSOCIATIONS).start();
	}

	/**
	 * 获取我关注的组织
	 */
	public void getMyConcernAssociations(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"myfollowclubs"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.1/yyapi/corporation/myfollowclubs?";
		new CallWebServicePost(AssociationsFragment.this, url, params, MYCONCERNASSOCIATIONS).start();
	}

	/**
	 * 获取热门组织
	 */
	public void getMyHotAssociations(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		flag=true;
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"listclubs"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("title", ""));
		params.add(new BasicNameValuePair("order","1"));
		// Sent as a decimal string, for example "0" for the first page and "1" after one footer
		// pull.
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("clubtype","0"));
		String url = "http://203.0.113.1/yyapi/corporation/listclubs?";
		new CallWebServicePost(AssociationsFragment.this, url, params, HOTASSOCIATIONS).start();
	}
	@Override
	public void ServiceResult(JSONObject responseData, int TASK_STATE) {
		switch(TASK_STATE){
		/**
		 * 我的组织
		 */
		case MYASSOCIATIONS:
			{
				String resultCode;
				try {
					resultCode = responseData.getString("code");// 返回码
					if(resultCode.equals("2000")){
						mlin_myassociations.setVisibility(View.VISIBLE);
						HashMap<String, String> map = null;
						// "data" is read as a string and parsed again into an array.
						JSONArray array1 = new JSONArray(responseData.getString("data"));
						for (int j = 0; j < array1.length(); j++) {
							JSONObject childJson = new JSONObject(array1.getString(j));
							map = new HashMap<String, String>();
							map.put("associations_id", childJson.getString("id"));
							// The level is fixed at "1". The type value is "0" for own and
							// followed rows and "1" for hot rows, which alone also carry "follow".
							map.put("associations_level", "1");
							map.put("associations_name", childJson.getString("clubname"));
							map.put("associations_logo", childJson.getString("logo"));
							map.put("member_num", childJson.getString("scale"));
							map.put("associationssaid_num", childJson.getString("post_count"));
							map.put("associations_description", childJson.getString("description"));
							map.put("type","0");
							list_club.add(map);
						}
						// The adapter is set again on every reply, and the rows accumulate in
						// list_club.
						mlistview_myassociations.setAdapter(adapter_club);
						mlistview_myassociations.deferNotifyDataSetChanged();
					}else {
						// Any code other than "2000" hides the whole section.
						mlin_myassociations.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			/**
			 * 我关注的组织
			 */
		case MYCONCERNASSOCIATIONS:
			{
				String resultCode;
				try {
					resultCode = responseData.getString("code");// 返回码
					if(resultCode.equals("2000")){
						mlin_concernassociations.setVisibility(View.VISIBLE);
						HashMap<String, String> map = null;
						JSONArray array1 = new JSONArray(responseData.getString("data"));
						for (int j = 0; j < array1.length(); j++) {
							JSONObject childJson = new JSONObject(array1.getString(j));
							map = new HashMap<String, String>();
							map.put("associations_id", childJson.getString("id"));
							map.put("associations_level", "1");
							map.put("associations_name", childJson.getString("clubname"));
							map.put("associations_logo", childJson.getString("logo"));
							map.put("member_num", childJson.getString("scale"));
							map.put("associationssaid_num", childJson.getString("post_count"));
							map.put("associations_description", childJson.getString("description"));
							map.put("type","0");
							list_concernclub.add(map);
						}
						mlistview_concernassociations.setAdapter(adapter_concernclub);
						mlistview_concernassociations.deferNotifyDataSetChanged();
					}else {
						mlin_concernassociations.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			/**
			 * 	热门组织
			 */
		case HOTASSOCIATIONS:
			{
				String resultCode;
				try {
					resultCode = responseData.getString("code");// 返回码
					if(resultCode.equals("2000")){
						HashMap<String, String> map = null;
						JSONArray array1 = new JSONArray(responseData.getString("data"));
						for (int j = 0; j < array1.length(); j++) {
							JSONObject childJson = new JSONObject(array1.getString(j));
							map = new HashMap<String, String>();
							map.put("associations_id", childJson.getString("id"));
							map.put("associations_level", "1");
							map.put("associations_name", childJson.getString("clubname"));
							map.put("associations_logo", childJson.getString("logo"));
							map.put("member_num", childJson.getString("scale"));
							map.put("associationssaid_num", childJson.getString("post_count"));
							map.put("associations_description", childJson.getString("description"));
							map.put("follow", childJson.getString("follow"));
							map.put("type","1");
							list_hotclub.add(map);
						}
						mlistview_hotassociations.setAdapter(adapter_hotclub);
						mlistview_hotassociations.deferNotifyDataSetChanged();
					}else if (resultCode.equals("2001")) {
						// This keeps page at 0 when the first page comes back empty, instead of
						// going to -1.
						if (page>0) {
							page=page-1;
						}
						Toast.makeText(getActivity(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			/**
			 * 滚动图片
			 */
		case GETADV:
			{
				String resultCode;
				try {
					resultCode = responseData.getString("code");// 返回码
					if(resultCode.equals("2000")){
						JSONObject itemObj = null;
						JSONArray array1 = new JSONArray(responseData.getString("data"));
						mViews = new ArrayList<View>();
						// Sized to the reply so each advertisement's link sits at the same index
						// as its pager page.
						title = new String[array1.length()];
						for (int i = 0; i < array1.length(); i++) {
							itemObj=(JSONObject) array1.get(i);
							imageUrl= itemObj.getString("advspic");
							madvTitle=itemObj.getString("link");
							mimageList.add(imageUrl);
							title[i]=madvTitle;
							ImageView imageView = new ImageView(getActivity());
							LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
							// A 10×10 pixel dot with 3 pixel margins on each side.
							lparams.height = 10;
							lparams.width = 10;
							lparams.setMargins(3, 3, 3, 3);
							imageView.setLayoutParams(lparams);
							// The first dot starts focused, matching the pager's first page.
							if (i == 0) {
								imageView.setBackgroundResource(R.drawable.dot_focus);
							}else{
								imageView.setBackgroundResource(R.drawable.dot_normal);
							}
							mViews.add(imageView);
							mlin_view.addView(imageView);
						}
						// Runs only after every dot and link has been built, since the pager takes
						// mViews and the taps index title.
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	public void initData(){
		mUriList = new ArrayList<String>();
		// mUriList now refers to the same list object as mimageList.
		mUriList = mimageList;
		
		// The pager gets the dot views and both drawables so it can swap the focused dot as pages
		// change.
		RollViewPager mViewPager =  new RollViewPager(getActivity(),mViews,R.drawable.dot_focus,R.drawable.dot_normal, new RollViewPager.OnPagerClickCallback(){
			@Override
			public void onPagerClick(int position) {
				AssociationsFragment.this.position=position;
			}
		});
		mViewPager.setUriList(mUriList);
		mViewPager.startRoll();
		mViewPager.setOnSingleTouchListener(new RollViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch(int position) {
				//打开广告链接
				Intent intent =new Intent(getActivity(),AdvActivity.class);
				// Indexes the link array by the tapped page, so the pager's page order must match
				// the order of the reply.
				intent.putExtra("url",title[position]);
				getActivity().startActivity(intent);

			}
		});
		// Each call adds another pager to the layout rather than replacing one.
		mViewPagerLay.addView(mViewPager);
		// With no image URLs, the whole advertisement block is hidden.
		if (mUriList.size()==0) {
			mrel_associations.setVisibility(View.GONE);
		}else {
			mrel_associations.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上拉加载下一页热门组织
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer spinner is closed, then the next hot page is
		// requested. Its rows append to list_hotclub, while the other two lists are left as they
		// are.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				page=page+1;
				getMyHotAssociations();
			}
		}, 1000);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mPullToRefreshView.onHeaderRefreshComplete();
					// Resets paging and empties all three lists before requesting page 0. The
					// advertisement carousel is not reloaded.
					page=0;
					list_club.clear();
					list_concernclub.clear();
					list_hotclub.clear();
					adapter_club.notifyDataSetChanged();
					adapter_concernclub.notifyDataSetChanged();
					adapter_hotclub.notifyDataSetChanged();
					getMyAssociations();
					getMyConcernAssociations();
					getMyHotAssociations();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	/**
	 * 收到"Refresh"消息时刷新
	 */
	@Override
	public void Send(Object data) {
		// Only the exact string "Refresh" triggers a reload, and any other object is ignored. A
		// null argument would throw here.
		if (data.equals("Refresh")) {
			page=0;
			list_club.clear();
			adapter_club.notifyDataSetChanged();
			getMyAssociations();
			list_concernclub.clear();
			adapter_concernclub.notifyDataSetChanged();
			getMyConcernAssociations();
			list_hotclub.clear();
			adapter_hotclub.notifyDataSetChanged();
			getMyHotAssociations();
			// The global flag is set after the three requests have been issued.
			IsRefresh.isrefre=true;
		}
	}
}
