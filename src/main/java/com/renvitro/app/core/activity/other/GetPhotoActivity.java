/*
 * Dialog-style activity that gets one image from the camera or the gallery, optionally crops it to
 * a square, compresses it into resultFile, and returns it to the caller as "uri" and "path"
 * extras. A camera photo goes to cameraFile and is then either cropped or copied into cropFile. A
 * gallery pick is first resolved to a file uri by getFileUri, then either cropped or passed on
 * directly. Every successful path ends in getResult, which compresses the image, sets RESULT_OK,
 * deletes the temporary files and finishes.
 */
package com.renvitro.app.core.activity.other;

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

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.utils.BitmapUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 获取图片的activity，是一个dailog
 */
public class GetPhotoActivity extends Activity {

    Button cameraBtn;
    Button localBtn;
    Button cancelBtn;

    /**
     * Final compressed image returned to the caller.
     */
    File resultFile;
    /**
     * Target the camera app writes into; deleted after a successful result.
     */
    File cameraFile;
    /**
     * Intermediate file holding the crop output, or a copy of the camera photo when cropping is
     * off; deleted after a successful result.
     */
    File cropFile;
    String photoPath;// the path name to save photo

    /**
     * Read from the intent, with a default of true.
     */
    boolean cropFlag;// whether to crop the photo to lable size

    /**
     * Read once in initVar and checked by both pick buttons, so a card mounted later is not seen
     * until the activity is created again.
     */
    String state;

    static final int PHOTO_REQUEST = 1001;// 拍照request code
    static final int LOCAL_REQUEST = 1002;// 本地照片request code
    static final int CROP_REQUEST = 1003;// 裁剪照片request code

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
        // Drops only the references; the files on disk are left as they are.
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

        state = Environment.getExternalStorageState();// determine whether has
        // sdcard

        // 若传入了存放图片的路径，则存放在指定路径，若没有传入，则存放在默认路径
        String parentPath;
        // With a missing or empty photoPath, resultFile is photo.jpg in the default directory;
        // otherwise it gets a generated name under photoPath. camera.jpg and crop.jpg go in the
        // same directory either way.
        if (photoPath == null || photoPath.equals("")) {
            parentPath = Constants.AVATAR_EXACTLY_SAVE_PATH;
            File parentFile = new File(parentPath.trim());
            if (!parentFile.exists())
                parentFile.mkdirs();
            resultFile = new File(parentPath.trim(), "photo.jpg");
        } else {
            parentPath = photoPath;
            File parentFile = new File(parentPath.trim());
            if (!parentFile.exists())
                parentFile.mkdirs();
            resultFile = new File(parentPath.trim(),
                    Constants.getPhotoFileName());
        }

        cameraFile = new File(parentPath.trim(), "camera.jpg");
        cropFile = new File(parentPath.trim(), "crop.jpg");

