// Stand-in for the TouchGallery library's GalleryViewPager, written for this app from its callers
// (layout layout_photo_browsing, PhotoBrowsingActivity, PhotoNewActivity): a plain support-v4
// ViewPager with the two constructors the app and its layouts use; no zoom.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
