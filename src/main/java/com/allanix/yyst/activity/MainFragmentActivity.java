/*
 * Runs the app's main screen: a four-tab bar whose selections show or hide one fragment per tab,
 * plus session handling for the chat connection. onCreate opens two shared SQLite databases,
 * requests the user's friend list, and checks restored state and intent extras for a removed or
 * conflicting account before building the tab bar and selecting the first tab. A chat connection
 * listener turns server disconnect codes into a forced sign-out that clears stored credentials and
 * logs out. Friend-list responses come back through ServiceResult, which on the first qualifying
 * login writes the list to a local table and marks that step done in preferences.
 */
package com.allanix.yyst.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.controller.HXSDKHelper;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.fragment.FoundFragment;
import com.allanix.yyst.fragment.MainFragment;
import com.allanix.yyst.fragment.MineFragment;
import com.allanix.yyst.fragment.SideFragment;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.FriendUtil;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.LocalUtil;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面Fragment
 */
@SuppressWarnings("all")
public class MainFragmentActivity extends FragmentActivity implements ServiceCallBack{
	public static final String TAG = LocalUtil.class.getSimpleName();
	/**
	 * Static so other classes can reach the open databases through getMDB and getFDB; they stay
	 * null until onCreate runs, and also if opening failed, which is only logged.
	 */
	private static SQLiteDatabase mDb;
	private static SQLiteDatabase fDb;
	private LoadingProgressDialog mLoading;
	private LinearLayout mlin_main;
	private LinearLayout mlin_side;
	private LinearLayout mlin_found;
	private LinearLayout mlin_mine;
	private ImageView mimage_main;
	private ImageView mimage_side;
	private ImageView mimage_found;
	private ImageView mimage_mine;
	private TextView mtext_main;
	private TextView mtext_side;
	private TextView mtext_found;
	private TextView mtext_mine;
	private MainFragment mMainFragment;
	private SideFragment mSideFragment;
	private FoundFragment mFoundFragment;
	private MineFragment mMineFragment;
    private SharedPreferences userInfo;
	/**
	 * Time in milliseconds of the last Back press that showed the exit toast; 0 until then, so the
	 * first press is always more than 2000 ms after it.
	 */
	private long mExitTime;
	/**
	 * Result of CheckLogoUtil.check, refreshed in onCreate and onResume; it stays at its previous
	 * value if the check throws, and ServiceResult needs it true before storing friends locally.
	 */
	private boolean flag;
	/**
	 * Rebuilt from scratch on every successful friend-list response; list holds the same parsed
	 * entries and is copied into it.
	 */
	private List<FriendVo> Alllist;
	private List<FriendVo> list;
	/**
	 * Set just before the activity finishes on a login conflict, so other code can tell this
	 * finish apart from a normal one.
	 */
	public boolean isConflict = false;
	/**
	 * Guards showConflictDialog against running twice when both onCreate and onNewIntent see the
	 * conflict extra; it is never reset to false.
	 */
	private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    private android.app.AlertDialog.Builder conflictBuilder;
    private android.app.AlertDialog.Builder accountRemovedBuilder;
    private BroadcastReceiver internalDebugReceiver;
	
	private MyConnectionListener connectionListener = null;
	
	/**
	 * Set only after the account-removed dialog has been shown, and read through
	 * getCurrentAccountRemoved.
	 */
	private boolean isCurrentAccountRemoved = false;
	
