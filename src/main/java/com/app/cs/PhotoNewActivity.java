/*
 * Gallery built from a serialized list of maps passed as the "arraylist" extra. In each map,
 * "logo" is the image address, "txt" the title, "desc" the caption and "url" a document id. Image
 * addresses are collected in the same order as the maps, so the pager position indexes both lists.
 * On every page change the title, the counter, the caption and the caption's click target are
 * refreshed. Tapping the caption opens DocumentContentActivity for the item on screen.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PhotoNewActivity extends Activity {
	private GalleryViewPager mViewPager;
	private List<String> items;
	private Document document;
	private TextView title;
	private TextView page;
	TextView textdesc;
	
	/**
	 * The field is replaced in onCreate by the extra, which may be null; the check that follows
	 * guards against that.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_photo_browsing);
		title=(TextView) findViewById(R.id.text_photo_browsing_title);
		page=(TextView) findViewById(R.id.text_photo_browsing_page);
		textdesc=(TextView) findViewById(R.id.text_photo_browsing_desc);
		ImageButton bt_back=(ImageButton) findViewById(R.id.img_title_back);
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PhotoNewActivity.this.finish();
			}
		});
		
		arrayList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("arraylist");

		items = new ArrayList<String>();
		if (arrayList != null && arrayList.size() > 0) {
			for (int x = 0; arrayList.size() > x; x++) {
				// items[i] comes from arrayList[i], so currentPosition below is valid for both
				// lists.
				items.add(arrayList.get(x).get("logo"));
			}

			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
			
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					title.setText(arrayList.get(currentPosition).get("txt"));
					page.setText((currentPosition+1)+"/"+arrayList.size());
					textdesc.setText(arrayList.get(currentPosition).get("desc")+"（点击进入详情）");
					// The listener is replaced on every page change, so a tap always opens the
					// detail of the page currently shown.
					textdesc.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(PhotoNewActivity.this, DocumentContentActivity.class);
							// The map's "url" entry is appended as the documentId query value of
							// the detail address.
							intent.putExtra("url","http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="+ arrayList.get(currentPosition).get("url"));
							PhotoNewActivity.this.startActivity(intent);
							
						}
					});
				}
			});
			
			mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.setAdapter(pagerAdapter);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
