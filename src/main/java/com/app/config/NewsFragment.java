/*
 * Shows one category's documents, chosen by the typeid argument, as a pull-to-refresh list with a
 * photo header and a "more" footer button. onCreateView builds the views, puts a progress page in
 * front through the ViewSwitcher and calls loadListData. loadListData either posts the request on
 * a worker thread or, when offline, parses the cached first page, and replies with a Message: what
 * 1 carries a List<Document>, -1 means nothing. initDataHandler replaces the list on the first
 * load and on refresh, nextPageDataHandler appends a page, and errorHandler offers a retry. The
 * shared params map, the isLoading flag and the button hint, used as a page counter, link these
 * steps.
 */
package com.app.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.CarouselAdapter;
import com.app.adapter.IEventClick;
import com.app.adapter.ImageListAdapter;
import com.app.business.HttpDocumentBusiness;
import com.app.business.HttpSystemInfoBusiness;
import com.app.cs.DocumentContentActivity;
import com.app.cs.PhotoNewActivity;
import com.app.cs.v2.R;
import com.app.entity.Document;
import com.app.entity.DocumentAttach;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.AsyncImageLoader;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;
import com.app.view.HeadListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFragment extends Fragment implements IEventClick {

	private static final String TAG = "NewsFragment";

	public static final int SET_NEWSLIST = 0;
	

	/**
	 * Written on the main thread in onDestroy and read by the loader thread, hence volatile; once
	 * it is true, a finished request sends no message.
	 */
	private volatile Boolean isDestroy = false;

	/**
	 * Lets only one load run at a time; a call made while it is true is dropped, not queued.
	 */
	private volatile Boolean isLoading = false;

	private LayoutInflater inflater;

	private Document document;

	private List<Document> list;

	Activity activity;

	private List<Document> docList;

	int channel_id;

	/**
	 * Set when the first result switches the ViewSwitcher from the progress page back to the list;
	 * onDestroyView resets it so a rebuilt view does this again.
	 */
	private Boolean isInit = false;

	private CarouselAdapter mAdapter;

	/**
	 * Shared by the first load, the refresh listener and the more button; each clears and refills
	 * it before calling loadListData, which copies it for the worker thread.
	 */
	private Map<String, String> params;

	private ImageListAdapter adapter;

	private ViewSwitcher viewSwitcher;

	private BaseListView listView;

	private Button moreButton;

	/**
	 * Handler of the most recent load, kept so that errorHandler's retry delivers to the same
	 * place.
	 */
	private Handler currentHandler;

	private TextView tv;

	private List<Document> newList;

	private Timer timer;
	private TimerTask timerTask;

	private ImageView imageview;

	HeadListView mListView;

	private LinearLayout top_line;

	View listHeader;

	/**
	 * Sent as typeId and forms the cache key "News" + typeid.
	 */
	private String typeid;

	private View indexHeader;
	private CarouselAdapter carouselAdapter;

	private ACache mCache;

	private LinearLayout mainLayout;

	private AsyncImageLoader asyncImageLoader;

	String text;

	ImageView detail_loading;

	private ImageView top_line_img;

	/**
	 * Filled by initImages and shared with the CarouselAdapter built in onCreateView; initAdapter
	 * adds the photo header only when this list is non-empty.
	 */
	public List<ImageView> viewList = new ArrayList<ImageView>();
	public List<TextView> textviewlist = new ArrayList<TextView>();
	/**
	 * One map per document with an attachment, keyed txt, logo, url and desc; its size sets the
	 * click offset in itemClickListener, and the whole list goes to PhotoNewActivity.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

	int counter = 0;


	HttpDocumentBusiness documentBusiness = new HttpDocumentBusiness();
	HttpSystemInfoBusiness systemInfoBusiness = new HttpSystemInfoBusiness();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		// Only a missing Bundle becomes an empty string; a Bundle without the key still gives null
		// from getString.
		typeid = (bundle != null ? bundle.getString("typeid") : "");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {

		// Cleared, with the header flags reset, because the next onCreateView loads from scratch
		// and initData would otherwise append the same documents again.
		arrayList.clear();

		this.isHeaderInit = false;
		carouselAdapter = null;
		this.isInit = false;
		mAdapter = null;
		adapter = null;
		super.onDestroyView();

		Log.d("onDestroyView", "channel_id = " + typeid);
	}

	private Boolean isHeaderInit = false;

	/**
	 * Each document with at least one attachment adds one map to arrayList; the first such
	 * document also supplies the header picture and causes listHeader to be added.
	 */
	private void initData(List<Document> indexHotList) {
		boolean isFirstPhoto = true;
		asyncImageLoader = new AsyncImageLoader();

		imageview = (ImageView) this.listHeader.findViewById(R.id.news_photos);
		if (indexHotList == null) {
			top_line_img.setVisibility(View.VISIBLE);
			top_line.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < indexHotList.size(); i++) {

				this.document = indexHotList.get(i);

				Set<DocumentAttach> set = document.getDocAttach();

				if (set != null && set.size() > 0) {

					// Only the first attachment of each document is used
					Iterator<DocumentAttach> it = set.iterator();
					DocumentAttach doc = it.next();

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("txt", document.getDocName());
					hashMap.put("logo", doc.getAttachRelativePath());
					hashMap.put("url", document.getId());
					hashMap.put("desc", document.getDocContent());
					arrayList.add(hashMap);

					// The first document with an image fills the header picture
					if (isFirstPhoto) {
						// A non-null return is shown at once; on null the no_photo placeholder
						// shows, and the callback sets the real drawable whenever imageLoaded is
						// called.
						Drawable cacheImage = asyncImageLoader.loadDrawable(
								doc.getAttachRelativePath(),
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageview != null) {
											imageview
													.setImageDrawable(imageDrawable);
										}
									}
								});
						if (cacheImage == null) {
							imageview.setImageResource(R.drawable.no_photo);
						} else {
							imageview.setImageDrawable(cacheImage);
						}

						// Runs only for the first pictured document, so one call adds the header
						// at most once.
						listView.addHeaderView(this.listHeader);

						isFirstPhoto = false;
					}
				}
			}
		}
		// ArrayList and HashMap are Serializable, so putSerializable can carry the whole arrayList
		// to PhotoNewActivity.
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("arraylist", arrayList);
				Intent intent = new Intent(getActivity(),
						PhotoNewActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				Toast.makeText(activity, "进入图片新闻", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Per map, creates a stretched ImageView that loads its logo URL through Universal Image
	 * Loader, plus one TextView, and appends both so the two lists grow together.
	 */
	public void initImages(ArrayList<HashMap<String, String>> lists) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < lists.size(); i++) {

			ImageView imageView = new ImageView(activity);

			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(lists.get(i).get("logo"),
					imageView);
			viewList.add(imageView);

			TextView textview = new TextView(activity);
			textviewlist.add(textview);

		}


	}

	/**
	 * Adds the photo header when carousel images exist, except for type id "10", and the
	 * empty-text footer when there are no documents; it runs once per view, before initData.
	 */
	private void initAdapter(List<Document> docList) {

		if (viewList.size() > 0 && !typeid.equals("10")) {
			listView.addHeaderView(listHeader);
		}

		// A footer, so the document positions that the item click counts stay as they are
		if (docList == null || docList.size() == 0) {
			listView.addFooterView(tv, null, false);
		}

	}

	private Handler initDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// loadListData sends 1 with the list, or -1 when nothing came back; in that case an
			// empty list is used and the empty text is shown.
			if (msg.what == 1) {

				list = (List<Document>) msg.obj;
				// A short page means there is nothing more to load
				if (list.size() < SystemConfig.LIST_PAGE_SIZE) {

					// With 12 per page, a first page of 7 hides the button; exactly 12 leaves it
					// visible even if no page 2 exists.
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
				tv.setVisibility(View.GONE);

			} else {
				list = new ArrayList<Document>();
				tv.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);

			}

			// The header and footer are set up only on the first result for a view, so refreshes
			// do not add them twice.
			if (!isHeaderInit) {
				initAdapter(list);
				initData(list);
				isHeaderInit = true;

			}

			// A new adapter on every full load makes a refresh replace the rows rather than merge
			// them; resetting the hint to "1" makes the next "more" click ask for page 2.
			adapter = new ImageListAdapter(list, getActivity());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			moreButton.setHint("1");
			listView.onRefreshComplete();
			if (!isInit) {
				isInit = true;
				// onCreateView moved to the progress page with showNext; the list view was added
				// to the switcher first, so showPrevious returns to it.
				viewSwitcher.showPrevious();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mCache = ACache.get(getActivity());
		this.params = new HashMap<String, String>();
		mAdapter = new CarouselAdapter(this.arrayList, viewList, this);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pgviewdoclist, null);
		listView = new BaseListView(getActivity());

		top_line_img = (ImageView) view.findViewById(R.id.top_line_img);
		listHeader = getActivity().getLayoutInflater().inflate(
				R.layout.view_header_photonews, null);
		this.top_line = (LinearLayout) listHeader.findViewById(R.id.top_line);

		this.viewSwitcher = (ViewSwitcher) view
				.findViewById(R.id.viewswitcher_index);
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getActivity().getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.showNext();

		// The button hint holds the number of the last loaded page
		this.moreButton = new Button(getActivity());
		this.moreButton.setText("查看更多");
		this.moreButton.setHint("1");
		this.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!ConnectionUtil.isNetConnect(activity)) {
					Toast.makeText(getActivity(), "无网络连接", 500).show();

				} else {
					// Example: hint "3" requests page 4; the hint advances only in
					// nextPageDataHandler, so a failed or empty page is requested again on the
					// next click.
					int page = Integer.parseInt(moreButton.getHint()
							.toString());

					params.clear();
					params.put("page", page + 1 + "");
					// 12 matches SystemConfig.LIST_PAGE_SIZE, which initDataHandler uses to decide
					// whether more pages may exist.
					params.put("size", "12");
					params.put("typeId", typeid);

					loadListData(nextPageDataHandler);
					Toast.makeText(getActivity(), "数据加载中...", 500).show();
				}

			}
		});

		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setDivider(null);
		// Reloads page 1 through initDataHandler, which replaces the list and resets the page
		// counter.
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				params.clear();
				params.put("page", "1");
				params.put("size", "12");
				params.put("typeId", typeid);

				loadListData(initDataHandler);
			}
		});

		tv = new TextView(activity);

		tv.setText("暂时没有数据");

		// Added before any result arrives, so it comes ahead of the empty-text footer from
		// initAdapter.
		listView.addFooterView(moreButton);

		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeid);

		loadListData(initDataHandler);

		Log.d("onCreateView", "typeid.. = " + typeid);

		return view;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions are offset by the header rows of the list
			if (arrayList.size() == 0) {
				// Without photo maps, one row comes before the documents, so position 1 opens
				// list.get(0); with them, position 2 opens list.get(0).
				if (position >= 1) {

					Intent intent = new Intent(activity,
							DocumentContentActivity.class);
					intent.putExtra(
							"url",
							HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId="
									+ list.get(position - 1).getId());
					// The list position doubles as the request code.
					activity.startActivityForResult(intent, position);
				}
			} else {
				if (position >= 2) {

					Intent intent = new Intent(activity,
							DocumentContentActivity.class);
					intent.putExtra(
							"url",
							HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId="
									+ list.get(position - 2).getId());
					activity.startActivityForResult(intent, position);
				}
			}

		}

	};

	/**
	 * Posted when the request or the parsing throws; unless the fragment is destroyed, the
	 * dialog's callback repeats the load with currentHandler and whatever params hold at that
	 * moment.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(activity,
						new ApplicationUtilCallBack() {
							@Override
							public void execute() {
								loadListData(currentHandler);
							}
						});
			}
		}
	};

	/**
	 * The worker thread never touches views; it only posts Messages to the handler it was given.
	 */
	private synchronized void loadListData(final Handler handler) {
		if (!isLoading) {
			if (!ConnectionUtil.isNetConnect(activity)) {
				// Offline: fall back to the cached list for this type
				currentHandler = handler;
				isLoading = true;
				// The cache holds the raw response of page 1, so offline that first page is
				// returned whatever page was asked for; a parse failure goes to errorHandler like
				// a network failure.
				if (mCache.getAsString("News" + typeid) != null) {

					try {
						newList = documentBusiness.parseDocumentList(mCache
								.getAsString("News" + typeid));
					} catch (Exception e) {
						errorHandler.sendEmptyMessage(1);
						isLoading = false;
						e.printStackTrace();
						return;

					}
					if (currentHandler != null) {
						if (newList != null && newList.size() > 0) {
							currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
						} else {
							currentHandler.sendEmptyMessage(-1);
						}

					}
				} else {
					// With no cache entry the handler gets -1: initDataHandler shows the empty
					// text, nextPageDataHandler a toast.
					currentHandler.sendEmptyMessage(-1);
				}
				isLoading = false;
			} else {
				currentHandler = handler;
				isLoading = true;
				// A snapshot, so the worker's request stays fixed while the UI thread clears and
				// refills params for later calls.
				final Map<String, String> requestParams = new HashMap<String, String>(params);
				Thread t = new Thread() {
					@Override
					public void run() {
						newList = null;
						try {
							String content = documentBusiness
									.requestByPost(HttpRequestUrlConfig.DOCUMENT_LIST_URL, requestParams);
							// Only page 1 is cached: the offline list starts from it
							if ("1".equals(requestParams.get("page"))) {
								mCache.put("News" + typeid, content);
							}

							newList = documentBusiness
									.parseDocumentList(content);
						} catch (Exception e) {
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						// If the fragment is already destroyed, no message is sent to the
						// handlers.
						if (!isDestroy) {
							if (currentHandler != null) {
								if (newList != null && newList.size() > 0) {
									currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
								} else {
									currentHandler.sendEmptyMessage(-1);
								}
							}
							isLoading = false;
						}
					}
				};
				t.start();
			}
		}
	}

	/**
	 * Appends the page to the list the current adapter already holds, so it shows below earlier
	 * rows, then advances the hint: hint "2" plus a good page 3 gives "3".
	 */
	private Handler nextPageDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int page = Integer.parseInt(moreButton.getHint().toString());
				list.addAll((List<Document>) msg.obj);
				// onDestroyView nulls the adapter, so a page arriving after the view is gone only
				// extends the list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				moreButton.setHint(String.valueOf(page + 1));
				listView.onRefreshComplete();
			} else {
				Toast.makeText(activity, "没有更多的数据加载了", 1000).show();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		Log.d(TAG, "channel_id = " + typeid);
	}

	@Override
	public void eventClick(String url) {
		Log.d("TAG", "-----:" + url);
		Intent intent = new Intent(activity, DocumentContentActivity.class);
		intent.putExtra("url", HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId=" + url);
		startActivity(intent);
	}

}
