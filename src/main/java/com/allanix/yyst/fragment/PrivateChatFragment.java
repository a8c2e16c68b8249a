/*
 * Shows recent one-to-one conversations and group conversations from the chat SDK in two
 * ListViews, each sorted newest first. onActivityCreated loads both lists, binds the group adapter
 * at once and calls getNickname for every single-chat conversation; each web-service reply arrives
 * in ServiceResult, which adds to nickNameList and rebuilds the single-chat adapter. Taps open
 * ChatActivity with the conversation id, and long presses offer deleting the conversation with or
 * without its messages. refresh reloads both shared lists in place and runs on resume and whenever
 * the fragment becomes visible again.
 */
package com.allanix.yyst.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ChatActivity;
import com.allanix.yyst.activity.MyPrivateChatActivity;
import com.allanix.yyst.adapter.PrivateChatAdpater;
import com.allanix.yyst.adapter.PrivateChatGroupAdapter;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.common.ListViewUtil;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.db.InviteMessgeDao;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 聊天contact
 * 
 */
public class PrivateChatFragment extends Fragment implements
		OnClickListener, ServiceCallBack {
	/**
	 * Single-chat adapter; it is created only in ServiceResult or after a deletion empties the
	 * list, so refresh just notifies it when it already exists.
	 */
	private PrivateChatAdpater adapter;
	/**
	 * Group adapter; created in onActivityCreated when groups exist, otherwise lazily by refresh.
	 */
	private PrivateChatGroupAdapter groupAdapter;
	private ListView listView, groupListView;
	private EditText query;
	private ImageButton clearSearch;
	/**
	 * Mirrors the last onHiddenChanged value so onResume skips reloading while the fragment is
	 * hidden.
	 */
	private boolean hidden;
	private InputMethodManager inputMethodManager;
	
	private FriendVo friendVo;
	/**
	 * Request code handed to CallWebServicePost and matched in ServiceResult to route nickname
	 * replies.
	 */
	private static final int POST_FRIENDNAME_COOD = 10010;
	private LoadingProgressDialog mLoading;
	/**
	 * Dialog choices; index 0 maps to deleteMessage false and index 1 to true in both delete
	 * dialogs.
	 */
	final String[] mItems = { "删除会话", "删除会话和消息" };
	private String username;

	/**
	 * One map per successful nickname reply with keys nickname and uid, appended in the order
	 * replies arrive and passed to both list adapters.
	 */
	private List<Map<String,String>> nickNameList = new ArrayList<Map<String,String>>();;
	private Map<String,String> nickNameMap;
	public RelativeLayout errorItem;
	public TextView errorText;

	private Map<String, List<EMConversation>> chatmap = new HashMap<String, List<EMConversation>>();
	private Map<String, List<EMConversation>> groupmap = new HashMap<String, List<EMConversation>>();
	/**
	 * Backing list shared with the single-chat adapter; it is cleared and refilled in place so the
	 * adapter sees new contents after notifyDataSetChanged.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	/**
	 * Backing list shared with the group adapter, kept in place for the same reason.
	 */
	private List<EMConversation> conversationGroupList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_private_chat, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the saved state carries isConflict, all setup is skipped, leaving views, listeners
		// and adapters unset.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		listView = (ListView) getView().findViewById(R.id.list_private_chat);
		groupListView = (ListView) getView().findViewById(R.id.list_private_group_chat);
		try {
			// loadConversationsWithRecentChat omits the chat key when there are no single chats,
			// so get returns null and size throws; the empty catch turns that into skipping the
			// block.
			if (loadConversationsWithRecentChat().get("chat").size() > 0) {
				conversationList.addAll(loadConversationsWithRecentChat().get("chat"));
				for(int i=0;i<conversationList.size();i++){
					// A nickname request goes out per conversation; the list adapter is built
					// later, once per reply, in ServiceResult.
					friendVo = new FriendVo();
					String uname = conversationList.get(i).getUserName();
					getNickname(uname);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// Same missing-key behaviour as above: with no group conversations the group list gets
			// no adapter here.
			if (loadConversationsWithRecentChat().get("group").size() > 0) {
				conversationGroupList.addAll(loadConversationsWithRecentChat().get("group"));
				groupAdapter = new PrivateChatGroupAdapter(getActivity(),
						1, conversationGroupList);
				// 设置adapter
				groupListView.setAdapter(groupAdapter);
				/**重新计算ListView的高度**/
				ListViewUtil lu = new ListViewUtil();
				lu.setListViewHeightBasedOnChildren(groupListView);
			}
		} catch (Exception e) {
		}
		
		final String cantChatWithYourself = getResources().getString(
				R.string.Cant_chat_with_yourself);
		
		// 设置item单击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the single-chat adapter, which only exists after the first nickname
				// reply or a deletion has built it.
				EMConversation conversation = adapter.getItem(position);
				username = conversation.getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				
				// Tapping your own conversation only shows a short toast (duration 0 is
				// Toast.LENGTH_SHORT).
				if (username.equals(MyApplication.getInstance()
						.getUserName()))
					Toast.makeText(getActivity(), cantChatWithYourself, 0).show();
				else {
					// 进入聊天页面
					if (conversation.isGroup()) {
						// Chat rooms are sent as chatType 3 and other group conversations as
						// chatType 2, both with the conversation id as groupId.
						if (conversation.getType() == EMConversationType.ChatRoom) {
							// it is chat room
							intent.putExtra("chatType", 3);
							intent.putExtra("groupId", username);
						} else {
							// it is group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", username);
						}

					} else {
						// it is single chat
						intent.putExtra("userId", username);
						// Single chats pass the peer id plus the display name the adapter resolves
						// for this conversation.
						intent.putExtra("nickname", adapter.getName(conversation));
					}
					startActivity(intent);
					
				}
			}
		});
		
		// 设置item单击事件
		groupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Mirrors the single-chat handler but reads from the group adapter.
				EMConversation conversation = groupAdapter.getItem(position);
				username = conversation.getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);

				if (username.equals(MyApplication.getInstance()
						.getUserName()))
					Toast.makeText(getActivity(), cantChatWithYourself, 0).show();
				else {
					// 进入聊天页面
					if (conversation.isGroup()) {
						if (conversation.getType() == EMConversationType.ChatRoom) {
							// it is chat room
							intent.putExtra("chatType", 3);
							intent.putExtra("groupId", username);
						} else {
							// it is group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", username);
						}

					} else {
						// it is single chat
						intent.putExtra("userId", username);
						// The nickname is looked up by the row position in nickNameList rather
						// than by uid.
						intent.putExtra("nickname", nickNameList.get(position).get("nickname"));
						Toast.makeText(getActivity(), nickNameList.get(position).get("nickname"),Toast.LENGTH_LONG).show();
					}
					startActivity(intent);
					
				}
			
			}
		});	

		// Hides the keyboard on any touch; returning false lets the list still scroll and handle
		// clicks.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		
		groupListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		
		//处理消息组长按事件
		groupListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The position is captured as a final copy inside showDialogs so the dialog
				// callback can use it after the long press returns.
				showDialogs(arg2);
				return true;
			}	
		});
		//处理聊天信息长按事件
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				showChatDialogs(arg2);
				return true;
			}
		});
	}

	/**
	 * 显示聊天信息Dialog
	 * @param position
	 */
	private void showChatDialogs(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("列表选择框");
		
		final int position2 = position;

		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picks whether the SDK also deletes stored messages: first item keeps them,
				// second removes them.
				boolean deleteMessage = false;
				switch (which) {
				case 0:
					deleteMessage = false;
					break;
				case 1:
					deleteMessage = true;
					break;
				}
				// Deletion only runs while single chats exist; the selected row is removed from
				// the SDK, the invite-message store and the adapter.
				if (loadConversationsWithRecentChat().get("chat").size() > 0) {
					
					// 删除此会话
					EMConversation tobeDeleteCons = adapter
							.getItem(position2);
					EMChatManager.getInstance().deleteConversation(
							tobeDeleteCons.getUserName(),tobeDeleteCons.isGroup(),
							deleteMessage);
					InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
							getActivity());
					inviteMessgeDao
							.deleteMessage(tobeDeleteCons.getUserName());
					adapter.remove(tobeDeleteCons);
					
					//重新设置列表内容
					conversationList.clear();
					
					inputMethodManager = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					
					// Reloads the list and requests nicknames again; each reply then rebuilds the
					// adapter through ServiceResult.
					try {
						if (loadConversationsWithRecentChat().get("chat").size() > 0) {
							conversationList.addAll(loadConversationsWithRecentChat().get("chat"));
							for(int i=0;i<conversationList.size();i++){
								friendVo = new FriendVo();
								String uname = conversationList.get(i).getUserName();
								getNickname(uname);
							}
						}
					} catch (Exception e) {
					}
					
					// When the last single chat was deleted the chat key is absent, get returns
					// null and size throws, so the catch branch below is the path that rebinds an
					// empty adapter.
					try {
						//list中没有消息，重新设置
						if(loadConversationsWithRecentChat().get("chat").size() == 0){
							refresh();
							adapter = new PrivateChatAdpater(getActivity(),
									1, conversationList, nickNameList);
							// 设置adapter
							listView.setAdapter(adapter);
							/**重新计算ListView的高度**/
							ListViewUtil lu = new ListViewUtil();
							lu.setListViewHeightBasedOnChildren(listView);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// Rebuilds the adapter over the now-empty conversationList and recomputes
						// the list height so the ListView shrinks.
						refresh();
						adapter = new PrivateChatAdpater(getActivity(),
								1, conversationList, nickNameList);
						// 设置adapter
						listView.setAdapter(adapter);
						/**重新计算ListView的高度**/
						ListViewUtil lu = new ListViewUtil();
						lu.setListViewHeightBasedOnChildren(listView);
						adapter.notifyDataSetChanged();
					}
					
					adapter.notifyDataSetChanged();
				}
			}
		});

		builder.create().show();
		}
	
	/**
	 * 显示群组Dialog
	 * @param position
	 */
	private void showDialogs(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("列表选择框");
		
		final int position2 = position;

		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean deleteMessage = false;
				switch (which) {
				case 0:
					deleteMessage = false;
					break;
				case 1:
					deleteMessage = true;
					break;
				}
					
					// 删除此会话
					EMConversation tobegroupDeleteCons = groupAdapter.getItem(position2);
					// Unlike the single-chat dialog, no emptiness check guards this; the row comes
					// straight from the group adapter.
					EMChatManager.getInstance().deleteConversation(
							tobegroupDeleteCons.getUserName(),tobegroupDeleteCons.isGroup(),
							deleteMessage);
					InviteMessgeDao invitegroupMessgeDao = new InviteMessgeDao(
							getActivity());
					invitegroupMessgeDao
							.deleteMessage(tobegroupDeleteCons.getUserName());
					groupAdapter.remove(tobegroupDeleteCons);
					
					//重新设置列表内容
					conversationGroupList.clear();
					// refresh refills conversationGroupList from the SDK, so the cleared list is
					// repopulated with the remaining groups.
					refresh();
					
					groupAdapter.notifyDataSetChanged();
					((MyPrivateChatActivity) getActivity()).updateUnreadLabel();

			}
			
		});

		builder.create().show();
		
		}
	/**
	 * 隐藏软键盘
	 */
	void hideSoftKeyboard() {
		// Acts only when the window is not already set to keep the keyboard hidden and some view
		// holds focus to supply the window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 刷新页面
	 */
	public void refresh() {
		try {
			//重新设置列表内容
			conversationList.clear();
			// The list is cleared before this check, so when the chat key is missing and size
			// throws, the list stays empty.
			if (loadConversationsWithRecentChat().get("chat").size() > 0) {
				conversationList.addAll(loadConversationsWithRecentChat().get("chat"));
				if(adapter != null){
					adapter.notifyDataSetChanged();
				} 
			}
		} catch (Exception e) {
		}
		try {
			//重新设置列表内容
			conversationGroupList.clear();
			if (loadConversationsWithRecentChat().get("group").size() > 0) {
				conversationGroupList.addAll(loadConversationsWithRecentChat().get("group"));
				// Reuses the group adapter when present; otherwise creates and binds one and
				// recomputes the list height.
				if(groupAdapter != null){
					groupAdapter.notifyDataSetChanged();
				} else {
					groupAdapter = new PrivateChatGroupAdapter(getActivity(),
							1, conversationGroupList);
					// 设置adapter
					groupListView.setAdapter(groupAdapter);
					/**重新计算ListView的高度**/
					ListViewUtil lu = new ListViewUtil();
					lu.setListViewHeightBasedOnChildren(groupListView);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取所有会话单聊和群聊
	 * 
	 * @return 以"chat"和"group"为键的会话列表
	 */
	private Map<String, List<EMConversation>> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Map<String, List<EMConversation>> cmap = new HashMap<String, List<EMConversation>>();
		// Returns a map holding a chat key and a group key only when each has entries, so callers
		// must expect a missing key.
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉消息数为0的聊天对象
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		List<Pair<Long, EMConversation>> groupList = new ArrayList<Pair<Long, EMConversation>>();

				// Locks on the SDK's conversation table while iterating so its values are read
				// under the table's own monitor.
				synchronized (conversations) {
					for (EMConversation conversation : conversations.values()) {
						try {
							// Single chats must have messages, must not be a chat room or group,
							// and their last message must not come from sender "1"; a throw while
							// reading skips the conversation.
							if (conversation.getAllMessages().size() != 0 && conversation.getType() != EMConversationType.ChatRoom && conversation.getType() != EMConversationType.GroupChat
									&& !conversation.getLastMessage().getFrom().equals("1"))
								sortList.add(new Pair<Long, EMConversation>(
										conversation.getLastMessage()
												.getMsgTime(), conversation));
						} catch (Exception e) {
						}
						try {
							// Group chats are kept regardless of message count; if reading the
							// last message throws, the group is skipped.
							if (conversation.getType() == EMConversationType.GroupChat){
								groupList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
							}
						} catch (Exception e) {
						}
					}
				}
				// Each list is sorted by the timestamp paired with it, taken from the last message
				// when loading.
				try {
					if(sortList.size() > 0){
						sortConversationByLastChatTime(sortList);
					}
					if(groupList.size() > 0){
						sortConversationByLastChatTime(groupList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the conversations are copied out, in sorted order, into the list stored
				// under each key.
				if (sortList.size() != 0) {
					List<EMConversation> list = new ArrayList<EMConversation>();
					for (Pair<Long, EMConversation> sortItem : sortList) {
						list.add(sortItem.second);
					}
					cmap.put("chat", list);
				} 
				if (groupList.size() > 0) {
					List<EMConversation> glist = new ArrayList<EMConversation>();
					for (Pair<Long, EMConversation> sortItem : groupList) {
						glist.add(sortItem.second);
					}
					cmap.put("group", glist);
				}
		
		return cmap;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Sorts in place, newest first; for times 100 and 200, compare(100, 200) returns 1, so 200
		// is placed ahead.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						// Compares the primitive values, which avoids comparing Long objects by
						// reference.
						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again triggers a full reload so deletions or new messages made
		// elsewhere show up.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new loading dialog is created on every resume.
		mLoading = LoadingProgressDialog.createDialog(getActivity());
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	private void getNickname(String username) {
		 List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		 // Signs the request with the MD5 of Global.YYAPI_KEY, the literal userinfo and the uid,
		 // and sends the uid as a plain parameter.
		 params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(
				 Global.YYAPI_KEY + "userinfo" + username)));
		 params.add(new BasicNameValuePair("uid", username));
		 String url = "http://203.0.113.10/yyapi/user/userinfo?";

		 // Runs the POST on its own task and reports back through ServiceResult with
		 // POST_FRIENDNAME_COOD.
		 CallWebServicePost task = new CallWebServicePost(this, url, params, POST_FRIENDNAME_COOD);
		    task.start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case POST_FRIENDNAME_COOD:
			try {
				// Only a code of "2000" adds a nickname entry; any other code still falls through
				// to the adapter rebuild.
				if (jsonObject.getString("code").equals("2000")) {
					JSONObject jObject = new JSONObject(jsonObject.getString("data"));
					// Each reply gets a fresh map, so entries already in nickNameList are never
					// overwritten.
					nickNameMap = new HashMap<String, String>();
					nickNameMap.put("nickname", jObject.getString("nickname"));
					nickNameMap.put("uid", jObject.getString("uid"));
					nickNameList.add(nickNameMap);
				}
				// The single-chat adapter is replaced on every reply; with three conversations the
				// list is rebuilt three times, each with the nicknames gathered so far.
				adapter = new PrivateChatAdpater(getActivity(), 1, conversationList, nickNameList);
				// 设置adapter
				listView.setAdapter(adapter);
				/**重新计算ListView的高度**/
				ListViewUtil lu = new ListViewUtil();
				lu.setListViewHeightBasedOnChildren(listView);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
}
