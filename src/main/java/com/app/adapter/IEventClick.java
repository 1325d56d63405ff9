/*
 * Callback whose single method receives a URL string for a click.
 */
package com.app.adapter;

/**
 * 自定义事件扩展接口
 */
public interface IEventClick {
    public void eventClick(String url);
}
