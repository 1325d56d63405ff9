/*
 * Shows a fixed service menu built in memory and routes each tap. An entry with operationType "2"
 * opens its own activity class and passes its id. An entry with a non-empty URL opens that URL in
 * DocumentContentActivity. Any other entry shows a "no such service" toast, and search opens the
 * document search screen.
 */
package com.app.cs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.adapter.ServiceImageListAdapter;
import com.app.common.BaseActivity;
import com.app.cs.v2.R;
import com.app.entity.Service;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务Main
 **/
public class ServiceActivity extends BaseActivity {

	private List<Service> list;
	private ServiceImageListAdapter adapter;
	private BaseListView listView;
	private ViewSwitcher viewSwitcher;

	// 点击事件响应器
	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows start at position 1, so position 1 maps to the first entry: tapping it opens
			// ServiceBJCXActivity with id "1".
			Service s = list.get(position - 1);
			if ("2".equals(s.getOperationType())) {
				Intent intent = new Intent(ServiceActivity.this,
						s.getToClass());
				intent.putExtra("id", s.getId() + "");
				startActivityForResult(intent, position);
			} else if (s.getUrl() != null && !"".equals(s.getUrl())) {
				Intent intent = new Intent(ServiceActivity.this,
						DocumentContentActivity.class);
				intent.putExtra("url", s.getUrl()); 
				startActivity(intent);
			} else {
				Toast.makeText(ServiceActivity.this, "暂无此项服务！", 1000).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_service);
		listView = new BaseListView(this);
		listView.setDivider(null); // 去掉分隔线
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(listener);
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		// Shows the progress page; initData builds the list synchronously and flips back before
		// onCreate returns.
		viewSwitcher.showNext();
		initData();
	}

	// 初始化目录数据
	private synchronized void initData() {
		// The order of the add calls below is the display order.
		list = new ArrayList<Service>();
		Service g1 = new Service();
		g1.setId("1");// 办件查询
		g1.setName("办件查询");
		g1.setIconImageRcode(R.drawable.service_bjcx);
		// Only type "2" routes through setToClass; the other two entries use type "1" with a URL.
		g1.setOperationType("2");
		g1.setToClass(ServiceBJCXActivity.class);
		Service g3 = new Service();
		g3.setId("3");// 保险查询
		g3.setName("保险查询");
		g3.setOperationType("1");
		g3.setIconImageRcode(R.drawable.service_bxcx);
		g3.setUrl("http://www.insurance.example/");
		Service g4 = new Service();
		g4.setId("4");// 档案查询
		g4.setName("档案查询");
		g4.setOperationType("1");
		g4.setIconImageRcode(R.drawable.service_dacx);
		g4.setUrl("http://www.archive.example/");
		list.add(g1);
		list.add(g3);
		list.add(g4);

		adapter = new ServiceImageListAdapter(list, this);
		listView.setAdapter(adapter);
		listView.onRefreshComplete();
		viewSwitcher.showPrevious();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Public with a single View argument, the signature an onClick handler declared in a layout
	 * needs.
	 */
	public void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
	
}
