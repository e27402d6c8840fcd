/*
 * Lets the user view and edit their profile: head photo, name, sex, birthday, address, height,
 * weight, habits, allergy, pacemaker and emergency contact. It is used in two modes chosen by the
 * "userFlag" extra. With "1" (editing from settings), birthday, address and pacemaker changes go
 * to UserService as soon as they are picked. In the other mode every change stays in local fields
 * and labels until Save runs updateAccount. Most rows open a child activity whose result comes
 * back through onActivityResult and updates both the label and the shared user model in
 * LienBaseApplication. The head photo takes a fixed chain: camera permission, then a source
 * dialog, then camera or gallery, then the system crop, then upload and a profile update.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BirthDayPoPuWindow;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FilePathResolver;
import com.obvifen.utils.ImageUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * The activity is the click listener for every row, the close button and the Save button; onClick
 * tells them apart by view id.
 */
public class UserMessageActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "UserMessageActivity";

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. GALLERY and
	 * CAMERA lead into cropRawPhoto, whose result arrives as RESULT and starts the upload. Each of
	 * the other codes returns one profile field from a child activity.
	 */
	public static final int RESULT = 160;

	public static final int GALLERY = 161;

	public static final int CAMERA = 162;

	public static final int RESULT_NAME = 163;

	public static final int RESULT_SEX = 164;

	public static final int RESULT_HEIGHT = 165;

	public static final int RESULT_WEIGHT = 166;

	public static final int RESULT_LIFE_STYLE = 167;

	public static final int RESULT_ALLERGY = 168;

	public static final int RESULT_PACE = 169;

	public static final int RESULT_EMERGENCY_CONTACT = 170;

	// 头像裁剪大小：
	public static int output_X = 200;
	/**
	 * Sent as the outputX/outputY crop extras together with a 1:1 aspect ratio. Because the fields
	 * are public and static, changing them changes the size asked for by every later crop.
	 */
	public static int output_Y = 200;

	private ImageView cancelBtn;// 取消按钮
	private FrameLayout useHeadLayout; // 头像
	private FrameLayout userNameLayout;// 用户名
	private FrameLayout userSexLayout;// 性别
	private FrameLayout userBirthdayLayout;// 生日
	private FrameLayout userAddressLayout;// 所在地
	private FrameLayout userHeightLayout;// 身高
	private FrameLayout userWeightLayout;// 体重

	private FrameLayout userLifeStyleLayout;// 烟酒运动习惯

	private FrameLayout userAllergyLayout;// 过敏
	private FrameLayout userSleepQualityLayout;// 睡眠质量

	private FrameLayout userPaceMakerLayout;// 是否佩戴起搏器

	private ImageView userHeadImg;

	private TextView userNameMsg;
	private TextView userSexMsg;
	TextView userBirthdayMsg;
	TextView userAddressMsg;
	private TextView userHeightMsg;
	private TextView userWeightMsg;

	private TextView userAllergyMsg;
	private TextView userSleepQualityMsg;
	TextView userPaceMakerMsg;

	private TextView nameAsteriskImg;
	private TextView sexAsteriskImg;
	private TextView birthdayAsteriskImg;
	private TextView addressAsteriskImg;
	private TextView heightAsteriskImg;
	private TextView weightAsteriskImg;
	private TextView lifeAsteriskImg;
	private TextView allergyAsteriskImg;
	private TextView paceAsteriskImg;
	/**
	 * Birthday popup, created again on each open; the click and success callbacks dismiss this
	 * instance.
	 */
	BirthDayPoPuWindow menuBirthWindow;
	/**
	 * Pacemaker dialog; both the confirm button and updatePace's success callback dismiss it.
	 */
	PaceMakerDialog paceMakerDialog;
	/**
	 * Shared by the two chained requests in updatePhoto; the other update methods each create
	 * their own UserService.
	 */
	UserService userService = new UserService(this);
	private Uri imageUri;
	/**
	 * Crop output target (a file URI for headCropPath). It stays null until a head-photo dialog
	 * option runs with storage mounted, and cropRawPhoto passes it as EXTRA_OUTPUT.
	 */
	private Uri imageCropUri = null;// 裁剪图片Uri
	/**
	 * Starts as the model from the intent. The life-style click replaces it with the application's
	 * model, and the sex result checks its height and weight to decide whether to show default
	 * values.
	 */
	private UserModel userModel;

	/**
	 * Pending values for updateAccount. init loads them from the intent model, and pickers or
	 * child results change them. updateAccount re-reads several of them from the labels before
	 * sending.
	 */
	private String updateName;
	private int updateSex;
	String updateBirthDay;
	String updateProvice;
	String updateCity;
	String updateAddress;
	private int updateHeight;
	private int updateWeight;
	private String updateAllergy;
	boolean updatePaceMaker;

	// 生活习惯的更新值
	private boolean updateSmoke;// 是否吸烟
	private boolean updateDrink;// 是否喝酒
	private String updateSport;// 运动习惯值
	/**
	 * Set only by the life-style result. updateAccount sends this key as sport, while updateSport
	 * is what is written to the application model, so sport is null in the save request until that
	 * screen returns.
	 */
	private String updateSportKey;

	/**
	 * Name and phone from the intent model or the emergency contact screen; both are passed back
	 * to that screen and sent in updateAccount.
	 */
	private String emergencyName;
	private String emergencyNumber;

	private TextView save;
	/**
	 * Kept so HeadPortraitClickListener can dismiss the dialog after any choice.
	 */
	AlertDialog headPortraitDialog = null;
	/**
	 * The camera writes the full-size photo here through EXTRA_OUTPUT, and the CAMERA result reads
	 * this file back to crop it.
	 */
	String cameraPath = Environment.getExternalStorageDirectory()
			+ "/ObviFen/head/head_camera.jpg";
	/**
	 * The crop writes its result here through imageCropUri, and the RESULT branch loads the bitmap
	 * from this path.
	 */
	String headCropPath = Environment.getExternalStorageDirectory()
			+ "/ObviFen/head/head_crop.jpg";
	/**
	 * Relative path returned by the upload; setHeadImg puts BasicService.URL in front of it.
	 */
	String imagePath;

	private TextView tv_emergency_number;
	private FrameLayout fl_emergency_number;
	private TextView star_emergency;
	/**
	 * "1" means editing from settings; anything else is treated as registration. updateAccount
	 * also checks for "2" to decide where to go after saving.
	 */
	String userFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All views must be bound before init runs, because init writes straight into their text
		// and visibility.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message_layout);

		cancelBtn = (ImageView) findViewById(R.id.user_msg_cancel_btn);
		useHeadLayout = (FrameLayout) findViewById(R.id.user_head_layout);
		userNameLayout = (FrameLayout) findViewById(R.id.user_name_layout);
		userSexLayout = (FrameLayout) findViewById(R.id.user_sex_layout);
		userBirthdayLayout = (FrameLayout) findViewById(R.id.user_birthday_layout);
		userAddressLayout = (FrameLayout) findViewById(R.id.user_address_layout);
		userHeightLayout = (FrameLayout) findViewById(R.id.user_height_layout);
		userWeightLayout = (FrameLayout) findViewById(R.id.user_weight_layout);
		userLifeStyleLayout = (FrameLayout) findViewById(R.id.user_life_style_layout);
		userAllergyLayout = (FrameLayout) findViewById(R.id.user_allergy_layout);
		userSleepQualityLayout = (FrameLayout) findViewById(R.id.user_sleep_quality_layout);
		userPaceMakerLayout = (FrameLayout) findViewById(R.id.user_pace_maker_layout);

		userHeadImg = (ImageView) findViewById(R.id.user_head_img);
		userNameMsg = (TextView) findViewById(R.id.user_name_msg);
		userSexMsg = (TextView) findViewById(R.id.user_sex_msg);
		userBirthdayMsg = (TextView) findViewById(R.id.user_birthday_msg);
		userAddressMsg = (TextView) findViewById(R.id.user_address_msg);
		userHeightMsg = (TextView) findViewById(R.id.user_height_msg);
		userWeightMsg = (TextView) findViewById(R.id.user_weight_msg);
		userAllergyMsg = (TextView) findViewById(R.id.user_allergy_msg);
		userSleepQualityMsg = (TextView) findViewById(R.id.user_sleep_quality_msg);
		userPaceMakerMsg = (TextView) findViewById(R.id.user_pace_maker_msg);

		nameAsteriskImg = (TextView) findViewById(R.id.name_asterisk_img);
		sexAsteriskImg = (TextView) findViewById(R.id.sex_asterisk_img);
		birthdayAsteriskImg = (TextView) findViewById(R.id.birthday_asterisk_img);
		addressAsteriskImg = (TextView) findViewById(R.id.address_asterisk_img);
		heightAsteriskImg = (TextView) findViewById(R.id.height_asterisk_img);
		weightAsteriskImg = (TextView) findViewById(R.id.weight_asterisk_img);
		lifeAsteriskImg = (TextView) findViewById(R.id.life_asterisk_img);
		allergyAsteriskImg = (TextView) findViewById(R.id.allergy_asterisk_img);
		paceAsteriskImg = (TextView) findViewById(R.id.pace_asterisk_img);

		fl_emergency_number = (FrameLayout) findViewById(R.id.fl_emergency_number);
		tv_emergency_number = (TextView) findViewById(R.id.tv_emergency_number);
		star_emergency = (TextView) findViewById(R.id.star_emergency);

		save = (TextView) findViewById(R.id.save);

		cancelBtn.setOnClickListener(this);
		useHeadLayout.setOnClickListener(this);
		userNameLayout.setOnClickListener(this);
		userSexLayout.setOnClickListener(this);
		userBirthdayLayout.setOnClickListener(this);
		userAddressLayout.setOnClickListener(this);
		userHeightLayout.setOnClickListener(this);
		userWeightLayout.setOnClickListener(this);
		userLifeStyleLayout.setOnClickListener(this);
		userAllergyLayout.setOnClickListener(this);
		userSleepQualityLayout.setOnClickListener(this);
		userPaceMakerLayout.setOnClickListener(this);
		save.setOnClickListener(this);
		fl_emergency_number.setOnClickListener(this);

		init();
	}

	/**
	 * 根据传入的用户信息初始化界面
	 */
	private void init() {
		Intent intent = getIntent();
		// Read first, because both visibility branches and many later callbacks compare it.
		userFlag = intent.getStringExtra("userFlag");

		// In settings mode no field is marked required and Save is hidden, so changes only reach
		// the server through per-field requests or the child activities, which get the same flag.
		if ("1".equals(userFlag)) {// 从设置里面修改
			nameAsteriskImg.setVisibility(View.GONE);
			sexAsteriskImg.setVisibility(View.GONE);
			birthdayAsteriskImg.setVisibility(View.GONE);
			addressAsteriskImg.setVisibility(View.GONE);
			heightAsteriskImg.setVisibility(View.GONE);
			weightAsteriskImg.setVisibility(View.GONE);
			lifeAsteriskImg.setVisibility(View.GONE);
			allergyAsteriskImg.setVisibility(View.GONE);
			paceAsteriskImg.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
			star_emergency.setVisibility(View.GONE);
		} else {// 从注册过来-------------------
			nameAsteriskImg.setVisibility(View.VISIBLE);
			sexAsteriskImg.setVisibility(View.GONE);
			birthdayAsteriskImg.setVisibility(View.GONE);
			addressAsteriskImg.setVisibility(View.GONE);
			heightAsteriskImg.setVisibility(View.GONE);
			weightAsteriskImg.setVisibility(View.GONE);
			lifeAsteriskImg.setVisibility(View.GONE);
			allergyAsteriskImg.setVisibility(View.GONE);
			paceAsteriskImg.setVisibility(View.GONE);
			star_emergency.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);

			userSexMsg.setText(getString(R.string.female));
			userHeightMsg.setText(getString(R.string.female_height));
			userWeightMsg.setText(getString(R.string.female_weight));
			// The allergy key sent on save; it pairs with the allergy_none text shown in the
			// label.
			updateAllergy = "allergy-none";
			userAllergyMsg.setText(getString(R.string.allergy_none));
		}

		// With no model, the method returns here and the screen keeps the mode defaults; the
		// update fields stay null, 0 or false.
		userModel = (UserModel) intent.getSerializableExtra("userModel");
		if (userModel == null) {
			Log.e(TAG, "UserModel  is null");
			return;
		}

		// A null path shows the default head image.
		setHeadImg(userModel.imagepath);
		if (!TextUtils.isEmpty(userModel.fullName)) {
			userNameMsg.setText(userModel.fullName);
			updateName = userModel.fullName;
		}
		// 1 shows male and 2 shows female. Any other value is still stored in updateSex but leaves
		// the label unchanged.
		if (null != userModel.gender) {
			if (userModel.gender == 1) {
				userSexMsg.setText(getString(R.string.male));
			} else if (userModel.gender == 2) {
				userSexMsg.setText(getString(R.string.female));
			}
			updateSex = userModel.gender;
		}
		if (!TextUtils.isEmpty(userModel.dateOfBirth)) {
			userBirthdayMsg.setText(userModel.dateOfBirth);
			updateBirthDay = userModel.dateOfBirth;
		}

		if (!TextUtils.isEmpty(userModel.emergencyContacts)) {
			tv_emergency_number.setText(userModel.emergencyContacts);
			emergencyName = userModel.emergencyContacts;
			emergencyNumber = userModel.emergencyContactsPhone;
		}

		// The address is rebuilt only when both province and city are present; the district part
		// (address) may still be null.
		if (!TextUtils.isEmpty(userModel.province)
				&& !TextUtils.isEmpty(userModel.city)) {
			updateProvice = userModel.province;
			updateCity = userModel.city;
			updateAddress = userModel.address;
			StringBuilder addressBuilder = new StringBuilder();
			// Same province and city, for example "C" and "C" with address "D", gives "C D".
			// Otherwise, province "A", city "B", address "D" gives "A B D". A city "A B" that
			// contains the province gives " A B": the province is skipped, a leading space
			// remains, and the address is dropped because the city contains a space.
			if (updateProvice.equals(updateCity)) {
				if (!TextUtils.isEmpty(updateCity)) {
					addressBuilder.append(updateCity);
				}
				if (!TextUtils.isEmpty(updateAddress)) {
					addressBuilder.append(" ").append(updateAddress);
				}
			} else {
				if (!TextUtils.isEmpty(updateProvice)
						&& !updateCity.contains(updateProvice)) {// 市区不包含省
					addressBuilder.append(updateProvice);
				}
				if (!TextUtils.isEmpty(updateCity)) {
					addressBuilder.append(" ").append(updateCity);
				}
				if (!TextUtils.isEmpty(updateAddress)
						&& !updateCity.contains(" ")) {
					addressBuilder.append(" ").append(updateAddress);
				}
			}
			userAddressMsg.setText(addressBuilder.toString());
		}

		if (userModel.height != null) {
			userHeightMsg.setText(String.valueOf(userModel.height));
			updateHeight = userModel.height;
		}
		if (userModel.weight != null) {
			userWeightMsg.setText(String.valueOf(userModel.weight));
			updateWeight = userModel.weight;
		}
		if (!TextUtils.isEmpty(userModel.allergy)) {
			userAllergyMsg.setText(userModel.allergy);
			updateAllergy = userModel.allergy;
		}
		// A null flag counts as not worn.
		updatePaceMaker = userModel.isPaceMaker != null ? userModel.isPaceMaker
				: false;
		if (updatePaceMaker) {
			userPaceMakerMsg.setText(getString(R.string.already_worn));
		} else {
			userPaceMakerMsg.setText(getString(R.string.not_worn));
		}
		// 烟酒运动习惯
		updateSmoke = userModel.smoke != null ? userModel.smoke : false;// 是否吸烟
		updateDrink = userModel.drink != null ? userModel.drink : false;// 是否喝酒
		updateSport = userModel.sport;// 运动习惯值

	}

	@Override
	protected void onResume() {
		// The pacemaker label is rendered again from updatePaceMaker each time the screen resumes,
		// so it matches the field after a dialog or child screen.
		super.onResume();
		Log.d(TAG, "onResume-------");
		if (updatePaceMaker) {
			userPaceMakerMsg.setText(getString(R.string.already_worn));
		} else {
			userPaceMakerMsg.setText(getString(R.string.not_worn));
		}
		// The analytics page start and resume calls pair with the end and pause calls in onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		// Code 3 is the CAMERA permission request made by the head-photo row. The photo source
		// dialog appears only after that permission is granted.
		switch (requestCode) {
		case 3:
			setHeadPortrait();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置头像
	 */
	public void setHeadPortrait() {
		// The dialog must be shown before its window content is set; only after setContentView can
		// the three buttons be found by id.
		headPortraitDialog = new AlertDialog.Builder(this,
				R.style.SetHeadPortraitDialog).create();
		headPortraitDialog.show();
		headPortraitDialog.getWindow().setContentView(
				R.layout.dialog_set_head_portrait_layout);
		headPortraitDialog.getWindow().setGravity(Gravity.BOTTOM);
		Display display = headPortraitDialog.getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = headPortraitDialog.getWindow()
				.getAttributes();
		// Setting the width to the display width together with bottom gravity makes the dialog a
		// full-width sheet at the bottom of the screen.
		lp.width = display.getWidth();
		headPortraitDialog.getWindow().setAttributes(lp);
		headPortraitDialog.setCanceledOnTouchOutside(true);

		// Each button gets its own listener instance, and the shared onClick branches on the view
		// id.
		headPortraitDialog.getWindow().findViewById(R.id.camera_txt)
				.setOnClickListener(new HeadPortraitClickListener());
		headPortraitDialog.getWindow().findViewById(R.id.from_gallery_txt)
				.setOnClickListener(new HeadPortraitClickListener());
		headPortraitDialog.getWindow().findViewById(R.id.cancel_txt)
				.setOnClickListener(new HeadPortraitClickListener());

	}

	/**
	 * 从图库中选择头像
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		// The picked image comes back under GALLERY; the crop target was already set by the dialog
		// listener.
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, GALLERY);
	}

	/**
	 * 使用相机拍照获取头像
	 */
	private void choseHeadImageFromCameraCapture() {
		// Does nothing when external storage is not mounted; the caller still dismisses the
		// dialog.
		if (ImageUtil.isSdcardMounted()) {
			ImageUtil.createHeadDirectory();
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File takePhotoFile = new File(cameraPath);
			// With EXTRA_OUTPUT the camera writes to cameraPath and the returned intent may carry
			// no image, so the CAMERA branch reads the file rather than the data.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					getUriForFile(this, takePhotoFile));
			startActivityForResult(intentFromCapture, CAMERA);
		}
	}

	/**
	 * 获取文件的Uri，7.0及以上通过FileProvider获取
	 */
	private static Uri getUriForFile(Context context, File file) {
		// "throw null" raises a NullPointerException when either argument is null.
		if (context == null || file == null) {
			throw null;
		}
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(),
					LienBaseApplication.getInstance().FILE_PROVIDER, file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * 裁剪原始的图片
	 * 
	 * @param data
	 */
	public void cropRawPhoto(Uri data) {

		// Uses the implicit crop action. The read and write grant flags let the crop app open a
		// content URI source. return-data false makes it write to imageCropUri rather than return
		// a bitmap, which is why the RESULT branch loads headCropPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
		intent.putExtra("return-data", false);
		Log.d(TAG, "RESULT==========");
		startActivityForResult(intent, RESULT);
	}

	private void updatePhoto(Bitmap bitmap) {

		// Without a network it only shows a toast, so no loading dialog is left open.
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this,
					getResources().getString(R.string.neterror_check_appversion_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}

		LoadingDialog.createLoadingDialog(UserMessageActivity.this,
				getString(R.string.updating_head_photo));

		// The bitmap is sent as PNG bytes.
		byte[] bytes = ImageUtil.toPngBytes(bitmap, false);

		userService.uploadImage(bytes, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "头像上传成功");
				// The upload's result value is taken as the stored image path; it is put in the
				// shared model and shown at once.
				imagePath = (String) result.value;
				Log.d(TAG, "imagePath*==========" + imagePath);
				LienBaseApplication.getInstance().mUserModel.imagepath = imagePath;
				setHeadImg(imagePath);

				// A second request saves the new path to the profile. This model carries only
				// imagepath.
				UserModel userModel = new UserModel();
				userModel.imagepath = imagePath;
				userService.updateUserInfo(userModel,
						new ResponseCallback<AsynClient.Result>() {
							@Override
							public void onSuccess(AsynClient.Result result) {
								Log.d(TAG, "修改用户信息成功--" + imagePath);
							}

							@Override
							public void onFailure(String msg, Throwable ex) {
								LogUtil.saveLog(UserMessageActivity.class,
										null, "updateUserInfo", "fail because of:"+msg);
							}
						});
				// The loading dialog closes as soon as the second request has been started,
				// without waiting for its result; a failure of that request is only logged.
				LoadingDialog.hideLoadingDialog();
			}

			@Override
			public void onFailure(String msg, Throwable ex) {
				LogUtil.saveLog(UserMessageActivity.class, null, "updatePhoto", "fail because of:"+msg);
				LoadingDialog.hideLoadingDialog();
				ToastUtils2.showToast(UserMessageActivity.this, msg
						+ ",头像上传失败");
				Log.d(TAG, "头像上传失败");
			}
		});

	}

	final void setHeadImg(String imagePath) {
		// A null path shows the bundled default. Otherwise the image is loaded from
		// BasicService.URL + path, with the same default used while loading, for an empty URI and
		// on failure. It is cached in memory and on disk and drawn with rounded corners of radius
		// 120.
		if (null != imagePath) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.default_head_img)
					.showImageForEmptyUri(R.mipmap.default_head_img)
					.showImageOnFail(R.mipmap.default_head_img)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(120)).build();
			ImageLoader.getInstance().displayImage(
					BasicService.URL + imagePath, userHeadImg, options);
		} else {
			userHeadImg.setImageResource(R.mipmap.default_head_img);
		}
	}

	/**
	 * 生日弹窗
	 */
	private void createBirthDialog() {
		// The popup opens on the current updateBirthDay value. The window is dimmed to 0.7 alpha,
		// and the dismiss listener brings it back to 1 whichever way the popup closes.
		menuBirthWindow = new BirthDayPoPuWindow(UserMessageActivity.this,
				itemsBirthOnClick, updateBirthDay);
		menuBirthWindow.showAtLocation(
				(View) this.findViewById(R.id.user_msg_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		// 监听窗口关闭事件
		menuBirthWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复背景颜色
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsBirthOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuBirthWindow.dismiss();
			int vId = v.getId();
			if (vId == R.id.txt_back) {
				menuBirthWindow.dismiss();
			} else if (vId == R.id.txt_sure) {
				updateBirthDay = menuBirthWindow.getBirthDay();
				Log.e("///////", "生日 " + updateBirthDay);
				userBirthdayMsg.setText(updateBirthDay);
				if ("1".equals(userFlag)) {
					updateBirth(updateBirthDay);
				}

			}
		}
	};

	/**
	 * 选择地址
	 */
	private void chooseAddress() {
		// The picker always opens on the same preset province, city and district, not on the
		// user's saved address.
		CityPicker cityPicker = new CityPicker.Builder(this)
				.textSize(15)
				.titleTextColor("#000000")
				.backgroundPop(0x70000000)
				.province("北京市")
				.city("北京市")
				.district("朝阳区")
				.textColor(Color.parseColor("#000000"))
				.provinceCyclic(true)
				.cityCyclic(false)
				.districtCyclic(false)
				.visibleItemsCount(5)
				.itemPadding(18)
				.confirTextColor("#333333").cancelTextColor("#333333")
				.build();

		cityPicker.show();
		cityPicker
				.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
					@Override
					public void onSelected(String... citySelected) {
						// The three values are province, city and district, and the district is
						// kept as updateAddress. If province equals city the label is "city
						// district", otherwise "province city district".
						updateProvice = citySelected[0];
						updateCity = citySelected[1];
						updateAddress = citySelected[2];
						if (updateProvice.equals(updateCity)) {
							userAddressMsg.setText(updateCity + " "
									+ updateAddress);
						} else {
							userAddressMsg.setText(updateProvice + " "
									+ updateCity + " " + updateAddress);
						}
						// Only settings mode sends the address straight away; registration mode
						// waits for updateAccount.
						if ("1".equals(userFlag)) {
							updateAddress(updateProvice, updateCity,
									updateAddress);
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 创建起搏器弹窗
	 */
	private void createPaceDialog() {
		// Unlike the birthday and address pickers, the confirm button calls updatePace in both
		// modes.
		LayoutInflater inflater = LayoutInflater.from(this);
		View paceMakerView = inflater.inflate(R.layout.pace_maker_layout, null);
		final TextView noPace = (TextView) paceMakerView
				.findViewById(R.id.tv_no_pace);
		final TextView hasPace = (TextView) paceMakerView
				.findViewById(R.id.tv_has_pace);
		TextView cancelBt = (TextView) paceMakerView
				.findViewById(R.id.bt_cancel);
		TextView confirmBt = (TextView) paceMakerView
				.findViewById(R.id.bt_confirm);
		paceMakerDialog = new PaceMakerDialog(this, paceMakerView);
		// Captures the value at the moment the dialog opens, for the cancel button.
		final boolean originalPace = updatePaceMaker;

		// Selection icons show the current updatePaceMaker state. Tapping an option changes the
		// field and the label at once. Cancel restores the value held when the dialog opened.
		if (updatePaceMaker) {
			noPace.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
					.getDrawable(R.mipmap.select_false_img), null, null, null);
			hasPace.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
					.getDrawable(R.mipmap.select_true_img), null, null, null);
		} else {
			noPace.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
					.getDrawable(R.mipmap.select_true_img), null, null, null);
			hasPace.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
					.getDrawable(R.mipmap.select_false_img), null, null, null);
		}

		// 没起搏器
		noPace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noPace.setCompoundDrawablesWithIntrinsicBounds(
						UserMessageActivity.this.getResources().getDrawable(
								R.mipmap.select_true_img), null, null, null);
				hasPace.setCompoundDrawablesWithIntrinsicBounds(
						UserMessageActivity.this.getResources().getDrawable(
								R.mipmap.select_false_img), null, null, null);
				updatePaceMaker = false;
				userPaceMakerMsg
						.setText(UserMessageActivity.this
								.getString(R.string.not_worn));
			}
		});

		// 有起搏器
		hasPace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noPace.setCompoundDrawablesWithIntrinsicBounds(
						UserMessageActivity.this.getResources().getDrawable(
								R.mipmap.select_false_img), null, null, null);
				hasPace.setCompoundDrawablesWithIntrinsicBounds(
						UserMessageActivity.this.getResources().getDrawable(
								R.mipmap.select_true_img), null, null, null);
				updatePaceMaker = true;
				userPaceMakerMsg
						.setText(UserMessageActivity.this
								.getString(R.string.already_worn));
			}
		});

		// 取消
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePaceMaker = originalPace;
				userPaceMakerMsg.setText(getString(updatePaceMaker
						? R.string.already_worn : R.string.not_worn));
				paceMakerDialog
						.dismiss();
			}
		});

		// 确定
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever the option taps last set. If the request fails, the local value
				// and label keep the new choice.
				updatePace(updatePaceMaker);
				paceMakerDialog.dismiss();
			}
		});
		paceMakerDialog.show();
	}

	final void updatePace(final boolean isPace) {
		// On success the shared model and AppPrefs are both updated, so readers of either see the
		// new pacemaker state.
		UserService userService = new UserService(UserMessageActivity.this);
		userService.updatePace(isPace, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "Update pace state success ,state=" + isPace);
				LienBaseApplication.getInstance().getUserModel().isPaceMaker = isPace;
				AppPrefs.setPace(UserMessageActivity.this, isPace);
				paceMakerDialog.dismiss();
			}

			@Override
			public void onFailure(String msg, Throwable ex) {
				Log.d(TAG, "Update pace state fail ,state=" + isPace);
				LogUtil.saveLog(UserMessageActivity.class, null, "updatePace", "fail because of:"+msg);
				ToastUtils2.showToast(UserMessageActivity.this, msg
						+ "," + getResources().getString(R.string.modify_fail));
			}
		});
	}

	/**
	 * On success only province and city are copied into the shared model; the district is not.
	 */
	final void updateAddress(final String province, final String city,
			String address) {

		UserService userService = new UserService(UserMessageActivity.this);
		userService.updateAddress(province, city, address,
				new ResponseCallback<AsynClient.Result>() {
					@Override
					public void onSuccess(AsynClient.Result result) {
						LienBaseApplication.getInstance().getUserModel().province = province;
						LienBaseApplication.getInstance().getUserModel().city = city;
					}

					@Override
					public void onFailure(String msg, Throwable ex) {
						LogUtil.saveLog(UserMessageActivity.class, null, "updateAddress", "fail because of:"+msg);
						ToastUtils2.showToast(UserMessageActivity.this, msg
								+ ","
								+ getResources().getString(R.string.modify_fail));
					}
				});
	}

	final void updateBirth(String birthday) {
		UserService userService = new UserService(UserMessageActivity.this);
		// On success the model takes the updateBirthDay field rather than the parameter; callers
		// pass that same field.
		userService.updateBirth(birthday, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				menuBirthWindow.dismiss();
				LienBaseApplication.getInstance().getUserModel().dateOfBirth = updateBirthDay;
			}

			@Override
			public void onFailure(String msg, Throwable ex) {
				LogUtil.saveLog(UserMessageActivity.class, null, "updateBirth", "fail because of:"+msg);
				ToastUtils2.showToast(UserMessageActivity.this, msg
						+ ","
						+ getResources().getString(R.string.modify_fail));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Child screens receive the current label text and userFlag, and their results return
		// through onActivityResult under the matching request code.
		int id = v.getId();
		if (id == R.id.user_msg_cancel_btn) {
			this.finish();
		} else if (id == R.id.user_head_layout) { // 头像
			// Request code 3 is matched in permissionSuccess, which then opens the photo source
			// dialog.
			requestPermission(new String[] {Manifest.permission.CAMERA}, 3);

		} else if (id == R.id.user_name_layout) {
			Intent intent = new Intent(UserMessageActivity.this,
					UserNameActivity.class);
			intent.putExtra("name", userNameMsg.getText().toString());
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_NAME);

		} else if (id == R.id.user_sex_layout) {
			Intent intent = new Intent(UserMessageActivity.this,
					UserSexActivity.class);
			intent.putExtra("user_sex", userSexMsg.getText().toString());
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_SEX);

		} else if (id == R.id.user_birthday_layout) {
			createBirthDialog();

		} else if (id == R.id.user_address_layout) {
			chooseAddress();

		} else if (id == R.id.fl_emergency_number) {
			Intent intent = new Intent(UserMessageActivity.this,
					EmergencyContactActivity.class);
			intent.putExtra("Name", emergencyName);
			intent.putExtra("Number", emergencyNumber);
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_EMERGENCY_CONTACT);

		} else if (id == R.id.user_height_layout) {
			Intent intent = new Intent(UserMessageActivity.this,
					UserHeightActivity.class);
			intent.putExtra("height", userHeightMsg.getText().toString());
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_HEIGHT);

		} else if (id == R.id.user_weight_layout) {
			Intent intent = new Intent(UserMessageActivity.this,
					UserWeightActivity.class);
			intent.putExtra("weight", userWeightMsg.getText().toString());
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_WEIGHT);

		} else if (id == R.id.user_life_style_layout) {// 烟酒运动的结果页
			Intent intent = new Intent(UserMessageActivity.this,
					UserLifeStyleActivity.class);
			// The habits are read from the application's model, not the intent's, and that model
			// also replaces this.userModel. When it is null, only userFlag is sent.
			userModel = LienBaseApplication.getInstance().getUserModel();
			if (userModel != null) {
				intent.putExtra("smoke", userModel.smoke);
				intent.putExtra("drink", userModel.drink);
				intent.putExtra("sport", userModel.sport);
			}
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_LIFE_STYLE);

		} else if (id == R.id.user_allergy_layout) { // 过敏
			Intent intent = new Intent(UserMessageActivity.this,
					AllergyActivity.class);
			intent.putExtra("allergy", userAllergyMsg.getText().toString());
			intent.putExtra("userFlag", userFlag);
			startActivityForResult(intent, RESULT_ALLERGY);

		} else if (id == R.id.user_sleep_quality_layout) { // 睡眠质量

		} else if (id == R.id.user_pace_maker_layout) { // 佩戴起搏器
			createPaceDialog();

		} else if (id == R.id.save) {// 保存

			// The name is the only required field; Save does nothing more than show a toast until
			// the name is filled in.
			if (TextUtils.isEmpty(userNameMsg.getText().toString())) {
				ToastUtils2
						.showToast(this, getString(R.string.enter_name));
				return;
			}

			updateAccount();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every request code stops here on cancel, so the branches below run only for other result
		// codes.
		if (resultCode == RESULT_CANCELED) {
			Log.d(TAG, "RESULT_CANCELED==========");
			return;
		}
		switch (requestCode) {
		case GALLERY:
			if (data == null) {
				return;
			}
			// Below API 24 the picked URI goes straight to the crop. From 24 it is turned into a
			// file path and then into this app's FileProvider URI.
			if (Build.VERSION.SDK_INT < 24) {
				cropRawPhoto(data.getData());
			} else {
				String realPathFromUri = FilePathResolver.getPath(
						getApplicationContext(), data.getData());
				// A picture whose path cannot be resolved is skipped like one the FileProvider rejects.
				if (realPathFromUri == null) {
					break;
				}
				final File file = new File(realPathFromUri);
				Uri path = null;
				try {
					path = FileProvider.getUriForFile(getApplicationContext(),
							LienBaseApplication.getInstance().FILE_PROVIDER,
							file);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				if (path != null) {
					cropRawPhoto(path);
				}
			}
			break;
		case CAMERA:

			// The camera file is always wrapped with the FileProvider here, whatever the API
			// level.
			cropRawPhoto(FileProvider.getUriForFile(getApplicationContext(),
					LienBaseApplication.getInstance().FILE_PROVIDER, new File(
							cameraPath)));

			break;
		case RESULT:
			// A missing or unreadable crop file gives null, and then nothing is uploaded.
			Bitmap bitma = ImageUtil.loadBitmap(headCropPath);
			if (bitma != null) {
				updatePhoto(bitma);
			}
			break;
		case RESULT_NAME:
			if (resultCode == Activity.RESULT_OK) {
				updateName = data.getStringExtra("user_name");
				userNameMsg.setText(updateName);
				LienBaseApplication.getInstance().getUserModel().fullName = updateName;
			}
			break;
		case RESULT_SEX:
			if (resultCode == Activity.RESULT_OK) {
				// A missing extra counts as male. The default height and weight labels follow the
				// chosen sex only while the model lacks either value.
				updateSex = data.getIntExtra("sex", 1);
				if (updateSex == 1) {
					userSexMsg.setText(getString(R.string.male));
					if (userModel == null
							|| (userModel.weight == null || userModel.height == null)) {
						userWeightMsg.setText(getString(R.string.male_weight));
						userHeightMsg.setText(getString(R.string.male_height));
					}
					LienBaseApplication.getInstance().getUserModel().gender = 1;
				} else if (updateSex == 2) {
					userSexMsg.setText(getString(R.string.female));
					LienBaseApplication.getInstance().getUserModel().gender = 2;
					if (userModel == null
							|| (userModel.weight == null || userModel.height == null)) {
						userWeightMsg.setText(getString(R.string.female_weight));
						userHeightMsg.setText(getString(R.string.female_height));
					}
				}
			}
			break;
		case RESULT_HEIGHT:
			if (resultCode == Activity.RESULT_OK) {
				// A missing or non-numeric extra makes Integer.valueOf throw
				// NumberFormatException.
				updateHeight = Integer.valueOf(data.getStringExtra("user_height"));
				userHeightMsg.setText(String.valueOf(updateHeight));
				LienBaseApplication.getInstance().getUserModel().height = updateHeight;
			}
			break;
		case RESULT_WEIGHT:
			if (resultCode == Activity.RESULT_OK) {
				updateWeight = Integer.valueOf(data.getStringExtra("user_weight"));
				userWeightMsg.setText(String.valueOf(updateWeight));
				LienBaseApplication.getInstance().getUserModel().weight = updateWeight;

			}
			break;
		case RESULT_LIFE_STYLE:
			if (resultCode == Activity.RESULT_OK) {
				updateSmoke = data.getBooleanExtra("smoke", false);
				updateDrink = data.getBooleanExtra("drink", false);
				updateSport = data.getStringExtra("sport");
				updateSportKey = data.getStringExtra("sport_key");

				LienBaseApplication.getInstance().getUserModel().smoke = updateSmoke;
				LienBaseApplication.getInstance().getUserModel().drink = updateDrink;
				LienBaseApplication.getInstance().getUserModel().sport = updateSport;
			}
			break;
		case RESULT_ALLERGY:
			if (resultCode == Activity.RESULT_OK) {

				// The text is shown and stored in the shared model, while the key is what
				// updateAccount sends. Each is applied only when it is non-empty, so an empty
				// result keeps the earlier value.
				String msg = data.getStringExtra("result");
				String allergyValueKey = data.getStringExtra("result_key");
				if (!TextUtils.isEmpty(allergyValueKey)) {
					updateAllergy = allergyValueKey;
				}
				if (!TextUtils.isEmpty(msg)) {
					userAllergyMsg.setText(msg);
					LienBaseApplication.getInstance().getUserModel().allergy = msg;
				}
			}
			break;
		case RESULT_EMERGENCY_CONTACT:// 紧急联系人信息
			// The name and number are stored as returned, even when null, and the label shows the
			// name.
			String name = data.getStringExtra("Name");
			String number = data.getStringExtra("Number");
			emergencyName = name;
			emergencyNumber = number;
			LienBaseApplication.getInstance().getUserModel().emergencyContacts = emergencyName;
			LienBaseApplication.getInstance().getUserModel().emergencyContactsPhone = emergencyNumber;
			tv_emergency_number.setText(name);
			break;
		}
	}

	/**
	 * Builds a full profile from the labels and pending fields and sends it in one request. The
	 * account id from AppPrefs must parse as a Long.
	 */
	private void updateAccount() {
		Log.d(TAG, "保存 accountid--" + AppPrefs.getAccountId(this));
		UserService userService = new UserService(UserMessageActivity.this);
		UserModel userModel = new UserModel();
		userModel.id = Long.valueOf(AppPrefs.getAccountId(this));

		updateName = userNameMsg.getText().toString();
		// Sex comes from the label: only the exact female text gives 2, and any other text gives
		// 1.
		if (getString(R.string.female).equals(userSexMsg.getText().toString())) {
			updateSex = 2;
		} else {
			updateSex = 1;
		}

		updateBirthDay = userBirthdayMsg.getText().toString();

		// Height and weight are parsed back from their labels, so non-numeric label text throws
		// NumberFormatException here.
		updateHeight = Integer.valueOf(userHeightMsg.getText().toString());
		updateWeight = Integer.valueOf(userWeightMsg.getText().toString());
		String noWear = userPaceMakerMsg.getText().toString();
		// If the label matches neither string, updatePaceMaker keeps its current value.
		if (getString(R.string.not_worn).equals(noWear)) {
			updatePaceMaker = false;
		} else if (getString(R.string.already_worn).equals(noWear)) {
			updatePaceMaker = true;
		}

		userModel.fullName = updateName;
		userModel.gender = updateSex;
		userModel.dateOfBirth = updateBirthDay;
		userModel.country = "中国";
		userModel.province = updateProvice;
		userModel.city = updateCity;
		userModel.address = updateAddress;
		userModel.height = updateHeight;
		userModel.weight = updateWeight;
		userModel.smoke = updateSmoke;
		userModel.drink = updateDrink;
		userModel.sport = updateSportKey;
		userModel.allergy = updateAllergy;
		userModel.isPaceMaker = updatePaceMaker;
		userModel.emergencyContacts = emergencyName;
		userModel.emergencyContactsPhone = emergencyNumber;

		userService.updateUserInfo(userModel, new ResponseCallback<AsynClient.Result>() {
			
			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "保存信息成功");
                //获取信息完成，登录成功，保存成功
				if ("2".equals(userFlag)) {
					AppPrefs.setUserState(UserMessageActivity.this, true);
					Intent intent = new Intent(UserMessageActivity.this, MainActivity.class);
					startActivity(intent);
				}
				UserMessageActivity.this.finish();
			}

			@Override
			public void onFailure(String msg, Throwable ex) {
				LogUtil.saveLog(UserMessageActivity.class, null, "updateUserInfo", "fail because of:"+msg);
				Log.d(TAG, "保存信息失败");
				ToastUtils2.showToast(UserMessageActivity.this, msg);
				if ("2".equals(userFlag)) {
					AppPrefs.setUserState(UserMessageActivity.this, false);
					Intent intent = new Intent(UserMessageActivity.this, LoginActivity.class);
					startActivity(intent);
				}
		        UserMessageActivity.this.finish();
			}
		});
	}

	/**
	 * 设置头像弹窗的监听类
	 */
	class HeadPortraitClickListener implements OnClickListener {
		/**
		 * The camera option sets both the photo and crop URIs before capture; the gallery option
		 * sets only the crop URI. With storage not mounted no URI is set and the camera capture
		 * does nothing. The dialog is dismissed after each option.
		 */
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.camera_txt) { // 相机拍照
				if (ImageUtil.isSdcardMounted()) {
					ImageUtil.createHeadDirectory();
					File tempFile = new File(cameraPath);
					imageUri = Uri.fromFile(tempFile);
					File tempCropFile = new File(headCropPath);
					imageCropUri = Uri.fromFile(tempCropFile);
				}
				choseHeadImageFromCameraCapture();
				headPortraitDialog.dismiss();
			} else if (vId == R.id.from_gallery_txt) { // 从相册中选择
				if (ImageUtil.isSdcardMounted()) {
					ImageUtil.createHeadDirectory();
					File tempCropFile = new File(headCropPath);
					imageCropUri = Uri.fromFile(tempCropFile);
				}
				choseHeadImageFromGallery();
				headPortraitDialog.dismiss();

			} else if (vId == R.id.cancel_txt) { // 取消
				headPortraitDialog.dismiss();

			}

		}
	}

}
