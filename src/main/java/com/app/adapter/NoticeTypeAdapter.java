/*
 * Shows notice types as rows with a rotating icon, the type name and an unread badge. getView
 * reuses the row view and its ViewHolder from the tag when one is passed in. It picks the icon
 * from the position alone, then reads the entity at that position for the name and the count. The
 * noticeType field holds just the entity of the most recent call.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.NoticeType;

import java.util.List;

/*
 * 通知类型Adapter
 */
public class NoticeTypeAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<NoticeType> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private NoticeType noticeType;//通知类型实体

	// 列表适配器初始化方法
	public NoticeTypeAdapter(List<NoticeType> list, Context context) {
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
			convertView = inflater.inflate(R.layout.view_notice_type_item, null);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_unread = (TextView)convertView.findViewById(R.id.tv_unread);
			holder.rl_isnew = (RelativeLayout)convertView.findViewById(R.id.isnew);
			holder.iv_icon_item = (ImageView)convertView.findViewById(R.id.iv_icon_item);
			convertView.setTag(holder);
		} else {
			/* 直接拿，排除重复加载浪费资源 */
			holder = (ViewHolder)convertView.getTag();
		}
		//按位置轮换图标
		if (position % 7 == 0) {
			// The icon cycles through seven drawables by position modulo 7: position 9 gives 2 and
			// notice4, and positions 6, 13 and 20 all get notice2. Every position from zero up
			// hits one branch, so a reused row never keeps an old icon.
			holder.iv_icon_item.setImageResource(R.drawable.notice);
		} else if (position % 7 == 1) {
			holder.iv_icon_item.setImageResource(R.drawable.notice3);
		} else if (position % 7 == 2) {
			holder.iv_icon_item.setImageResource(R.drawable.notice4);
		} else if (position % 7 == 3) {
			holder.iv_icon_item.setImageResource(R.drawable.notice5);
		} else if (position % 7 == 4) {
			holder.iv_icon_item.setImageResource(R.drawable.notice6);
		} else if (position % 7 == 5) {
			holder.iv_icon_item.setImageResource(R.drawable.notice7);
		} else if (position % 7 == 6) {
			holder.iv_icon_item.setImageResource(R.drawable.notice2);
		}
		/* 取得每一个List项对应的实体 */
		this.noticeType = list.get(position);

		holder.tv_title.setText(noticeType.getTypeName());
		// The count is compared as the text "0". That case clears the number and hides the badge,
		// and any other value shows it with the 则 suffix, so both branches reset what a reused row
		// showed.
		if ("0".equals(noticeType.getCount())) {
			holder.tv_unread.setText("");
			holder.rl_isnew.setVisibility(View.GONE);
		} else {
			holder.rl_isnew.setVisibility(View.VISIBLE);
			holder.tv_unread.setText(noticeType.getCount() + " 则");
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_title;//标题
		TextView tv_unread;//未读数
		ImageView iv_icon_item;
		RelativeLayout rl_isnew;
	}
}
