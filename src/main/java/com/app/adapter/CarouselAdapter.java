/*
 * Serves a fixed list of prebuilt image views as carousel pages, adding each to the pager
 * container and removing it again, and wires each page's click to pass the matching item's "url"
 * to the callback. The page count comes from the views alone, so the item list may be shorter
 * without breaking paging.
 */
package com.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 轮播图Adapter：第i页显示views.get(i)，点击时把items.get(i)的"url"交给IEventClick
 */
public class CarouselAdapter extends PagerAdapter {
	private ArrayList<HashMap<String, String>> items;//图片数据（txt、logo、url）
	private List<ImageView> views;//每页的图片
	private IEventClick click;//点击回调

	public CarouselAdapter(ArrayList<HashMap<String, String>> items,
			List<ImageView> views, IEventClick click) {
		this.items = items;
		this.views = views;
		this.click = click;
	}

	@Override
	public int getCount() {
		// A null view list yields zero pages instead of failing.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = views.get(position);
		// A view can have only one parent, so a view still attached from an earlier pass is
		// detached before addView.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on pages beyond the item list are ignored, and a map without "url" passes
				// null to the callback.
				if (click != null && items != null && position < items.size()) {
					click.eventClick(items.get(position).get("url"));
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
