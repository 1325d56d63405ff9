/*
 * Always reports zero rows, so a list using it shows only its header and footer views. getView is
 * never asked for a row and just returns convertView.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/*
 * 通知详情下方的列表Adapter，没有数据行（通知内容在列表头中显示）
 */
public class NoticeContentDetailAdapter extends BaseAdapter {
	private Context context;//运行上下文

	public NoticeContentDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
