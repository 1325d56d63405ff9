/*
 * Supplies pager pages from the static IndexActivity.indexTopList, which must be filled before the
 * pager asks for its count. Titles come from each entry's name. getItem makes a new NewsFragment
 * whose arguments carry the entry's code under the key typeid.
 */
package com.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.config.NewsFragment;
import com.app.cs.IndexActivity;

/**
 * ViewPager动态增减栏目适配器对象
 */
public class TabTextAdapter extends FragmentPagerAdapter  {

    /**
     * 构造函数
     */
    public TabTextAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 获得每一项的栏目标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return IndexActivity.indexTopList.get(position).getName();
    }

    /**
     * 获得每一个栏目的fragment对象
     */
    @Override
    public Fragment getItem(int position) {
    	Bundle b = new Bundle();
    	b.putString("typeid", IndexActivity.indexTopList.get(position).getCode());
        NewsFragment nf = new NewsFragment();
        nf.setArguments(b);
        return nf;
    }

    /**
     * 栏目的个数
     */
    @Override
    public int getCount() {
        // The page count follows the shared list's current size.
        return IndexActivity.indexTopList.size();
    }
    
}
