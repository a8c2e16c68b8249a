/*
 * Lists activities page by page, filtered by type, time and area, plus a title and a sort order
 * taken from the launching intent. Every filter change, pull-down, pull-up and reload after login
 * goes through getActivityList, which posts all current filter values with the page number.
 * ServiceResult then appends the returned items to the list behind the adapter. Callers that start
 * a new query reset page to 0 and clear the list first, while pull-up only raises page so results
 * accumulate. The loading dialog shown at creation is dismissed after each reply.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.FragmentThemeAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LatestHottestActivity extends Activity implements
        ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    PullToRefreshView mPullToRefreshView;
    public static final int GETACTIVITYLIST = 0;

    private LinearLayout lin_nodatelistac;

    private FragmentThemeAdapter adapter;
    private ListView listview_latestactivity;
    private List<HashMap<String, String>> list;
    /**
     * Zero-based page index sent to the server; it is lowered again when a later page comes back
     * empty, so the next pull-up retries that page.
     */
    public int page;
    /**
     * Replaced in onCreate by the intent's order extra before the first request.
     */
    private String order = "0";
    /**
     * time and area hold the index chosen in the times and areas arrays, so 0 means all.
     */
    private int time;
    private int area;
    /**
     * Empty string means all types; otherwise the chosen label itself is sent to the server.
     */
    private String type;

    private TextView mtxt_choosetype;
    private TextView mtxt_choosetime;
    private TextView mtxt_choosearea;
    private LinearLayout mlin_back_activity;
    private LinearLayout mlin_cable_activity;
    /**
     * Result of the last login check; if the check throws, the previous value is kept.
     */
    private boolean flag;
    private String title;
    private LoadingProgressDialogFull mloadingFull;
    String[] types = { "全类型", "创业", "商务", "公益", "社交", "亲子", "电影", "娱乐",
            "生活", "音乐", "科技", "运动", "课程", "校园", "文化", "其他" };
    String[] times = { "全时段", "今天", "明天", "本周", "本周末", "本月", "已结束" };
    String[] areas = { "全区域", "本校", "本地" };

    //图片加载与缓存
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_latesthottest);
        // Shown here and dismissed in ServiceResult, so the first load covers the screen until the
        // server answers.
        mloadingFull=LoadingProgressDialogFull.createDialog(this);
        mloadingFull.show();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        order = intent.getStringExtra("order");
        list = new ArrayList<HashMap<String, String>>();
        adapter = new FragmentThemeAdapter(list, this);

        // One builder is shared by the three filter buttons; each click replaces its items and
        // creates a new dialog from it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        mtxt_choosetype = (TextView) findViewById(R.id.txt_choosetype);
        mtxt_choosetype.setText("全类型");
        type = "";

        mtxt_choosetime = (TextView) findViewById(R.id.txt_choosetime);
        mtxt_choosetime.setText("全时段");
        time = 0;

        mtxt_choosearea = (TextView) findViewById(R.id.txt_choosearea);
        mtxt_choosearea.setText("全区域");
        area = 0;

        lin_nodatelistac = (LinearLayout) findViewById(R.id.lin_nodatelistac);

        mlin_back_activity = (LinearLayout) findViewById(R.id.lin_back_activity);
        mlin_back_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mlin_cable_activity = (LinearLayout) findViewById(R.id.lin_cable_activity);
        mlin_cable_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),SeekActivity.class);
                startActivity(intent);
            }
        });

        mtxt_choosetype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.setItems(types, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mtxt_choosetype.setText(types[which]);
                        if (mtxt_choosetype.getText().equals("全类型")) {
                            type = "";
                        } else {
                            type = types[which];
                        }
                        // Resetting page and clearing the list before the request makes the new
                        // filter start a fresh result set instead of appending to the old one.
                        page = 0;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getActivityList();
                    }
                });
                builder.create().show();
            }
        });

        mtxt_choosetime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.setItems(times, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mtxt_choosetime.setText(times[which]);
                        // The index itself is sent, for example 3 for 本周 and 6 for 已结束.
                        time = which;
                        page = 0;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getActivityList();
                    }
                });
                builder.create().show();

            }
        });

        mtxt_choosearea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.setItems(areas, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the all-areas choice applies without a login check; the other areas
                        // need CheckLogoUtil to pass first.
                        if (areas[which].equals("全区域")) {
                            mtxt_choosearea.setText(areas[which]);
                            area = which;
                            page = 0;
                            list.clear();
                            adapter.notifyDataSetChanged();
                            getActivityList();
                        } else {
                            try {
                                flag = CheckLogoUtil.check(getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (flag) {
                                mtxt_choosearea.setText(areas[which]);
                                area = which;
                                page = 0;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                getActivityList();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(),
                                        LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.popup_enter,
                                        R.anim.popup_exit);
                                Toast.makeText(
                                        getApplicationContext(),
                                        getApplicationContext().getResources()
                                                .getString(R.string.islogo), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }
                });
                builder.create().show();
            }
        });

        listview_latestactivity = (ListView) findViewById(R.id.listview_latestactivity);
        listview_latestactivity.setAdapter(adapter);
        listview_latestactivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(getApplicationContext(),ThemeActivity.class);
                // The clicked position indexes the same list the adapter shows, so these keys come
                // from the maps built in ServiceResult.
                intent.putExtra("activityid", list.get(arg2).get("activityid"));
                intent.putExtra("state", list.get(arg2).get("state"));
                intent.putExtra("title", list.get(arg2).get("title"));
                startActivity(intent);
            }
        });

        // Pauses image loading while the list scrolls and while it flings.
        listview_latestactivity.setOnScrollListener(new PauseOnScrollListener(
                imageLoader, true, true));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_viewac);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        page = 0;
        getActivityList();

    }

    @Override
    public void onResume() {
        // 根据sharedpreferences数据刷新当前Activity
        try {
            SharedPreferences refeshparam = getSharedPreferences(
                    "YY_refresh", MODE_PRIVATE);
            // A value of 1 asks for a reload; it is reset to 0 first so each request triggers only
            // one reload.
            int refresh = refeshparam.getInt("LOGO_ACTIVITY", 0);
            if (refresh == 1) {
                // 刷新完毕，重置为0
                SharedPreferences.Editor editor = refeshparam.edit();
                editor.putInt("LOGO_ACTIVITY", 0);
                editor.commit();

                // check logo
                CheckLogoUtil.check(getApplicationContext());
                //get data
                page=0;
                // Same reset as a filter change: page 0 and an empty list, so the reloaded data is
                // not appended to the old items.
                list.clear();
                adapter.notifyDataSetChanged();
                getActivityList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }


    public void getActivityList() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign",
                MD5.getMd5Value(Global.YYAPI_KEY + "listactivity" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("time", time + ""));
        params.add(new BasicNameValuePair("area", area + ""));
        params.add(new BasicNameValuePair("order", order));
        params.add(new BasicNameValuePair("page", page + ""));
        // 请求接口
        String URL_ADD_IPADDRESS_URL_LIST="http://203.0.113.10/yyapi/activity/listactivity";
        new CallWebServicePost(this, URL_ADD_IPADDRESS_URL_LIST, params, GETACTIVITYLIST).start();
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        try {
            switch (stateno) {
                case GETACTIVITYLIST:
                    String code = jsonObject.getString("code");
                    // Code 2000 carries a page of items, which are appended; code 2001 means there
                    // are no items for this page.
                    if (code.equals("2000")) {
                        JSONArray jsonArray = new JSONArray(jsonObject
                                .getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = new JSONObject(jsonArray
                                    .getString(i));
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            // The server's id is stored as activityid, the key the item click
                            // reads.
                            hashMap.put("activityid", json.getString("id"));
                            hashMap.put("headimg", json.getString("headimg"));
                            hashMap.put("title", json.getString("title"));
                            hashMap.put("sTime", json.getString("sTime"));
                            hashMap.put("eTime", json.getString("eTime"));
                            hashMap.put("address", json.getString("address"));
                            hashMap.put("state", json.getString("state"));
                            list.add(hashMap);
                        }
                        lin_nodatelistac.setVisibility(View.GONE);
                        listview_latestactivity.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        listview_latestactivity.deferNotifyDataSetChanged();

                    } else if (code.equals("2001")) {
                        // On the first page the empty-state view replaces the list; on later pages
                        // the items already loaded stay visible.
                        if (page == 0) {
                            lin_nodatelistac.setVisibility(View.VISIBLE);
                            listview_latestactivity.setVisibility(View.GONE);
                        }
                        if (page > 0) {
                            // Example: pull-up moves page from 2 to 3, the server answers 2001,
                            // page returns to 2, so the next pull-up asks for 3 again.
                            page = page - 1;
                        }
                        Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            mloadingFull.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the items appended before the error stay and are shown, and the
            // dialog is still closed.
            adapter.notifyDataSetChanged();
            mloadingFull.dismiss();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 1000 ms delay the header indicator is closed and page 0 is reloaded into an
        // empty list; the indicator closes before the data arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                list.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                getActivityList();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the next page after 1000 ms; the list is not cleared, so new items append below
        // the old ones.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                page++;
                getActivityList();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        // Drops the image loader's in-memory cache whenever this screen leaves the foreground.
        imageLoader.clearMemoryCache();
        super.onPause();
    }
}
