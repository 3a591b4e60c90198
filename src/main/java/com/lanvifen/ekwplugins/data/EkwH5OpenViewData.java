/*
 * Parameters of the page's request to open another view, filled by name from its JSON; absent
 * booleans stay false, and absent maps and colour stay null.
 */
package com.lanvifen.ekwplugins.data;

import java.util.Map;

/**
 * H5 openView 事件的参数
 */
public class EkwH5OpenViewData {

    /**
     * 要打开的页面地址
     */
    public String url;
    public String title;
    /**
     * 打开新页面后回调的 JS 函数名
     */
    public String callBack;
    /**
     * 从新页面返回时回调的 JS 函数名（needRefresh 时使用，为空则重新加载）
     */
    public String refreshCallBack;
    public boolean fullScreen;
    /**
     * 使用本地标题栏
     */
    public boolean localTitleBar;
    /**
     * 打开新页面后保留当前页面
     */
    public boolean retain;
    /**
     * 从新页面返回时刷新
     */
    public boolean needRefresh;
    /**
     * Colour for the navigation bar; stays null unless the page sends a value for it.
     */
    public EkwColorData naviBarColor;
    /**
     * 追加到 url 的参数
     */
    public Map<String, String> data;
    /**
     * 目标类名（className_android / className）和 Intent 附加数据
     */
    public Map<String, String> intentData;
}
