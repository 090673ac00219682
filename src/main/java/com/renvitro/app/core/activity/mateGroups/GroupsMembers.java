/*
 * Shows a group's members in a grid built from three parallel lists passed in the Intent (avatar
 * paths, names and ids), where index i in each list describes the same member. When the current
 * user's id is in the list and the group is not official, an empty entry is appended to all three
 * lists as an "add" slot. Tapping that slot opens AddMembers, and the members it returns are
 * inserted just before the slot. Tapping any other cell opens that user's profile. The creator can
 * long-press a member to remove them on the server, after which the member is dropped from all
 * three lists and the adapter is rebuilt.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

//圈成员
public class GroupsMembers extends ReturnActivity {
    GridView membersGV;

    /**
     * Must stay the same length as nameList and idList, because the adapter counts idList and
     * reads the other two by the same position.
     */
    ArrayList<String> avaterList;
    ArrayList<String> nameList;
    ArrayList<String> idList;

    private String groupId;

    /**
     * Intent extra keys, also used for the Bundle sent to AddMembers and for the lists read back
     * from its result.
     */
    public static final String UNJOINED = "isUnjoined";
    public static final String ISCREATOR = "isCreator";
    public static final String ISOFFICAL = "isOffical";
    public static final String AVATAR = "avatar";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String GROUP_ID = "groupId";

    private boolean isUnjoined, isCreator, isOffical;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groups_members);
        SetActionbarColor.setColor(this);
        setTitle("圈子成员");

        initVar();
        getData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initVar() {
        membersGV = (GridView) findViewById(R.id.gv1);

        // With no extra, the user counts as not joined, while the creator and official flags
        // default to false.
        isUnjoined = getIntent().getBooleanExtra(UNJOINED, true);
        isCreator = getIntent().getBooleanExtra(ISCREATOR, false);
        isOffical = getIntent().getBooleanExtra(ISOFFICAL, false);
        avaterList = getIntent().getStringArrayListExtra(AVATAR);
        nameList = getIntent().getStringArrayListExtra(NAME);
        idList = getIntent().getStringArrayListExtra(ID);
        groupId = getIntent().getStringExtra(GROUP_ID);

        // Whether the add slot exists depends on whether the current user's id is in the list, not
        // on isUnjoined, which only affects how the adapter draws the last cell.
        if (idList.contains(String.valueOf(Service.getInstance().getImId())) &&!isOffical) {//已加入圈子且非官方圈子，末尾加"添加"位
                avaterList.add("");
                nameList.add("");
                idList.add("");
        }
    }

    private void getData() {

    }

    private void initView() {
        // A new adapter is built on each call; removeMember and onActivityResult call initView to
        // refresh the grid after changing the lists.
        GroupsMembersAdapter adapter = new GroupsMembersAdapter(membersGV);
        membersGV.setAdapter(adapter);
    }

    private void setListener() {
        // Registering the grid makes a long-press on a cell call onCreateContextMenu.
        registerForContextMenu(membersGV);
        membersGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add slot is recognised as the last position holding an empty id.
                if (position == idList.size() - 1 && idList.get(position).equals("")) {
                    Intent i = new Intent(GroupsMembers.this, AddMembers.class);

                    Bundle data = new Bundle();
                    data.putStringArrayList(AVATAR, avaterList);
                    data.putStringArrayList(NAME, nameList);
                    data.putStringArrayList(ID, idList);
                    data.putString(GROUP_ID, groupId);
                    // The current lists, add slot included, travel as a nested Bundle under the
                    // "Bundle" key.
                    i.putExtra("Bundle", data);

                    // Request code 1 is the one onActivityResult checks before merging the
                    // returned members.
                    startActivityForResult(i, 1);
                } else {
                    Intent i = new Intent(GroupsMembers.this, OtherPersonalData_OthersShow.class);
                    i.putExtra("userId", idList.get(position));
                    startActivity(i);
                }
            }
        });
    }

    private static final int DELETE = Menu.FIRST;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter's getItemId returns the position, so this id indexes the three lists
        // directly.
        long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        // Only the creator of a non-official group gets the menu, and the last cell is excluded
        // whether or not it is the add slot.
        if (isCreator && (int) id != idList.size() - 1 && !isOffical) {
            long uid = Long.parseLong(idList.get((int) id));
            // No remove item is offered on the creator's own cell.
            if (uid != Service.getInstance().getImId() && !String.valueOf(uid).equals("")) { //创建者长按非自己非空位置
                menu.add(Menu.NONE, DELETE, Menu.NONE, "移除");
                super.onCreateContextMenu(menu, v, menuInfo);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE:  //如果长按删除按钮
                // Same position-as-id lookup as in onCreateContextMenu.
                int id = (int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
                removeMember(groupId, idList.get(id));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void removeMember(String groupId, final String uid){
        Toast.makeText(this, "正在移除圈子成员...", Toast.LENGTH_LONG).show();
        MateGroupRequest.deleteMembers(String.valueOf(groupId), String.valueOf(uid), true,
                new Response.Listener<SuperParser>() {
                    @Override
                    public void onResponse(SuperParser superParser) {
                        Toast.makeText(GroupsMembers.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                        if (superParser.isSucceed()) {
                            // The row is found by uid when the response arrives, so the index
                            // matches the lists as they are at that moment.
                            int index = idList.indexOf(uid);
                            idList.remove(index);
                            avaterList.remove(index);
                            nameList.remove(index);
                            initView();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(GroupsMembers.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Returned members are inserted before the last entry, the add slot; [A, B, ""] plus
            // [C] gives [A, B, C, ""].
            avaterList.addAll(avaterList.size() - 1, data.getStringArrayListExtra(AVATAR));
            nameList.addAll(nameList.size() - 1, data.getStringArrayListExtra(NAME));
            idList.addAll(idList.size() - 1, data.getStringArrayListExtra(ID));
            initView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class GroupsMembersAdapter extends FluencyAdapter {

        private GroupsMembersAdapter(AbsListView absListView) {
            super(absListView);
        }

        @Override
        public int getCount() {
            return idList.size();
        }

        @Override
        public Object getItem(int position) {
            return idList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position lets the context menu code use the row id as a list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This holder is replaced by the cached one when a recycled view is reused.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_groups_members_list, null);
                vh.avatarIV = (MyNetworkImageView) convertView.findViewById(R.id.iv1);
                vh.nameTV = (TextView) convertView.findViewById(R.id.tv1);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Shape and avatar mode are set on every bind because recycled views may come from
            // either branch below.
            vh.avatarIV.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            vh.avatarIV.setIsAvatar(true);
            // The last cell is drawn as the add button only for a joined user in a non-official
            // group.
            if (position == nameList.size() - 1 && !isOffical && !isUnjoined) {
                vh.avatarIV.setDefaultImageResId(R.drawable.add_members);
                vh.avatarIV.setErrorImageResId(R.drawable.add_members);
                vh.avatarIV.setImageUrl("", true);
                vh.nameTV.setText("添加");
            } else {
                vh.avatarIV.setDefaultImageResId(R.drawable.im_avatar_default);
                vh.avatarIV.setErrorImageResId(R.drawable.im_avatar_default);
                if (canLoadImage()) {
                    vh.avatarIV.setImageUrl(NetImg.addDomain(avaterList.get(position)), true);
                } else {
                    vh.avatarIV.setImageUrl("", true);
                }
                vh.avatarIV.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
                vh.nameTV.setText(nameList.get(position));
            }
            return convertView;
        }

    }

    /**
     * Cached in each cell's view tag so a recycled cell skips the findViewById lookups.
     */
    static class ViewHolder {
        MyNetworkImageView avatarIV;
        TextView nameTV;
    }

}