	public static SQLiteDatabase getMDB() {
		return mDb;
	}
	public static SQLiteDatabase getFDB() {
		return fDb;
	}
	/**
	 * 判断当前账号是否被移除
	 *
	 * @return
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any exception from the check is printed and swallowed, so startup continues with
			// flag unchanged.
			flag = CheckLogoUtil.check(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Both databases are opened before anything else, because getMDB and getFDB hand them to
		// the fragments created later in this method.
		mDb = LocalUtil.getInstance(this).getDatabase();
		if (mDb == null) {
			Log.e(TAG, "init SQLiteDatabase failed ");
		}
		
		getSharedPreferences("heavy",
				Context.MODE_PRIVATE);
		fDb = FriendUtil.getInstance(this).getDatabase();
		if (fDb == null) {
			Log.e(TAG, "init SQLiteDatabase failed ");
		}
		
		MyApplication.getInstance().addActivity(this);
		// Requested before the saved-state checks below, so the friend request still starts even
		// when this method returns early and finishes the activity.
		getFrind();
		
		//判断当前账号是否已经被移除
		if ( savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			// A recreated activity whose saved state carries account_removed or isConflict goes
			// straight to the login screen and returns before setContentView, so none of the views
			// below are looked up.
			MyApplication.getInstance().logout(null);    //移除后退出登录
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
			return;
		// 判断账号是否在其他设备被登录
		} else if ( savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
			return;
		}

		MobclickAgent.updateOnlineConfig(this);
		// The conflict extra takes priority: when both extras are set, only the conflict sign-out
		// runs.
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// Must come before setContentView, because Android rejects window feature requests once
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_activity_main);

		//注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		// This listener is removed again and replaced by init at the end of onCreate, so only one
		// listener from this activity stays registered.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 主界面
		mlin_main = (LinearLayout) findViewById(R.id.lin_main);
		// The four tab containers map to indices 1 to 4 in setChioceItem: main, side, found and
		// mine.
		mlin_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				

				setChioceItem(1);
			}
		});
		// 侧边栏
		mlin_side = (LinearLayout) findViewById(R.id.lin_side);
		mlin_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				

				setChioceItem(2);
			}
		});
		// 发现
		mlin_found = (LinearLayout) findViewById(R.id.lin_found);
		mlin_found.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				

				setChioceItem(3);
			}
		});
		// 我的
		mlin_mine = (LinearLayout) findViewById(R.id.lin_mine);
		mlin_mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				

				setChioceItem(4);
			}
		});
		mimage_main = (ImageView) findViewById(R.id.image_main);
		mimage_side = (ImageView) findViewById(R.id.image_side);
		mimage_found = (ImageView) findViewById(R.id.image_found);
		mimage_mine = (ImageView) findViewById(R.id.image_mine);

		mtext_main = (TextView) findViewById(R.id.text_main);
		mtext_side = (TextView) findViewById(R.id.text_side);
		mtext_found = (TextView) findViewById(R.id.text_found);
		mtext_mine = (TextView) findViewById(R.id.text_mine);

		// Selects tab 1 at startup; it must follow the image and text lookups, because
		// setChioceItem restyles all of those views through clearChioce.
		mlin_main.performClick();

		init();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		StatService.setDebugOn(true);
		
		try {
			// Rerun on every resume so flag reflects the current state before the friend list is
			// fetched again below.
			flag = CheckLogoUtil.check(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFrind();
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Rebuilds the tab state in one fragment transaction: reset every tab's icon and text to the
	 * normal style, hide every fragment created so far, then highlight the chosen tab and either
	 * add its fragment (first selection) or show the existing one. An index outside 1 to 4 leaves
	 * all tabs grey and every fragment hidden.
	 */
	private void setChioceItem(int index) {
		FragmentManager manager = getSupportFragmentManager();

		FragmentTransaction transaction = manager.beginTransaction();

		clearChioce();

		hideFragment(transaction);

		switch (index) {
		// 首页
		case 1:

			mimage_main.setBackgroundResource(R.drawable.ic_tab_main_press);
			mtext_main.setTextColor(Color.rgb(51, 204, 204));

			if (mMainFragment == null) {

				mMainFragment = new MainFragment();
				// Fragments are created lazily and kept afterwards, so switching tabs only shows
				// and hides and never recreates them.
				transaction.add(R.id.fragment_content, mMainFragment);
			} else {

				transaction.show(mMainFragment);
				// Reselecting an existing tab also drops the image loader's memory cache and asks
				// the JVM to collect, so cached bitmaps are reloaded when needed.
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
			}
			break;
		// 侧边栏
		case 2:

			mimage_side.setBackgroundResource(R.drawable.ic_tab_side_press);
			mtext_side.setTextColor(Color.rgb(51, 204, 204));
			
			// Tabs 2, 3 and 4 reset the shared sign value to "0"; tab 1 leaves it as it is.
			UserInfoUtil.sign = "0";

			if (mSideFragment == null) {

				mSideFragment = new SideFragment();
				transaction.add(R.id.fragment_content, mSideFragment);
			} else {

				transaction.show(mSideFragment);
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
			}
			break;
		// 发现
		case 3:

			mimage_found.setBackgroundResource(R.drawable.ic_tab_found_press);
			mtext_found.setTextColor(Color.rgb(51, 204, 204));

			UserInfoUtil.sign = "0";
			
			if (mFoundFragment == null) {

				mFoundFragment = new FoundFragment();
				transaction.add(R.id.fragment_content, mFoundFragment);
			} else {

				transaction.show(mFoundFragment);
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
			}
			break;
		// 我的
		case 4:

			mimage_mine.setBackgroundResource(R.drawable.ic_tab_mine_press);
			mtext_mine.setTextColor(Color.rgb(51, 204, 204));

			UserInfoUtil.sign = "0";
			
			if (mMineFragment == null) {

				mMineFragment = new MineFragment();
				transaction.add(R.id.fragment_content, mMineFragment);
			} else {

				transaction.show(mMineFragment);
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
			}
			break;

		}

		// Nothing above takes effect until this commit, including the hides from hideFragment.
		transaction.commit();
	}

