/*
 * Collects a club membership application and posts it to the web API. The club id comes from the
 * "associations_id" intent extra. The submit button checks that the username, sex, zhuanye and
 * phone fields are filled, then joinAssociations sends a signed request with every form field.
 * ServiceResult closes the screen with a success toast when the reply code is 2000, and shows a
 * failure toast otherwise or when the reply cannot be read.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AssociationsApplyJoinActivity extends Activity implements ServiceCallBack{
    /**
     * Request code given to CallWebServicePost and matched in ServiceResult; it is public, so
     * other classes can refer to it.
     */
    public static final int JOINASSOCIATIONS = 0;
    private final int JOIN = 0;

    private LinearLayout mlin_associations_back;
    private LinearLayout mlin_associations_menu;
    private TextView mtxt_associations_title;
    private Button mbtn_joinassociations;
    private Spinner spinner;
    /**
     * Only the first four are checked before submit; schoolnum, qq and content may be left blank
     * and are then sent as empty strings.
     */
    private EditText medt_username,medt_sex,medt_zhuanye,medt_phone,medt_schoolnum,medt_qq,medt_content;
    private ArrayAdapter<String> adapter;
    
    private String associations_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_associationsapplyjoin);
        
        // Sent as the clubid parameter; if the starting intent has no such extra, this is null.
        associations_id = getIntent().getStringExtra("associations_id");
        
        mlin_associations_back = (LinearLayout) findViewById(R.id.lin_associations_back);
        mlin_associations_menu = (LinearLayout) findViewById(R.id.lin_associations_menu);
        mtxt_associations_title = (TextView) findViewById(R.id.txt_associations_title);
        
        mbtn_joinassociations = (Button) findViewById(R.id.btn_joinassociations);
        
        medt_username = (EditText) findViewById(R.id.edt_username);
        medt_sex = (EditText) findViewById(R.id.edt_sex);
        medt_zhuanye = (EditText) findViewById(R.id.edt_zhuanye);
        medt_phone = (EditText) findViewById(R.id.edt_phone);
        medt_schoolnum = (EditText) findViewById(R.id.edt_schoolnum);
        medt_qq = (EditText) findViewById(R.id.edt_qq);
        medt_content = (EditText) findViewById(R.id.edt_content);

        mtxt_associations_title.setText("社团申请");
        // INVISIBLE hides the menu but keeps its space in the title bar, so the title stays where
        // the layout places it.
        mlin_associations_menu.setVisibility(View.INVISIBLE);
        mlin_associations_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Each required field is tested in turn, and the first empty one stops submission with its
        // own toast. The equals("") and length()==0 tests give the same answer, and a value of
        // only spaces counts as filled.
        mbtn_joinassociations.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //必填项检查后提交申请

                if (medt_username.getText().toString().equals("") || medt_username.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (medt_sex.getText().toString().equals("") || medt_sex.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请填写性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (medt_zhuanye.getText().toString().equals("") || medt_zhuanye.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请填写专业", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (medt_phone.getText().toString().equals("") || medt_phone.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请填写电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                joinAssociations();
                
            }
        });
       
    }
    
  //社团申请
    public void joinAssociations(){

        // The signature is the MD5 of the API key, the action name and the uid joined with no
        // separator; uid is also sent as its own parameter.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        
        //验证+社团申请+uid
        String yanzheng=Global.YYAPI_KEY+"joinclub"+UserInfoUtil.uid;
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(yanzheng)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        
        params.add(new BasicNameValuePair("clubid", associations_id));
        params.add(new BasicNameValuePair("username", medt_username.getText().toString()));
        params.add(new BasicNameValuePair("sex", medt_sex.getText().toString()));
        params.add(new BasicNameValuePair("zhuanye", medt_zhuanye.getText().toString()));
        params.add(new BasicNameValuePair("phone", medt_phone.getText().toString()));
        params.add(new BasicNameValuePair("schoolnum", medt_schoolnum.getText().toString()));
        params.add(new BasicNameValuePair("qq", medt_qq.getText().toString()));
        params.add(new BasicNameValuePair("content", medt_content.getText().toString()));

        String url = "http://203.0.113.10/yyapi/corporation/joinclub?";
        new CallWebServicePost(AssociationsApplyJoinActivity.this, url, params, JOINASSOCIATIONS).start();
        
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
        case JOINASSOCIATIONS:
          try {

              // finish() is called before the toast, and the toast uses the application context,
              // so it still shows after this screen closes.
              if(jsonObject.getString("code").equals("2000")){
                  finish();
                  Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_LONG).show();
              } else {
                  Toast.makeText(getApplicationContext(), "申请失败", Toast.LENGTH_LONG).show();
              }

          } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(getApplicationContext(), "申请失败", Toast.LENGTH_LONG).show();
          }
            break;
          
        default:
            break;
        }
        
    }

}
