/*
 * Pages a list endpoint ten items at a time: refresh loads page 1, loadMore the page after the
 * last one loaded, and hasMore compares that page with a limit set from each response.
 */
package com.velralio.ninewine.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.velralio.ninewine.entity.pub.MsgList;
import com.shizhefei.mvc.IDataSource;

import java.lang.reflect.Type;
import java.util.List;

public class DataSource<T> implements IDataSource<List<T>> {

    private int page = 1;
    private int maxPage = 10;
    private Type type;
    private String url;

    public DataSource(Activity activity, Type type, String url) {
        this.type = type;
        this.url = url;
    }

    @Override
    public List<T> refresh() throws Exception {
        return loadDatas(1);
    }

    @Override
    public List<T> loadMore() throws Exception {
        return loadDatas(page + 1);
    }

    private List<T> loadDatas(int page) throws Exception {
        // url must already contain a query, since the paging parameters are appended with &.
        String data = HttpUtil.executeGet(url + "&page=" + page + "&size=10");
        Thread.sleep(300);
        Gson gson = new Gson();
        // type must describe a MsgList of T for this assignment to hold.
        MsgList<T> msg = gson.fromJson(data, type);
        List<T> list = msg.getData();
        this.page = page;
        // A short page means there is nothing more to load; a full first page counts from the start again
        if (list.size() < 10) {
            this.maxPage = page;
        } else if (page == 1) {
            this.maxPage = 10;
        }
        return list;
    }

    @Override
    public boolean hasMore() {
        // Example: 4 items on page 3 set maxPage to 3, so hasMore is false; full pages stop at
        // page 10.
        return this.page < this.maxPage;
    }

}
