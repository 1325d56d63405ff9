/*
 * Shows service entries as rows with an icon and a name. getView reuses a row view and its
 * ViewHolder from the view tag when given one; otherwise it inflates a row and stores the holder.
 * It then sets the icon from the entity's drawable resource id and the title from its name. The
 * service field keeps only the entity of the latest call.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Service;

import java.util.List;

/*
 * 栏目Adapter
 */
public class ServiceImageListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Service> list = null;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private Service service;

	// 列表适配器初始化方法
	public ServiceImageListAdapter(List<Service> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Calls size directly, so the list has to be non-null; an empty list gives no rows.
		return list.size();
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
		final ViewHolder holder;
		if (convertView == null) {
			/* 填充列表循环利用缓存对象 */
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_image_title_list_item, null);
			holder.tv_title_item = (TextView)convertView.findViewById(R.id.tv_title_item);
			holder.iv_icon_item = (ImageView) convertView.findViewById(R.id.iv_icon_item);
			convertView.setTag(holder);
		} else {
			/* 直接拿，排除重复加载浪费资源 */
			holder = (ViewHolder) convertView.getTag();
		}

		/* 取得每一个List项对应的实体 */
		this.service = list.get(position);

		// The entity supplies a resource id, so the icon comes from the app's drawables with no
		// loading step.
		holder.iv_icon_item.setImageResource(service.getIconImageRcode());
		//给文本框添加内容
		holder.tv_title_item.setText(service.getName());
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_icon_item;//图片ID
		TextView tv_title_item;//标题
	}
}
