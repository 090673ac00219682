/*
 * Lets the user take a photo or pick one from the gallery, optionally crop it to a square, and
 * returns it compressed into a result file. initVar fixes a directory and three files: camera.jpg
 * receives the camera shot, crop.jpg receives the cropped or copied image, and the result file
 * receives the compressed output. Button clicks start the camera or picker. onActivityResult
 * routes their answers either to the cropper, whose answer comes back as a further request, or
 * straight to getResult, which compresses, returns the "uri" and "path" extras and deletes the two
 * temporary files.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.mobilelearning.util.Constants;
import com.renvitro.app.scut.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetPhotoActivity extends Activity {

	Button cameraBtn, localBtn, cancelBtn;
	
	/**
	 * The three request codes let onActivityResult tell camera, gallery and crop results apart.
	 */
	static final int PHOTO_REQUEST = 1001;

	static final int LOCAL_REQUEST = 1002;

	static final int CROP_REQUEST = 1003;

	File cameraFile, cropFile, resultFile;

	/**
	 * state is the external storage state read once in initVar, so the buttons act on the state at
	 * creation, not at click time.
	 */
	String photoPath, state;

	/**
	 * From the extra "cropFlag", true by default; false skips the cropper.
	 */
	boolean cropFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo);
		setFinishOnTouchOutside(true);
		initVar();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraFile = null;
		cropFile = null;
		resultFile = null;
	}

	private void initVar() {
		cameraBtn = (Button) findViewById(R.id.btn1);
		localBtn = (Button) findViewById(R.id.btn2);
		cancelBtn = (Button) findViewById(R.id.btn3);
		cropFlag = getIntent().getBooleanExtra("cropFlag", true);
		photoPath = getIntent().getStringExtra("photoPath");
		state = Environment.getExternalStorageState();
		String photoPathName;
		// A caller-supplied directory gets a file name from Constants.getPhotoFileName();
		// otherwise the avatar directory and the fixed name "photo.jpg" are used.
		if (photoPath != null && !photoPath.equals("")) {
			photoPathName = photoPath;
			File file = new File(photoPathName.trim());
			if (!file.exists()) {
				file.mkdirs();
			}
			resultFile = new File(photoPathName.trim(), Constants.getPhotoFileName());
		} else {
			photoPathName = Constants.AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD;
			File file = new File(photoPathName.trim());
			if (!file.exists()) {
				file.mkdirs();
			}
			resultFile = new File(photoPathName.trim(), "photo.jpg");
		}
		cameraFile = new File(photoPathName.trim(), "camera.jpg");
		cropFile = new File(photoPathName.trim(), "crop.jpg");
		try {
			// crop.jpg is created up front; if that fails, the activity returns RESULT_CANCELED
			// with an "info" message and closes.
			cropFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "没有相关的图片与相机启动失败", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED, new Intent().putExtra("info", "获取图片路径错误"));
			finish();
		}
	}

	private void setListener() {

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both pick buttons require mounted external storage because the temporary files
				// live there.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent cameraInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write its full image to camera.jpg rather than
					// return a thumbnail in the result intent.
					cameraInt.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(cameraInt, PHOTO_REQUEST);// 拍照
				} else {
					Toast.makeText(GetPhotoActivity.this, "\u00fb\ufffd\ufffdSD\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
			}
		});

		localBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// The picker is asked for openable image content; its answer goes through
					// getFileUri to reach a file path.
					Intent localInt = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					localInt.addCategory(Intent.CATEGORY_OPENABLE);
					localInt.setType("image/*");
					startActivityForResult(localInt, LOCAL_REQUEST);
				} else {
					Toast.makeText(GetPhotoActivity.this, "\u00fb\ufffd\ufffdSD\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving the dialog open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST:
				if (cropFlag) {
					CropImg(Uri.fromFile(cameraFile));
				} else {
					boolean copied = false;
					try {
						// Without cropping, the shot is still copied into crop.jpg in 1444-byte
						// chunks, so camera results always reach getResult from crop.jpg and both
						// temporaries are deleted the same way.
						if (cameraFile.exists()) {
							int byteread = 0;
							/* 读入 */
							InputStream inStream = new FileInputStream(cameraFile);
							/* 复制 */
							OutputStream outStream = new FileOutputStream(cropFile);
							byte[] buffer = new byte[1444];
							while ((byteread = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, byteread);
							}
							inStream.close();
							outStream.close();
							copied = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If camera.jpg is missing or the copy throws, copied stays false and the
					// activity cancels.
					if (!copied) {
						setResult(RESULT_CANCELED);
						finish();
						break;
					}
					// This runs only when camera.jpg was copied.
					getResult(Uri.fromFile(cropFile));
				}
				break;

			case LOCAL_REQUEST:
				// A null data intent from the gallery does nothing, leaving the dialog open.
				if (data != null && cropFlag) {
					CropImg(getFileUri(data.getData()));
				} else if (data != null) {
					getResult(getFileUri(data.getData()));
				}
				break;

			// The cropper writes to cropFile through EXTRA_OUTPUT. The result is read from that
			// file even when the data intent is null.
			case CROP_REQUEST:
				getResult(Uri.fromFile(cropFile));
				break;
			}
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop, scaled up if needed and saved as JPEG into
	 * crop.jpg; the answer returns as CROP_REQUEST.
	 */
	private void CropImg(Uri uri) {
		Intent cropInt = new Intent("com.android.camera.action.CROP");
		cropInt.setDataAndType(uri, "image/*");
		cropInt.putExtra("crop", "true");
		cropInt.putExtra("aspectX", 1);
		cropInt.putExtra("aspectY", 1);
		cropInt.putExtra("scale", true);
		cropInt.putExtra("scaleUpIfNeeded", true);
		cropInt.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		cropInt.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(cropInt, CROP_REQUEST);
	}

	/**
	 * If compression fails, the method returns RESULT_CANCELED. Otherwise it returns RESULT_OK
	 * pointing at resultFile, then deletes the temporary files.
	 */
	private void getResult(Uri uri) {
		try {
			// compressBitmap receives uri.getPath(), so the uri has to be a file uri for that path
			// to name a real file.
			BitmapUtils.compressBitmap(uri.getPath(), resultFile);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent it = new Intent();
		Bundle mBundle = new Bundle();
		Uri uri2 = Uri.fromFile(resultFile);
		mBundle.putString("uri", uri2.toString());
		// The caller receives the file uri string under "uri" and its plain path under "path".
		mBundle.putString("path", uri2.getPath());
		it.putExtras(mBundle);
		setResult(RESULT_OK, it);
		cameraFile.delete();
		cropFile.delete();
		finish();
	}

	/**
	 * 获取图片的完整文件路径
	 */
	@SuppressWarnings({ "deprecation" })
	private Uri getFileUri(Uri uri) {
		if (!uri.toString().startsWith("file://")) {

			// For document uris from com.android. providers, the document id is split on ":" or
			// its encoded form "%3A". For example, "image:42" gives id "42", which is looked up as
			// _ID in the external images table to read its DATA path.
			if (uri.toString().contains("com.android.") && DocumentsContract.isDocumentUri(this, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				// 使用':'分割
				String[] idParts = wholeID.split(":|(%3A)");
				// An id without a separator cannot be mapped, so the uri is returned as it came.
				if (idParts.length < 2) {
					return uri;
				}
				String id = idParts[1];
				String[] column = { MediaStore.Images.Media.DATA };
				// where id = ${id}
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				String filePath = null;
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
				// If no row matches, the original uri is returned.
				if (filePath != null) {
					uri = Uri.fromFile(new File(filePath));
				}
			} else {
				// 非文档类型的Uri直接查询其数据列
				String[] proj = { MediaStore.Images.Media.DATA };
				// Other content uris are queried directly for their DATA column; when the first
				// row is missing or its value is null, the uri is returned unchanged.
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				// 获得图片路径所在列的索引值
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				if (actualimagecursor.moveToFirst() && actualimagecursor.getString(actual_image_column_index) != null) {
					// 最后根据索引值获取图片路径
					String img_path = actualimagecursor.getString(actual_image_column_index);
					File file = new File(img_path);
					Uri uri_tmp = Uri.fromFile(file);
					uri = uri_tmp;
				}
			}

		}
		return uri;
	}

}
