/*
 * Shows two lists of forum groups, the user's own groups and the popular ones, each filled from
 * its own network request; tapping a row opens the group's theme screen with its id. The popular
 * list is fetched once in onActivityCreated, while the user's list is cleared and fetched again on
 * every resume. Both results come back through ServiceResult, routed by request tag. The inflated
 * view is cached across view recreation, and a static instance points at the live fragment until
 * it is destroyed. Send with the text refush empties and refetches both lists.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.AllTogetherActivity;
import com.allanix.yyst.activity.TogetthterThemeActivity;
import com.allanix.yyst.adapter.HotAdpater;
import com.allanix.yyst.adapter.TogetherAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.TogetherVO;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTogetherFragment extends Fragment implements ServiceCallBack, SendMessage {
    private TextView text_hot;
    private TogetherAdapter togadapter;
    private HotAdpater hotAdpater;
    private List<TogetherVO> myTogethers;
    private List<TogetherVO> hotTogethers;
    /**
     * Request tags returned as stateno to ServiceResult to tell the two responses apart.
     */
    private static final int TOGETHER_MYTOGETHER_COOD = 10010;
    private static final int TOGETHER_HOT_COOD = 10011;
    private LinearLayout mLinearLayout;
    private ListView togetherlistView;
    private ListView hotlistView;
    /**
     * Set when the view is first inflated, and cleared in onDestroy only if it still points at
     * this fragment, so destroying an older fragment does not wipe a newer one's reference.
     */
    public static GetTogetherFragment instance = null;
    private TextView my_together;
    private View mView;
    private boolean flag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 缓存的View需要先从父控件中移除再复用
        if (mView != null) {
            // A view can have only one parent, so a cached view still attached to its old
            // container is detached before being returned for the new one.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            instance = this;
            mView = inflater.inflate(R.layout.fragment_gettogether, container, false);
        }

        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLinearLayout = (LinearLayout) getActivity().findViewById(R.id.line_more);
        text_hot = (TextView) getActivity().findViewById(R.id.text_hot);
        my_together = (TextView) getActivity().findViewById(R.id.my_together);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AllTogetherActivity.class);
                getActivity().startActivity(intent);
            }
        });
        togetherlistView = (ListView) getActivity().findViewById(R.id.listview_my_together);
        togetherlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(getActivity(), TogetthterThemeActivity.class);
                intent.putExtra("forum_id", myTogethers.get(position).getId());
                startActivity(intent);

            }
        });
        hotlistView = (ListView) getActivity().findViewById(R.id.listview_hot);
        hotlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(getActivity(), TogetthterThemeActivity.class);
                intent.putExtra("forum_id", hotTogethers.get(position).getId());
                startActivity(intent);
            }
        });
        // onResume relies on these lists and adapters, which works because onActivityCreated runs
        // before onResume in the fragment lifecycle.
        myTogethers = new ArrayList<TogetherVO>();
        hotTogethers = new ArrayList<TogetherVO>();
        togadapter = new TogetherAdapter(myTogethers, getActivity());
        hotAdpater = new HotAdpater(hotTogethers, this);
        // Only the popular list is requested here; the user's own list is requested from onResume.
        getHotTogether();


    }

    @Override
    public void onResume() {
        // Clearing and notifying first keeps the visible list empty until the fresh response
        // arrives, so repeated resumes do not duplicate entries.
        myTogethers.clear();
        togadapter.notifyDataSetChanged();
        getMyTogether();
        try {

            flag = CheckLogoUtil.check(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * 请求网络
     */
    public void getMyTogether() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5
                .getMd5Value(Global.YYAPI_KEY + "mytogether" + UserInfoUtil.getUid())));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.getUid()));
        String url = "http://203.0.113.10/yyapi/together/mytogether?";
        new CallWebServicePost(this, url, params, TOGETHER_MYTOGETHER_COOD).start();

    }

    /**
     * 请求热门community的网络
     */
    public void getHotTogether() {

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("_sign", MD5
                .getMd5Value(Global.YYAPI_KEY + "hottogether")));
        String urlhot = "http://203.0.113.10/yyapi/together/hottogether?";
        new CallWebServicePost(this, urlhot, param, TOGETHER_HOT_COOD).start();
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
            //刷新我的community
            case TOGETHER_MYTOGETHER_COOD:
                try {
                    TogetherVO together;
                    // On code "2000" the header is shown and the parsed groups appended; any other
                    // code hides the header and leaves the list as onResume left it, which is
                    // empty.
                    if (jsonObject.getString("code").equals("2000")) {
                        my_together.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        JSONObject jObject;
                        List<TogetherVO> list = new ArrayList<TogetherVO>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jObject = (JSONObject) jsonArray.get(i);
                            together = new TogetherVO();
                            // A missing key throws here, and since parsed groups are merged into
                            // myTogethers only after the loop, a failure part way through adds
                            // none of them.
                            together.setId(jObject.get("id").toString());
                            together.setTitle(jObject.get("title").toString());
                            together.setImg(jObject.get("img").toString());
                            together.setFollow_count(jObject.get("follow_count").toString());
                            together.setPost_count(jObject.get("post_count").toString());
                            list.add(together);
                        }
                        myTogethers.addAll(list);
                        togetherlistView.setAdapter(togadapter);
                        togadapter.notifyDataSetChanged();

                    } else {
                        togadapter.notifyDataSetChanged();
                        my_together.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //刷新热门community
            case TOGETHER_HOT_COOD:
                try {
                    TogetherVO together;
                    if (jsonObject.getString("code").equals("2000")) {
                        text_hot.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        JSONObject jObject;
                        List<TogetherVO> list = new ArrayList<TogetherVO>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jObject = (JSONObject) jsonArray.get(i);
                            together = new TogetherVO();
                            together.setId(jObject.get("id").toString());
                            together.setTitle(jObject.get("title").toString());
                            together.setImg(jObject.get("img").toString());
                            together.setFollow_count(jObject.get("follow_count").toString());
                            together.setPost_count(jObject.get("post_count").toString());
                            list.add(together);
                        }
                        // hotTogethers is only ever appended to here, so it is emptied solely by
                        // Send.
                        hotTogethers.addAll(list);
                        hotlistView.setAdapter(hotAdpater);
                    } else if (jsonObject.getString("code").equals("2001")) {
                        Toast.makeText(getActivity(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void Send(Object object) {
        // Any object other than the string refush is ignored; on a match both lists are emptied
        // and their adapters notified so the views clear at once, then both requests are sent
        // again.
        if (object.equals("refush")) {
            myTogethers.clear();
            hotTogethers.clear();
            togadapter.notifyDataSetChanged();
            hotAdpater.notifyDataSetChanged();
            getMyTogether();
            getHotTogether();
        }
    }

}
