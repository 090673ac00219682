/*
 * Collects a new group's name, description, tags, hidden flag and avatar image, then creates the
 * group in two steps: MyTask uploads the image off the main thread, and its onPostExecute sends
 * the create request with the returned URL. Tags live in two parallel lists, tagList for the text
 * and tagTVList for the chips shown in tagVG, and each chip's view tag holds its index into both
 * lists. One Dialog instance serves both the add-tag and delete-tag prompts by swapping its
 * content view. check() gates submission, and the OK button stays disabled from submit until a
 * failure or error path re-enables it.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.CreateGroupsParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.view.SwitchView;
import com.renvitro.app.core.view.TagViewGroup;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

//创建圈子
public class CreateGroups extends ReturnActivity {
    ImageView imgIV;
    EditText nameET, describeET;
    RelativeLayout tagRL, describeRL;
    Button okBtn;
    Dialog myDialog;
    TagViewGroup tagVG;

    /**
     * Parallel to tagTVList: entry i is the text of chip i, and addTag and delTag change both
     * lists together so the indexes stay aligned.
     */
    List<String> tagList;
    List<TextView> tagTVList;

    SwitchView hideBtn;
    /**
     * Set only in onActivityResult and null until a photo is picked, which check() rejects.
     */
    File img;
    /**
     * Appended after every tag, the last one included, when the tags are joined for the request;
     * tags "a" and "b" become "a/;b/;".
     */
    private String TAG_DIVISION = "/;";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_groups);
        SetActionbarColor.setColor(this);
        setTitle("创建圈子");

        // initVar must run first because initView and setListener use the views and lists it
        // assigns.
        initVar();
        getData();
        initView();
        setListener();
    }

    private void initVar() {
        nameET = (EditText) findViewById(R.id.et1);
        tagRL = (RelativeLayout) findViewById(R.id.rl2);
        imgIV = (ImageView) findViewById(R.id.iv1);
        describeRL = (RelativeLayout) findViewById(R.id.rl4);
        describeET = (EditText) findViewById(R.id.et2);
        okBtn = (Button) findViewById(R.id.btn1);
        tagVG = (TagViewGroup) findViewById(R.id.tag);
        hideBtn = (SwitchView) findViewById(R.id.create_group_hide_button);

        tagList = new ArrayList<String>();
        tagTVList = new ArrayList<TextView>();
    }

    private void getData() {

    }

    private void initView() {
        tagVG.setLayout(2);
        // Shared by both tag prompts; each prompt replaces the content view before calling show().
        myDialog = new Dialog(this, R.style.MyDialog);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.3f;

        // Moves the initial focus onto the OK button rather than the first text field.
        okBtn.setFocusable(true);
        okBtn.setFocusableInTouchMode(true);
        okBtn.requestFocus();
    }

    private void setListener() {
        tagRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTagDialog();
            }
        });
        imgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGroups.this, GetPhotoActivity.class);
                // The result comes back in onActivityResult, which reads the "uri" extra without
                // checking this request code.
                startActivityForResult(intent, 0);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once check() passes, the button is disabled right after the upload task starts,
                // so a second tap cannot start a second upload.
                if (check()) {
                    Toast.makeText(CreateGroups.this, "正在创建...", Toast.LENGTH_LONG).show();
                    //获取图片url
                    (new MyTask()).executeOnExecutor(Executors.newCachedThreadPool());
                    okBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * 增加tag dialog
     */
    private void showAddTagDialog() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on each call, so the listeners below bind to new views and
        // not to those from an earlier prompt.
        View layout = inflater.inflate(
                R.layout.activity_add_groups_dialog, null);
        myDialog.setContentView(layout);

        final EditText contextET = (EditText) layout.findViewById(R.id.et1);
        TextView contextTV = (TextView) layout.findViewById(R.id.tv1);
        // This okBtn is the dialog's button and shadows the activity field of the same name.
        Button okBtn = (Button) layout.findViewById(R.id.btn2);
        Button cancelBtn = (Button) layout.findViewById(R.id.btn1);

        contextET.setVisibility(View.VISIBLE);
        contextTV.setText("添加标签：");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is added as typed, so an empty entry or a repeat of an existing tag
                // becomes its own chip.
                addTag(contextET.getText().toString());
                myDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * 删除tag dialog
     *
     * @param index 删除项
     */
    private void showDelTagDialog(final int index) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.activity_add_groups_dialog, null);
        myDialog.setContentView(layout);

        TextView contextTV = (TextView) layout.findViewById(R.id.tv1);
        // The delete prompt only asks for confirmation, so the input field is hidden.
        final EditText contextET = (EditText) layout.findViewById(R.id.et1);
        Button okBtn = (Button) layout.findViewById(R.id.btn2);
        Button cancelBtn = (Button) layout.findViewById(R.id.btn1);

        contextET.setVisibility(View.GONE);
        // index comes from the long-pressed chip's view tag, which delTag keeps in step with the
        // list positions.
        contextTV.setText("删除标签\"" + tagList.get(index) + "\"？");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTag(index);
                myDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * 在tagvg中创建添加新的tagtv
     *
     * @param tag 加的tag
     */
    private void addTag(String tag) {
        TextView tv = (TextView) (LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.activity_groups_tag, null));
        tv.setText(tag);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an existing chip opens the add prompt; it does not edit that chip.
                showAddTagDialog();
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The index is read from the view tag when the long-press happens, so renumbering
                // in delTag keeps it correct after earlier deletions.
                showDelTagDialog((Integer) v.getTag());
                return true;
            }
        });
        tagList.add(tag);
        tagTVList.add(tv);
        // The new chip's index is its position after the append; a third tag gets 2.
        tv.setTag(tagList.size() - 1);
        tagVG.addTag(tv);
    }

    /**
     * 在tagvg中删除标签
     *
     * @param index 删除的tagTV在tagTVList和tagList的位置
     */
    private void delTag(int index) {
        // The chip is looked up and removed from the view group before the lists shift, while
        // index still points at it.
        tagVG.removeTag(tagTVList.get(index));
        tagList.remove(index);
        tagTVList.remove(index);
        // 重新编号剩余标签的位置
        for (int i = 0; i < tagTVList.size(); i++) {
            tagTVList.get(i).setTag(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // new File(URI) accepts only an absolute file: URI, so the "uri" extra must be one for img
        // to be set.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                URI selectedImage = URI.create(bundle.getString("uri"));
                img = new File(selectedImage);

                String picturePath = selectedImage.getPath();

                // decodeFile returns null when the file cannot be decoded, and the preview then
                // shows no image.
                Bitmap bmp = BitmapFactory.decodeFile(picturePath);
                imgIV.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast; the name is trimmed,
     * so a name of only spaces is rejected.
     */
    public boolean check() {
        boolean result = false;
        if (nameET.getText().toString().trim().equals("")) {
            Toast.makeText(this, "圈名不能为空", Toast.LENGTH_SHORT).show();
        } else if (tagList.size() == 0) {
            Toast.makeText(this, "标签不能为空", Toast.LENGTH_SHORT).show();
        } else if (img == null) {
            Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Handles the server's reply to the create request sent from MyTask.onPostExecute.
     */
    private class listener extends ImuResponse<CreateGroupsParser> {

        public listener(Context c) {
            super(c);
        }

        @Override
        public void onImuResponseSuccess(CreateGroupsParser response) {
            Toast.makeText(getApplicationContext(), "创建成功！", Toast.LENGTH_SHORT).show();
            Intent i=new Intent(CreateGroups.this, GroupsMessage.class);
            // The new group's id from the response and the typed name go to GroupsMessage, and
            // finish() closes this screen so back does not return to the form.
            i.putExtra("groupId", response.quanId);
            i.putExtra("title", nameET.getText().toString());
            startActivity(i);
            finish();

        }

        @Override
        public void onImuResponseFail(CreateGroupsParser response) {
            Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
            // Pairs with inBusy() in MyTask.onPreExecute and re-enables the OK button disabled on
            // submit.
            outBusy();
            okBtn.setEnabled(true);
        }
    }

    /**
     * Uploads the chosen image off the main thread. If the upload returned a URL, the create
     * request is then sent from onPostExecute on the main thread, where the views can be read.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * upload throws or returns null.
         */
        String resultUrl;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                resultUrl = ImuUploadImage.uploadFile(img.getPath(), "/webapp/images/xueyouquan/", "imuimage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the busy state is shown before the
            // upload starts.
            inBusy();
        }

        @Override
        protected void onPostExecute(Void v) {
            // Without an uploaded image URL no request is sent; the busy state and button are
            // reset so the user can try again.
            if (resultUrl == null) {
                Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                outBusy();
                okBtn.setEnabled(true);
                return;
            }
            try {
                StringBuffer sb = new StringBuffer();
                // Joins the tags in list order, each followed by TAG_DIVISION.
                for (String temp : tagList) {
                    sb.append(temp).append(TAG_DIVISION);
                }
                // The hidden switch is sent as "1" when checked and "0" otherwise, along with the
                // image URL from the upload.
                MateGroupRequest.createGroup(hideBtn.getChecked() ? "1" : "0", nameET.getText().toString(), describeET.getText().toString(), resultUrl, sb.toString(), true, new listener(getApplicationContext()), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        outBusy();
                        okBtn.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request gets the same reset as an
                // upload failure.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                outBusy();
                okBtn.setEnabled(true);
            }
        }
    }
}