	@SuppressWarnings("unused")
	public void hideFragment(FragmentTransaction transaction) {

		// Hides only the fragments that exist, so it is safe before any tab has been opened.
		if (mMainFragment != null) {

			transaction.hide(mMainFragment);
		}

		if (mSideFragment != null) {

			transaction.hide(mSideFragment);
		}

		if (mFoundFragment != null) {

			transaction.hide(mFoundFragment);
		}
		if (mMineFragment != null) {

			transaction.hide(mMineFragment);
		}
	}

	/**
	 * 清空所有title按钮的Background和字的颜色
	 */
	@SuppressWarnings("unused")
	public void clearChioce() {

		// Every tab gets its normal icon and the same grey text colour, and setChioceItem then
		// restyles the selected one.
		mimage_main.setBackgroundResource(R.drawable.ic_tab_main_normal);
		mtext_main.setTextColor(Color.rgb(134, 134, 134));

		mimage_side.setBackgroundResource(R.drawable.ic_tab_side_normal);
		mtext_side.setTextColor(Color.rgb(134, 134, 134));

		mimage_found.setBackgroundResource(R.drawable.ic_tab_found_normal);
		mtext_found.setTextColor(Color.rgb(134, 134, 134));

		mimage_mine.setBackgroundResource(R.drawable.ic_tab_mine_normal);
		mtext_mine.setTextColor(Color.rgb(134, 134, 134));
		
	}

	/**
	 * Request code passed to CallWebServicePost so that ServiceResult can tell the friend-list
	 * response apart.
	 */
	private static final int FRIEND_COOD = 10010;
	
	/**
	 * init函数
	 */
	private void init(){
		//注册一个监听连接状态的listener
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		// Removing first means that calling init again never leaves two of this activity's
		// listeners registered with the chat manager.
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}
	
	/**
    *
    * 连接监听listener
    *
    */
   public class MyConnectionListener implements EMConnectionListener {

       @Override
       public void onConnected() {
           // Receiving events is re-enabled only when both groups and contacts are already synced
           // with the server; otherwise nothing happens on connect.
           boolean groupSynced = HXSDKHelper.getInstance().isGroupsSyncedWithServer();
           boolean contactSynced = HXSDKHelper.getInstance().isContactsSyncedWithServer();

           if (groupSynced && contactSynced) {
               // Runs on a new background thread so the connect callback returns without waiting
               // for this call.
               new Thread() {
                   @Override
                   public void run() {
                	   // 通知sdk一个按键的action发生了。必须调用该方法，否则notification无法弹出，或者弹出无声音效果
                       HXSDKHelper.getInstance().notifyForRecevingEvents();
                   }
               }.start();
           }
       }

       @Override
       public void onDisconnected(final int error) {
           final String st1 = getResources().getString(R.string.can_not_connect_chat_server_connection);
           final String st2 = getResources().getString(R.string.the_current_network);
           
           // Dialogs, toasts and finish must run on the UI thread, so the error code is handled
           // there.
           runOnUiThread(new Runnable() {

               @Override
               public void run() {
                   // Only these two codes act; every other disconnect code is ignored here.
                   if (error == -1023) {
                       // 被删除账号
                       showAccountRemovedDialog();
                   } else if (error == -1014) {
                       // 账号在另一台设备登录
                       showConflictDialog();
                   } 
               }
           });
       }
   }
   /**
    * 显示账号在别处登录dialog
    */
   private void showConflictDialog() {
       // Set first so that a second trigger during the sign-out below does not start it again.
       isConflictDialogShow = true;
       
       // Clears the stored credentials before logout, so an exit or restart cannot log back in
       // with them.
       signOut();

       // The app exits only when logout succeeds; errors and progress reports are ignored.
       MyApplication.getInstance().logout(new EMCallBack() {

           @Override
           public void onSuccess() {
               MainFragmentActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                   	MyApplication.getInstance().exit();
                   }
               });
           }

