package com.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Channel;
import com.app.util.AsyncImageLoader2;

import java.util.List;

/**
 * 栏目Adapter
 */
public class ChannelImageListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Channel> list = null;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private Channel channel;//栏目实体
	private AsyncImageLoader2 asyncImageLoader;//异步处理图片工具类

	// 列表适配器初始化方法
	public ChannelImageListAdapter(List<Channel> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader2(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows empty instead of throwing.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.view_image_title_list_item_1, null);
			holder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
			holder.tv_desc_item = (TextView) convertView.findViewById(R.id.tv_desc_item);
			holder.iv_icon_item = (ImageView) convertView.findViewById(R.id.iv_icon_item);
			// The holder is kept as the view's tag so a reused row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			/* 直接拿，排除重复加载浪费资源 */
			holder = (ViewHolder) convertView.getTag();
		}

		/* 取得每一个List项对应的实体 */
		channel = list.get(position);

		// The image view is tagged with the address this row shows, so a late callback for an
		// address the reused row no longer shows is dropped.
		holder.iv_icon_item.setTag(channel.getImage());
		//加载图片显示
		if (channel.getImage() != null && !"".equals(channel.getImage())) {
			// Final copy so the anonymous callback below can reach this row's holder.
			final ViewHolder holder1 = holder;

			// A non-null result is shown at once. On null the placeholder is shown, and the
			// callback sets the bitmap later if the row still shows this address.
			Bitmap cacheImage =  asyncImageLoader.getBitmap(channel.getImage(), new AsyncImageLoader2.ImageCallback2() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (holder1.iv_icon_item != null && imageUrl.equals(holder1.iv_icon_item.getTag())) {
						holder1.iv_icon_item.setImageBitmap(imageDrawable);
					}
				}
			});
			if (cacheImage == null) {
				holder.iv_icon_item.setImageResource(R.drawable.no_photo1);	
			} else {
				holder.iv_icon_item.setImageBitmap(cacheImage);
			}		
		} else {
			// With no image address, a positive local resource id is used. Zero or a negative
			// value falls back to the placeholder.
			if (channel.getLocalImage() > 0) {
				holder.iv_icon_item.setImageResource(channel.getLocalImage());
			} else {
				holder.iv_icon_item.setImageResource(R.drawable.no_photo1);
			}	
		}	
		
		

		//给文本框添加内容
		holder.tv_title_item.setText(channel.getName());
		holder.tv_desc_item.setText(channel.getDesc());

		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_icon_item;//图片ID
		TextView tv_title_item;//标题
		TextView tv_desc_item;//描述
	}
}
