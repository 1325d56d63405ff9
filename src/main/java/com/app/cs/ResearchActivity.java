/*
 * Shows a paged list of research items fetched from a server. onCreate builds a BaseListView with
 * a "more" footer button, shows a progress page in a ViewSwitcher and requests page 1.
 * loadListData posts the current params on a worker thread, parses the reply and routes it to a
 * handler. initDataHandler replaces the list on first load or refresh, nextPageDataHandler appends
 * a page, and errorHandler offers a retry. The footer button's hint holds the last loaded page
 * number, shared between its click listener and the handlers. isLoading lets only one request run
 * at a time.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.business.HttpResearchBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.Research;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResearchActivity extends Activity {
    private BaseListView listView;

    private Handler currentHandler;

    private Map<String, String> params;
    private List<Research> list;

    private List<Research> newList;

    private Button moreButton;
    private HttpResearchBusiness hrb;
    private TextView text_connection;
    /**
     * It is volatile because the worker thread clears it while the UI thread reads it in
     * loadListData.
     */
    private volatile Boolean isLoading = false;
    private Boolean isDestroy = false;
    private Boolean isInit = false;
    private Handler initDataHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                list = (List<Research>) msg.obj;
                // A short page means there is no next page, so the footer is hidden. For example,
                // with a limit of 12, a reply of 8 items hides it.
                if (list.size() < SystemConfig.LIST_PAGE_SIZE) {

                    moreButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other code, such as -1 for an empty reply or no network, installs an empty
                // list, so the adapter's getCount and getView still have a list to read.
                list = new ArrayList<Research>();
                moreButton.setVisibility(View.GONE);
            }

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Resets the page counter, because the list now holds only page 1.
            moreButton.setHint("1");
            listView.onRefreshComplete();
            // The progress page is shown once, in onCreate, so only the first completed load
            // switches back to the list child.
            if (!isInit) {
                isInit = true;
                viewSwitcher.showPrevious();
            }

        }
    };

    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Intent intent = new Intent(ResearchActivity.this,
                    ResearchDetailActivity.class);
            // The row position is reduced by one before indexing list. The unreduced position is
            // passed as the request code.
            intent.putExtra("rid", list.get(position - 1).getId());
            startActivityForResult(intent, position);

        }

    };
    private ViewSwitcher viewSwitcher;
    private Handler nextPageDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The hint holds the last loaded page. For example, hint "1" leads a click to
                // request page 2, and success sets the hint to "2". A failed or empty reply leaves
                // the hint unchanged, so the next click asks for the same page again.
                int startIndex = Integer.parseInt(moreButton.getHint()
                        .toString());

                list.addAll((List<Research>) msg.obj);
                adapter.notifyDataSetChanged();
                moreButton.setHint(String.valueOf(startIndex + 1));
                listView.onRefreshComplete();
            } else {
                Toast.makeText(ResearchActivity.this, "没有更多的数据加载了", Toast.LENGTH_SHORT)
                        .show();

            }
        }
    };

    private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The retry reuses currentHandler and the shared params, so it repeats the same kind
            // of request, either a refresh or a next page.
            if (!isDestroy) {
                ApplicationUtil.showNetErrorAlertDialog(ResearchActivity.this,
                        new ApplicationUtilCallBack() {
                            @Override
                            public void execute() {
                                loadListData(currentHandler);
                            }
                        });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_list);
        this.hrb = new HttpResearchBusiness();
        this.params = new HashMap<String, String>();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_goverment);

        listView = new BaseListView(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setOnItemClickListener(listener);
        text_connection = (TextView) findViewById(R.id.doc_connection2);
        listView.setDivider(null);
        // A pull-to-refresh always starts again from page 1 and goes through initDataHandler,
        // which replaces the list.
        listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                params.clear();
                params.put("page", "1");
                params.put("size", "12");
                loadListData(initDataHandler);
            }
        });
        moreButton = new Button(this);
        moreButton.setText("查看更多");
        // The hint is a hidden page counter. It never shows, because the button always has text
        // set.
        moreButton.setHint("1");
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int startIndex = Integer.parseInt(moreButton.getHint()
                        .toString());
                params.clear();
                params.put("page", String.valueOf(startIndex + 1));
                params.put("size", "12");
                loadListData(nextPageDataHandler);
                Toast.makeText(ResearchActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
            }

        });
        listView.addFooterView(moreButton);
        viewSwitcher.addView(listView);
        // Child 0 is the list and child 1 is the progress page; showNext displays the progress
        // page until the first load finishes.
        viewSwitcher.addView(getLayoutInflater().inflate(
                R.layout.view_progress_page, null));
        viewSwitcher.showNext();

        params.put("page", "1");
        params.put("size", "12");
        loadListData(initDataHandler);

    }

    /**
     * A call made while a request is in flight, for example a "more" tap during a refresh, is
     * dropped without notice. With no network it shows the connection notice. After the first load
     * it only stops the refresh spinner. Before the first load it sends -1 so the progress page
     * gives way to an empty list.
     */
    private synchronized void loadListData(final Handler handler) {

        if (isLoading) {
            return;
        }
        if (!ConnectionUtil.isNetConnect(this)) {
            text_connection.setVisibility(View.VISIBLE);
            if (isInit) {
                listView.onRefreshComplete();
            } else {
                handler.sendEmptyMessage(-1);
            }
        } else {
            // Set before the thread starts, so both the worker and the error retry deliver to the
            // handler of the latest request.
            this.currentHandler = handler;
            isLoading = true;
            // The copy keeps a later clear or put on params from changing a request that is
            // already running.
            final Map<String, String> requestParams = new HashMap<String, String>(params);
            Thread t = new Thread() {
                public void run() {
                    newList = null;
                    try {
                        String data = hrb
                                .requestByPost(
                                        "http://survey.example/msg/interface/research_list_do.jsp",
                                        requestParams);
                        newList = hrb.parseResearchList(data);

                    } catch (Exception e) {

                        // Clears isLoading after a failure so the retry from the error dialog is
                        // not blocked.
                        errorHandler.sendEmptyMessage(1);
                        isLoading = false;
                        e.printStackTrace();
                        return;
                    }

                    // Results go out only while the activity is alive. A null or empty parse
                    // result is sent as -1, which the handlers treat as no data.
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
                };

            };
            t.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;

    }

    public void search(View v) {

        Intent intent = new Intent(ResearchActivity.this, SearchActivity.class);
        this.startActivity(intent);
    }

    /**
     * Reads the list field directly, so each handler must assign or extend list before it calls
     * notifyDataSetChanged. getItemId always returns 0.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_research_item,
                        null);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tv_Description = (TextView) convertView
                        .findViewById(R.id.tv_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Research r = list.get(position);
            holder.tv_title.setText(r.getName());
            holder.tv_Description.setText(r.getContent());
            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_Description;
            TextView tv_date;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    };

    public void backButton(View view) {
        finish();
    }
}
