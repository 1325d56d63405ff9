/*
 * Shows the list of email types twice: once to open each type's messages and once to open its
 * published list. A progress page stays in front until the types are loaded. requestData loads the
 * types from the network on a background thread, or from the ACache entry "emaillist" when
 * offline, stores them in typeList and posts to h. h binds both ListViews to typeList, so a
 * position in either list indexes the same EmailType. The last two methods open the search and
 * research screens.
 */
package com.app.cs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.EmailTypeAdapter;
import com.app.adapter.EmailTypePublishAdapter;
import com.app.business.HttpEmailBusiness;
import com.app.common.BaseActivity;
import com.app.cs.v2.R;
import com.app.entity.EmailType;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;

import java.util.List;

public class InteractionActivity extends BaseActivity {

	private EmailTypeAdapter eAdapter;
	private EmailTypePublishAdapter eAdapter2;
	private ListView listView,listView2;
	/**
	 * Shared by both adapters and both click listeners; the worker thread sets it before h is
	 * messaged.
	 */
	private List<EmailType> typeList;
	private ViewSwitcher viewSwitcher;
	
	private ACache mCache;

	/**
	 * Runs after typeList has been set. It binds both lists and leaves the progress page; any other
	 * message means the load or its parsing failed, and offers to try again.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				eAdapter = new EmailTypeAdapter(typeList, InteractionActivity.this);
				eAdapter2 = new EmailTypePublishAdapter(typeList, InteractionActivity.this);
				listView.setAdapter(eAdapter);
				listView.setOnItemClickListener(listener);
				listView2.setAdapter(eAdapter2);
				listView2.setOnItemClickListener(listener2);
				viewSwitcher.showPrevious();
			} else if (!isFinishing()) {
				ApplicationUtil.showNetErrorAlertDialog(InteractionActivity.this, new ApplicationUtilCallBack() {
					@Override
					public void execute() {
						requestData();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction);
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_interaction_content, null);
		listView = (ListView) ll.findViewById(R.id.email_type_list);
		listView2 = (ListView) ll.findViewById(R.id.email_publish_list);

		mCache = ACache.get(this);
		// Child 0 is the content and child 1 the progress page; showNext shows the progress page
		// until h calls showPrevious.
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		viewSwitcher.addView(ll);
		viewSwitcher.addView(this.getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		this.requestData();
	}

	// Offline: use the cached type list; online: fetch and refresh the cache
	private void requestData() {
		// If there is no connection and no cached "emaillist", or the request or parsing throws,
		// the handler offers to try again.
		if (!ConnectionUtil.isNetConnect(this)) {
			// The offline path parses here on the calling thread, and h handles the message from
			// its queue afterwards.
			if (mCache.getAsString("emaillist") != null) {
				try {
					HttpEmailBusiness eb = new HttpEmailBusiness();
					typeList = eb.parseEmailTypeList(mCache.getAsString("emaillist"));
					h.sendEmptyMessage(1);
				} catch (Exception e) {
					h.sendEmptyMessage(-1);
				}
			} else {
				h.sendEmptyMessage(-1);
			}
		} else {
			Thread t = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						HttpEmailBusiness eb = new HttpEmailBusiness();
						// A null parameter map is passed for the type list.
						String data = eb
								.requestByPost(
										"http://portal.example/msg/interface/email_type_list.jsp",
										null);
						// The raw response is stored before it is parsed, so the offline path
						// later parses exactly what came back here.
						mCache.put("emaillist", data);
						typeList = eb.parseEmailTypeList(data);
						// Sent only when parsing succeeded; any exception above sends -1 instead.
						h.sendEmptyMessage(1);
					} catch (Exception e) {
						h.sendEmptyMessage(-1);
					}
				}
			};
			t.start();
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {	
			Intent i = new Intent(InteractionActivity.this,EmailListActivity.class);
			// position indexes typeList directly, since no header rows are added here; the type's
			// id and name travel as the "typeId" and "typeName" extras.
			i.putExtra("typeId", typeList.get(position).getId());
			i.putExtra("typeName", typeList.get(position).getName());
			startActivity(i);
		}

	};

	AdapterView.OnItemClickListener listener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// Same extras as listener, but this opens the publish list for the type.
			Intent i = new Intent(InteractionActivity.this,EmailPublishListActivity.class);
			i.putExtra("typeId", typeList.get(position).getId());
			i.putExtra("typeName", typeList.get(position).getName());
			startActivity(i);
		}

	};

	/**
	 * Opens SearchActivity; the View argument is not used.
	 */
	public void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens ResearchActivity; the View argument is not used.
	 */
	public void goResearch(View view) {
		Intent intent = new Intent(this, ResearchActivity.class);
		startActivity(intent);
	}

}
