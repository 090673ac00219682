/*
 * Shows the users that AddFriendActivity passes in the resultList extra, after dropping users who
 * are already friends and the current user. Tapping a row opens that user's profile. filter must
 * run before initView, because the adapter is built from the users list that filter fills.
 */
package com.renvitro.app.core.im.contact.addFriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.UserSearchResult;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果列表活动
 */
public class SearchResultActivity extends ReturnActivity {


    ListView listView;
    SearchResultAdapter searchResultAdapter;
    //未经过滤的结果
    UserSearchResult userSearchResult;
    //过滤后的结果
    List<UserSearchResult.User> users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_search_result);
        setTitle("搜索列表");
        SetActionbarColor.setColor(this);
        // Deserialized from the intent. filter reads it straight away and then drops the
        // reference.
        userSearchResult = (UserSearchResult) getIntent().getSerializableExtra("resultList");
        filter();
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.im_search_result_lv);
        searchResultAdapter = new SearchResultAdapter(this, users);
        listView.setAdapter(searchResultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, OtherPersonalData_OthersShow.class);
                // Positions index users, the same list the adapter draws, so a row and its click
                // always match.
                intent.putExtra("userId", "" + users.get(position).getUserId());
                startActivity(intent);
            }
        });
        // When filtering leaves nothing, the empty page with its message is shown instead of rows.
        if (users.size() == 0) {
            inPage(2, "没有相关信息哦~");

        }
    }

    /**
     * 过滤掉已加为好友的用户和自己
     */
    private void filter() {
        users = new ArrayList<UserSearchResult.User>();
        // Keeps a user only if FriendsHelp does not report them as a friend and their id differs
        // from the logged-in IM id. For example, results [friend A, self, C] leave just [C].
        for (int i = 0; i < userSearchResult.getUsers().size(); i++) {
            if (!(FriendsHelp.getInstance(this).isFriend(userSearchResult.getUsers().get(i).getUserId())
                    || userSearchResult.getUsers().get(i).getUserId() == Service.getInstance().getImId())) {
                users.add(userSearchResult.getUsers().get(i));
            }
        }
        // After this the raw result is no longer held here. Only `users` holds the results, and the
        // adapter shares that same list.
        userSearchResult = null;
    }
}
