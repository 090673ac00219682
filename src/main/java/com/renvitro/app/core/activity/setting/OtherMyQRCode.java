/*
 * Shows a user's card (avatar, name, optional gender icon and text lines) and a QR code image
 * built from a string passed in the Intent. onCreate first copies the Intent extras into fields,
 * because initView, setQRCodeImage and getUserHeadPic all read those fields. initView must also
 * run before setQRCodeImage, which draws into the ImageView that initView looks up.
 */
package com.renvitro.app.core.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.com.zxing.encoding.EncodingHandler;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.google.zxing.WriterException;

public class OtherMyQRCode extends ReturnActivity {
	/**
	 * 个人二维码:
	 * 显示个人信息（头像、姓名、性别等）
	 * 生成个人二维码图片
	 */

	private ImageView QRCodeView;    // 二维码
	private TextView name, line1, line2, bottomLine;
	private ImageView gender;
	MyNetworkImageView headImg;

	/**
	 * Starts empty and keeps that value unless the Intent has a "line2String" extra; an empty
	 * value hides the second line.
	 */
	private String line2String = "";
	private String line1String, bottomLingString;
	private String nameString;
	private String genderString = "";
	private String headurl;
	/**
	 * The initial value is replaced by the Intent's "headCommand" extra in getExtraStrings.
	 */
	private String headCommand = "null";    // headCommand: circle和round（圆形/圆角矩形），其他为正方形
	private String generateQRCodeUrl;

	private String id;

	// headCommand是比较特殊的参数
	public static final String HEAD_CIRCLE = "circle";
	public static final String HEAD_ROUND = "round";
	public static final String HEAD_NORMAL = "null";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_myqr);
		SetActionbarColor.setColor(this);

		this.getExtraStrings(); //读取Intent传来的参数
		this.initView();
		this.setQRCodeImage(); //生成二维码

		this.getUserHeadPic();
	}

	private void getExtraStrings() {
		this.headurl = getIntent().getStringExtra("headurl");
		this.nameString = getIntent().getStringExtra("name");
		this.line1String = getIntent().getStringExtra("line1String");
		this.generateQRCodeUrl = getIntent().getStringExtra("generateQRCodeUrl");
		this.bottomLingString = getIntent().getStringExtra("tips");
		this.headCommand = getIntent().getStringExtra("headCommand");

		// These containsKey checks keep the "" defaults when an extra is absent, and initView
		// treats "" as hide.
		if (getIntent().getExtras().containsKey("line2String")) {
			this.line2String = getIntent().getStringExtra("line2String");
		}
		if (getIntent().getExtras().containsKey("genderString")) {
			this.genderString = getIntent().getStringExtra("genderString");
		}

	}

	private void initView() {
		setTitle("我的二维码");
		QRCodeView = (ImageView) findViewById(R.id.other_myqr_qrview);

		headImg = (MyNetworkImageView) findViewById(R.id.other_myqrcode_headimg);
		gender = (ImageView) findViewById(R.id.other_myqrcode_gender);
		name = (TextView) findViewById(R.id.other_myqrcode_name);
		line1 = (TextView) findViewById(R.id.other_myqrcode_line1);
		line2 = (TextView) findViewById(R.id.other_myqrcode_line2);
		bottomLine = (TextView) findViewById(R.id.other_myqrcode_bottom_tips);

		name.setText(this.nameString);

		if (!line1String.equals("")) {
			line1.setText(line1String);
		}
		if (!line2String.equals("")) {
			line2.setText(line2String);
			line2.setVisibility(View.VISIBLE);
		} else {
			line2.setVisibility(View.GONE);
		}

		bottomLine.setText(bottomLingString);

		// "male" and "female" each pick an icon. Any other non-empty value leaves the gender view
		// visible with its layout image, and an empty value hides it.
		if (!genderString.equals("")) {
			if (genderString.equals("male")) {
				gender.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
			} else if (genderString.equals("female")) {
				gender.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
			}
		} else {
			gender.setVisibility(View.GONE);
		}

	}

	/*
	生成二维码
	 */
	private void setQRCodeImage() {
		// Encodes generateQRCodeUrl into a 350-pixel square bitmap. On WriterException the stack
		// trace is printed and the ImageView gets no QR image.
		try {
			Log.e("com.scnu.othermyqrcode", generateQRCodeUrl);
			// 350是指二维码的宽高，一般为正方形
			Bitmap QRCodeBitmap = EncodingHandler.createQRCode(generateQRCodeUrl, 350);
			QRCodeView.setImageBitmap(QRCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/*
	获得用户的头像
	 */
	public void getUserHeadPic() {
		// With no head URL nothing is loaded. "circle" gets a round shape and the personal default
		// avatar, and "round" gets the rectangle shape and the group default. Anything else gets
		// the default shape with no placeholder set here.
		if (headurl != null) {
			if (headCommand.equals(HEAD_CIRCLE)) {
				//圆形
				headImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
				headImg.setDefaultImageResId(R.drawable.im_avatar_default);
				headImg.setImageUrl(headurl, true);
			} else if (headCommand.equals(HEAD_ROUND)) {
				//圆角矩形
				headImg.setShape(MyNetworkImageView.SHAPE_RECTANGLE);
				headImg.setDefaultImageResId(R.drawable.group_avatar_default);
				headImg.setImageUrl(headurl, true);
			} else {
				//默认为正方形
				headImg.setShape(MyNetworkImageView.SHAPE_DEFAULT);
				headImg.setImageUrl(headurl, true);
			}
		}
	}

}
