package com.app.common;

import android.app.Activity;

/**
 * 各选项卡页面的基类
 */
public class BaseActivity extends Activity {
}
