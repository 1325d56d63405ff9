/*
 * Builds news rows from Document entities, showing name, content, creation time, a today flag, a
 * source label and attachment pictures loaded through Glide. Every getView call inflates a new row
 * and holder, so no state carries over between rows, and the document field only holds the entity
 * of the latest call. Rows with exactly three attachments switch to a three-image strip, other
 * non-empty sets fill the single photo, and rows without attachments hide the photo.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Document;
import com.app.entity.DocumentAttach;
import com.app.util.AsyncImageLoader;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * 栏目文章内容Adapter（第一页的列表）
 */
public class ImageListAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Document> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private Document document;//消息实体
	private AsyncImageLoader asyncImageLoader;//异步处理图片工具类

	// 列表适配器初始化方法
	public ImageListAdapter(List<Document> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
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
		/* 每一项都重新填充布局，不复用缓存对象 */
		ViewHolder holder = new ViewHolder();
		// The view is always new, so visibility starts from the layout defaults on every call;
		// that is why the flag and the strip are only switched on below and the photo only
		// switched off.
		View view = inflater.inflate(R.layout.view_image_list_item, null);
		holder.iv_news_photo = (ImageView) view.findViewById(R.id.iv_news_photo);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title_news_top_item);
		holder.tv_Description = (TextView) view.findViewById(R.id.tv_description_news_top_item);
		holder.tv_count = (TextView) view.findViewById(R.id.tv_news_count_comments);
		holder.tv_source = (TextView) view.findViewById(R.id.tv_news_count_datasource);
		holder.imagenew = (ImageView) view.findViewById(R.id.readFlagImageView);
		//线性布局
		// The three-image block is made visible only when there are exactly three attachments.
		LinearLayout LINITEM3 = (LinearLayout)view.findViewById(R.id.item_image_layout);
		holder.item_image_0 = (ImageView)view.findViewById(R.id.item_image_0);
		holder.item_image_1 = (ImageView)view.findViewById(R.id.item_image_1);
		holder.item_image_2 = (ImageView)view.findViewById(R.id.item_image_2);
		/* 取得每一个List项对应的实体 */
		document = list.get(position);
		holder.tv_title.setText(document.getDocName());
		holder.tv_Description.setText(document.getDocContent());
		holder.tv_count.setText(document.getDocCreateTime());
		
		//获取时间并便于判断是否是最新
		Date date = new Date();  
		// Today's date is formatted as year-month-day and looked for inside the creation-time
		// string, so the flag shows only when that string contains today's date in the same
		// pattern.
		DateFormat dt=new SimpleDateFormat("yyyy-MM-dd");    
		String time=dt.format(date);
		if (document.getDocCreateTime().contains(time)) {
			holder.imagenew.setVisibility(View.VISIBLE);
		}

		//加载图片
		if (!document.getDocSource().equals("")) {
			// The label is set only for a non-empty source; otherwise the layout's own text stays.
			holder.tv_source.setText("来源：" + document.getDocSource());
		}
		
		Set<DocumentAttach> set = document.getDocAttach();
		
		if (set != null && set.size() > 0) {
			if (set.size() != 3) {
				Iterator<DocumentAttach> it = set.iterator();
				while (it.hasNext()) {
					DocumentAttach da1 = it.next();

					// Every attachment is loaded into the same view, so with several of them the
					// last one the set's iterator returns is the one left showing.
					Glide.with(context).load(da1.getAttachSmallRelativePath())
							.into(holder.iv_news_photo);
				}
			} else {
				//三张图片时显示三图布局
				holder.iv_news_photo.setVisibility(View.GONE);
				LINITEM3.setVisibility(View.VISIBLE);
				List<ImageView> listm = new ArrayList<>();
				listm.add(holder.item_image_0);
				listm.add(holder.item_image_1);
				listm.add(holder.item_image_2);
				Iterator<DocumentAttach> it = set.iterator();
				// i runs 0, 1, 2 in the set's iteration order, so the first attachment goes to
				// item_image_0 and the third to item_image_2; the size check above keeps i below
				// three.
				int i = 0;
				while (it.hasNext()) {
					DocumentAttach da = it.next();

					// The strip loads the full relative path, not the small one used for the
					// single photo.
					Glide.with(context).load(da.getAttachRelativePath())
							.into(listm.get(i));
					i++;
				}
			}

		} else {
			holder.iv_news_photo.setVisibility(View.GONE);
		}
		return view;
	}

	public static class ViewHolder {
		ImageView iv_news_photo;//标题前图
		TextView tv_title;//标题
		TextView item_title3;//标题
		TextView tv_Description;//描述
		TextView tv_count;//时间
		TextView tv_source;//来源
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
		ImageView imagenew;//最新日期标识图片
	}
}
