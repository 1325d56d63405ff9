/*
 * Fills a photo grid or list with one picture per document, plus its name and an attachment count.
 * getView reuses row views through a ViewHolder kept in the tag and sets the name. It then shows
 * the size of the attachment set and loads the first attachment with Glide, falling back to a
 * fixed drawable when there is none. The document field holds only the entity of the latest call.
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
import com.app.entity.Document;
import com.app.entity.DocumentAttach;
import com.app.util.AsyncImageLoader;
import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * 栏目Adapter
 */
public class PhotoAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Document> list;//数据集合
	private LayoutInflater inflater;//长度不定，列表的布局
	private Document document;//消息实体

	private AsyncImageLoader asyncImageLoader;//异步处理图片工具类
	
	// 列表适配器初始化方法
	public PhotoAdapter(List<Document> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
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
		final ViewHolder holder;
		if (null == convertView) {
			/* 填充列表循环利用缓存对象 */
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_photo_item, null);
			holder.iv_pic_photo = (ImageView) convertView.findViewById(R.id.photo_img);
			holder.tv_pic_title = (TextView) convertView.findViewById(R.id.photo_title);
			holder.tv_pic_comments_count = (TextView)convertView.findViewById(R.id.photo_num);
			convertView.setTag(holder);
		} else {
			/* 直接拿，排除重复加载浪费资源 */
			holder = (ViewHolder)convertView.getTag();
		}
		/* 取得每一个List项对应的实体 */
		document = list.get(position);
		holder.tv_pic_title.setText(document.getDocName());
		// This time text is overwritten just below whenever the attachment set is non-null, so it
		// stays only on rows where the count view is hidden.
		holder.tv_pic_comments_count.setText(document.getDocCreateTime());

		Set<DocumentAttach> set = document.getDocAttach();
		
		if (set != null) {
			holder.tv_pic_comments_count.setVisibility(View.VISIBLE);
			// The count is the set size as text: four attachments show 4, and an empty set shows
			// 0.
			holder.tv_pic_comments_count.setText(set.size() + "");
		} else {
			holder.tv_pic_comments_count.setVisibility(View.GONE);
		}
		if (set != null && set.size() > 0) {
				//只显示第一张图片
				Iterator<DocumentAttach> it = set.iterator();
				while (it.hasNext()) {
				    DocumentAttach da = it.next();

					Glide.with(context).load(da.getAttachRelativePath())
							.into(holder.iv_pic_photo);
					// The break stops after the first attachment the iterator returns, so only
					// that one is loaded.
					break;
				}
			
		} else {
			// A reused row drops the previous document's pending load and photo.
			Glide.clear(holder.iv_pic_photo);
			// Both an empty and a null set end here, so the placeholder replaces whatever photo a
			// reused row had.
			holder.iv_pic_photo.setImageResource(R.drawable.no_photo);
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_pic_photo;
		TextView tv_pic_title;//标题
		TextView tv_pic_comments_count;//时间/图片数量
	}
}
