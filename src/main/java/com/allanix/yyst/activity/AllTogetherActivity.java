/*
 * Lists every club discussion area fetched from the web API, with a count line and a search box
 * that narrows the list by title. onCreate starts the signed request in initdata before the views
 * are looked up. ServiceResult later fills allList, shows the count and full list, and only then
 * attaches the text watcher. filterData rebuilds filterDateList and the adapter on each text
 * change, and the item click handler picks whichever list is on screen to pass the chosen club's
 * id to the theme screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.TogetherAdapter;
import com.allanix.yyst.common.ClearEditText;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.TogetherVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团讨论区全部社团
 */
public class AllTogetherActivity extends Activity implements ServiceCallBack {
    /**
     * Request code passed to CallWebServicePost and matched in ServiceResult to recognise this
     * reply.
     */
    private static final int ALL_TOGETHER = 10010;

    private TextView textView;
    private ClearEditText mClearEditText;
    private ListView listView;
    private TogetherAdapter adapter;
    private List<TogetherVO> allList;

    /**
     * Holds the clubs whose titles match the current search text; it stays empty until the first
     * text change and is cleared and refilled on every later one.
     */
    List<TogetherVO> filterDateList;
    private LinearLayout mlin_together_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_together);
        initdata();
        initview();
        initlister();
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The signature is the MD5 of the API key followed by the action name; this request
        // carries no user id.
        String yanzheng = Global.YYAPI_KEY + "alltogether";
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(yanzheng)));
        String url = "http://203.0.113.10/yyapi/together/alltogether?";
        new CallWebServicePost(AllTogetherActivity.this, url, params,
                ALL_TOGETHER).start();
        // ServiceResult appends to this list, so it has to be in place before the reply is
        // handled.
        allList = new ArrayList<TogetherVO>();

    }

    /**
     * 初始化控件
     */
    private void initview() {
        textView = (TextView) findViewById(R.id.txt_together_num);
        mlin_together_back = (LinearLayout) findViewById(R.id.lin_together_back);
        filterDateList = new ArrayList<TogetherVO>();
        listView = (ListView) findViewById(R.id.listview_all_together);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String is_null = "";

                // An empty filtered list is taken to mean no search has happened, so the position
                // indexes allList; otherwise it indexes filterDateList, which the list view shows
                // after any text change. Example: with the search text 球 matching two of three
                // clubs, position 1 is the second match, not the second club.
                if (filterDateList.size() == 0) {

                    is_null = "0";
                } else {
                    is_null = "1";
                }

                Intent intent = new Intent(AllTogetherActivity.this,
                        TogetthterThemeActivity.class);
                if (is_null.equals("1")) {
                    intent.putExtra("forum_id", filterDateList.get(position)
                            .getId());
                } else {

                    intent.putExtra("forum_id", allList.get(position).getId());
                }

                startActivity(intent);

            }
        });
        // 搜索
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

    }

    /**
     * 过滤
     *
     * @param filterStr
     */
    private void filterData(String filterStr, List<TogetherVO> list) {

        // Matching is a case-sensitive substring test on the title, and an empty filter matches
        // every title, so clearing the box brings back the full list. Example: titles 篮球社, 足球社,
        // 书法社 with filter 球 keep the first two, and the count shows 2.
        filterDateList.clear();
        for (TogetherVO vo : list) {
            String name = vo.getTitle();
            if (name.contains(filterStr)) {
                filterDateList.add(vo);
            }
        }
        textView.setText(String.format(getResources().getString(
                R.string.text_all_together), filterDateList.size()));
        // The old adapter is updated and then replaced by a new adapter over filterDateList; the
        // new one shares that list object, so the next clear() also empties what it holds.
        adapter.updateListView(filterDateList);
        adapter = new TogetherAdapter(filterDateList, AllTogetherActivity.this);
        listView.setAdapter(adapter);

    }

    private void initlister() {
        findViewById(R.id.lin_together_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Writes the unfiltered club count into the count line using the text_all_together format
     * string.
     */
    private void data() {

        textView.setText(String.format(
                getResources().getString(R.string.text_all_together),
                allList.size()));
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {

            case ALL_TOGETHER:
                try {
                    // Only code 2000 fills the list; any other code leaves the screen empty.
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONArray jsonArray = new JSONArray(
                                jsonObject.getString("data"));

                        List<TogetherVO> list = new ArrayList<TogetherVO>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = (JSONObject) jsonArray.get(i);
                            TogetherVO vo = new TogetherVO();

                            // Each field is read with get().toString(), so a missing key throws
                            // and the catch drops the whole reply, because list is merged into
                            // allList only after the loop.
                            vo.setId(jObject.get("id").toString());
                            vo.setTitle(jObject.get("title").toString());
                            vo.setImg(jObject.get("img").toString());
                            vo.setFollow_count(jObject.get("follow_count")
                                    .toString());
                            vo.setPost_count(jObject.get("post_count")
                                    .toString());

                            list.add(vo);

                        }
                        allList.addAll(list);
                        data();
                        adapter = new TogetherAdapter(allList,
                                AllTogetherActivity.this);
                        listView.setAdapter(adapter);

                        // The watcher is attached here rather than in initview, so filtering works
                        // only once data has arrived; text typed before that has no effect on the
                        // list.
                        mClearEditText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                                filterData(s.toString(), allList);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    } else if (jsonObject.getString("code").equals("5006")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

}
