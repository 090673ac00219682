/*
 * Shows one group's message feed in a pull-to-refresh list, loaded page by page from
 * MateGroupRequest into one MateGroupDynamicParser that the activity and its GroupMessageAdapter
 * share. onResume and a pull down reload page 1 and replace the rows, while a pull up appends the
 * next page as long as currentPage is below pageCount. Each row binds the avatar, the text, up to
 * nine images and the praise and comment counts. Taps on a row open a profile, the photo viewer or
 * MessageDetail. The praise row adds or removes a praise on the server and updates that row in
 * place. A long press offers reply and copy, plus delete for the user's own messages; delete
 * removes the message locally after the server reports success.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsInfo;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsUtils;
import com.renvitro.app.core.activity.multiphotopicker.view.MsgAddActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.asynctask.RefreshComplete;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.LinkifyUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 圈子消息
 */
public class GroupsMessage extends ReturnActivity implements AdapterView.OnItemClickListener {

	/**
	 * Item ids for the long-press context menu, added in onCreateContextMenu and switched on in
	 * onContextItemSelected.
	 */
	private static final int REVIEW = 1;
	private static final int COPY = 2;
	private static final int DELETE = 3;
	//单页个数
	private static final int PAGE_MSG_SIZE = 20;
	//最大显示5行
	private static final int MAX_LINES = 5;

	/**
	 * Intent extra key for the group id, read in initVar and passed on to GroupsInfo and
	 * MsgAddActivity.
	 */
	public static final String GROUP_ID = "groupId";

	/**
	 * Load mode flag for getData: PULL_DOWN clears the rows before adding the fetched page, while
	 * !PULL_DOWN appends it.
	 */
	private static final boolean PULL_DOWN = true;

	/**
	 * Tag values stored on a row's praise icon; the praise click reads the tag to choose between
	 * the add and the delete request.
	 */
	private static final int PRAISED = 0;
	private static final int UN_PRAISED = 1;



	/**
	 * Pull-to-refresh wrapper around the ListView; its inner ListView gets the adapter and the
	 * context menu.
	 */
	private PullToRefreshListView refreshView;
	//圈子数据源
	private MateGroupDynamicParser dyna;

	//圈子adapter
	private GroupMessageAdapter adapter;
	//圈子Id
	private String groupId;
	//当前页
	private int currentPage;
	//当前用户id
	private long userId;
	/**
	 * Paired with userId to build the User that tests whether the current user is among a
	 * message's praise users.
	 */
	private String userName;
	//点赞类型
	private static final int PRAISE_TYPE = 1;

	/**
	 * Adds the two action-bar items, then runs initVar, initView and setListener in that order,
	 * because the later two use the refresh view and adapter that initVar creates. The first data
	 * request is made in onResume, which runs after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_detail);
		SetActionbarColor.setColor(this);
		setTitle(getIntent().getExtras().getString("title"));
		addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.menu_groups_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group's info screen with isHideBtn set to true.
				Intent i = new Intent(GroupsMessage.this, GroupsInfo.class);
				i.putExtra(GroupsMessage.GROUP_ID, String.valueOf(groupId));
				i.putExtra("isHideBtn", true);
				GroupsMessage.this.startActivity(i);
			}
		}));
		addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.menu_groups_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GroupsMessage.this, MsgAddActivity.class);
				i.putExtra(GroupsMessage.GROUP_ID, String.valueOf(groupId));
				// A saved draft for this group, if there is one, is sent along to the publish
				// screen; when take returns null the extra is left out.
				DraftsInfo draft = new DraftsUtils(GroupsMessage.this).take(groupId);
				if (draft != null) i.putExtra("draft", draft);
				GroupsMessage.this.startActivity(i);
			}
		}));
		initVar();
		initView();
		setListener();
	}


	/**
	 * Reloads page 1 on every resume, so the list is fetched again each time the user comes back
	 * to this screen. Any pull-to-refresh indicator still showing is closed first.
	 */
	@Override
	protected void onResume() {
		refreshView.onRefreshComplete();
		currentPage = 1;
		getData(PULL_DOWN, Long.valueOf(groupId), currentPage, PAGE_MSG_SIZE);
		super.onResume();
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		// Single data holder for the whole screen; the adapter reads from it and getData writes
		// into it.
		dyna = new MateGroupDynamicParser();
		currentPage = 1;
		// get(...).toString() accepts the id whether it was put as a string or as a number. It
		// must parse as a long, because every request converts it with Long.valueOf.
		groupId = getIntent().getExtras().get(GROUP_ID).toString();
		userId = Service.getInstance().getImId();
		userName = Service.getInstance().getUserName();
		refreshView = (PullToRefreshListView) findViewById(R.id.grout_msg_list);
		// BOTH enables the pull-down gesture (reload page 1) and the pull-up gesture (next page),
		// both handled in setListener.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		EmptyViewUtil.addEmptyView(this, refreshView,R.id.loading,"正在加载中...",null);
		// The adapter keeps this same dyna instance, so getData must update it in place rather
		// than assign a new parser.
		adapter = new GroupMessageAdapter(this, refreshView.getRefreshableView(), dyna);
	}

