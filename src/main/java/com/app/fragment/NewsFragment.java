/*
 * Shows one channel's news, chosen by the typeid argument, as a paged pull-to-refresh list with an
 * optional photo header. onCreateView builds the views and asks loadListData for page 1;
 * loadListData either runs a background POST request or, offline, parses the cached page 1
 * response, then sends the list to the handler it was given. initDataHandler replaces the list and
 * adds headers once per view, nextPageDataHandler appends a page, and errorHandler offers a retry.
 * The last loaded page number lives in the more button's hint, and tapping a row opens the
 * document's detail page.
 */
package com.app.fragment;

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
import com.app.config.SystemConfig;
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

/**
 * Implements IEventClick because the CarouselAdapter built in onCreateView is given this fragment;
 * eventClick takes a document id and opens its detail page.
 */
public class NewsFragment extends Fragment implements IEventClick {
	public static final int SET_NEWSLIST = 0;
	private static final String TAG = "NewsFragment";
	Activity activity;

	private ImageView top_line_img;
	/**
	 * Set in onDestroy and read by the loader thread, which then delivers no result.
	 */
	private volatile Boolean isDestroy = false;
	private Timer timer;
	private TimerTask timerTask;
	private Handler currentHandler;
	private Map<String, String> params;
	private AsyncImageLoader asyncImageLoader;
	private int oldPosition;
	private LayoutInflater inflater;
	private ViewSwitcher viewSwitcher;
	/**
	 * Guard that lets only one load run at a time; cleared when a load finishes or fails.
	 */
	private volatile Boolean isLoading = false;
	private Boolean isHeaderInit = false;
	/**
	 * False until the first data arrives, so the view switcher leaves the progress page only once
	 * per view.
	 */
	private Boolean isInit = false;
	/** 最新的内容标题listview适配器 */
	private ImageListAdapter adapter;
	private BaseListView listView;
	/** 第二个页面的跟布局 */
	private LinearLayout mainLayout;
	/** cache文件保存类 */
	private ACache mCache;
	/** 刷新listview最后一个footview,显示加载更多 */
	private Button moreButton;
	private LinearLayout top_line;
	/** 最新的新闻内容 */
	private List<Document> docList;
	private List<Document> newList;
	/** 最新的新闻标题内容 */
	private List<Document> list;

	ImageView detail_loading;
	private ImageView imageview;
	/** 建议内容标题listview的headview */
	private View indexHeader;
	private Document document;
	int j = 0;
	String text;
	/** 头部新闻的view集合. */
	public List<ImageView> viewList = new ArrayList<ImageView>();
	public List<TextView> textviewlist = new ArrayList<TextView>();
	/** 类型ID */
	int channel_id;
	private CarouselAdapter carouselAdapter;
	private CarouselAdapter mAdapter;
	/**
	 * One map per document with an attachment, with keys txt, logo, url (the document id) and
	 * desc; given to the carousel adapter and sent whole to PhotoNewActivity.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	/** item点击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// arrayList is filled in the same step that adds the photo header, so a non-empty
			// arrayList means one more header row: with it, position 2 opens list.get(0), and
			// lower positions are header rows that open nothing. The position is also passed as
			// the request code.
			Intent intent = null;
			if (arrayList.size() == 0) {
				if (position >= 1) {
					intent = new Intent(activity,DocumentContentActivity.class);
					intent.putExtra("url", "http://news.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="+list.get(position - 1).getId());
					activity.startActivityForResult(intent, position);
				}
			} else {
				if (position >= 2) {
					intent = new Intent(activity,DocumentContentActivity.class);
					intent.putExtra("url", "http://news.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="+list.get(position - 2).getId());
					activity.startActivityForResult(intent, position);
				}
			}
		}
	};
	private String typeid;
	/**初始化初次加载到的数据到list列表里面*/
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a non-empty parsed list; any other value, sent as -1 by loadListData,
			// means no data.
			if (msg.what == 1) {
				list = (List<Document>) msg.obj;
				// A page shorter than the page size is taken as the last one, so the more button
				// is hidden.
				if (list.size() < SystemConfig.LIST_PAGE_SIZE) {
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
			// Header rows are added only once per view, because addHeaderView would otherwise
			// stack duplicates. onDestroyView resets isHeaderInit.
			if (!isHeaderInit) {
				initAdapter(list);
				initData(list);
				isHeaderInit = true;
			}
			// A new adapter wraps the new list object on each delivery, since a refresh replaces
			// list rather than changing the old one.
			adapter = new ImageListAdapter(list, getActivity());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// A refresh brings back page 1, so the stored page number restarts at 1.
			moreButton.setHint("1");
			listView.onRefreshComplete();

			if (!isInit) {
				isInit = true;
				// onCreateView left the progress page showing; this returns to the list, the
				// switcher's first child.
				viewSwitcher.showPrevious();
			}
		}
	};

