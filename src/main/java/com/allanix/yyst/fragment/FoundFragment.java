/*
 * Builds the discovery screen from three independent network requests: a rolling banner of
 * advertisement images, a grid of discussion topics and a list of web-page entries.
 * onActivityCreated finds the views, sets the click listeners and creates empty backing lists,
 * then fires all three requests. Each request carries its own tag, and ServiceResult switches on
 * that tag to fill the matching list before attaching its adapter. A login check kept in flag is
 * refreshed on activity creation and on every resume. It decides whether tapping a web entry opens
 * the page with the user's id appended or sends the user to the login screen.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.AdvActivity;
import com.allanix.yyst.activity.CommonFoundFragmentActivity;
import com.allanix.yyst.activity.FindTogetherListActivity;
import com.allanix.yyst.activity.LatestHottestActivity;
import com.allanix.yyst.activity.LightThouseActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.adapter.FoundFragementAdapter;
import com.allanix.yyst.adapter.FoundH5Adapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.viewpager.RollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现的fragemnt
 *
 */
public class FoundFragment extends Fragment implements ServiceCallBack {

    private ListView mlistview_findh5;
    private RelativeLayout mrel_found;

    private FoundH5Adapter mFoundH5Adapter;

    //轮播控件
    private LinearLayout mViewPagerLay;
    private ArrayList<String> mUriList;
    /**
     * Banner image addresses, appended in response order; initData later points mUriList at this
     * same list, so index i here matches title[i] and the i-th dot.
     */
    private ArrayList<String> mimageList;

    /**
     * 装点点的ImageView数组
     */
    private ArrayList<View> mViews;

    /**
     * 包裹点点的LinearLayout
     */
    private LinearLayout mlin_view;
    /**
     * 广告的链接地址
     */
    private String[] title;
    /**
     * 当前广告的位置
     */
    private int position;

    /**
     * 广告的链接
     */
    private String madvTitle;

    private RelativeLayout rellighthouse;
    private RelativeLayout relative_event;

    private GridView mgv_topic;
    private FoundFragementAdapter adapter;
    /**
     * Topic grid rows with keys mid and mcontent; the position of a tapped cell reads the same
     * position here.
     */
    private List<HashMap<String, String>> list;

    /**
     * 广告图片的url
     */
    private String imageUrl;

    /**
     * Request tags passed to CallWebServicePost and handed back as stateno in ServiceResult; each
     * value selects one parsing branch there, so they must stay distinct.
     */
    public static final int GETADV_TYPE = 0;
    public static final int GETFINDTOGETHER_TYPE = 1;
    public static final int GETFINDTOGETHER_H5 = 2;
    /**
     * Result of CheckLogoUtil.check, refreshed in onActivityCreated and onResume; if the check
     * throws, the previous value is kept, which starts as false, so web entries that need a user
     * lead to the login screen.
     */
    private boolean flag;

    /**
     * 发现页面点击H5 条目的时候 传的地址
     */
    private static String webaddress;

