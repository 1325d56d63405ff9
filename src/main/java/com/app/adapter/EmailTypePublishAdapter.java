/*
 * Reuses the letter-type row binding, then marks each row as public by swapping the emblem and
 * appending a suffix to the name.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.cs.v2.R;
import com.app.entity.EmailType;

import java.util.List;

/*
 * 信件类型Adapter（公开信件）
 */
public class EmailTypePublishAdapter extends EmailTypeAdapter {

	// 列表适配器初始化方法
	public EmailTypePublishAdapter(List<EmailType> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The tag is the base class's ViewHolder, which super.getView sets on both the inflate and
		// the recycle path.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.iv_icon_item.setImageResource(R.drawable.emblem_favorite);
		// The base call has just reset the text, so the suffix is added once per bind: a type
		// named "X" shows "X公开信息".
		holder.tv_title_item.append("公开信息");
		return convertView;
	}
}