	/**联网异常或者报错*/
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// No dialog after onDestroy; the retry reuses the last handler and the shared params
			// as they now stand.
			if (!isDestroy) {
				//网络异常dialog框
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
	/**listview的底部添加加载更多*/
	private Handler nextPageDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Example: hint "1" means page 1 is shown; the more button asked for page 2, and
				// on success the hint becomes "2". On failure the hint stays, so the next tap asks
				// for the same page again.
				int startIndex = Integer.parseInt(moreButton.getHint()
						.toString());
				list.addAll((List<Document>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				moreButton.setHint((startIndex + 1) + "");
				listView.onRefreshComplete();
			} else {
				Toast.makeText(activity, "没有更多的数据加载了", 1000).show();
			}
		}
	};
	HttpDocumentBusiness  documentBusiness=new HttpDocumentBusiness();
	HttpSystemInfoBusiness systemInfoBusiness=new HttpSystemInfoBusiness();
	View listHeader;
	HeadListView mListView;
	/**没有数据时显示的布局*/
	private TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle=this.getArguments();
		// Without arguments typeid is empty; it forms both the typeId request param and the cache
		// key "News"+typeid.
		typeid=bundle!=null?bundle.getString("typeid"):"";
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity act) {activity=act;super.onAttach(act);}
	@Override
	public void onDestroyView() {
		// Resets per-view state so a recreated view adds its headers again and leaves its new
		// progress page on first data; arrayList is cleared so old carousel entries are not added
		// twice.
		arrayList.clear();isHeaderInit = false;carouselAdapter = null;isInit = false;mAdapter = null;adapter = null;
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + typeid);
	}
	
	/**
	 * Collects a map for each document that has attachments, using the first attachment the set's
	 * iterator returns, and shows the first such document's image in the photo header, which is
	 * added to the list at most once per call.
	 */
	private void initData(List<Document> list) {
		/** 初始化加载azync图片 */
		asyncImageLoader = new AsyncImageLoader();
		imageview = (ImageView) listHeader.findViewById(R.id.news_photos);
		/** 如果没有头部图片的时候直接ListView不会有 */
		if (list == null) {
			top_line_img.setVisibility(View.VISIBLE);
			top_line.setVisibility(View.GONE);
		} else {
			/**添加listivew头部数据*/
			boolean isFirstPhoto = true;
			for (int j = 0; j < list.size(); j++) {
				document = list.get(j);
				Set<DocumentAttach> attach = document.getDocAttach();

				if (attach != null && attach.size() > 0) {
					Iterator<DocumentAttach> it = attach.iterator();
					DocumentAttach att = it.next();
					
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("txt", document.getDocName());// 文本标题
					hashMap.put("logo", att.getAttachRelativePath());// 图片路径
					hashMap.put("url", document.getId());// 文章ID
					hashMap.put("desc", document.getDocContent());// 文本内容
					arrayList.add(hashMap);// 在adapter中的查询
					if (isFirstPhoto) {
						// loadDrawable returns a cached image at once or null; in the null case
						// the placeholder shows until the callback sets the image.
						Drawable cachedImage = asyncImageLoader.loadDrawable(att.getAttachRelativePath(),
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(
													Drawable imageDrawable,
													String imageUrl) {
												if (imageview != null) {
													imageview.setImageDrawable(imageDrawable);
												}
											}
										});
						if (cachedImage == null) {
							imageview.setImageResource(R.drawable.no_photo);
						} else {
							imageview.setImageDrawable(cachedImage);
						}

						listView.addHeaderView(listHeader);
						isFirstPhoto = false;
					}
				}
			}
		}
		imageview.setOnClickListener(new View.OnClickListener() {
		/**设置点击点击图片之后事件 */
			@Override
			public void onClick(View v) {
				/**把数据列表传递给下一个activity ***/
				Bundle bundle = new Bundle();
				// The whole arrayList goes to PhotoNewActivity; ArrayList and HashMap are
				// Serializable, so it fits in the Bundle.
				bundle.putSerializable("arraylist",arrayList);
				Intent intent = new Intent(getActivity(),PhotoNewActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				// 进入页面
				Toast.makeText(activity, "进入图片新闻", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds one full-size image view per map, loaded from its logo URL through Universal Image
	 * Loader, plus an empty TextView; both lists are appended to, not cleared, so repeated calls
	 * add more entries.
	 */
	public void initImages(ArrayList<HashMap<String, String>> list) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < list.size(); i++) {
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(list.get(i).get("logo"), iv);
			viewList.add(iv);
			TextView tv = new TextView(activity);
			textviewlist.add(tv);
		}
	}

	/**
	 * 增加数据
	 * 
	 * @param list
	 */
	private void initAdapter(List<Document> list) {
		// The photo header is added here only when image views exist and the channel is not typeid
		// "10".
		if (viewList.size() > 0 && !typeid.equals("10")) {
			listView.addHeaderView(listHeader);
		}
		// A footer, so the document positions that the item click counts stay as they are
		if (list == null || list.size() == 0) {
			listView.addFooterView(tv, null, false);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//缓存
		mCache = ACache.get(getActivity());
		params = new HashMap<String, String>();
		mAdapter = new CarouselAdapter(arrayList, viewList, NewsFragment.this);
		/* 下面三个listview用到了 **/
		View viewContainer = LayoutInflater.from(getActivity()).inflate(R.layout.pgviewdoclist, null);
		listView = new BaseListView(getActivity());
		top_line_img = (ImageView) viewContainer.findViewById(R.id.top_line_img);
		listHeader = getActivity().getLayoutInflater().inflate(R.layout.view_header_photonews, null);
		top_line = (LinearLayout) listHeader.findViewById(R.id.top_line);
		viewSwitcher = (ViewSwitcher) viewContainer.findViewById(R.id.viewswitcher_index);
		// Child 0 is the list and child 1 the progress page; showNext shows the progress page
		// until initDataHandler calls showPrevious.
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getActivity().getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		/**点击查看更多设置**/
		moreButton = new Button(getActivity());
		moreButton.setText("查看更多");
		// The hint stores the last loaded page number as text; a tap requests the next one.
		moreButton.setHint("1");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ConnectionUtil.isNetConnect(activity)){
					Toast.makeText(getActivity(), "无网络连接", 500).show();
				}else{
				// 加载下一页数据
				int startIndex = Integer.parseInt(moreButton.getHint().toString());
				params.clear();
				// Example: with hint "1" this requests page 2 of size 12.
				params.put("page", (startIndex + 1) + "");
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
		/**onRefresh刷新事件*/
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
		// Handler messages are queued, so even the synchronous offline load below is handled after
		// onCreateView returns, by which time tv exists.
		tv = new TextView(activity);
		tv.setText("暂时没有数据");
		listView.addFooterView(moreButton);
		///加载数据
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeid);
		loadListData(initDataHandler);
		Log.d("onCreateView", "typeid.. = " + typeid);
		return viewContainer;
	}

	
	/**
	 * Only one load runs at a time. A call made while isLoading is true is dropped without any
	 * message. Offline, the cached response for this typeid is read on the caller's thread, and
	 * the page param is ignored. If nothing is cached, the handler gets -1 (no data).
	 */
	private synchronized void loadListData(Handler handler) {
		if (!isLoading) {
			if(!ConnectionUtil.isNetConnect(activity)){
				// Stored so errorHandler's retry can send to the same handler.
				currentHandler = handler;
				isLoading = true;
				// Only page 1 responses are stored under this key.
				if (mCache.getAsString("News"+typeid)!=null){
					try {
						// A parse failure reports to errorHandler and clears isLoading so a retry
						// can start.
						newList = documentBusiness.parseDocumentList(mCache.getAsString("News"+typeid));
					} catch (Exception e) {
						errorHandler.sendEmptyMessage(1);
						isLoading = false;
						e.printStackTrace();
						return;
					}
		
					if (currentHandler != null) {
						if (newList != null && newList.size() >0) {
							currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
						} else {
							currentHandler.sendEmptyMessage(-1);
						}
					}
				} else {
					currentHandler.sendEmptyMessage(-1);
				}
				isLoading = false;
			}else{
		currentHandler = handler;
		isLoading = true;
		// A copy, so the more button or a refresh clearing params cannot change a request already
		// in flight.
		final Map<String, String> requestParams = new HashMap<String, String>(params);
		// 执行任务
		Thread loadDataThread = new Thread() {
			@Override
			public void run() {
				newList = null;
				try {
					String str=documentBusiness.requestByPost(
							"http://news.example/msg/interface/documenttmp_list_do.jsp", requestParams);
					// The raw response of page 1 is cached before parsing.
					if ("1".equals(requestParams.get("page"))) {
						mCache.put("News"+typeid,  str);
					}
					newList = documentBusiness.parseDocumentList(str);
				} catch (Exception e) {
					errorHandler
							.sendEmptyMessage(1);
					isLoading = false;
					e.printStackTrace();
					return;
				}
				// After onDestroy nothing is sent and isLoading stays true, so no later load
				// starts.
				if (!isDestroy) {
					if (currentHandler != null) {
						if (newList != null && newList.size() > 0) {
							currentHandler
									.sendMessage(currentHandler.obtainMessage(1, newList));
						} else {
							currentHandler
									.sendEmptyMessage(-1);
						}
					}

					isLoading = false;
				}
			}
		};
		loadDataThread.start();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by loadListData's thread before it delivers a result.
		isDestroy = true;
		Log.d(TAG,"channel_id = " + typeid);
	}
	@Override
	public void eventClick(String url) {
		Log.d("TAG", "-----:" + url);
		Intent intent=new Intent(activity,DocumentContentActivity.class);
		// url is used as a document id and appended as the documentId query parameter.
		intent.putExtra("url", "http://news.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="+url);
		startActivity(intent);  
	}
}
