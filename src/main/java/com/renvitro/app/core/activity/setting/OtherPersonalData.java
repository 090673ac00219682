/*
 * Shows the signed-in user's profile from the "user_info" preferences and lets the user edit
 * nickname, tag, signature, phone number and avatar. One shared dialog edits the four text fields,
 * and on confirm its title decides which label receives the text. Any accepted change, or a newly
 * picked photo, adds a single done action; pressing it posts all editable fields plus the avatar
 * path through ActivitySettingNetRequest. A picked photo is downsampled, shown as a circle and
 * uploaded by MyTask, while headFlag and commitFlag make a done press during the upload wait for
 * MyTask to finish before committing. On server success the listener writes the values back to
 * preferences, caches the uploaded file in MyHead and removes the done action.
 */
package com.renvitro.app.core.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the field rows and both dialog buttons, and onClick
 * dispatches on view id.
 */
public class OtherPersonalData extends ReturnActivity implements View.OnClickListener
{
    /**
     * Set in initView and cleared in onDestroy only while it still points to this object, so
     * destroying an older instance does not wipe a newer one's reference.
     */
    public static OtherPersonalData instance = null;
    
    private LayoutInflater inflater;
    /**
     * A single dialog is reused for all four text fields; the text of dialogTitle is the only
     * state telling the confirm handler which field is being edited.
     */
    private Dialog dialog;
    private View dialogView;
    private TextView dialogTitle;
    private TextView dialogText;
    private TextView dialogConfirm;
    private TextView dialogCancel;
    
    private RelativeLayout tagRl;
    private RelativeLayout nicknameRl;
    private RelativeLayout phonenumRl;
    private RelativeLayout sigRl;
    private RelativeLayout headimageRl;

    private TextView edit_tag;
    private TextView edit_nickname;
    private TextView edit_phonenum;
    private TextView edit_signature;

    private TextView sex;
    private TextView truename;
    private TextView userId;
    private TextView college;
    private TextView faculty;
    private TextView major;

    private String headurl;
    private ImageView headimage;
    private ProgressBar pb;
    private File picFile;
    
    /**
     * itemFlag is true once the done action exists, headFlag is true while MyTask runs, and
     * commitFlag records a done press made while headFlag was set, for onPostExecute to act on.
     */
    private boolean itemFlag = false;
    private boolean headFlag = false;
    private boolean commitFlag = false;
    /**
     * Input type of the dialog's EditText as inflated, kept so the text editors can undo the
     * numeric type that editPhonenum sets on the shared field.
     */
    private int defaultInputType;

    private String myCollege;
    private String myFaculty;
    private String myMajor;
    private String myTag;
    private String myPhone;
    private String selfHood;
    private String nickName;
    private String userName;
    private String accountId;
    private String mySex;

    private PreferencesHelper userPreferencesHelper;
        
    /**
     * The titles double as keys: onClick compares the dialog title against them to pick the target
     * field.
     */
    private final static String editNameTtiel = "昵称";
    private final static String editTagTitle = "标签";
    private final static String editSigTitle = "个性签名";
    private final static String editPhonenumTitle = "手机号码";
    
