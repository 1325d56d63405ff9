/*
 * Binds notices into rows of the shared title-list layout: the title, the issuer with the "发布人："
 * prefix, and the creation time, with the title colored by read state. Rows are recycled through a
 * tagged ViewHolder, so any visual property changed for one notice must be reset for the next.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Notice;

import java.util.List;

/*
 * 通知列表Adapter，已读（flag为"2"）的通知标题显示为灰色
 */
public class NoticeListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Notice> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	/**
	 * Holds the notice bound last; every getView overwrites it.
	 */
	private Notice notice;//通知实体

	// 列表适配器初始化方法
	public NoticeListAdapter(List<Notice> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (null == convertView) {
			/* 填充列表循环利用缓存对象 */
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_title_list_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_date_serviceBJCX);
			holder.tv_issuer = (TextView) convertView.findViewById(R.id.tv_description_serviceBJCX);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_serviceBJCX);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 取得每一个List项对应的实体 */
		this.notice = list.get(position);
		holder.tv_title.setText(notice.getNoticeName());
		holder.tv_issuer.setText("发布人：" + notice.getIssuer());
		holder.tv_time.setText(notice.getCreateTime());
		//已读灰色，未读黑色
		if ("2".equals(notice.getFlag())) {
			// Both branches set a color because a recycled row keeps the color of its previous
			// notice. A flag of "2" shows gray, and any other value, including null, shows black.
			holder.tv_title.setTextColor(Color.GRAY);
		} else {
			holder.tv_title.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_title;//标题
		TextView tv_issuer;//发布人
		TextView tv_time;//时间
	}
}
