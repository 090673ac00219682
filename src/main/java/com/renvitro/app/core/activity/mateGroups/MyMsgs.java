/*
 * Shows a paged pull-to-refresh list of topic messages from MateGroupRequest.getMyMsgsList.
 * Long-pressing a row offers copy and delete, and tapping a row opens MessageDetail. initVar must
 * run first because getData and setListener use the list view, the MyMsgsParser object and the
 * adapter built over that same object. Every load goes through getData, which fetches one page and
 * either replaces or extends data.quanMsgs before redrawing. Deletion asks for confirmation, calls
 * the server, and only on success does removeMsg drop the row locally.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.adapter.MyMsgsAdapter;
import com.renvitro.app.core.asynctask.RefreshComplete;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.MyMsgsParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyMsgs extends ReturnActivity implements AdapterView.OnItemClickListener {

    /**
     * Rows requested per page; each pull-up asks the server for one more page of this size.
     */
    private static final int PAGE_SIZE = 20;
    private MyMsgsAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Shared with the adapter, which reads data.quanMsgs directly, so this object is mutated in
     * place and never replaced.
     */
    private MyMsgsParser data;
    /**
     * 当前Lv对应的页数，默认是第1页
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg);
        SetActionbarColor.setColor(this);
        setTitle("我的主题");
        initVar();
        // currentPage was set to 1 in initVar, so the first load fetches page 1 with pull_down
        // true and starts from an empty list.
        getData(true, currentPage, PAGE_SIZE);
        setListener();
    }

    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always restarts at page 1; getData then clears the old rows before
                // adding the new ones.
                currentPage = 1;
                getData(true, currentPage, PAGE_SIZE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageCount comes from the last successful response. currentPage advances only
                // once the next page has loaded; past the last page the user gets a notice and the
                // refresh is closed instead.
                if (currentPage < data.pageCount) {
                    getData(false, currentPage + 1, PAGE_SIZE);
                } else {
                    // No request is made here, so RefreshComplete is what closes the pull-up
                    // indicator and shows the notice.
                    new RefreshComplete(MyMsgs.this, "没有更多可显示内容", listView).execute();
                }
            }
        });

        listView.setOnItemClickListener(this);
        // The context menu is registered on the inner ListView, because the long-press menu info
        // comes from that view.
        registerForContextMenu(listView.getRefreshableView());
    }

    /**
     * pull_down chooses between replacing the list (true) and appending to it (false). page is
     * applied to currentPage only after a successful response. For example, with currentPage 2 and
     * pageCount 3, a pull-up requests page 3 and sets currentPage to 3 on success. The next
     * pull-up then fails the check 3 < 3 and shows the notice.
     */
    private void getData(final boolean pull_down, final int page, final int size) {

        // Shows a loading view while the request is in flight; each branch below replaces or
        // removes it.
        EmptyViewUtil.addEmptyView(this, listView, R.id.loading,
            "正在加载中...", null);
        MateGroupRequest.getMyMsgsList(page, size, true, new Response.Listener<MyMsgsParser>() {

            @Override
            public void onResponse(MyMsgsParser response) {
                // A response can arrive without a network error yet still report failure. That
                // case gets the same retry view as a network error.
                if (response.isSucceed()) {
                    if (response.quanMsgs.isEmpty()) {
                        EmptyViewUtil.changeEmptyView(listView, R.id.empty_data,
                            "暂时没有圈子消息!", null);
                    } else {
                        EmptyViewUtil.removeEmptyView(listView);
                    }

                    // Only the paging and status fields are copied onto the shared object, so
                    // pageCount reflects the latest page fetched.
                    data.pageCount = response.pageCount;
                    data.code = response.code;
                    data.info = response.info;
                    // Clearing happens here, after the new page has arrived, so a failed refresh
                    // leaves the old rows on screen.
                    if (pull_down) {
                        data.quanMsgs.clear();
                    }
                    data.quanMsgs.addAll(response.quanMsgs);
                    currentPage = page;
                    adapter.notifyDataSetChanged();
                } else {
                    // Tapping the retry view repeats the exact request with the same page and
                    // mode.
                    EmptyViewUtil.changeEmptyView(listView, R.id.load_retry,
                        "轻触屏幕重新加载", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getData(pull_down, page, size);
                            }
                        });
                }
                // Called on both success and failure so the pull indicator never stays open.
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also close the indicator and offer the same retry as a failed
                // response.
                listView.onRefreshComplete();
                Toast.makeText(MyMsgs.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                EmptyViewUtil.changeEmptyView(listView, R.id.load_retry,
                    "轻触屏幕重新加载", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getData(pull_down, page, size);
                        }
                    });
            }
        });
    }

    private void initVar() {

        listView = (PullToRefreshListView) findViewById(R.id.lv);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        data = (new MyMsgsParser());
        adapter = new MyMsgsAdapter(this, listView.getRefreshableView(), data);
        listView.setAdapter(adapter);
        currentPage = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The list position is shifted down by one, so position 1 maps to quanMsgs index 0.
        // Position 0 is treated as a header row of the inner list.
        intent.putExtra("msgId", data.quanMsgs.get(position - 1).msgId);
        intent.putExtra("noticeId", "");
        intent.putExtra("review", false);
        intent.putExtra("avatar", "");
        intent.putExtra("title", "我的主题");
        intent.setClass(this, MessageDetail.class);
        startActivity(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 1 and 2 match the entries that onCreateContextMenu adds.
        switch (item.getItemId()) {
            case 1:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The row's id from the context menu info is cast to int and used as the index
                // into quanMsgs.
                final MyMsgsParser.Info msg = data.quanMsgs.get((int) info.id);
                copy(msg.msgContent);
                break;
            case 2:
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                final Long msgId = data.quanMsgs.get((int) info.id).msgId;
                delete(msgId);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Overriding this method will allow us to append custom options to the
        // list

        // Determines whether the context menu needs to be built
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).id == -1) {
            // An id of -1 is what a HeaderViewListAdapter reports for header and footer rows, so
            // no menu is built for them.
            return;
        }
        menu.add(0, 1, 0, "复制");
        menu.add(0, 2, 0, "删除");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     *  复制到剪贴板
     * @param content    要复制的内容
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with the message's text.
        cmb.setText(content);
        Toast.makeText(this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing is sent until the user confirms. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void delete(final Long msgId) {
        new AlertDialog.Builder(MyMsgs.this).setTitle("是否删除此话题？").setPositiveButton("删除",
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MateGroupRequest.deleteMsg(msgId, true, new Response.Listener<SuperParser>() {

                        @Override
                        public void onResponse(SuperParser superParser) {
                            // The server's info text is shown whether or not the deletion
                            // succeeded.
                            Toast.makeText(MyMsgs.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                            // The local row is removed only after the server confirms, so a failed
                            // delete leaves the list unchanged.
                            if (superParser.isSucceed()) {
                                removeMsg(msgId);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(MyMsgs.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                            volleyError.printStackTrace();
                        }
                    });

                }
            }).setNegativeButton("取消", null).show();
    }

    /**
     * Matches rows by msgId rather than position, so it still works if the list changed while the
     * dialog was open.
     */
    public void removeMsg(long msgId) {

        MyMsgsParser.Info temp = null;
        // Removal is deferred until after the loop, which avoids changing the list while iterating
        // it. Only the first match is removed.
        for (MyMsgsParser.Info info : data.quanMsgs) {
            if (info.msgId == msgId) {
                temp = info;
                break;
            }
        }
        if (temp != null) {
            data.quanMsgs.remove(temp);
        }
        // Runs even when no row matched, which only triggers a redraw.
        adapter.notifyDataSetChanged();
    }
}
