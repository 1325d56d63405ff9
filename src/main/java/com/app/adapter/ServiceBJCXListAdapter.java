/*
 * Lists submitted-project query results, one row per ServiceBJCX entry with a code, a receiving
 * organisation and the project text. getView recycles row views through a ViewHolder kept in the
 * view tag and refills all three text views on every call, so a reused row keeps nothing from its
 * last entry. The serviceBJCX field holds only the entity of the latest call.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.ServiceBJCX;

import java.util.List;

/*
 * 提交项目查询反馈列表
 */
public class ServiceBJCXListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<ServiceBJCX> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private ServiceBJCX serviceBJCX;

	// 列表适配器初始化方法
	public ServiceBJCXListAdapter(List<ServiceBJCX> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_date_serviceBJCX);
			holder.tv_orgName = (TextView) convertView.findViewById(R.id.tv_description_serviceBJCX);
			holder.tv_text = (TextView)convertView.findViewById(R.id.tv_title_serviceBJCX);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		this.serviceBJCX = list.get(position);
		// The code and the organisation get fixed labels, 受理编号 and 受理机构, before their values; the
		// project text is shown as it is.
		holder.tv_code.setText("受理编号：" + serviceBJCX.getProjectCodeId());
		holder.tv_orgName.setText("受理机构：" + serviceBJCX.getOrgNameReceive());
		holder.tv_text.setText(serviceBJCX.getProjectText());
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_code;//编号
		TextView tv_orgName;//机构
		TextView tv_text;//文字
	}
}