           @Override
           public void onError(int code, String message) {

           }
           @Override
           public void onProgress(int progress, String status) {

           }

       });
       // Skipped when the activity is already finishing, which also covers a repeat trigger during
       // shutdown.
       if(!MainFragmentActivity.this.isFinishing()){
           try {
        	  Toast.makeText(getApplicationContext(), "你已被迫下线!同一帐号已在其他设备登录", Toast.LENGTH_LONG).show();
        	  //跳转
        	  isConflict = true;
        	  finish();
        	  final Intent intent = new Intent(this,InitActivity.class);
        	  try {
        		  // The Handler is bound to the current thread's looper and starts InitActivity
        		  // 3000 ms after finish has been requested.
        		  new Handler().postDelayed(new Runnable() {
        			  @Override
        			  public void run() {
        				  startActivity(intent);
        			  }
        		  }, 3000);
        	  } catch(Exception e) {
        		  
        	  }
        	  
           } catch (Exception e) {
               EMLog.e("MainFragmentActivity", "---------color conflictBuilder error" + e.getMessage());
           }
           
           Toast.makeText(getApplicationContext(), "你已被迫下线!同一帐号已在其他设备登录", Toast.LENGTH_LONG).show();
       }
       

   }
   
   
   
   private void showAccountRemovedDialog() {
       // Set first, like the conflict flag, so onCreate and onNewIntent cannot show this twice.
       isAccountRemovedDialogShow = true;
       
       signOut();
       
       MyApplication.getInstance().logout(new EMCallBack() {
       	
           @Override
           public void onSuccess() {
               // On successful logout this activity is started again and then the app exits.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       //重新跳转到主界面，让主界面再判断一次是否有账号登录
                   	Intent intent = new Intent(MainFragmentActivity.this, MainFragmentActivity.class);
               		startActivity(intent);
               		MyApplication.getInstance().exit();
                   }
               });
           }
   
           @Override
           public void onError(int code, String message) {
   
           }
   
           @Override
           public void onProgress(int progress, String status) {
   
           }
   
       });
       String removedTitle = getResources().getString(R.string.Remove_the_notification);

       if(!MainFragmentActivity.this.isFinishing()){
           try {
        	   
               // The builder is created once and reused until the OK button clears it.
               if (accountRemovedBuilder == null)
                   accountRemovedBuilder = new android.app.AlertDialog.Builder(MainFragmentActivity.this);
               accountRemovedBuilder.setTitle(removedTitle);
               accountRemovedBuilder.setMessage(R.string.em_user_remove);
               // OK is the only way out because the dialog cannot be cancelled; it finishes this
               // activity and opens the login screen.
               accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       accountRemovedBuilder = null;
                       finish();
                       startActivity(new Intent(MainFragmentActivity.this, LoginActivity.class));
                   }
               });
               accountRemovedBuilder.setCancelable(false);
               accountRemovedBuilder.create().show();
               // Not set when showing the dialog throws, because the exception skips this line.
               isCurrentAccountRemoved = true;
           } catch (Exception e) {
               EMLog.e("MainFragmentActivity", "---------color userRemovedBuilder error" + e.getMessage());
           }
           
       }

   }
   
   public void signOut()
	{
		// Blanks the in-memory credentials that getFrind and onKeyDown read.
		UserInfoUtil.uid = "";
		UserInfoUtil.password = "";
		
		userInfo = getSharedPreferences("YYSTShPre", MODE_PRIVATE);
		String uid = "";
		String password = "";
		SharedPreferences.Editor editor = userInfo.edit();
		// clear() also removes every other key in the file, such as sign, before uid and password
		// are written back as empty strings; commit writes to disk synchronously.
		editor.clear();
		editor.putString("uid", uid);
		editor.putString("password", password);
		editor.commit();
	}

   @Override
   protected void onNewIntent(Intent intent) {
       super.onNewIntent(intent);

       // Handles the same conflict and account_removed extras as onCreate when the activity is
       // already running, with the same priority and the same once-only flags.
       if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
           showConflictDialog();
       } else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
           showAccountRemovedDialog();
       }

   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Double-press to exit: a press more than 2000 ms after the last toast only shows the
			// toast again. For example, presses at 10000 and 11500 ms are 1500 ms apart, so the
			// second one saves and finishes.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				// 保存当前用户信息
				if(UserInfoUtil.uid != null && UserInfoUtil.password != null) {
					// Credentials are persisted on exit only when both the uid and the password
					// are non-null.
					SharedPreferences shared = getSharedPreferences(
							"YYSTShPre", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("uid", UserInfoUtil.uid);
					editor.putString("password", UserInfoUtil.password);
					editor.putString("sign",UserInfoUtil.sign);
					editor.commit();
				}
				finish();
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
			}

			// Back is always consumed here, so the default Back handling does not run from this
			// key.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void back() {

		finish();
	}

	@Override
	public void onBackPressed() {
		// 返回桌面
		Intent i = new Intent(Intent.ACTION_MAIN);
		// Starts the home screen as a new task, leaving this activity alive in the background
		// instead of finishing it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);    
	}
	
	@Override
	protected void onDestroy() {

		
		// Both the memory and disk image caches are cleared when the activity is destroyed.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		ImageLoader.getInstance().clearDiscCache();
		// The listener is unregistered so the chat manager no longer calls back into a destroyed
		// activity.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		
		super.onDestroy();
	
	}
	public void getFrind()
	{
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// The request signature is the MD5 of the API key, the action name myfriends and the uid
		// joined in that order, and it is sent next to the plain uid.
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
	  			+"myfriends"+UserInfoUtil.uid)));
		param.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/user/myfriends?";
	    // The request runs on the thread that CallWebServicePost starts, and the reply comes back
	    // through ServiceResult with FRIEND_COOD.
	    new CallWebServicePost(this, url, param, FRIEND_COOD).start();
	}
	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) 
		{
		case FRIEND_COOD:
		
		try{
			
			// Only code 2000 is parsed; 2001 does nothing, and any parse error is printed and
			// swallowed, which leaves the previous lists in place.
			if(json.getString("code").equals("2000"))
			{
				JSONArray jsonArray = new JSONArray(json.getString("data")); 
				// Both lists are replaced rather than appended to, so each response holds only the
				// latest friends.
				Alllist = new ArrayList<FriendVo>();
				list = new ArrayList<FriendVo>();
				for(int i=0;i<jsonArray.length();i++)
				{
					JSONObject jObject = (JSONObject)jsonArray.get(i);
					FriendVo fVo = new FriendVo();
					fVo.setFuid(jObject.getString("fuid"));
					fVo.setSex(jObject.getString("sex"));
					// An empty head image or nickname is replaced with a fixed placeholder string,
					// so stored entries never hold empty values for these two fields.
					if(jObject.getString("headimg").equals(""))
					{
						fVo.setHeadimg("123");
					}
					else
					{
					fVo.setHeadimg(jObject.getString("headimg"));
					}
					if(jObject.getString("nickname").equals(""))
					{
					   fVo.setNickname("123456789012345678901234567890123");
					}
					else{
						fVo.setNickname(jObject.getString("nickname"));
					}
					    list.add(fVo);
				}
					
					// Alllist gets the same entries as list, in the same order.
					Alllist.addAll(list);
					SharedPreferences shared = getSharedPreferences("heavy",
							Context.MODE_PRIVATE);
					
				// 首次登录时把好友列表写入本地数据库
				if(flag&&shared.getInt("one", 0)==1){
					// The local table is written only when flag is true and the heavy preference
					// one equals 1; one is then set to 4, so later responses skip this step until
					// it is set back to 1 elsewhere.
					new LocalFriendDao().add(Alllist);	
					
					
					SharedPreferences.Editor editors = shared.edit();
					editors.putInt("one", 4);
					editors.commit();
				}
				
				}
			else if(json.getString("code").equals("2001"))
			{
			 
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		break;
		default:
			break;
		
			
		}
	}
}
