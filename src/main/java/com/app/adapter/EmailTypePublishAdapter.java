package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.EmailType;

import java.util.List;

/*
 * 信件类型Adapter（公开信件）
 */
public class EmailTypePublishAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<EmailType> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private EmailType emailType;//信件类型实体

	// 列表适配器初始化方法
	public EmailTypePublishAdapter(List<EmailType> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.view_image_title_list_item, null);
			holder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
			holder.iv_icon_item = (ImageView) convertView.findViewById(R.id.iv_icon_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 取得每一个List项对应的实体 */
		this.emailType = list.get(position);
		holder.iv_icon_item.setImageResource(R.drawable.emblem_favorite);
		holder.tv_title_item.setText(emailType.getName() + "公开信息");
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_icon_item;//图标
		TextView tv_title_item;//类型名称
	}
}
