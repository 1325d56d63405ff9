/*
 * Shows every attachment of one Document, received as the serializable "document" extra, in a
 * swipeable URL gallery. Each attachment's relative path becomes one gallery page, and
 * docAttachList is kept in the same order. On each page change the title is set to the document
 * name and the counter shows "current/total".
 */
package com.app.cs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.cs.v2.R;
import com.app.entity.Document;
import com.app.entity.DocumentAttach;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PhotoBrowsingActivity extends Activity {
	private GalleryViewPager mViewPager;
	private List<String> items;
	private List<DocumentAttach> docAttachList;
	private Document document;
	private TextView title;
	private TextView page;
	private ImageButton bt_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_photo_browsing);
		title=(TextView) findViewById(R.id.text_photo_browsing_title);
		page=(TextView) findViewById(R.id.text_photo_browsing_page);
		bt_back=(ImageButton) findViewById(R.id.img_title_back);
	    // PhotoActivity starts this screen only after checking that the document has at least one
	    // attachment.
	    document = (Document) getIntent().getExtras().getSerializable("document");
		Set<DocumentAttach> set = document.getDocAttach();
		
		TextView tv = (TextView) findViewById(R.id.text_photo_title);
		tv.setText("相册");

		items = new ArrayList<String>();
		docAttachList=new ArrayList<DocumentAttach>();
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PhotoBrowsingActivity.this.finish();
			}
		});
		
		// With no attachments no adapter is installed and the pager stays empty.
		if (set != null && set.size() > 0) {
			// Page order is whatever order the Set yields.
			Iterator<DocumentAttach> it = set.iterator();
			while (it.hasNext()) {
				DocumentAttach da = it.next();
				items.add(da.getAttachRelativePath());
				docAttachList.add(da);
			}

			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					title.setText(document.getDocName());
					// The position is zero-based, so index 0 of 5 attachments shows "1/5".
					page.setText((currentPosition+1)+"/"+docAttachList.size());
				}
			});
			
			mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
			// Keeps three pages on each side of the current one alive, so nearby images are not
			// reloaded when swiping back.
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.setAdapter(pagerAdapter);
		}
	}

}
