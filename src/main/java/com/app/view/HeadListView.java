/*
 * A plain ListView subclass that adds nothing beyond its constructor.
 */
package com.app.view;

import android.content.Context;
import android.widget.ListView;

/**
 * 新闻页列表（仅作字段类型）
 */
public class HeadListView extends ListView {

	public HeadListView(Context context) {
		super(context);
	}
}
