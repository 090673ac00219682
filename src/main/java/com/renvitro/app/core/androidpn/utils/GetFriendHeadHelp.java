/*
 * Shows a friend's avatar in an ImageView, reading it from a cache file when one exists and
 * otherwise queuing a Volley image request whose callback displays the bitmap and saves it to that
 * file. The cache directory is chosen and created once, when the single instance is built.
 * DownloadManager, keyed by the cache file path, marks requests in flight so that repeated calls
 * for the same avatar do not queue a second request; the mark is removed on success or on error.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.utils.setting.RoundBitmap;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renvitro.app.scut.R;

import java.io.File;

/**
 * 获取好友头像的帮助类
 * @ClassName: GetFriendHeadHelp   
 */
public class GetFriendHeadHelp {
	private static GetFriendHeadHelp getFriendHeadHelp = null;
	Context context;
	FriendsHelp friendsHelp;
	File destDir;
	/**
	 * Rendering codes matched by the switches: 0 plain, 1 circular, 2 rounded; any other value
	 * leaves the view unchanged.
	 */
	public static int ORIGINAL = 0;
	public static int CIRCLE = 1;
	public static int ROUND = 2;
	/**
	 * Shared by all calls; each pending callback keeps the type of the getFriendHeadPic
	 * call that created it.
	 */
	int type = 0;

	private GetFriendHeadHelp(Context context) {
		this.context = context;
		this.friendsHelp = FriendsHelp.getInstance(context);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			destDir = new File(Constants.FRIEND_HEAD_EXACTLY_SAVE_PATH);
		} else {
			destDir = new File(context.getFilesDir().getPath()
					+ "/scnu/photo/friendHeadCache");
		}
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

	}

	/**
	 * 获取辅助类
	 * @param context  上下文
	 * @return GetFriendHeadHelp 辅助类
	 */
	public static GetFriendHeadHelp getInstance(Context context) {
		// The context of the first call is kept for the life of the instance; contexts passed
		// later are ignored.
		if (getFriendHeadHelp == null) {
			getFriendHeadHelp = new GetFriendHeadHelp(context);
		}
		return getFriendHeadHelp;
	}
	
	/**
	 * 获取好友头像
	 * @param head 显示头像的视图 
	 * @param friendShip 好友对象
	 * @param type 头像展示方式 无渲染 圆形 圆角
	 */
	public void getFriendHeadPic(ImageView head, Friendship friendShip, int type) {
		this.type = type;
		if (friendShip != null) {
			if ((friendShip.getAvatar() == null)
					|| (friendShip.getAvatar().equals(""))) {
				head.setImageResource(R.drawable.im_avatar_default);
				return;
			}

			String fileName;
			// The file name is the avatar text after the last "/" and before the last "!". With no
			// "!", the end index is length-1, so the last character is left out: "img/abc.jpg!s"
			// gives "abc.jpg", and "img/abc.jpg" gives "abc.jp".
			int alIndex = friendShip.getAvatar().lastIndexOf("/") + 1;
			int dotIndex = friendShip.getAvatar().lastIndexOf("!");
			if (dotIndex == -1) {
				dotIndex = friendShip.getAvatar().length()-1;
			}
			fileName = friendShip.getAvatar().substring(alIndex, dotIndex);

			File diskAvatarFile = new File(destDir.getPath()
					+ "/" + fileName);
			if (diskAvatarFile.exists()) {
				Bitmap bitmap = BitmapUtils.getLoacalBitmap(diskAvatarFile
						.getPath());
				switch (type) {
				case 0:
					head.setImageBitmap(bitmap);
					break;
				case 1:
					head.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
					break;
				case 2:
					head.setImageBitmap(RoundBitmap.getRoundBitmap(bitmap));
					break;
				default:
					break;
				}

			} else if (!DownloadManager.getInstance().contains(
					diskAvatarFile.getPath())) {
				ImageRequest imgRequest = new ImageRequest(NetImg.addDomain(friendShip.getAvatar()),
						new ImageRequestCallBack(head, friendShip,
								diskAvatarFile, context), 250, 250,
						Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								Log.e("com.scnu.volley.error",
										arg0.toString());
								// Clearing the mark on failure lets a later call retry the
								// download.
								DownloadManager.getInstance().remove(diskAvatarFile.getPath());
							}
						});
				RequestQueue mRequestQueue = RequestManager
						.getRequestQueue(true);
				mRequestQueue.add(imgRequest);
				// Registered with a null handler, which release only removes; the entry serves the
				// contains check above.
				DownloadManager.getInstance().add(
						diskAvatarFile.getPath(), null);
			}
		}
	}

	class ImageRequestCallBack implements Response.Listener<Bitmap> {
		ImageView head;
		File diskAvatarFile;
		Friendship friendship;
		/**
		 * Copies the outer type when the callback is built, so a later call with another type does
		 * not change how this bitmap is rendered.
		 */
		int type = GetFriendHeadHelp.this.type;

		ImageRequestCallBack(ImageView head, Friendship friendship,
				File diskAvatarFile, Context context) {
			this.head = head;
			this.friendship = friendship;
			this.diskAvatarFile = diskAvatarFile;
		}

		@Override
		public void onResponse(Bitmap bitmap) {
			switch (type) {
			case 0:
				head.setImageBitmap(bitmap);
				break;
			case 1:
				head.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
				break;
			case 2:
				head.setImageBitmap(RoundBitmap.getRoundBitmap(bitmap));
				break;
			default:
				break;
			}

			// Once the file is saved, later calls take the disk branch; the mark is removed only
			// after saving.
			BitmapUtils.saveBitmap2file(bitmap, diskAvatarFile);
			DownloadManager.getInstance().remove(diskAvatarFile.getPath());
		}
	}
}
