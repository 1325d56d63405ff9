// Stand-in for the TouchGallery library's UrlPagerAdapter, written for this app from its callers:
// one ImageView page per url. The image is handed on to Universal Image Loader when the app has
// initialised it, otherwise to Glide (which needs no set-up).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A plain ImageView without zoom or a progress bar, where the library's page is a
		// UrlTouchImageView that downloads the image itself.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String url = mResources.get(position);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, imageView);
		} else {
			Glide.with(mContext).load(url).into(imageView);
		}
		return imageView;
	}
}