    /**
     * SignatureMax is used both for the input filter in editSig and for the length check on
     * confirm.
     */
    private final static int NameMax = 8;
    private final static int SignatureMax = 30;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_personal_data_formyself);
        SetActionbarColor.setColor(this);
        
        // Order matters: initPreferencesHelper must fill the fields and initView must look up the
        // views before setVar copies one into the other.
        userPreferencesHelper = new PreferencesHelper(getApplication(), "user_info");
        initPreferencesHelper();
        initView();
        setVar();
        
    }
    
    @Override
    protected void onDestroy()
    {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
    
    private void initView()
    {
        setTitle("个人信息");
        
        // The dialog layout is inflated without a parent, so it only gets layout params when set
        // as the dialog's content.
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.other_personal_data_setting_modifypersonaldata, null);
        dialogTitle = (TextView) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_title);
        dialogText = (EditText) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt);
        dialogConfirm = (TextView) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm);
        dialogCancel = (TextView) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_cancel);
        // Read here, before any edit method has changed the input type.
        defaultInputType = dialogText.getInputType();

        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(dialogView);
        setDialogVisibility(dialog);
        
        edit_tag = (TextView) findViewById(R.id.other_personal_data_mytag_content_text);
        edit_nickname = (TextView) findViewById(R.id.other_personal_data_nickname_content_text);
        edit_phonenum = (TextView) findViewById(R.id.other_personal_data_phonenum_content_text);
        edit_signature = (TextView) findViewById(R.id.other_personal_data_signature_content_text);
        
        sex = (TextView) findViewById(R.id.other_personal_data_sex_content_text);
        truename = (TextView) findViewById(R.id.other_personal_data_truename_content_text);
        userId = (TextView) findViewById(R.id.other_personal_data_userid_content_text);
        college = (TextView) findViewById(R.id.other_personal_data_collegename_content_txt);
        faculty = (TextView) findViewById(R.id.other_personal_data_facultyname_content_txt);
        major = (TextView) findViewById(R.id.other_personal_data_majorname_content_txt);

        headimage = (ImageView) findViewById(R.id.other_personal_data_img_head_content_img);
        pb = (ProgressBar) findViewById(R.id.other_personal_data_img_head_content_progressbar);
        tagRl = (RelativeLayout) findViewById(R.id.other_personal_data_mytag_content);
        nicknameRl = (RelativeLayout) findViewById(R.id.other_personal_data_nickname_content);
        phonenumRl = (RelativeLayout) findViewById(R.id.other_personal_data_phonenum_content);
        sigRl = (RelativeLayout) findViewById(R.id.other_personal_data_signature_content);
        headimageRl = (RelativeLayout) findViewById(R.id.other_personal_data_img_head_content);

        // Published only after every view lookup above has completed.
        instance = this;
        
        getUserHeadPic();
        
        tagRl.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);
        sigRl.setOnClickListener(this);
        headimageRl.setOnClickListener(this);
        dialogConfirm.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
        phonenumRl.setOnClickListener(this);
    }    
    
    /**
     * The preference keys do not match the field names: "school" feeds the college label,
     * "college" the faculty label and "klass" the major label.
     */
    private void initPreferencesHelper()
    {
        headurl = userPreferencesHelper.getString("avatar","");
        userName = userPreferencesHelper.getString("truename", "");
        accountId = userPreferencesHelper.getString("usernumber", "");
        nickName = userPreferencesHelper.getString("nickName", "");
        myTag = userPreferencesHelper.getString("label", "");
        myPhone = userPreferencesHelper.getString("phone", "");
        myCollege = userPreferencesHelper.getString("school", "");
        myFaculty = userPreferencesHelper.getString("college", "");
        myMajor = userPreferencesHelper.getString("klass", "");
        selfHood = userPreferencesHelper.getString("selfhood", "");
        mySex = userPreferencesHelper.getString("sex", "");
    }
    
    private void setVar()
    {
        edit_tag.setText(myTag);
        edit_nickname.setText(nickName);
        
        // When the nickname equals the real name, the nickname label is hidden and the real name
        // shows bare; otherwise the real name gets a " - " prefix to sit after the visible
        // nickname.
        if(nickName.equals(userName))
        {
            edit_nickname.setVisibility(View.INVISIBLE);
            truename.setText(userName);
        }
        else
        {
            edit_nickname.setVisibility(View.VISIBLE);
            truename.setText(" - "+userName);
        }
        
        edit_phonenum.setText(myPhone);
        edit_signature.setText(selfHood);
        
        userId.setText(accountId);
        college.setText(myCollege);
        faculty.setText(myFaculty);
        major.setText(myMajor);
        // Sex code "1" shows 男 and "2" shows 女; any other value leaves the label as the layout
        // defines it.
        if("1".equals(mySex))
        {
            sex.setText("男");
        }
        else if("2".equals(mySex))
        {
            sex.setText("女");
        }
    }
    
    @Override
    public void onClick(View v)
    {
        
        switch (v.getId())
        {
            case R.id.other_personal_data_img_head_content:
                editheadimg();
                break;
            case R.id.other_personal_data_nickname_content:
                editName();
                break;
            case R.id.other_personal_data_mytag_content:
                editTag();
                break;
            case R.id.other_personal_data_signature_content:
                editSig();
                break;
            case R.id.other_personal_data_phonenum_content:
                editPhonenum();
                break;

            // Cancel only dismisses, so the field labels keep their previous text.
            case R.id.other_personal_data_setting_modify_personal_data_button_cancel:
                dialog.dismiss();
                break;
            case R.id.other_personal_data_setting_modify_personal_data_button_confirm:
            {
                if (dialogTitle.getText().equals(editNameTtiel))
                {
                    // The pattern matches an empty or whitespace-only string, so input such as "
                    // " is rejected as an empty nickname.
                    if (dialogText.getText().toString() == null || dialogText.getText().toString().matches("^\\s*?$")) //没有输入任何内容
                    {
                        Toast.makeText(getApplication(), "昵称不能为空", 0).show();
                    } 
                    else if (dialogText.getText().length() <= 8)
                    {
                        edit_nickname.setText(dialogText.getText());
                        // Repeats the visibility rule from setVar so the screen reflects the new
                        // nickname at once, before any commit.
                        if(dialogText.getText().toString().equals(userName))
                        {
                            edit_nickname.setVisibility(View.INVISIBLE);
                            truename.setText(userName);
                        }
                        else
                        {
                            edit_nickname.setVisibility(View.VISIBLE);
                            truename.setText(" - "+userName);
                        }
                        showCommitItem();
                    }
                    else
                    {
                        Toast.makeText(getApplication(), "昵称字数不能超过8个", 0).show();
                    }
                    // The dialog closes whether the input was accepted or rejected, so rejected
                    // text is discarded rather than left for correction.
                    dialog.dismiss();
                }
                else if (dialogTitle.getText().equals(editTagTitle))
                {
                    // The tag is taken without validation; the LengthFilter(20) set in editTag is
                    // its only limit.
                    edit_tag.setText(dialogText.getText());
                    showCommitItem();
                    dialog.dismiss();
                }
                else if (dialogTitle.getText().equals(editSigTitle))
                {
                    if (dialogText.getText().length() <= SignatureMax)
                    {
                        edit_signature.setText(dialogText.getText());
                        showCommitItem();
                    } 
                    else
                    {
                        Toast.makeText(getApplication(), "个性签名字数不能超过30个", 0).show();
                    }
                    dialog.dismiss();
                }
                else if(dialogTitle.getText().equals(editPhonenumTitle))
                {
                    // Only a number matching isMobileNO reaches the label and enables the done
                    // action.
                    if(isMobileNO((dialogText.getText().toString())))
                    {
                        showCommitItem();
                        edit_phonenum.setText(dialogText.getText());
                    }
                    else
                    {
                        Toast.makeText(this, "请输入正确的号码亲~", 0).show();
                    }
                    dialog.dismiss();
                }
            }            
                
            default:
                break;
        }
    }
    
    /**
     * Also used to restore the cached avatar after a failed upload, replacing the preview of the
     * picked photo.
     */
    private void getUserHeadPic()
    {
        if(MyHead.getInstance(getApplicationContext()).hasHead())
        {
            headimage.setImageBitmap(CircleBitmap.getcircleBitmap(MyHead.getInstance(getApplicationContext()).load()));
        }
        else
        {
            headimage.setImageDrawable(getResources().getDrawable(R.drawable.im_avatar_default));
        }
    }
    
    private void setDialogVisibility(Dialog dialog)
    {
        Window window = dialog.getWindow();
        // Sets how strongly the screen behind the dialog is dimmed while it is shown.
        window.getAttributes().dimAmount = 0.3f;
    }
    
    private void editName()
    {
        dialogTitle.setText(editNameTtiel);
        // When the nickname equals the real name the field starts empty; confirming it empty is
        // then rejected by the blank check.
        if(edit_nickname.getText().toString().equals(userName))
            dialogText.setText(""); 
        else
            dialogText.setText(edit_nickname.getText());
        // Each editor resets the filters, input type and minimum lines because the EditText is
        // shared; otherwise the phone editor's numeric type and 11-character cap would carry over
        // to the next field.
        dialogText.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(8) });
        dialogText.setInputType(defaultInputType);
        dialogText.setMinLines(1);
        dialog.show();
    }
    
    private void editTag()
    {
        dialogTitle.setText(editTagTitle);
        dialogText.setText(edit_tag.getText());
        dialogText.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(20) });
        dialogText.setInputType(defaultInputType);
        dialogText.setMinLines(1);
        dialog.show();
    }
    
    private void editSig()
    {
        dialogTitle.setText(editSigTitle);
        dialogText.setText(edit_signature.getText());
        dialogText.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(SignatureMax) });
        dialogText.setInputType(defaultInputType);
        dialogText.setMinLines(3);
        dialog.show();
    }
    
    private void editPhonenum()
    {
        dialogTitle.setText(editPhonenumTitle);
        dialogText.setText(edit_phonenum.getText());
        dialogText.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(11) });
        // Numeric keypad with an 11-character cap, the same length that isMobileNO requires.
        dialogText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogText.setMinLines(1);
        dialog.show();
    }
    
    private void editheadimg()
    {
        Intent head = new Intent();
        head.setClass(this, GetPhotoActivity.class);
        // onActivityResult does not check the request code, so any OK result carrying extras is
        // handled as a picked photo.
        startActivityForResult(head, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // The photo arrives as a "uri" string extra that must be an absolute file URI, since
            // new File(URI) accepts nothing else.
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                     
                // Called before decoding, so the done action appears even if decoding the image
                // yields nothing.
                showCommitItem();
                URI uri = URI.create(extras.getString("uri"));
                picFile = new File(uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only reads the image dimensions into options, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), options);
                options.inSampleSize = 1;
                // Doubles the sample size while both halved sides stay at least 200: for
                // 1600x1200, 2 gives 800x600, 4 gives 400x300, and 8 would give 150 in height, so
                // it stops at 4.
                while (options.outWidth / (options.inSampleSize * 2) >= 200 && options.outHeight / (options.inSampleSize * 2) >= 200)
                    options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(uri.getPath(), options);
                
                headimage.setImageBitmap(CircleBitmap.getcircleBitmap(bmp));
                
                // Each upload runs on a freshly created cached thread pool rather than the default
                // AsyncTask executor.
                new MyTask().executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }
    
    /**
     * Sends every editable field, changed or not; success and server failure go to
     * otherPersonalInformationListener, while transport errors show a toast and release the busy
     * state here.
     */
    private void commitData()
    {
        ActivitySettingNetRequest.postOtherPersonalInformation(
                NetImg.delDomain(headurl), 
                String.valueOf(edit_nickname.getText()),
                String.valueOf(edit_tag.getText()),
                String.valueOf(edit_signature.getText()),
                String.valueOf(edit_phonenum.getText()),
                true,
                new otherPersonalInformationListener(getApplicationContext()),
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        Toast.makeText(OtherPersonalData.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        outBusy();
                    }
                });
    }
    
    /**
     * Adds the done action only once; itemFlag stays true until the success listener clears the
     * menu.
     */
    private void showCommitItem()
    {
        if(!itemFlag)
        {
            addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.ic_action_done).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The busy state set here is released by outBusy in the error listener, in
                    // onResponseFinally, or after a failed upload.
                    inBusy();
                    // while the avatar is still uploading, commit once the upload finishes
                    if(headFlag){
                        commitFlag = true;
                    }else{
                        commitData();
                    }
                }
            }));
        }
        itemFlag = true;
    }
    
    public static boolean isMobileNO(String mobiles)
    {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, where 15 may not be
        // followed by 4: "13812345678" passes, while "15412345678" and "12345678901" fail.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    
    /**
     * Uploads picFile in the background and then either commits a pending done press or rolls back
     * the avatar preview.
     */
    class MyTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Written in doInBackground and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        boolean success = false;
        
        @Override
        protected void onPreExecute()
        {
            headimageRl.setEnabled(false);
            pb.setVisibility(View.VISIBLE);
            headFlag = true;
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The flag is set in onPreExecute and cleared in onPostExecute, both on the UI
                // thread, so the done button sees it for the whole task.
                String result = ImuUploadImage.uploadFile(picFile.getPath(), "/webapp/images/user/", "imuimage");
                // A null result means the upload failed: the old avatar is restored at once, and
                // success stays false so onPostExecute also reports the failure.
                if(result != null)
                {
                    headurl = result;
                    success = true;
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getUserHeadPic();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                success = false;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Cleared first, so a done press after this point commits directly instead of waiting.
            headFlag = false;
            // On failure, outBusy releases a busy state a done press may have set, and clearing
            // picFile keeps the success listener from caching the rejected photo.
            if (!success)
            {
                Toast.makeText(getApplicationContext(), "头像上传失败", 0).show();
                getUserHeadPic();
                picFile = null;
                outBusy();
            }
            else if(commitFlag)
            {
                commitData();
            }
            

            headimageRl.setEnabled(true);
            pb.setVisibility(View.GONE);
            // Reset so that a later upload does not inherit a stale pending commit.
            commitFlag = false;
        }
    }
    
    /**
     * Handles the server's answer to commitData; onResponseFinally releases the busy state set by
     * the done button.
     */
    class otherPersonalInformationListener extends ImuResponse<SuperParser>
    {
        public otherPersonalInformationListener(Context context)
        {
            super(context);
        }
        
        @Override
        public void onImuResponseSuccess(SuperParser response)
        {
            Toast.makeText(getApplication(), "修改成功!", 0).show();
            // picFile is null when no photo was picked or after a failed upload, so only a
            // successfully uploaded file is cached with its URL.
            if (picFile != null && picFile.exists())
            {
                MyHead.getInstance(getApplicationContext()).setHeadURL(headurl);
                MyHead.getInstance(getApplicationContext()).save(picFile);
            }
            
            // The avatar path is stored through NetImg.addDomain, mirroring the NetImg.delDomain
            // applied in commitData, and initPreferencesHelper reads all these keys back on the
            // next launch.
            userPreferencesHelper.setString("avatar", NetImg.addDomain(headurl));
            userPreferencesHelper.setString("nickName", String.valueOf(edit_nickname.getText()));
            userPreferencesHelper.setString("label", String.valueOf(edit_tag.getText()));
            userPreferencesHelper.setString("selfhood", String.valueOf(edit_signature.getText()));
            userPreferencesHelper.setString("phone", String.valueOf(edit_phonenum.getText()));
            
            // Removing the done action and resetting itemFlag lets the next edit add it again.
            clearMenuItem();
            itemFlag =false;

        }
        
        @Override
        public void onImuResponseFail(SuperParser response)
        {
            // Shows the server's message from the parsed response.
            Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onResponseFinally()
        {
            // Releases the busy state set when the done action was pressed.
            outBusy();
        }
        
    }

}