    /**
     * Rows for the web-entry list, each map holding imgurl, title, url and user as parsed in
     * ServiceResult; positions match the list view's rows.
     */
    private List<HashMap<String,String>> dataList;
    private TextView mtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    /*
     * 1.findViewById
	 * 2.setOnXXX
	 * 3.逻辑
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            flag = CheckLogoUtil.check(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 灯塔
         */
        rellighthouse = (RelativeLayout) getActivity().findViewById(R.id.lighthouse);
        rellighthouse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LightThouseActivity.class);
                startActivity(intent);
            }
        });


        /**
         * 最新最热
         */
        relative_event = (RelativeLayout) getActivity().findViewById(R.id.relative_event);
        relative_event.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LatestHottestActivity.class);
                intent.putExtra("order", "0");
                startActivity(intent);
            }
        });


        /**
         * 轮播view
         */
        mrel_found = (RelativeLayout) getActivity().findViewById(R.id.rel_found);
        mViewPagerLay = (LinearLayout) getActivity().findViewById(R.id.viewpager_found);
        mlin_view = (LinearLayout) getActivity().findViewById(R.id.lin_view_found);
        mimageList = new ArrayList<String>();

        /**
         * 一起来找事儿的宫格子
         */
        mgv_topic = (GridView) getActivity().findViewById(R.id.gv_topic);
        mgv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), FindTogetherListActivity.class);
                // arg2 is the tapped cell position, which indexes list because the grid's adapter
                // is built over that same list.
                intent.putExtra("title", list.get(arg2).get("mcontent"));
                intent.putExtra("id", list.get(arg2).get("mid"));
                intent.putExtra("type", "post"); //点击条目进去的类型是论坛
                startActivity(intent);
            }
        });
        // The backing lists and adapters are created here, empty, before the requests below are
        // fired, so ServiceResult can append to them; the adapters are attached to their views
        // only once data arrives.
        list = new ArrayList<HashMap<String, String>>();
        adapter = new FoundFragementAdapter(list, getActivity());

        dataList = new ArrayList<HashMap<String, String>>();
        mlistview_findh5 = (ListView) getActivity().findViewById(R.id.listview_findh5);
        mFoundH5Adapter = new FoundH5Adapter(dataList,getActivity());
        /**
         * 发现页面H5 条目 点击事件
         */
        mlistview_findh5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Entries whose user value is "1" need a confirmed login, "0" opens the url
                // unchanged, and any other value makes the tap do nothing.
                if (dataList.get(arg2).get("user").equals("1")) {
                    if (flag == true) {
                        // The user id is appended as a query string, so a url of page.html with
                        // uid 42 becomes page.html?uid=42.
                        webaddress = dataList.get(arg2).get("url") + "?uid=" + UserInfoUtil.uid;
                        Intent intent = new Intent(getActivity(), CommonFoundFragmentActivity.class);
                        intent.putExtra("webaddress", webaddress);
                        intent.putExtra("title", dataList.get(arg2).get("title"));
                        startActivity(intent);
                    } else {
                        // Without a confirmed login the entry is not opened; a toast is shown and
                        // the login screen is started instead.
                        Toast.makeText(getActivity(), getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else if (dataList.get(arg2).get("user").equals("0")){
                    webaddress = dataList.get(arg2).get("url");
                    Intent intent = new Intent(getActivity(), CommonFoundFragmentActivity.class);
                    intent.putExtra("webaddress", webaddress);
                    intent.putExtra("title",dataList.get(arg2).get("title"));
                    startActivity(intent);
                }
            }
        });

        //调接口 得到轮播、宫格和H5列表的数据
        getAdvertisement();
        getfindtogether();
        getfindH5();
    }

    @Override
    public void onResume() {
        try {
            flag = CheckLogoUtil.check(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 获取发现的宫格item的数据
     */
    private void getfindtogether() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature is the MD5 of the shared API key followed by the endpoint name, here
        // findtogether; the other two requests use their own names in the same pattern.
        params.add(new BasicNameValuePair("_sign", MD5
                .getMd5Value(Global.YYAPI_KEY + "findtogether")));
        String url = "http://203.0.113.10/yyapi/find/findtogether?";
        new CallWebServicePost(this, url, params, GETFINDTOGETHER_TYPE)
                .start();
    }

    /**
     * 轮播图片的广告地址
     */
    private void getAdvertisement() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "adv")));
        params.add((new BasicNameValuePair("adtype", "5")));
        String url = "http://203.0.113.10/yyapi/common/adv?";
        new CallWebServicePost(this, url, params, GETADV_TYPE).start();
    }


    /**
     * 发现页面listview请求网络
     */
    private void getfindH5() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "findh5list")));
        String url = "http://203.0.113.10/yyapi/find/findh5list?";
        new CallWebServicePost(this, url, params, GETFINDTOGETHER_H5).start();
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        // Any exception while parsing is printed and swallowed; items appended before the failure
        // stay in their list, and the adapter or banner for that branch is then not set up.
        switch (stateno) {
            case GETADV_TYPE:
                try {
                    // Only a response whose code is "2000" is parsed; any other code leaves the
                    // banner area untouched.
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONArray jsonArray = new JSONArray(jsonObject
                                .getString("data"));
                        mViews = new ArrayList<View>();
                        // title is sized to this response, so title[i] holds the link for the i-th
                        // image added in the same loop pass.
                        title = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject imageObject = (JSONObject) jsonArray
                                    .get(i);
                            imageUrl = imageObject.getString("advspic");
                            madvTitle = imageObject.getString("link");
                            mimageList.add(imageUrl);
                            title[i] = madvTitle;
                            //初始化点点
                            ImageView imageView = new ImageView(getActivity());
                            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            // Each dot is a fixed 10 by 10 view with a margin of 3 on every side;
                            // the first starts with the focus drawable and the rest with the
                            // normal one, the same two drawables handed to RollViewPager in
                            // initData.
                            lParams.height = 10;
                            lParams.width = 10;
                            lParams.setMargins(3, 3, 3, 3);
                            imageView.setLayoutParams(lParams);

                            if (i == 0) {
                                imageView
                                        .setBackgroundResource(R.drawable.dot_focus);
                            } else {
                                imageView
                                        .setBackgroundResource(R.drawable.dot_normal);
                            }
                            mViews.add(imageView);
                            mlin_view.addView(imageView);
                        }
                        // The banner is built only after every image and dot exists, because
                        // initData hands mViews and the image list to the pager.
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GETFINDTOGETHER_TYPE:
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONArray jsonArray = new JSONArray(
                                jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject imageObject = (JSONObject) jsonArray
                                    .get(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("mid", imageObject.getString("id"));
                            hashMap.put("mcontent",
                                    imageObject.getString("content"));
                            list.add(hashMap);
                        }
                        // The adapter already holds list, so attaching it after the loop shows
                        // every parsed topic at once.
                        mgv_topic.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETFINDTOGETHER_H5:
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for(int i=0;i<jsonArray.length();i++){
                                HashMap<String,String>map=new HashMap<String, String>();
                                JSONObject jsonOb =(JSONObject) jsonArray.get(i);
                                map.put("imgurl", jsonOb.getString("imgurl"));
                                map.put("title", jsonOb.getString("title"));
                                map.put("url", jsonOb.getString("url"));
                                map.put("user",jsonOb.getString("user"));
                                dataList.add(map);
                            }
                        // As with the grid, the adapter is attached only after all rows are in
                        // dataList.
                        mlistview_findh5.setAdapter(mFoundH5Adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates a rolling pager over the collected images and dots, starts it, and sends a single
     * tap on page p to AdvActivity with title[p]; the whole banner block is hidden when no image
     * was received, for example an empty data array gives size 0 and GONE.
     */
    private void initData() {
        mUriList = new ArrayList<String>();
        // mUriList ends up as the very list mimageList refers to, so the pager receives the parsed
        // image addresses in the same order as title.
        mUriList = mimageList;

        RollViewPager mViewPager = new RollViewPager(getActivity(), mViews,
                R.drawable.dot_focus, R.drawable.dot_normal,
                new RollViewPager.OnPagerClickCallback() {
                    @Override
                    public void onPagerClick(int position) {
                        FoundFragment.this.position = position;
                    }
                });

        mViewPager.setUriList(mUriList);
        mViewPager.startRoll();
        mViewPager.setOnSingleTouchListener(new RollViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {

                Intent intent = new Intent(getActivity(), AdvActivity.class);
                // The touched page index stays below title.length because the pages, dots and
                // title entries all come from the same response loop.
                intent.putExtra("url", title[position]);//把地址传过去
                getActivity().startActivity(intent);
            }
        });
        mViewPagerLay.addView(mViewPager);
        if (mUriList.size() == 0) {
            mrel_found.setVisibility(View.GONE);
        } else {
            mrel_found.setVisibility(View.VISIBLE);
        }
    }
}