        try {
            // On failure the caller gets RESULT_CANCELED with an info extra. finish only schedules
            // closing, so onCreate still goes on to setListener.
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, new Intent().putExtra("info", "获取图片路径错误"));
            finish();
        }
    }

    private void setListener() {

        // set onclick method to take a photo
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full-size image straight into cameraFile.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraFile));
                    startActivityForResult(intent, PHOTO_REQUEST);

                } else {
                    Toast.makeText(GetPhotoActivity.this, "没有SD卡",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // set onclick method to pick a photo
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, LOCAL_REQUEST);
                } else {
                    Toast.makeText(GetPhotoActivity.this, "没有SD卡",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // set onclick method to cancel
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled step leaves the dialog open with no result set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST:// 拍照成功--复制缓存
                    if (cropFlag) {// 利用相机程序可以直接启动裁剪功能
                        // The crop reads cameraFile and writes cropFile through CropImg's output
                        // extra.
                        CropImg(Uri.fromFile(cameraFile));
                    } else {
                        InputStream inStream = null;
                        OutputStream outStream = null;
                        try {
                            // A missing camera file or a copy error breaks out of the switch
                            // before getResult, so no result is set.
                            if (cameraFile.exists()) {
                                inStream = new FileInputStream(
                                        cameraFile);

                                outStream = new FileOutputStream(
                                        cropFile);
                                // Copies cameraFile into cropFile in 1444-byte chunks, so both
                                // camera branches hand the same file to getResult.
                                byte[] buffer = new byte[1444];
                                int byteread = 0;
                                while ((byteread = inStream.read(buffer)) != -1) {
                                    outStream.write(buffer, 0, byteread);
                                }
                                inStream.close();
                                outStream.close();
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        } finally {
                            // Closes the streams on the error paths too; closing again after the
                            // explicit close has no effect.
                            closeQuietly(inStream);
                            closeQuietly(outStream);
                        }
                        getResult(Uri.fromFile(cropFile));
                    }
                    break;
                case LOCAL_REQUEST:// 选择本地照片成功
                    // A null data intent or an unresolvable uri gives null, and then nothing
                    // happens.
                    Uri fileUri = data != null ? getFileUri(data.getData()) : null;
                    if (fileUri != null && cropFlag) {
                        CropImg(fileUri);// 进行裁剪
                    } else if (fileUri != null) {
                        getResult(fileUri);// 不进行裁剪
                    }
                    break;
                case CROP_REQUEST:// 本地裁剪照片完成，
                    // The cropper wrote into cropFile through the "output" extra, so that file is
                    // the source here, also when the cropper returns no data intent.
                    getResult(Uri.fromFile(cropFile));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪
     */
    private void CropImg(Uri uri) {
        // Requests a square (1:1) JPEG crop written to cropFile, scaling up small images; the
        // result comes back under CROP_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_REQUEST);
    }

    /**
     * Compresses the source into resultFile and returns it as the "uri" and "path" extras. A
     * compression IOException is logged and the caller gets RESULT_CANCELED.
     */
    private void getResult(Uri uri) {
        try {
            // uri.getPath() is used as a file path, so callers pass file: uris, which getFileUri
            // and the cropFile cases provide.
            BitmapUtils.compressBitmap(uri.getPath(), resultFile);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Uri url = Uri.fromFile(resultFile);
        bundle.putString("uri", url.toString());
        bundle.putString("path", url.getPath());

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        // Temporary files are removed only on success; on the compression-failure path they stay.
        cameraFile.delete();
        cropFile.delete();
        finish();
    }

    private Uri getFileUri(Uri uri) {
        if (!uri.toString().startsWith("file://")) {//获取的Uri可能为这种类型, 需要转换
            if (uri.toString().contains("com.android.") &&
                    DocumentsContract.isDocumentUri(this, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);
                // Document ids have a type before a colon, which may be encoded. For example,
                // "image:37" gives "37", the MediaStore _ID looked up below.
                String[] idParts = wholeID.split(":|(%3A)");
                if (idParts.length < 2) {
                    return null;
                }
                String id = idParts[1];

                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);
                if (cursor == null) {
                    return null;
                }
                int columnIndex = cursor.getColumnIndex(column[0]);

                String filePath = null;
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
                if (filePath == null) {
                    return null;
                }
                uri = Uri.fromFile(new File(filePath));
            } else {

                String[] proj = {MediaStore.Images.Media.DATA};
                // managedQuery hands the cursor to the activity to manage, so it is not closed
                // here.
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor == null) {
                    return null;
                }
                int actual_image_column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing DATA column or an empty cursor means the path cannot be found.
                if (actual_image_column_index < 0 || !cursor.moveToFirst()) {
                    return null;
                }
                String img_path = cursor.getString(actual_image_column_index);
                if (img_path == null) {
                    return null;
                }
                File imgFile = new File(img_path);
                uri = Uri.fromFile(imgFile);
            }
        }
        return uri;
    }

    /**
     * Ignores null; a failing close is logged and not rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
