/*
 * Shows the activities of one club, whose id comes from the host activity's intent, as a list with
 * a drop-down filter popup. onActivityCreated fills the popup's data, builds the popup window, and
 * wires the list and filter clicks. onResume posts a signed request through CallWebServicePost,
 * and the reply returns to ServiceResult. ServiceResult rebuilds arrayList, sets a new
 * AssociationsActivityAdapter and updates the count text. Tapping a row opens ThemeActivity with
 * that row's id, raw state code and title, so arrayList must stay in the same order as the list
 * rows.
 */
package com.allanix.yyst.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ThemeActivity;
import com.allanix.yyst.adapter.AssociationsActivityAdapter;
import com.allanix.yyst.common.MyListView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so the request started in getAssociationsActivity can hand its JSON
 * back through ServiceResult, tagged with a request code.
 */
public class AssociationsActivityFragment extends Fragment implements
        ServiceCallBack {
    /**
     * Request code passed to CallWebServicePost and matched in ServiceResult; any other code falls
     * to the default branch and is ignored.
     */
    private static final int ASSOCIATIONSACTIVITY = 0;
    private PopupWindow pwMyPopWindow;
    /**
     * Rows of the filter popup, each holding one "share_key" entry that the SimpleAdapter binds to
     * the item's text view.
     */
    List<Map<String, String>> moreList;
    private ListView lvPopupList;
    private LinearLayout mlin_activityfiltrate;
    private LinearLayout lin_noda;
    private LinearLayout lin_notact;
    private MyListView mlistview_associationsactivity;
    /**
     * Parsed activity rows; the index of a row is its list position, which the item click listener
     * uses to build the ThemeActivity intent.
     */
    ArrayList<HashMap<String, String>> arrayList;
    private TextView text_all_asscivations;
    private String associations_id;
    /**
     * Multiplier applied to the list's measured height to size the popup window.
     */
    private int NUM_OF_VISIBLE_LIST_ROWS = 6;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private AssociationsActivityAdapter adapter;
    /**
     * Display label of the state of the item being parsed; it is overwritten for each item in
     * ServiceResult.
     */
    private String state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_associations_activity,
                container, false);
        mlin_activityfiltrate = (LinearLayout) view
                .findViewById(R.id.lin_activityfiltrate);
        lin_noda = (LinearLayout) view.findViewById(R.id.lin_noda);
        return view;
    }

    /**
     * The count text, the second empty-state view and the list are looked up in the activity's
     * layout, not in this fragment's view, so the host layout must contain them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        associations_id = getActivity().getIntent().getStringExtra(
                "associations_id");
        text_all_asscivations = (TextView) getActivity().findViewById(
                R.id.text_all_asscivations);
        lin_notact = (LinearLayout) getActivity().findViewById(R.id.lin_notact);
        // iniData has to run first because the popup's SimpleAdapter is bound to moreList when
        // iniPopupWindow builds it.
        iniData();
        iniPopupWindow();
        // Created here, before onResume sends the request, so ServiceResult always has a list to
        // clear and fill.
        arrayList = new ArrayList<HashMap<String, String>>();
        mlistview_associationsactivity = (MyListView) getActivity()
                .findViewById(R.id.listview_associationsactivity);
        mlistview_associationsactivity
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        Intent intent = new Intent(getActivity(),
                                ThemeActivity.class);
                        // arg2 is the clicked position, used directly as the index into arrayList.
                        intent.putExtra("activityid", arrayList.get(arg2).get(
                                "id"));
                        intent.putExtra("state", arrayList.get(arg2).get(
                                "statetype"));
                        intent.putExtra("title",
                                arrayList.get(arg2).get("title"));
                        startActivity(intent);
                    }
                });
        // Pauses image loading while the list scrolls and while it flings, so rows load their
        // images only after motion stops.
        mlistview_associationsactivity.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,true));

        mlin_activityfiltrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the popup, showing it below the filter bar or closing it if it
                // is already open.
                if (pwMyPopWindow.isShowing()) {
                    pwMyPopWindow.dismiss();// 关闭
                } else {
                    pwMyPopWindow.showAsDropDown(mlin_activityfiltrate);
                }
            }
        });
    }

    @Override
    public void onResume() {
        try {
            // ServiceResult empties arrayList when the reply arrives, so the rows shown stay intact
            // until then. Any exception here is swallowed, and the list then keeps whatever the
            // last result filled in.
            getAssociationsActivity();
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Builds the five filter labels (all, today, tomorrow, this week, this month) in the order the
     * popup shows them.
     */
    private void iniData() {
        moreList = new ArrayList<Map<String, String>>();
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("share_key", "全部活动");
        moreList.add(temp);
        temp = new HashMap<String, String>();
        temp.put("share_key", "今天活动");
        moreList.add(temp);
        temp = new HashMap<String, String>();
        temp.put("share_key", "明天活动");
        moreList.add(temp);
        temp = new HashMap<String, String>();
        temp.put("share_key", "本周活动");
        moreList.add(temp);
        temp = new HashMap<String, String>();
        temp.put("share_key", "本月活动");
        moreList.add(temp);
    }

    private void iniPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.common_popwindows, null);
        lvPopupList = (ListView) popView.findViewById(R.id.lv_popup_list);
        pwMyPopWindow = new PopupWindow(popView);
        pwMyPopWindow.setFocusable(true);
        SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), moreList,
                R.layout.item_popwindows, new String[] { "share_key" },
                new int[] { R.id.tv_list_item });
        lvPopupList.setAdapter(mAdapter);
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                }
            }
        });

        // Measuring with unspecified specs gives the list's natural size; a ListView measured this
        // way reports about one row's height.
        lvPopupList.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
        // Roughly one row height times 6, so the window has room for six rows while the list holds
        // five.
        pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight())
                * NUM_OF_VISIBLE_LIST_ROWS);
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_popupwindow));
        // Together with the focusable flag, a touch outside the window dismisses it.
        pwMyPopWindow.setOutsideTouchable(true);
    }

    public void getAssociationsActivity() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature is the MD5 of the API key followed by the endpoint name, so the key and
        // the name must match what the server expects.
        params.add(new BasicNameValuePair("_sign", MD5
                .getMd5Value(Global.YYAPI_KEY + "clublistactivity")));
        params.add(new BasicNameValuePair("clubid", associations_id));
        String url = "http://203.0.113.10/yyapi/corporation/clublistactivity?";
        CallWebServicePost thread = new CallWebServicePost(this, url, params,
                ASSOCIATIONSACTIVITY);
        // The reply comes back to ServiceResult with stateno equal to ASSOCIATIONSACTIVITY.
        thread.start();
    }

    @Override
    public void ServiceResult(JSONObject json, int stateno) {
        switch (stateno) {
        case ASSOCIATIONSACTIVITY:
            try {
                // Code "2000" means data is present, and "2001" means the club has no activities;
                // any other code leaves the screen unchanged.
                if (json.getString("code").equals("2000")) {
                    lin_noda.setVisibility(View.GONE);
                    lin_notact.setVisibility(View.GONE);
                    // The data field is read as a string and parsed again as an array.
                    JSONArray data = new JSONArray(json.getString("data"));
                    arrayList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        // The json variable is reused for each item, because the outer reply is no
                        // longer needed once data has been read.
                        json = new JSONObject(data.getString(i));
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("id", json.getString("id"));
                        // The image value from "headimg" is stored under the row key "heading".
                        hashMap.put("heading", json.getString("headimg"));
                        hashMap.put("title", json.getString("title"));
                        hashMap.put("sTime", json.getString("sTime"));
                        hashMap.put("eTime", json.getString("eTime"));
                        hashMap.put("address", json.getString("address"));
                        // Maps the state code to a label. For example, "2" gives the ended label,
                        // and an unknown code gives an empty label, while statetype keeps the raw
                        // code for ThemeActivity.
                        if (json.getString("state").equals("1")) {
                            state = "进行中";
                        } else if (json.getString("state").equals("2")) {
                            state = "已结束";
                        } else if (json.getString("state").equals("3")) {
                            state = "未开始";
                        } else {
                            state = "";
                        }
                        hashMap.put("state", state);
                        hashMap.put("statetype", json.getString("state"));

                        arrayList.add(hashMap);
                    }
                    // A new adapter is built for each reply. The count text is the string resource
                    // formatted with the row count, so three items fill in 3.
                    adapter = new AssociationsActivityAdapter(arrayList,
                            getActivity());
                    text_all_asscivations
                            .setText(String
                                    .format(getResources()
                                            .getString(
                                                    R.string.text_all_associationsactivity),
                                            arrayList.size()));
                    mlistview_associationsactivity.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
                else if(json.getString("code").equals("2001")){
                	 lin_noda.setVisibility(View.VISIBLE);
                     lin_notact.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                // A missing field or malformed JSON stops parsing here, so the new adapter and the
                // count text are not set for that reply.
                ex.printStackTrace();
            }

            break;
        default:
            break;
        }

    }
}
