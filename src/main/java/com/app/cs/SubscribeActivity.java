/*
 * Runs a two-level channel browser with subscription toggles. requestData fetches the first-level
 * channels on a worker thread, and handler message 1 copies their names into names1st for the left
 * list. Tapping a name records cur_pos for highlighting and calls requestData2, which fetches that
 * channel's children and, from the same response, the user's subscribed ids; message 2 replaces
 * list2nd. Tapping a child's button stores it in currentImg and calls updateState, whose reply
 * reaches updateHandler to change the icon and dismiss the progress dialog. Every failure path
 * sends -1.
 */
package com.app.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.business.HttpChannelBusiness;
import com.app.business.HttpSubscribeBusiness;
import com.app.cs.v2.R;
import com.app.entity.Channel;
import com.app.util.ApplicationUtil;
import com.app.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeActivity extends Activity {

	private ListView listView1st, listView2nd;
	private List<Channel> list1st;
	/**
	 * Starts as an empty list instead of null; List2ndAdapter also counts null as zero rows.
	 */
	private List<Channel> list2nd = new ArrayList<Channel>();
	private ArrayList<String> names1st = new ArrayList<String>();
	private HttpChannelBusiness channelBusiness = new HttpChannelBusiness();
	private List1stAdapter adapter1;
	private HttpSubscribeBusiness hsb = new HttpSubscribeBusiness();
	ArrayAdapter<String> aa;
	private List2ndAdapter adapter2;
	private Map<String, String> params = new HashMap<String, String>();
	private Map<String, String> params2 = new HashMap<String, String>();
	private ProgressDialog pd;
	private ImageButton currentImg;
	/**
	 * Ids of the channels the user is subscribed to. The worker thread writes it before sending
	 * message 2, so the redraw that message triggers already sees the new ids.
	 */
	private List<String> subList;
	private String userId;
	/**
	 * -1 means no first-level row is selected, so no row is highlighted at start.
	 */
	private int cur_pos = -1;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				names1st.clear();
				// list1st is assigned on the worker thread before message 1 is sent, so it is set
				// when this loop runs.
				for (int i = 0; i < list1st.size(); i++) {
					names1st.add(list1st.get(i).getName());
				}
				adapter1.notifyDataSetChanged();
			} else if (msg.what == 2) {
				// msg.obj is never null here because requestData2 replaces a null parse with an
				// empty list.
				list2nd = (List<Channel>) msg.obj;
				adapter2.notifyDataSetChanged();
			} else {
				Toast.makeText(SubscribeActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Codes 1 and 2 are the server's result values. The icon change goes to
				// currentImg, which holds the button tapped most recently.
				pd.dismiss();
				Toast.makeText(SubscribeActivity.this, "订阅成功!", 1000).show();
				currentImg.setBackgroundResource(R.drawable.emblem_certified);
			} else if (msg.what == 2) {
				pd.dismiss();
				Toast.makeText(SubscribeActivity.this, "取消订阅!", 1000).show();
				currentImg.setBackgroundResource(R.drawable.emblem_favorite);
			} else {
				// Any other code, including -1 from a false success flag or an exception,
				// dismisses the dialog and shows a failure alert.
				pd.dismiss();
				AlertDialog dialog = new AlertDialog.Builder(
						SubscribeActivity.this).create();
				dialog.setTitle("网络连接失败");
				dialog.show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);

		userId = getIntent().getStringExtra("userId");

		listView1st = (ListView) findViewById(R.id.channel_1st);
		listView2nd = (ListView) findViewById(R.id.channel_2nd);

		adapter1 = new List1stAdapter(this);
		adapter2 = new List2ndAdapter(this);

		listView1st.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1st.setAdapter(adapter1);

		listView1st.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored before notifying, so that on redraw getView paints the tapped row red.
				cur_pos = position;
				adapter1.notifyDataSetChanged();
				requestData2(list1st.get(position).getId());
			}
		});
		listView2nd.setAdapter(adapter2);
		requestData();
	}

	private synchronized void requestData() {
		if (!ConnectionUtil.isNetConnect(this)) {
			ApplicationUtil.showNoNetAlertDialog(this);
		} else {
			Thread thread = new Thread() {
				public void run() {
					list1st = null;
					try {
						// params is a field reused by every call, so it is cleared before being
						// refilled.
						params.clear();
						params.put("page", "1");
						params.put("size", "999999");
						String responseStr = channelBusiness
								.requestByPost(
										"http://msg.example/msg/interface/channel_list_do.jsp",
										params);
						list1st = channelBusiness.parseChannelList(responseStr);
						Log.e("******", list1st.size() + "");
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	private synchronized void requestData2(final String parentId) {
		if (!ConnectionUtil.isNetConnect(this)) {
			ApplicationUtil.showNoNetAlertDialog(this);
		} else {
			Thread thread = new Thread() {

				public void run() {

					try {
						params2.clear();
						params2.put("page", "1");
						params2.put("size", "999999");
						params2.put("userId", userId);
						params2.put("parentId", parentId);

						String responseStr = channelBusiness
								.requestByPost(
										"http://msg.example/msg/interface/channel_2nd_list_do.jsp",
										params2);
						List<Channel> newList2nd = channelBusiness.parseChannelList(responseStr);
						// The same response body is parsed twice, once as a channel list and once
						// for the subscribed ids.
						subList = hsb.parseSublist(responseStr);

						// A null parse becomes an empty list, so message 2 never installs null
						// into list2nd.
						if (newList2nd == null) {
							newList2nd = new ArrayList<Channel>();
						}
						handler.sendMessage(handler.obtainMessage(2, newList2nd));

					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	private class List1stAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public List1stAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return names1st.size();
		}

		@Override
		public Object getItem(int position) {
			return names1st.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewHolder holder = new ViewHolder();

		public class ViewHolder {
			TextView text;
			ImageView image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without reusing convertView, and the shared
			// holder only keeps the views of the current call.
			View view = inflater.inflate(R.layout.array_list_item, null, false);
			holder.text = (TextView) view.findViewById(R.id.tv_item);

			holder.text.setText(names1st.get(position));
			holder.image = (ImageView) view.findViewById(R.id.earth);

			// Icons cycle every four rows: positions 1, 2 and 3 get earth3, earth2 and earth4, and
			// positions 0, 4, 8 and so on keep the layout's image.
			if (position % 4 == 1)
				holder.image.setImageResource(R.drawable.earth3);
			else if (position % 4 == 2)
				holder.image.setImageResource(R.drawable.earth2);
			else if(position%4==3)
				holder.image.setImageResource(R.drawable.earth4);
			// Only the selected row turns red; since each row is freshly inflated, the others keep
			// the layout's text color.
			if (position == cur_pos) {
				holder.text.setTextColor(Color.RED);
			}
			return view;
		}

	}

	private class List2ndAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public List2ndAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list2nd == null ? 0 : list2nd.size();
		}

		@Override
		public Object getItem(int position) {
			return list2nd.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View view = inflater.inflate(R.layout.subscribe_list_item, null,
					false);

			TextView tv = (TextView) view.findViewById(R.id.channel_name);
			tv.setText(list2nd.get(position).getName());

			ImageButton ib = (ImageButton) view.findViewById(R.id.imageButton1);
			
			// 已订阅的频道显示为已订阅图标
			if (subList != null && subList.size() > 0) {
				for (String subId : subList) {
					if (list2nd.get(position).getId().equals(subId)) {
						ib.setBackgroundResource(R.drawable.emblem_certified);
						break;
					}
				}
			}

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored so that updateHandler knows which button's icon to change when the
					// reply arrives.
					currentImg = (ImageButton) v;
					updateState(userId, list2nd.get(position).getId());

				}
			});

			return view;
		}

	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void backButton(View v) {
		finish();
	}

	private synchronized void updateState(String userId, String channelId) {
		// The dialog is shown on the main thread before the request starts, and every branch of
		// updateHandler dismisses it.
		pd = ProgressDialog.show(this, "", "请稍后...");
		// A new map is made on each call, unlike params and params2, so two quick toggles never
		// share parameters.
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		param.put("channelId", channelId);
		Thread thread = new Thread() {

			@Override
			public void run() {

				super.run();
				try {
					String responseStr = hsb.requestByPost(
							"http://msg.example/msg/interface/channel_subscribe_do.jsp",
							param);
					// The reply is read as JSON; a parse error lands in the catch and reports -1.
					JSONObject json = new JSONObject(responseStr);
					// result 1: 已订阅, 2: 已取消
					updateHandler.sendEmptyMessage(json.getBoolean("success") ? json.getInt("result") : -1);
				} catch (Exception e) {
					updateHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

}
