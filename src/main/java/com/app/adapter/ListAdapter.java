/*
 * Binds articles into rows of the shared title-list layout, showing the title, the source and the
 * creation time. Rows are recycled through a ViewHolder kept as the view's tag, so inflation and
 * view lookups happen once per row view.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Document;

import java.util.List;

/*
 * 文章标题列表Adapter
 */
public class ListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Document> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	/**
	 * Holds the article bound last; every getView overwrites it.
	 */
	private Document document;//文章实体

	// 列表适配器初始化方法
	public ListAdapter(List<Document> list, Context context) {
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
			holder.tv_source = (TextView) convertView.findViewById(R.id.tv_description_serviceBJCX);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_serviceBJCX);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 取得每一个List项对应的实体 */
		this.document = list.get(position);
		holder.tv_title.setText(document.getDocName());
		String source = document.getDocSource();
		// A source "X" shows "来源：X", while a null or empty source shows nothing instead of a bare
		// prefix. Setting "" also wipes text left over on a recycled row.
		holder.tv_source.setText(source == null || source.length() == 0 ? "" : "来源：" + source);
		holder.tv_time.setText(document.getDocCreateTime());
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_title;//标题
		TextView tv_source;//来源
		TextView tv_time;//时间
	}
}
