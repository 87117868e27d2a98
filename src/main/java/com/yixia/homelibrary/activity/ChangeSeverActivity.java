/*
 * Lets the user pick the backend server address from a fixed list of labelled entries. The entry
 * whose address equals ServerConfig.address is shown checked. Tapping an entry makes its address
 * current, stores it in the "appInfo" preferences under "server_address", re-runs
 * BaseRequest.init, posts the channel request and closes the screen. initListeners needs
 * serverAdapter from initOnCreate and recyclerView from initViews to be set already.
 */
package com.yixia.homelibrary.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yixia.base.network.ApiConfig;
import com.yixia.base.prefs.ChannelProvider;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.ChangeServerAdapter;
import com.yixia.homelibrary.bean.HttpServerBean;
import com.valvivio.framework.ServerConfig;

import tv.garvoza.base.base.AppBaseActivity;
import tv.garvoza.base.net.AsyncRequest;
import tv.garvoza.base.net.BaseRequest;
import tv.garvoza.base.recycler.LinearLayoutManager;
import com.yixia.hflbaselibrary.recycler.OnItemClickListener;

/**
 * 切换服务器
 */

public class ChangeSeverActivity extends AppBaseActivity {

    private ChangeServerAdapter serverAdapter;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_server;
    }

    @Override
    protected boolean initOnCreate() {
        // Each entry pairs a display label with an address string; checked states are computed
        // only after every entry is in the list.
        serverAdapter = new ChangeServerAdapter();
        serverAdapter.addItem(new HttpServerBean("正式", "https://"));
        serverAdapter.addItem(new HttpServerBean("onlytest", "http://onlytest."));
        serverAdapter.addItem(new HttpServerBean("test", "http://test."));
        serverAdapter.addItem(new HttpServerBean("test1", "http://test1."));
        serverAdapter.addItem(new HttpServerBean("test2", "http://test2."));
        serverAdapter.addItem(new HttpServerBean("test3", "http://test3."));
        serverAdapter.addItem(new HttpServerBean("testwb", "http://testwb."));
        serverAdapter.addItem(new HttpServerBean("chka", "http://chka."));
        serverAdapter.addItem(new HttpServerBean("chkb", "http://chkb."));
        serverAdapter.addItem(new HttpServerBean("chkc", "http://chkc."));
        serverAdapter.addItem(new HttpServerBean("chkd", "http://chkd."));
        serverAdapter.addItem(new HttpServerBean("dev", "http://dev."));
        serverAdapter.addItem(new HttpServerBean("dev1", "http://dev1."));
        serverAdapter.addItem(new HttpServerBean("dev2", "http://dev2."));
        serverAdapter.addItem(new HttpServerBean("dev3", "http://dev3."));
        serverAdapter.addItem(new HttpServerBean("dev4", "http://dev4."));
        serverAdapter.addHeaderView(null);
        // An entry is checked only when its address equals ServerConfig.address exactly, so a
        // stored value that matches no entry leaves every row unchecked.
        for (HttpServerBean server : serverAdapter.getData()) {
            server.setChecked(server.getAddress().equals(ServerConfig.address));
        }
        return true;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        headerView.setTitle("选择服务器");
        headerView.setLeftButton(R.drawable.btn_back);
    }

    @Override
    protected void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(serverAdapter);
    }

    @Override
    protected void initListeners() {
        serverAdapter.attachRecyclerView(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SharedPreferences.Editor edit = getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit();
                // The chained assignment gives ServerConfig.address and ApiConfig.baseUrl the same
                // string before it is written to preferences.
                ApiConfig.baseUrl = ServerConfig.address = serverAdapter.getItem(position).getAddress();
                edit.putString("server_address", ServerConfig.address);
                edit.apply();
                // Both config fields and the saved preference are already updated when
                // BaseRequest.init and the channel post run.
                BaseRequest.init(getApplication());
                ChannelProvider provider = new ChannelProvider();
                AsyncRequest.post(provider.getChannel(context.getApplicationContext()));
                // One selection ends the screen.
                ChangeSeverActivity.this.finish();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
