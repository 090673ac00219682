/*
 * Loads and shows one course's details and drives adding or removing that course. onAttach stores
 * the context, and onCreateView builds the busy dialog, binds the views and calls getData, which
 * needs courseId set beforehand. ClassDetailListener fills the text fields, shows either the add
 * or the delete button, and starts getCommentList, whose CommentListener fills up to three preview
 * slots found through viewMap. quanId, taken from the detail response, gates the three buttons
 * that open the group screen. addCourse and delCourse update the server, then TimeTableDB, then
 * finish the host with a result carrying IS_ADD and COURSE_ID.
 */
package com.renvitro.app.core.timeTable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.dialog.XiaomuBusyDialog;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.timeTable.net.TimeTableNetRequest;
import com.renvitro.app.core.timeTable.parser.ClassDetailParser;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.Dialog;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the messages from the latest comment response; the 3 is only an initial capacity.
     */
    final private List<MateGroupDynamicParser.Info> commentList = new ArrayList<MateGroupDynamicParser.Info>(3);
    private XiaomuBusyDialog busyDialog;
    private IActionBarCallback actionBarCallback;
    private Context mContext;

    private String courseId;
    /**
     * Empty until a successful detail response arrives; onClick opens the group screen only when
     * this is non-empty.
     */
    private String quanId = "";
    private TextView className;
    private TextView classTeacher;
    private TextView classRoom;
    private TextView classWeek;
    private TextView section;
    private TextView classMateNum;

    private ImageView classmatesBtn;
    private ImageView classQuanBtn;
    private RelativeLayout classmatesItemBtn;
    private RelativeLayout classQuanItemBtn;
    private LinearLayout classCommentBtn;

    private LinearLayout commentItem1;
    private LinearLayout commentItem2;
    private LinearLayout commentItem3;
    private LinearLayout classAddBtn;
    private LinearLayout classDeleteBtn;

    /**
     * Looks up preview views by a field prefix plus a slot number 1 to 3, so CommentListener can
     * fill slot i+1 from list index i in one loop.
     */
    private Map<String, View> viewMap = new HashMap<String, View>();
    /**
     * Course record passed through from the activity; addCourse checks it against TimeTableDB and
     * stores it locally on success.
     */
    public Classmetadataparser mClassDetailParser;

    /**
     * The callback is passed here rather than through arguments, so it is lost if the system
     * recreates the fragment by itself.
     */
    public static ClassDetailFragment newInstance(IActionBarCallback actionBarCallback) {
        ClassDetailFragment dialog = new ClassDetailFragment();
        dialog.setActionBarCallback(actionBarCallback);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_table_class_detail, null);
        // mContext is already set here because onAttach runs before onCreateView.
        busyDialog = new XiaomuBusyDialog(mContext);
        initView(view);
        getData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    private void initView(View view) {
        className = (TextView) view.findViewById(R.id.time_table_add_more_class_list_courseName);
        classTeacher = (TextView) view.findViewById(R.id.time_table_add_more_class_list_teacher);
        classRoom = (TextView) view.findViewById(R.id.time_table_add_more_class_list_classroom);
        classWeek = (TextView) view.findViewById(R.id.time_table_add_more_class_list_class_week);
        section = (TextView) view.findViewById(R.id.time_table_add_more_class_list_class_time);

        classMateNum = (TextView) view.findViewById(R.id.time_table_class_detail_classmate_num);

        classmatesBtn = (ImageView) view.findViewById(R.id.time_table_class_detail_classmate_enter_btn);
        classmatesItemBtn = (RelativeLayout) view.findViewById(R.id.time_table_class_detail_classmate_rel);
        classQuanBtn = (ImageView) view.findViewById(R.id.time_table_class_detail_comment_access_btn);
        classQuanItemBtn = (RelativeLayout) view.findViewById(R.id.time_table_class_detail_class_comment_rel);
        classCommentBtn = (LinearLayout) view.findViewById(R.id.time_table_class_detail_comment_edit_btn);

        commentItem1 = (LinearLayout) view.findViewById(R.id.time_table_comment_item1);
        commentItem2 = (LinearLayout) view.findViewById(R.id.time_table_comment_item2);
        commentItem3 = (LinearLayout) view.findViewById(R.id.time_table_comment_item3);

        // The keys must match the names CommentListener builds, for example "commentName" + 2 for
        // the second slot.
        viewMap.put("commentHeadImg1", view.findViewById(R.id.time_table_class_detail_comment_list1_head_img));
        viewMap.put("commentHeadImg2", view.findViewById(R.id.time_table_class_detail_comment_list2_head_img));
        viewMap.put("commentHeadImg3", view.findViewById(R.id.time_table_class_detail_comment_list3_head_img));

        viewMap.put("commentName1", view.findViewById(R.id.time_table_class_detail_comment_list1_comment_name));
        viewMap.put("commentName2", view.findViewById(R.id.time_table_class_detail_comment_list2_comment_name));
        viewMap.put("commentName3", view.findViewById(R.id.time_table_class_detail_comment_list3_comment_name));

        viewMap.put("commentTime1", view.findViewById(R.id.time_table_class_detail_comment_list1_comment_time));
        viewMap.put("commentTime2", view.findViewById(R.id.time_table_class_detail_comment_list2_comment_time));
        viewMap.put("commentTime3", view.findViewById(R.id.time_table_class_detail_comment_list3_comment_time));

        viewMap.put("commentContent1", view.findViewById(R.id.time_table_class_detail_comment_list1_comment_content));
        viewMap.put("commentContent2", view.findViewById(R.id.time_table_class_detail_comment_list2_comment_content));
        viewMap.put("commentContent3", view.findViewById(R.id.time_table_class_detail_comment_list3_comment_content));

        // Comment slots stay hidden until CommentListener knows how many messages there are.
        commentItem1.setVisibility(View.GONE);
        commentItem2.setVisibility(View.GONE);
        commentItem3.setVisibility(View.GONE);

        classmatesBtn.setOnClickListener(this);
        classmatesItemBtn.setOnClickListener(this);
        classQuanBtn.setOnClickListener(this);
        classQuanItemBtn.setOnClickListener(this);
        classCommentBtn.setOnClickListener(this);

        // Add and delete start hidden; ClassDetailListener shows only one of them, depending on
        // whether the course is already the user's.
        classAddBtn = (LinearLayout) view.findViewById(R.id.time_table_class_detail_add_class_lin);
        classAddBtn.setVisibility(View.GONE);
        classAddBtn.setOnClickListener(this);

        classDeleteBtn = (LinearLayout) view.findViewById(R.id.time_table_class_detail_delete_class_lin);
        classDeleteBtn.setVisibility(View.GONE);
        classDeleteBtn.setOnClickListener(this);
    }

    public void setActionBarCallback(IActionBarCallback actionBarCallback) {
        this.actionBarCallback = actionBarCallback;
    }

    /**
     * Does nothing when courseId is null or empty, which leaves the busy dialog unshown. Otherwise
     * the dialog stays up until ClassDetailListener.onResponseFinally or the error listener
     * dismisses it.
     */
    public void getData() {
        if (courseId != null && !courseId.equals("")) {
            busyDialog.show();
            TimeTableNetRequest.getUserClassDetail(courseId, true, new ClassDetailListener(mContext), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mContext, "十分抱歉,当前网络不稳定，请求数据失败.", Toast.LENGTH_SHORT).show();
                    busyDialog.dismiss();
                }
            });
        }
    }

    /**
     * An id of -1 means the course has no group, so no comment request is sent. A failed request
     * is only logged, and the slots keep their hidden state.
     */
    public void getCommentList(long quanId) {
        if (quanId != -1) {
            MateGroupRequest.getGroupDynamic(quanId, 1, 3, true, new CommentListener(mContext), new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.printStackTrace();
                }

            });
        }
    }

    /**
     * The classmates row and its arrow both open the classmate list. The comment row, its arrow
     * and the edit button all open the group screen, but only once quanId is known.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.time_table_class_detail_classmate_rel:
                intent = new Intent(mContext, ClassMateActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            case R.id.time_table_class_detail_classmate_enter_btn:
                intent = new Intent(mContext, ClassMateActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            case R.id.time_table_class_detail_class_comment_rel:
                if (!quanId.equals("")) {
                    intent = new Intent(mContext, GroupsMessage.class);
                    intent.putExtra("groupId", quanId);
                    startActivity(intent);
                }
                break;
            case R.id.time_table_class_detail_comment_access_btn:
                if (!quanId.equals("")) {
                    intent = new Intent(mContext, GroupsMessage.class);
                    intent.putExtra("groupId", quanId);
                    startActivity(intent);
                }
                break;
            case R.id.time_table_class_detail_comment_edit_btn:
                if (!quanId.equals("")) {
                    intent = new Intent(mContext, GroupsMessage.class);
                    intent.putExtra("groupId", quanId);
                    startActivity(intent);
                }
                break;
            case R.id.time_table_class_detail_add_class_lin:
                addCourse(mClassDetailParser);
                break;
            case R.id.time_table_class_detail_delete_class_lin:
                delCourse();
                break;
        }
    }
    /**
     * A null parser falls into the else branch too, so the user sees the same time-slot message in
     * that case.
     */
    private void addCourse(final Classmetadataparser parser) {
        // canAdd is checked against the local timetable before any network call, so a clash never
        // reaches the server.
        if (parser != null && TimeTableDB.getInstance(mContext).canAdd(parser)) {
            busyDialog.show();
            TimeTableNetRequest.addClass(courseId, true, new ImuResponse<SuperParser>(mContext) {
                @Override
                public void onImuResponseSuccess(SuperParser superParser) {
                    if (superParser.isSucceed()) {
                        // The local copy is changed only after the server reports success, so a
                        // failed request leaves both sides unchanged.
                        TimeTableDB.getInstance(mContext).add(parser).save();
                        Toast.makeText(mContext.getApplicationContext(), "添加了'" + parser.courseName + "'", Toast.LENGTH_SHORT).show();
                        // The result goes only to an Activity host. COURSE_ID is sent as a long,
                        // so courseId must be numeric here or parseLong throws.
                        if(mContext instanceof Activity){
                            Intent data=new Intent();
                            data.putExtra(ClassDetailActivity.IS_ADD,true);
                            data.putExtra(ClassDetailActivity.COURSE_ID,Long.parseLong(courseId));
                            ((Activity)mContext).setResult(Activity.RESULT_OK,data);
                            ((Activity)mContext).finish();
                        }
                    }
                }

                @Override
                public void onImuResponseFail(SuperParser superParser) {
                }

                @Override
                public void onResponseFinally() {
                    // Dismisses the dialog shown before the request, whatever the server replies;
                    // network errors dismiss it in the error listener instead.
                    busyDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    busyDialog.dismiss();
                    volleyError.printStackTrace();
                }
            });
        } else {
            Toast.makeText(mContext.getApplicationContext(), "这个时间段已有课程了哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request runs only after the user confirms. The shared confirm dialog is closed first, so
     * only the busy dialog stays visible while the request runs.
     */
    private void delCourse() {
        Dialog.showConfirm(mContext, className.getText() + "", "是否移除该课程", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busyDialog.show();
                Dialog.showConfirmDialog.dismiss();
                TimeTableNetRequest.sendDeleteClass(courseId + "", true, new Response.Listener<SuperParser>() {
                    @Override
                    public void onResponse(SuperParser superParser) {
                        if (superParser.isSucceed()) {
                            Toast.makeText(mContext, "成功删除课程", Toast.LENGTH_SHORT).show();
                            // The local removal uses parseInt while the result uses parseLong, so
                            // the id must also fit in an int.
                            TimeTableDB.getInstance(mContext).del(Integer.parseInt(courseId)).save();
                            if(mContext instanceof Activity){
                                Intent data=new Intent();
                                // IS_ADD false tells the caller this result is a removal; it pairs
                                // with the true sent by addCourse.
                                data.putExtra(ClassDetailActivity.IS_ADD,false);
                                data.putExtra(ClassDetailActivity.COURSE_ID,Long.parseLong(courseId));
                                ((Activity)mContext).setResult(Activity.RESULT_OK,data);
                                ((Activity)mContext).finish();
                            }
                            } else {
                                // On a server-side refusal the server's own message is shown, and
                                // the screen stays open.
                                Toast.makeText(mContext, superParser.getInfo(), Toast.LENGTH_SHORT).show();
                            }
                        busyDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        busyDialog.dismiss();
                        Toast.makeText(mContext, "删除课程失败.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setmClassDetailParser(Classmetadataparser mClassDetailParser) {
        this.mClassDetailParser = mClassDetailParser;
    }

    /**
     * Handles the detail response. The add/delete toggle and the comment request run after the
     * isSucceed branch, so both rely on course and courseTimetable being present even when
     * isSucceed is false.
     */
    private class ClassDetailListener extends ImuResponse<ClassDetailParser> {

        public ClassDetailListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(ClassDetailParser parser) {
            if (parser.isSucceed()) {
                // Stored as a string, for example 42 becomes "42", so onClick can test it against
                // the empty string and pass it as an extra.
                quanId = parser.course.quanId + "";
                actionBarCallback.setTitle(parser.courseTimetable.courseName);
                className.setText(parser.courseTimetable.courseName);
                classTeacher.setText(parser.courseTimetable.teacherName);
                classRoom.setText(parser.courseTimetable.address);
                // For example startWeek 1, endWeek 16 and weekType 1 give "1-16周 单周". weekType 2
                // adds the even-week label, and any other value adds no suffix.
                String weekInterval = parser.courseTimetable.startWeek + "-" + parser.courseTimetable.endWeek + "周 ";
                if (parser.courseTimetable.weekType == 1) {
                    weekInterval += "单周";
                } else if (parser.courseTimetable.weekType == 2) {
                    weekInterval += "双周";
                }
                classWeek.setText(weekInterval);
                // The end section is whichSection + courseLength - 1. For dayOfWeek 3,
                // whichSection 5 and courseLength 2 the text is "周35-6", with no separator between
                // the day and the first section.
                section.setText(
                        "周" + parser.courseTimetable.dayOfWeek +
                                parser.courseTimetable.whichSection +
                                "-" +
                                (parser.courseTimetable.whichSection
                                        + parser.courseTimetable.courseLength - 1)
                );
                classMateNum.setText(parser.total + "人参与课程");
            } else {
                Toast.makeText(mContext.getApplicationContext(), "很抱歉，获取课程信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // An owned course offers only deletion and any other course only addition, so the two
            // buttons are never visible together.
            if (parser.courseTimetable.isMine == Constants.TRUE) {
                classAddBtn.setVisibility(View.GONE);
                classDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                classAddBtn.setVisibility(View.VISIBLE);
                classDeleteBtn.setVisibility(View.GONE);
            }
            // Chains the comment request after the details, since the group id comes only from
            // this response.
            getCommentList(parser.course.quanId);
        }

        @Override
        public void onImuResponseFail(ClassDetailParser parser) {
        }

        /**
         * Ends the busy dialog started in getData, on success and on reported failure alike.
         */
        @Override
        public void onResponseFinally() {
            busyDialog.dismiss();
        }
    }

    /**
     * Fills the comment preview. The context is also passed to ImuResponse, while mcContext keeps
     * a local copy.
     */
    private class CommentListener extends ImuResponse<MateGroupDynamicParser> {
        private Context mcContext;
        public CommentListener(Context context) {
            super(context);
            mcContext = context;
        }
        /**
         * Shows the first size slots and hides the rest; any size of 3 or more falls to the
         * default and shows all three.
         */
        void setCommentVisible(int size) {
            switch (size) {
                case 0:
                    commentItem1.setVisibility(View.GONE);
                    commentItem2.setVisibility(View.GONE);
                    commentItem3.setVisibility(View.GONE);
                    break;
                case 1:
                    commentItem1.setVisibility(View.VISIBLE);
                    commentItem2.setVisibility(View.GONE);
                    commentItem3.setVisibility(View.GONE);
                    break;
                case 2:
                    commentItem1.setVisibility(View.VISIBLE);
                    commentItem2.setVisibility(View.VISIBLE);
                    commentItem3.setVisibility(View.GONE);
                    break;
                default:
                    commentItem1.setVisibility(View.VISIBLE);
                    commentItem2.setVisibility(View.VISIBLE);
                    commentItem3.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onImuResponseSuccess(MateGroupDynamicParser parser) {
            if (parser.isSucceed()) {
                // Clearing first means a newer response replaces the list rather than adding to
                // it.
                commentList.clear();
                // With a null quanMsgs, the slots keep whatever visibility they had before.
                if (parser.quanMsgs != null) {
                    commentList.addAll(parser.quanMsgs);
                    setCommentVisible(commentList.size());
                    for (int i = 0; i < commentList.size(); i++) {
                        // Slot keys count from 1 while list indices count from 0; each slot needs
                        // a view of that number in viewMap.
                        MyNetworkImageView head = (MyNetworkImageView) viewMap.get("commentHeadImg" + (i + 1));
                        head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
                        head.setDefaultImageResId(R.drawable.im_avatar_default);
                        head.setErrorImageResId(R.drawable.im_avatar_default);
                        head.setImageUrl(NetImg.addDomain(commentList.get(i).userAvatar), true);

                        ((TextView) viewMap.get("commentName" + (i + 1))).setText(commentList.get(i).userNickname);
                        ((TextView) viewMap.get("commentTime" + (i + 1))).setText(TimeUtil.getStringFromTime(commentList.get(i).msgTime, null));
                        ((TextView) viewMap.get("commentContent" + (i + 1))).setText(commentList.get(i).msgContent);


                    }
                }
            }
        }

        @Override
        public void onImuResponseFail(MateGroupDynamicParser parser) {
        }

        @Override
        public void onResponseFinally() {
            // No dialog is shown for this request; this dismiss just repeats the one made after
            // the detail response.
            busyDialog.dismiss();
        }
    }
}
