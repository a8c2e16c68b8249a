/*
 * Shows the posts of one club in a list: the club id comes from the host activity's intent, and
 * CallWebServicePost requests pages of posts that come back through ServiceResult. There, each
 * JSON item becomes a HashMap appended to the shared list that AssociationsSaidAdapter renders.
 * The list and the page counter are shared state: onResume, Send("refresh") and onMainAction(1)
 * reset them, while onMainAction(0) advances the page to load more. Tapping a row opens a detail
 * screen, and the extras it returns patch that row in place. A popup with three filter entries is
 * built from moreList, so iniData must run before iniPopupWindow.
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AssociationsDetailsActivity;
import com.allanix.yyst.activity.AssociationsSaidDetailsActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.adapter.AssociationsSaidAdapter;
import com.allanix.yyst.common.MyListView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团详情说说
 */
public class AssociationsSaidFragment extends Fragment implements ServiceCallBack,
        SendMessage,AssociationsDetailsActivity.OnMainListener{

    private ListView lvPopupList ;
    private PopupWindow pwMyPopWindow; // popupwindow
    /**
     * Multiplier for the measured list height when sizing the popup: a measured height of 50px
     * gives a popup 200px tall.
     */
    private int NUM_OF_VISIBLE_LIST_ROWS = 4; // 指定下拉列表的显示数据量
    private LinearLayout mlin_saidfiltrate;
    /**
     * Login state from CheckLogoUtil.check, refreshed in onActivityCreated and onResume; it
     * decides whether the filter popup opens and which _sign value getAssociationsSaid sends.
     */
    private boolean flag;
    private AssociationsSaidAdapter adapter;
    private MyListView mlistview_associationssaid;
    private LinearLayout lin_noda;
    private LinearLayout lin_notass;

    /**
     * Request code passed to CallWebServicePost and handed back as stateno, so ServiceResult can
     * tell which request answered.
     */
    private final int GETASSOCIATIONSSAID=0;
    private String associations_id;

    List<Map<String, String>> moreList;
    /**
     * Backing rows for the adapter, one HashMap per post, handed to the adapter at construction;
     * every change here is followed by notifyDataSetChanged.
     */
    private List<HashMap<String,String>> list;
    private TextView mtxt_associationssaid_total;

    /**
     * Zero-based page index sent to the server; it is reset to 0 before a reload and stepped back
     * by one when a later page answers code 2001.
     */
    private	int page=0;

    /**
     * Snapshot of the tapped row's love state, reply count, love count and index, taken before the
     * detail screen opens so onActivityResult can tell whether anything changed.
     */
    private String isloveState;
    private String reviewNo;
    private String loveConut;
    private int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_associations_said, container, false);
        return view;
    }
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            flag= CheckLogoUtil.check(getActivity());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Club id from the host activity's intent; it is sent as clubid and copied into every row.
        associations_id = getActivity().getIntent().getStringExtra("associations_id");

        // iniData fills moreList first because iniPopupWindow binds it to the popup's
        // SimpleAdapter.
        iniData();
        iniPopupWindow();
        // The list and adapter are created here, before onResume, which clears the list and calls
        // notifyDataSetChanged on first display.
        list=new ArrayList<HashMap<String,String>>();
        adapter = new AssociationsSaidAdapter(list, this);

        mtxt_associationssaid_total = (TextView) getActivity().findViewById(R.id.txt_associationssaid_total);
        mlistview_associationssaid = (MyListView) getActivity().findViewById(R.id.listview_associationssaid);
        lin_noda=(LinearLayout) getActivity().findViewById(R.id.lin_nodas);
        lin_notass= (LinearLayout) getActivity().findViewById(R.id.lin_notass);

		/*
		 * 显示说说详情
		 */
        mlistview_associationssaid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Keeps the row's index and counters for comparison when the detail screen
                // returns; request code 10000 is passed along.
                pos = position;
                isloveState = list.get(position).get("islove");
                reviewNo = list.get(position).get("reply_count");
                loveConut = list.get(position).get("love_count");
                Intent intent=new Intent(getActivity(),AssociationsSaidDetailsActivity.class);
                intent.putExtra("associations_id", associations_id);
                intent.putExtra("id", list.get(position).get("id"));
                startActivityForResult(intent, 10000);
            }
        });

        // Pauses image loading during both scroll and fling.
        mlistview_associationssaid.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));


		/*	用于筛选全部说说 原创说说 参与说说
		 */
        mlin_saidfiltrate = (LinearLayout) getActivity().findViewById(R.id.lin_saidfiltrate);
        mlin_saidfiltrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users get the filter popup; anyone else sees a toast and is sent
                // to LoginActivity.
                if(flag){
                    // 显示或隐藏popupWindow
                    if (pwMyPopWindow.isShowing()) {
                        pwMyPopWindow.dismiss();// 关闭
                    } else {
                        pwMyPopWindow.showAsDropDown(mlin_saidfiltrate); // 显示
                    }
                }else{
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.islogo),
                            Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the result code is 10000, and only if at least one of islovestate,
        // reviewno or lovecount differs from the snapshot taken on tap; for example, a love_count
        // of "3" returned as "4" replaces row pos with a copy carrying the new counts.
        if (resultCode==10000) {
            if (!isloveState.equals(data.getStringExtra("islovestate"))|| !reviewNo.equals(data.getStringExtra("reviewno"))|| !loveConut.equals(data.getStringExtra("lovecount"))) {
                // The row is copied and the copy replaces the original through list.set, so keys
                // not rewritten below, such as clubname and associations_id, carry over unchanged.
                HashMap<String, String> map = new HashMap<>(list.get(pos));
                map.put("id", list.get(pos).get("id"));
                map.put("uid", list.get(pos).get("uid"));
                map.put("headimg", list.get(pos).get("headimg"));
                map.put("sex",list.get(pos).get("sex"));
                map.put("content", list.get(pos).get("content"));
                map.put("nickname", list.get(pos).get("nickname"));
                map.put("create_time", list.get(pos).get("create_time"));
                map.put("reply_count", data.getStringExtra("reviewno"));
                map.put("imgnum", list.get(pos).get("imgnum"));
                map.put("imgs", list.get(pos).get("imgs"));
                map.put("love_count",data.getStringExtra("lovecount"));
                map.put("islove", data.getStringExtra("islovestate"));
                map.put("imginfo", list.get(pos).get("imginfo"));
                list.set(pos,map);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        try {
            flag = CheckLogoUtil.check(getActivity());
            // Every resume clears the rows and reloads from page 0, and re-reads flag so that a
            // login made on another screen takes effect.
            list.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            getAssociationsSaid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Set to 1 once a load-more request has been made; after that, an empty answer (code 2001)
     * shows a toast.
     */
    int loadingMore =0;

    /**
     * @Title iniData
   * @Description 用于加载说说分类 全部说说等
     */
    private void iniData() {
        // Three entries under the share_key key; their order fixes the indices 0, 1 and 2 that the
        // popup's click listener receives.
        moreList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("share_key", "全部说说");
        moreList.add(map);

        map = new HashMap<String, String>();
        map.put("share_key", "原创说说");
        moreList.add(map);
        map = new HashMap<String, String>();
        map.put("share_key", "参与说说");
        moreList.add(map);
    }

    /**
     * @Title iniPopupWindow
   * @Description 用于加载说说分类dialog
     */
    private void iniPopupWindow() {
        LayoutInflater lay = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = lay
                .inflate(R.layout.common_popwindows, null);
        lvPopupList = (ListView) vPopupWindow.findViewById(R.id.lv_popup_list); // 初始化ListView控件


        // The popup is focusable so it takes touch and back-key input; with the background
        // drawable and setOutsideTouchable set below, a touch outside it dismisses it.
        pwMyPopWindow = new PopupWindow(vPopupWindow);
        pwMyPopWindow.setFocusable(true);

        SimpleAdapter saMore = new SimpleAdapter(getActivity(), moreList, R.layout.item_popwindows, new String[] { "share_key" },
                new int[] { R.id.tv_list_item });
        lvPopupList.setAdapter(saMore); // 设置要显示的适配器

		/*
		 * 点击操作
		 */
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                // index follows the order of entries in moreList.
                switch (index) {
                    case 0:
                        //全部说说
                        break;
                    case 1:
                        //原创说说
                        break;
                    case 2:
                        //参与说说
                        break;
                }
            }
        });

        // The list is measured without constraints so that its measured size can give the popup
        // the width and height it must be set to explicitly.
        lvPopupList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());// 设置popupWindow的宽
        pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight()
                * NUM_OF_VISIBLE_LIST_ROWS);// 设置popupWindow的高
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow));
        pwMyPopWindow.setOutsideTouchable(true);
    }

    /**
     * @Title getAssociationsSaid
   * @Description 用于获取社团说说数据
     */
    public void getAssociationsSaid(){
        List< BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        // _sign is the MD5 of the API key followed by the endpoint name, with the user id appended
        // only when flag is true; uid is still sent as its own parameter either way.
        if (flag) {
            params
                    .add(new BasicNameValuePair("_sign", (MD5.getMd5Value(Global.YYAPI_KEY
                            + "clubshuoshuolist" + UserInfoUtil.uid))));
        } else {
            params
                    .add(new BasicNameValuePair("_sign", (MD5.getMd5Value(Global.YYAPI_KEY
                            + "clubshuoshuolist" ))));
        }
        params.add(new BasicNameValuePair("clubid", associations_id));
        params.add(new BasicNameValuePair("uid",UserInfoUtil.uid));
        // page is sent as its decimal string, so 0 becomes "0".
        params.add(new BasicNameValuePair("page", page+""));
        String url="http://203.0.113.10/yyapi/corporation/clubshuoshuolist?";
        // start() issues the request; its answer arrives in ServiceResult with stateno equal to
        // GETASSOCIATIONSSAID.
        CallWebServicePost callWebServicePost=new CallWebServicePost(this, url, params, GETASSOCIATIONSSAID);
        callWebServicePost.start();
    }


    /**
     * 请求返回结果
     */
    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
            case GETASSOCIATIONSSAID:
                try {
                    // On code 2000 both empty-state views are hidden and the rows are appended to
                    // list, so earlier pages stay and each new page extends them.
                    if(jsonObject.getString("code").equals("2000")){
                        lin_noda.setVisibility(View.GONE);
                        lin_notass.setVisibility(View.GONE);
                        JSONObject jsonObject2=new JSONObject(jsonObject.getString("data"));
                        // The total is shown in parentheses, so a total of 12 displays "(12)".
                        mtxt_associationssaid_total.setText("("+ jsonObject2.getString("total")+")");
                        JSONArray jsonArray=new JSONArray(jsonObject2.getString("list"));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json =new JSONObject(jsonArray.getString(i));
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("id", json.getString("id"));
                            hashMap.put("clubname", json.getString("clubname"));
                            hashMap.put("imgnum", json.getString("imgnum"));
                            hashMap.put("uid", json.getString("uid"));
                            hashMap.put("headimg", json.getString("headimg"));
                            hashMap.put("nickname", json.getString("nickname"));
                            hashMap.put("sex", json.getString("sex"));
                            hashMap.put("create_time", json.getString("create_time"));
                            hashMap.put("content", json.getString("content"));
                            hashMap.put("imgdata", json.getString("imgdata"));
                            hashMap.put("love_count", json.getString("love_count"));
                            hashMap.put("reply_count", json.getString("reply_count"));
                            hashMap.put("islove", json.getString("islove"));
                            hashMap.put("associations_id", associations_id);

                            // imginfo may be JSON null, in which case an empty string is stored so
                            // the key is always present.
                            String s = "";
                            if (!json.isNull("imginfo")) {
                                s = json.getString("imginfo");
                            }
                            hashMap.put("imginfo", s);
                            list.add(hashMap);

                        }
                        // The adapter is attached to the list view on every successful answer
                        // rather than at creation.
                        mlistview_associationssaid.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else if(jsonObject.getString("code").equals("2001")){
                        // On code 2001 the page counter steps back so the next load-more asks for
                        // the same page again; for example, an empty page 3 moves page back to 2,
                        // and the next onMainAction(0) requests 3 again.
                        if (page > 0) {
                            page--;
                        }
                        // The empty-state view appears only when no rows at all are loaded.
                        if (list.isEmpty()) {
                            lin_notass.setVisibility(View.VISIBLE);
                        }
                        if (loadingMore==1) {
                            Toast.makeText(getActivity(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
                        }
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
     * 用于接收值传值
     */
    @Override
    public void Send(Object object) {
        // Only the string "refresh" triggers a reload, which clears the rows and starts at page 0;
        // unlike onMainAction(1), no notifyDataSetChanged is called before the request.
        if (object.equals("refresh")) {
            page = 0;
            list.clear();
            getAssociationsSaid();
        }

    }

    @Override
    public void onMainAction(int isrefe) {
        // 0 loads the next page and appends it, and 1 empties the list and reloads from page 0;
        // any other value does nothing.
        switch (isrefe) {
            case 0:
                page ++;
                getAssociationsSaid();
                loadingMore= 1;
                break;

            case 1:
                page = 0;
                list.clear();
                adapter.notifyDataSetChanged();
                getAssociationsSaid();
                break;
        }
    }
}