	/**
	 * 获取圈子消息
	 * @param pull_down 加载类型，true：新加载，false：加载更多
	 * @param id 圈子id
	 * @param page 当前页码
	 * @param size 每页个数
	 */
	private void getData(final boolean pull_down, final long id, final int page, final int size) {
		// Shows the loading view before every request; the response then swaps it for the empty,
		// retry or no view.
		EmptyViewUtil.addEmptyView(this,refreshView,R.id.loading,"正在加载中...",null);
		MateGroupRequest.getGroupDynamic(id, page, size, true, new Response.Listener<MateGroupDynamicParser>() {
			@Override
			public void onResponse(MateGroupDynamicParser mateGroupDynamicParser) {
				// On success, an empty page shows the no-messages view and a page with messages
				// removes the placeholder.
				if (mateGroupDynamicParser.isSucceed()) {
					if(mateGroupDynamicParser.quanMsgs.isEmpty()){
						EmptyViewUtil.changeEmptyView(refreshView, R.id.empty_data,"暂时没有圈子消息!",null);
					}else {
						EmptyViewUtil.removeEmptyView(refreshView);
					}
					// Fields are copied into the shared dyna instead of replacing the object, so
					// the adapter's reference stays valid.
					dyna.pageCount = mateGroupDynamicParser.pageCount;
					dyna.code = mateGroupDynamicParser.code;
					dyna.info = mateGroupDynamicParser.info;
					// A pull down clears the old rows first, so page 1 replaces everything; a pull
					// up keeps them and appends.
					if (pull_down) dyna.quanMsgs.clear();
					dyna.addAll(mateGroupDynamicParser.quanMsgs);
					// currentPage moves only on success. If a request for page 3 fails it stays at
					// 2, and the next pull up asks for page 3 again.
					currentPage = page;
					adapter.notifyDataSetChanged();
				} else {
					// The retry view repeats the same request with the captured mode, id, page and
					// size.
					EmptyViewUtil.changeEmptyView(refreshView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getData(pull_down,id,page,size);
						}
					});
				}
				// Closes the refresh indicator in both the success and the failure branch.
				refreshView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the refresh indicator is closed, a toast is shown and the
				// tap-to-retry view is set up with the same arguments.
				refreshView.onRefreshComplete();
				Toast.makeText(GroupsMessage.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
				EmptyViewUtil.changeEmptyView(refreshView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getData(pull_down,id,page,size);
					}
				});
			}
		});
	}

	/**
	 * 重新请求数据
	 * @param pull_down 加载类型，true：新加载，false：加载更多
	 * @param id 圈子id
	 * @param page 当前页码
	 * @param size 每页个数
	 */
	private void retry(final boolean pull_down, final long id, final int page, final int size) {
		// Asks for confirmation before repeating a getData call with the given arguments.
		new AlertDialog.Builder(this).setMessage("是否重新获取数据").setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getData(pull_down, id, page, size);
			}
		}).setNegativeButton("取消", null).show();
	}

	private void initView() {
		refreshView.setAdapter(adapter);
	}

	private void setListener() {
		// The context menu is registered on the inner ListView, so long presses reach
		// onCreateContextMenu with AdapterContextMenuInfo.
		registerForContextMenu(refreshView.getRefreshableView());
		// Moves focus to the list on each touch. Returning false leaves the event unconsumed, so
		// scrolling and pulling still work.
		refreshView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				refreshView.requestFocus();
				return false;
			}
		});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 and reloads, which replaces all rows through the PULL_DOWN
				// branch of getData.
				currentPage = 1;
				getData(PULL_DOWN, Long.valueOf(groupId), currentPage, PAGE_MSG_SIZE);
				System.gc();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with currentPage 2 and pageCount 3, page 3 is requested and appended.
				// At 3 of 3, no request is sent, and RefreshComplete gets the refresh view and a
				// no-more-content message.
				if (currentPage < dyna.pageCount) {
					getData(!PULL_DOWN, Long.valueOf(groupId), currentPage + 1, PAGE_MSG_SIZE);
				} else {
					new RefreshComplete(GroupsMessage.this, "没有更多可显示内容", GroupsMessage.this.refreshView).execute();
				}
				System.gc();
			}
		});
		// Row taps go to onItemClick on this activity.
		refreshView.setOnItemClickListener(this);
	}

	/**
	 * 圈子消息adapter
	 */
	class GroupMessageAdapter extends FluencyAdapter {
		private Context context;
		private MateGroupDynamicParser dynamicParser;

		/**
		 * The ListView goes to FluencyAdapter; the parser is the activity's shared dyna.
		 */
		public GroupMessageAdapter(Context context, ListView listView, MateGroupDynamicParser dynamicParser) {
			super(listView);
			this.context = context;
			this.dynamicParser = dynamicParser;
		}

		@Override
		public int getCount() {
			// The row count follows quanMsgs, so notifyDataSetChanged must follow any change to
			// that list.
			return dynamicParser.quanMsgs.size();
		}

		@Override
		public Object getItem(final int position) {
			return dynamicParser.quanMsgs.get(position);
		}

		@Override
		public long getItemId(int i) {
			// The row id is the position in quanMsgs; onCreateContextMenu and
			// onContextItemSelected use it directly as the list index.
			return i;
		}

		/**
		 * 垃圾回收，释放占用资源
		 */
		@Override
		public void GCView(View gcView) {
			// After the base handling, resets the URL of all nine message image slots in the row's
			// Holder. Views without a Holder tag are skipped.
			super.GCView(gcView);
			if (gcView == null || gcView.getTag() == null) return;
			Holder holder = (Holder) gcView.getTag();
			for (MyNetworkImageView view : holder.msgImgs) view.setImageUrl("", true);
		}

		/**
		 * listview绘制item
		 * @param position 绘制item的下标
		 * @param view 绘制的view
		 * @param parent 父容器
		 * @return 生成的view
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Inflates a row and fills its Holder only when no recycled view is given; otherwise
			// the Holder comes back from the view tag. Every visible field is then set again,
			// because a recycled row still shows its previous message.
			final Holder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.activity_group_msg_list, null);
				holder = new Holder();
				holder.userImg = (MyNetworkImageView) view.findViewById(R.id.user_img);
				holder.userNickname = (TextView) view.findViewById(R.id.report_usr_name);
				holder.msgDetail = (EmojiconTextView) view.findViewById(R.id.group_msg_2);
				holder.reportTime = (TextView) view.findViewById(R.id.group_msg_time);
				holder.reviews = (TextView) view.findViewById(R.id.group_msg_r);
				holder.praise = (TextView) view.findViewById(R.id.group_msg_p);
				holder.praiseUsr = (TextView) view.findViewById(R.id.group_reviews_usrs);
				holder.reviewsImg = (ImageView) view.findViewById(R.id.group_msg_review_img);
				holder.praiseImg = (ImageView) view.findViewById(R.id.group_msg_p_img);
				holder.groupReviewsLl = (LinearLayout) view.findViewById(R.id.group_reviews_ll);
				holder.pr = (LinearLayout) view.findViewById(R.id.pr1);
				holder.rv = (LinearLayout) view.findViewById(R.id.rv1);
				holder.from = (LinearLayout) view.findViewById(R.id.from);
				holder.msgImgLL1 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll1);
				holder.msgImgLL2 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll2);
				holder.msgImgLL3 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll3);
				holder.fromApp = (TextView) view.findViewById(R.id.from_app);
				// The nine slots are added in layout order img1 to img9, so slot i sits in row i /
				// 3 and matches imgList index i.
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img1));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img2));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img3));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img4));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img5));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img6));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img7));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img8));
				holder.msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img9));
				// Each slot shows the gray3 colour while loading and an error drawable if loading
				// fails.
				for (MyNetworkImageView msgImg : holder.msgImgs) {
					msgImg.setDefaultImageResId(R.color.gray3);
					msgImg.setErrorImageResId(R.drawable.im_chat_image_error);
				}
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			final MateGroupDynamicParser.Info info = dynamicParser.quanMsgs.get(position);

			// Avatar shape, placeholders and quality are set on every bind, not only at inflation.
			holder.userImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			holder.userImg.setDefaultImageResId(R.drawable.im_avatar_default);
			holder.userImg.setErrorImageResId(R.drawable.im_avatar_default);
			holder.userImg.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
			// 加载图片
			int rows = 0;
			// Chooses how many three-slot rows to show: 0 images gives none, 1 to 3 gives one row,
			// 4 to 6 gives two and 7 or more gives three. A null imgList also hides all rows and
			// leaves rows at 0.
			if (info.imgList != null) {
				if (info.imgList.size() <= 0) {
					holder.msgImgLL1.setVisibility(View.GONE);
					holder.msgImgLL2.setVisibility(View.GONE);
					holder.msgImgLL3.setVisibility(View.GONE);
				} else if (info.imgList.size() <= 3) {
					holder.msgImgLL1.setVisibility(View.VISIBLE);
					holder.msgImgLL2.setVisibility(View.GONE);
					holder.msgImgLL3.setVisibility(View.GONE);
					rows = 1;
				} else if (info.imgList.size() <=6){
					holder.msgImgLL1.setVisibility(View.VISIBLE);
					holder.msgImgLL2.setVisibility(View.VISIBLE);
					holder.msgImgLL3.setVisibility(View.GONE);
					rows = 2;
				} else {
					holder.msgImgLL1.setVisibility(View.VISIBLE);
					holder.msgImgLL2.setVisibility(View.VISIBLE);
					holder.msgImgLL3.setVisibility(View.VISIBLE);
					rows = 3;
				}
			} else {
				holder.msgImgLL1.setVisibility(View.GONE);
				holder.msgImgLL2.setVisibility(View.GONE);
				holder.msgImgLL3.setVisibility(View.GONE);
			}
			// A null avatar passes a null URL; any other value is given the domain prefix by
			// NetImg.addDomain.
			holder.userImg.setImageUrl(info.userAvatar == null?null:NetImg.addDomain(info.userAvatar), true);
			// Goes through every slot in the visible rows. Example: 5 images gives rows = 2, so
			// slots 0 to 4 load and show, and slot 5 is hidden. With rows = 0 the loop never runs,
			// so a null imgList is never read. Only the first nine images can appear.
			if (canLoadImage()) {
				for (int i = 0; i < rows * 3; i++) if (i < info.imgList.size()) {
					holder.msgImgs.get(i).setVisibility(View.VISIBLE);
					holder.msgImgs.get(i).setImageUrl(info.imgList.get(i), false);
				} else holder.msgImgs.get(i).setVisibility(View.GONE);
			} else {
				// When image loading is not allowed, the slots are still shown or hidden the same
				// way, so the layout matches before the pictures arrive.
				for (int i = 0; i < rows * 3; i++) {
					if (i < info.imgList.size()) {
						holder.msgImgs.get(i).setVisibility(View.VISIBLE);
					} else {
						holder.msgImgs.get(i).setVisibility(View.GONE);
					}
				}
			}

			holder.reportTime.setText(info.reportTimeString);
			holder.reviews.setText("评论(" + info.msgCommentCount + ")");
			holder.praise.setText("赞(" + info.praiseUsers.size() + ")");
			holder.praiseUsr.setText(info.getReviewsString());
			holder.userNickname.setText(info.userNickname);
			// The pattern matches empty or whitespace-only text. For example, "  " hides the text
			// view just like a null message does.
			if (info.msgContent == null || info.msgContent.matches("^\\s*?$")) {
				holder.msgDetail.setVisibility(View.GONE);
			} else {
				holder.msgDetail.setVisibility(View.VISIBLE);
				// SPANNABLE is needed so that Linkify and LinkifyUtil can attach link spans to the
				// displayed text.
				holder.msgDetail.setText(info.msgContent,TextView.BufferType.SPANNABLE);
				Linkify.addLinks(holder.msgDetail, Linkify.ALL);
				LinkifyUtil.addWebLink(GroupsMessage.this, holder.msgDetail);
			}
			if (canLoadText()) {
				// The source link is shown only for a non-empty msgFromType other than "1";
				// otherwise its container is hidden.
				if(info.msgFromType!=null&&!info.msgFromType.equals("")&&!info.msgFromType.equals("1")){
					holder.from.setVisibility(View.VISIBLE);
					holder.fromApp.setText(info.msgFromName);
                    holder.fromApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When getIntentIfAvailable returns an intent, it is filled with the
                            // message's source data and started. When it returns null and msgExtra
                            // is empty, a not-installed toast is shown.
                            Intent intent = MessageDetail.getIntentIfAvailable(GroupsMessage.this, info.msgActionName);
                            if(intent!=null){
                                intent.putExtra("id", info.msgFromId);
                                intent.putExtra("extra", info.msgExtra);
								// courserId must be a decimal integer string, since
								// Integer.valueOf throws on anything else. It is then sent as a
								// string.
								int rightCourseId = Integer.valueOf(info.courserId);
								intent.putExtra("courseId", ""+rightCourseId);
                                intent.putExtra("userId", ""+ Service.getInstance().getImId());
                                // The session id is added, and the intent is pinned to the
                                // target's package, only when the resolved activity is in this
                                // package or its package signature matches this app's.
                                ResolveInfo target = GroupsMessage.this.getPackageManager().resolveActivity(intent, 0);
                                if (target != null && target.activityInfo != null
                                        && (target.activityInfo.packageName.equals(GroupsMessage.this.getPackageName())
                                        || GroupsMessage.this.getPackageManager().checkSignatures(GroupsMessage.this.getPackageName(), target.activityInfo.packageName) == PackageManager.SIGNATURE_MATCH)) {
                                    intent.setPackage(target.activityInfo.packageName);
                                    intent.putExtra("sid", Service.getInstance().getSid());
                                }
								// These extras are added whether or not the target package
								// matched.
								intent.putExtra("pid", Service.getInstance().currentUserPID);
								intent.putExtra("sectionInfo",info.msgFromName);
								intent.putExtra("materialName", ""+info.materialName);
								intent.putExtra("materialId", ""+info.materialId);
								intent.putExtra("videoPointIdx", ""+info.videoPointIdx);
								intent.putExtra("sectionId", ""+info.sectionId);
								startActivity(intent);
                            }else{
                                if(info.msgExtra==null||info.msgExtra.equals("")){
                                    Toast.makeText(GroupsMessage.this,"您未安装此应用", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
				}else{
					holder.from.setVisibility(View.GONE);
				}
				// The icon and tag show praised only if the praise list contains a User built from
				// the current id and name. A null or empty list counts as not praised.
				if (info.praiseUsers == null || info.praiseUsers.size() <= 0 || !info.praiseUsers.contains(new MateGroupDynamicParser.Info.User(userId, userName))) {
					holder.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
					holder.praiseImg.setTag(UN_PRAISED);
				} else {
					holder.praiseImg.setImageResource(R.drawable.praised);
					holder.praiseImg.setTag(PRAISED);
				}
				// The row listing the praising users is shown only when at least one praise user
				// exists.
				if (info.praiseUsers == null || info.praiseUsers.size() == 0) {
					holder.groupReviewsLl.setVisibility(View.GONE);
				} else {
					holder.groupReviewsLl.setVisibility(View.VISIBLE);
				}
			}
			if(canSetListener()) {
				// Avatar tap opens the poster's profile, passing the user id as a string.
				holder.userImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupsMessage.this, OtherPersonalData_OthersShow.class);
						intent.putExtra("userId", String.valueOf(info.userId));
						startActivity(intent);
					}
				});
				// Every slot gets the same kind of listener. indexOf(view) gives the slot number,
				// which is also the start index in imgList for ViewPhotosDialog.
				for (final MyNetworkImageView imageView : holder.msgImgs) imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new ViewPhotosDialog(context, info.imgList,
							holder.msgImgs.indexOf(view),
							LocalRequest.getInstance(),
							MediaCacheUtil.getInstance(context.getApplicationContext()),
							false).show();
					}
				});
				// Tapping the text opens MessageDetail with review false, while the comment area
				// below sends review true.
				holder.msgDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("msgId", info.msgId);
						intent.putExtra("noticeId", "");
						intent.putExtra("review", false);
						intent.putExtra("avatar", "");
						intent.putExtra("title", getIntent().getExtras().getString("title"));
						intent.setClass(GroupsMessage.this, MessageDetail.class);
						GroupsMessage.this.startActivity(intent);
					}
				});
				holder.rv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.reviewsImg.startAnimation(AnimationUtils.loadAnimation(GroupsMessage.this, R.anim.click_scale));
						Intent intent = new Intent();
						intent.setClass(GroupsMessage.this, MessageDetail.class);
						intent.putExtra("msgId", info.msgId);
						intent.putExtra("noticeId", "");
						intent.putExtra("review", true);
						intent.putExtra("title", getIntent().getExtras().getString("title"));
						GroupsMessage.this.startActivity(intent);
					}
				});
				holder.pr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The praise area is disabled until the request finishes, on success,
						// failure or error, so repeated taps cannot send overlapping requests.
						holder.praiseImg.startAnimation(AnimationUtils.loadAnimation(GroupsMessage.this, R.anim.click_scale));
						holder.pr.setEnabled(false);
						// The tag is an Integer set in getView; equals with the int constant
						// compares it through autoboxing.
						if (holder.praiseImg.getTag().equals(UN_PRAISED)) {
							// 已点过赞则不再重复请求
							if (info.praiseUsers.contains(new MateGroupDynamicParser.Info.User(userId, userName))) {
								holder.pr.setEnabled(true);
							} else {
								// Before the request, a User already in the list re-enables the
								// button and nothing is sent. Otherwise the add request is made,
								// and on success the count, the name list and the icon are
								// refreshed from info.
								MateGroupRequest.addPraise(info.msgId, PRAISE_TYPE, true, new Response.Listener<SuperParser>() {
									@Override
									public void onResponse(SuperParser superParser) {
										if (superParser.isSucceed()) {
											// The added User is built with the current user's
											// nickname from Service, not with userName.
											MateGroupDynamicParser.Info.User praiseUser = new MateGroupDynamicParser.Info.User(userId, Service.getInstance().currentUserNickname);
											info.addPraiseUser(praiseUser);
											holder.praise.setText("赞(" + info.praiseUsers.size() + ")");
											holder.praiseUsr.setText(info.getReviewsString());
											if (info.praiseUsers == null || info.praiseUsers.size() <= 0 || !info.praiseUsers.contains(praiseUser)) {
												holder.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
												holder.praiseImg.setTag(UN_PRAISED);
											} else {
												holder.praiseImg.setImageResource(R.drawable.praised);
												holder.praiseImg.setTag(PRAISED);
											}
											if (info.praiseUsers == null || info.praiseUsers.size() == 0) {
												holder.groupReviewsLl.setVisibility(View.GONE);
											} else {
												holder.groupReviewsLl.setVisibility(View.VISIBLE);
											}

											// Whatever the branch above set, the tag ends as
											// PRAISED, so the next tap takes the delete path.
											holder.praiseImg.setTag(PRAISED);
										}
										holder.pr.setEnabled(true);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										holder.pr.setEnabled(true);
									}
								});
							}
						} else if (holder.praiseImg.getTag().equals(PRAISED)) {
							// Removes the praise on the server and, on success, removes the
							// matching User locally and redraws the counts and the icon.
							MateGroupRequest.deletePraise(info.msgId, PRAISE_TYPE, true, new Response.Listener<SuperParser>() {
								@Override
								public void onResponse(SuperParser superParser) {
									if (superParser.isSucceed()) {
										MateGroupDynamicParser.Info.User praiseUser = new MateGroupDynamicParser.Info.User(userId, userName);
										info.removePraiseUser(praiseUser);
										holder.praise.setText("赞(" + info.praiseUsers.size() + ")");
										holder.praiseUsr.setText(info.getReviewsString());
										if (info.praiseUsers == null || info.praiseUsers.size() <= 0 || !info.praiseUsers.contains(praiseUser)) {
											holder.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
											holder.praiseImg.setTag(UN_PRAISED);
										} else {
											holder.praiseImg.setImageResource(R.drawable.praised);
											holder.praiseImg.setTag(PRAISED);
										}
										if (info.praiseUsers == null || info.praiseUsers.size() == 0) {
											holder.groupReviewsLl.setVisibility(View.GONE);
										} else {
											holder.groupReviewsLl.setVisibility(View.VISIBLE);
										}
										// Forces UN_PRAISED after a successful delete, so the next
										// tap sends an add request.
										holder.praiseImg.setTag(UN_PRAISED);
									}
									holder.pr.setEnabled(true);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									holder.pr.setEnabled(true);
								}
							});
						} else Log.v("TAG", "点赞图标tag设置错误");
					}
				});
			}
			return view;
		}
	}

	/**
	 * listview中每个item的view元素包装
	 */
	static class Holder {
		public MyNetworkImageView userImg;
		public TextView userNickname;
		public EmojiconTextView msgDetail;
		public TextView reportTime;
		public TextView reviews;
		public TextView praise;
		public TextView praiseUsr;
		public LinearLayout groupReviewsLl;
		public LinearLayout pr;
		public LinearLayout rv;
		public LinearLayout from;
		public TextView fromApp;

		public ImageView reviewsImg;
		public ImageView praiseImg;

		public LinearLayout msgImgLL1;
		public LinearLayout msgImgLL2;
		public LinearLayout msgImgLL3;
		/**
		 * Message image slots in layout order; GCView and the image click listener rely on this
		 * order.
		 */
		List<MyNetworkImageView> msgImgs = new ArrayList<MyNetworkImageView>();
	}

	/**
	 * Opens MessageDetail for the tapped row with its course, material and section data, in
	 * non-review mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position counts one row ahead of the data, so position - 1 indexes quanMsgs. For
		// example, the first message arrives as position 1.
		intent.putExtra("msgId", dyna.quanMsgs.get(position - 1).msgId);
		intent.putExtra("noticeId", "");
		intent.putExtra("review", false);
		intent.putExtra("avatar", "");
		intent.putExtra("courseId",dyna.quanMsgs.get(position - 1).courserId);
		intent.putExtra("title", getIntent().getExtras().getString("title"));
		intent.putExtra("sectionInfo", dyna.quanMsgs.get(position - 1).msgFromName);
		intent.putExtra("materialName", ""+dyna.quanMsgs.get(position - 1).materialName);
		intent.putExtra("materialId", ""+dyna.quanMsgs.get(position - 1).materialId);
		intent.putExtra("videoPointIdx", ""+dyna.quanMsgs.get(position - 1).videoPointIdx);
		intent.putExtra("sectionId", ""+dyna.quanMsgs.get(position - 1).sectionId);
		intent.setClass(this, MessageDetail.class);
		startActivity(intent);
	}

	/**
	 * Reads the row index from the menu info id, which getItemId set to the position in quanMsgs.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case REVIEW:
				Intent intent = new Intent();
				intent.setClass(this, MessageDetail.class);
				// Reply opens MessageDetail in review mode for the selected message.
				intent.putExtra("msgId", dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgId);
				intent.putExtra("noticeId", "");
				intent.putExtra("review", true);
				intent.putExtra("title", getIntent().getExtras().getString("title"));
				startActivity(intent);
				break;
			case COPY:
				copy(dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgContent);
				break;
			case DELETE:
				delete(dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgId);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// An id of -1 marks a row that is not a message, so no menu is built.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).id == -1) return;
		menu.add(0, GroupsMessage.REVIEW, 0, "回复");
		menu.add(0, GroupsMessage.COPY, 0, "复制");
		// Delete is offered only when the message's userId equals the current user's id.
		if (dyna.quanMsgs.get((int)((AdapterView.AdapterContextMenuInfo) menuInfo).id).userId == userId) {
			menu.add(0, GroupsMessage.DELETE, 0, "删除");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Puts the message text on the system clipboard with the text-only setText and confirms with a
	 * toast.
	 */
	private void copy(String content) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(content);
		Toast.makeText(this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
	}

	/**
	 * After confirmation, asks the server to delete the message. The server's info text is shown
	 * either way, and the local row is removed only on success.
	 */
	private void delete(final Long msgId) {
		new AlertDialog.Builder(this).setTitle("是否删除此话题？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MateGroupRequest.deleteMsg(msgId, true, new Response.Listener<SuperParser>() {
					@Override
					public void onResponse(SuperParser superParser) {
						Toast.makeText(GroupsMessage.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
						if (superParser.isSucceed()) {
							GroupsMessage.this.removeMsg(msgId);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(GroupsMessage.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
						volleyError.printStackTrace();
					}
				});
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Removes the first message whose msgId matches, if one exists, and refreshes the list either
	 * way. Matching stops at the first hit, so any other entry with the same id stays in the list.
	 */
	public void removeMsg(long msgId) {
		MateGroupDynamicParser.Info temp = null;
		for (Iterator<MateGroupDynamicParser.Info> i = dyna.quanMsgs.iterator(); i.hasNext(); ) {
			MateGroupDynamicParser.Info info = i.next();
			if (info.msgId == msgId) {
				temp = info;
				break;
			}
		}
		if (temp != null) dyna.quanMsgs.remove(temp);
		adapter.notifyDataSetChanged();
	}
}
