/*
 * Lets the user pick a hospital from a list fetched over the network and saves that choice, plus
 * any chosen doctor, to the user's account. onCreate starts the hospital request and pre-fills ids
 * and names from the intent extras, so saving works even if nothing is picked. Tapping the
 * hospital row opens a dialog whose list is drawn by one shared adapter, and the mode field
 * decides which list the adapter shows. Picking a row writes the id and name into fields at once,
 * so the dialog buttons only close it. When an expiration time is passed in, the back key is
 * swallowed and a successful save also opens the activation result screen.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvifen.R;
import com.obvifen.model.Doctor;
import com.obvifen.model.Hospital;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院 医生界面
 */
public class ChoiceDoctorActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ChoiceDoctorActivity";
	private ImageView iv_left;
	private TextView tv_title_name;
	private ImageView iv_right;
	private TextView tv_right;

	private FrameLayout hospitalLayout;
	private FrameLayout doctorLayout;
	TextView hospitalNameMsg;
	TextView doctorNameMsg;
	/**
	 * Mode shared with the adapter: 1 shows hospitalList and 2 shows doctorList. It starts at 0,
	 * which getCount and getItem treat like 2, because they test only for 1.
	 */
	private int selectHospitalOrDoctor;
	/**
	 * One adapter field is shared by both dialogs. Each dialog creates a new adapter, and the
	 * network callbacks notify whichever adapter was made last.
	 */
	HospitalAdapter hospitalAdapter;

	/**
	 * Both lists are replaced, not filled, when a response arrives. The adapter reads these fields
	 * through the outer instance on every call, so it sees the new list objects.
	 */
	List<Hospital> hospitalList = new ArrayList<Hospital>();
	List<Doctor> doctorList = new ArrayList<Doctor>();

	Hospital selectHospital;
	Doctor selectDoctor;
	PaceMakerDialog doctorDialog;
	PaceMakerDialog hospitalDialog;
	/**
	 * These hold the current selection that updateAccount sends. They are set either from the
	 * intent extras or from a dialog pick, whichever happened last.
	 */
	String hospitalId;
	String doctorId;
	String hospitalName;
	String doctorName;

	/**
	 * Raw intent extras. A non-empty expirationTime changes both the back-key handling and what
	 * happens after a successful save.
	 */
	String intentDoctorName;
	String intentHospitalName;
	String intentDoctorId;
	String intentHospitalId;
	String expirationTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_doctor_layout);

		initTitleBar();

		hospitalLayout = (FrameLayout) findViewById(R.id.hospital_layout);
		doctorLayout = (FrameLayout) findViewById(R.id.doctor_layout);

		hospitalNameMsg = (TextView) findViewById(R.id.hospital_name_msg);
		doctorNameMsg = (TextView) findViewById(R.id.doctor_name_msg);

		hospitalLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		// The request starts before the dialog exists. If the response arrives first,
		// hospitalAdapter is still null and the later dialog simply reads the filled list.
		getHospitalList();

		Intent getIntent = getIntent();
		intentDoctorName = getIntent.getStringExtra("doctorName");
		intentHospitalName = getIntent.getStringExtra("hospitalName");
		intentDoctorId = getIntent.getStringExtra("doctorId");
		intentHospitalId = getIntent.getStringExtra("hospitalId");
		expirationTime = getIntent.getStringExtra("expirationTime");

		if (!TextUtils.isEmpty(intentDoctorName)) {
			doctorNameMsg.setText(intentDoctorName);
		}

		if (!TextUtils.isEmpty(intentHospitalName)) {
			hospitalNameMsg.setText(intentHospitalName);
			hospitalName = intentHospitalName;
		}

		// Empty extras leave the id fields null. Save then refuses with a toast until a hospital
		// is picked.
		if (!TextUtils.isEmpty(intentDoctorId)) {
			doctorId = intentDoctorId;
		}

		if (!TextUtils.isEmpty(intentHospitalId)) {
			hospitalId = intentHospitalId;
		}

		// 隐藏 医生的选择列表
		doctorLayout.setVisibility(View.GONE);
	}

	/**
	 * The left icon is hidden and never given a listener, so the only action in the title bar is
	 * the right-hand save text.
	 */
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_title_name.setText(R.string.title_select_hospital);
		iv_left.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.save);
		tv_right.setOnClickListener(this);

		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout),
				iv_left, tv_title_name);
	}

	/**
	 * The analytics page start and resume calls here are paired with the end and pause calls in
	 * onPause, so time on this screen is counted per visit.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left) {
			finish();
		} else if (id == R.id.tv_right) {
			// A hospital is required before saving, but a doctor is optional; updateAccount leaves
			// the doctor out when doctorId is empty.
			if (TextUtils.isEmpty(hospitalId)) {
				ToastUtils2.showToast(ChoiceDoctorActivity.this,
						getString(R.string.select_hospital));
			} else {
				updateAccount();
			}
		} else if (id == R.id.hospital_layout) {
			// Mode 1 must be set before the dialog's adapter is created so that getCount reads
			// hospitalList. Choosing a hospital again clears the shown doctor name and the doctorId
			// field, so updateAccount does not send the earlier doctor.
			selectHospitalOrDoctor = 1;
			doctorId = null;
			doctorNameMsg.setHint(R.string.select_doctor);
			doctorNameMsg.setText("");
			createHispitalDialog();
		} else if (id == R.id.doctor_layout) {
			// Guards against opening an empty picker. doctorList stays empty until a doctor
			// response arrives.
			if (doctorList == null || doctorList.size() == 0) {
				ToastUtils2.showToast(ChoiceDoctorActivity.this,
						getString(R.string.select_doctor_empty));
			} else {
				selectHospitalOrDoctor = 2;
				createDoctorDialog();
			}

		}
	}

	/**
	 * Builds a fresh dialog on every tap rather than reusing one. Both the hospital and doctor
	 * dialogs share the same layout and list ids.
	 */
	private void createHispitalDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.hospital_layout, null);
		ListView hospitalList = (ListView) view
				.findViewById(R.id.hospital_list);
		TextView hospitalConfirmBtn = (TextView) view
				.findViewById(R.id.hospital_confirm_btn);
		TextView hospitalCancelBtn = (TextView) view
				.findViewById(R.id.hospital_cancel_btn);
		hospitalDialog = new PaceMakerDialog(this, view);

		hospitalAdapter = new HospitalAdapter(this);
		hospitalList.setAdapter(hospitalAdapter);

		hospitalList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The outer-class qualifier is required here, because the local ListView
						// named hospitalList hides the field of the same name.
						selectHospital = ChoiceDoctorActivity.this.hospitalList.get(position);
						hospitalId = selectHospital.id;
						hospitalName = selectHospital.name;
						hospitalNameMsg.setText(hospitalName);
						// Redraws the rows so the check mark moves to the picked hospital, which
						// getView decides by comparing each row's id with hospitalId.
						hospitalAdapter.notifyDataSetChanged();
					}
				});

		// The pick is already stored when a row is tapped, so Confirm and Cancel both just close
		// the dialog, and Cancel does not undo the pick.
		hospitalConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hospitalDialog.dismiss();

			}
		});

		hospitalCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hospitalDialog.dismiss();

			}
		});

		hospitalDialog.show();

	}

	private void createDoctorDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.hospital_layout, null);
		ListView hospitalList = (ListView) view
				.findViewById(R.id.hospital_list);
		TextView hospitalConfirmBtn = (TextView) view
				.findViewById(R.id.hospital_confirm_btn);
		TextView hospitalCancelBtn = (TextView) view
				.findViewById(R.id.hospital_cancel_btn);
		doctorDialog = new PaceMakerDialog(this, view);

		// Replaces the shared adapter. Mode 2 must already be set by onClick, so the adapter's
		// count and row text come from doctorList.
		hospitalAdapter = new HospitalAdapter(this);
		hospitalList.setAdapter(hospitalAdapter);

		hospitalList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The doctor's organizationUserId becomes doctorId, which updateAccount
						// sends as the user's organizationUserId.
						selectDoctor = doctorList.get(position);
						doctorId = selectDoctor.organizationUserId;
						doctorName = selectDoctor.organizationUserName;
						doctorNameMsg.setText(doctorName);
						hospitalAdapter.notifyDataSetChanged();
					}
				});

		hospitalConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doctorDialog.dismiss();

			}
		});

		hospitalCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doctorDialog.dismiss();

			}
		});

		doctorDialog.show();

	}

	public class HospitalAdapter extends BaseAdapter {
		private Context context;

		public HospitalAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Only mode 1 selects hospitals; every other value, including the initial 0, reads
			// doctorList.
			if (selectHospitalOrDoctor == 1) {
				return hospitalList.size();
			} else {
				return doctorList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (selectHospitalOrDoctor == 1) {
				return hospitalList.get(position);
			} else {
				return doctorList.get(position);
			}

		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The click listeners use the position and never the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled. The holder kept in the view tag saves
			// repeating findViewById on each scroll.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hospital_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.hospitalNameMsg = (TextView) convertView
						.findViewById(R.id.hospital_name_msg);
				viewHolder.hospitalCheckedImg = (ImageView) convertView
						.findViewById(R.id.hospital_checked_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The check mark is chosen by matching the row's hospital id against hospitalId. For
			// example, if hospitalId is "12", only the row whose id is "12" shows the mark.
			if (hospitalList.get(position).id.equals(hospitalId)) {
				viewHolder.hospitalCheckedImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hospitalCheckedImg.setVisibility(View.GONE);
			}

			// Text is set only for modes 1 and 2. A recycled row in any other mode keeps its old
			// text.
			if (selectHospitalOrDoctor == 1) {
				viewHolder.hospitalNameMsg.setText(hospitalList.get(position).name);
			} else if (selectHospitalOrDoctor == 2) {
				viewHolder.hospitalNameMsg.setText(doctorList.get(position).organizationUserName);
			}

			return convertView;
		}

	}

	/**
	 * Caches the two child views of one list row, so getView can update them without looking them
	 * up again.
	 */
	public class ViewHolder {
		TextView hospitalNameMsg;
		ImageView hospitalCheckedImg;
	}

	/**
	 * 获取医院列表 请求
	 */
	private void getHospitalList() {
		UserService service = new UserService(this);
		service.getHispitalList(new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result obj) {
				Log.d(TAG, "获取医院列表成功----");
				String result = obj.value.toString();
				// Clears the old list before the field is pointed at the newly parsed one. Any
				// code still holding the old reference therefore sees it empty.
				hospitalList.clear();
				Gson gson = new Gson();
				hospitalList = gson.fromJson(result,
						new TypeToken<List<Hospital>>() {
						}.getType());

				// The callback may run off the main thread, so the adapter is notified on the UI
				// thread. Views must only be touched there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hospitalAdapter != null) {
							hospitalAdapter.notifyDataSetChanged();
						}
					}
				});

			}

			@Override
			public void onFailure(String message, Throwable t) {
				LogUtil.saveLog(ChoiceDoctorActivity.class, null,
						"getHispitalList", "fail because of:" + message);
				Log.d(TAG, "获取医院列表失败----");
			}
		});
	}

	/**
	 * 获取医生列表 请求
	 */
	private void getDoctorList(String hispitalId) {
		UserService service = new UserService(this);
		service.getDoctorList(hispitalId,
				new ResponseCallback<AsynClient.Result>() {
					@Override
					public void onSuccess(AsynClient.Result obj) {
						Log.d(TAG, "医生列表获取成功----");
						String result = obj.value.toString();
						// Same replace-then-notify pattern as the hospital request, but keyed by
						// the hospital id given as the argument.
						if (doctorList != null) {
							doctorList.clear();
						}

						Gson gson = new Gson();
						doctorList = gson.fromJson(result,
								new TypeToken<List<Doctor>>() {
								}.getType());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (hospitalAdapter != null) {
									hospitalAdapter.notifyDataSetChanged();
								}
							}
						});

					}

					@Override
					public void onFailure(String message, Throwable t) {
						LogUtil.saveLog(ChoiceDoctorActivity.class, null,
								"getDoctorList", "fail because of:" + message);
						Log.d(TAG, "医生列表获取失败----");
					}
				});
	}

	/**
	 * 保存医院数据 请求
	 */
	private void updateAccount() {
		// Only the organization fields are set on a new model, so the request carries the chosen
		// hospital and, if present, the doctor.
		UserService service = new UserService(this);
		UserModel user = new UserModel();
		user.organizationId = hospitalId;
		if (!TextUtils.isEmpty(doctorId)) {
			user.organizationUserId = doctorId;
		}

		service.updateUserInfo(user, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result obj) {
				Log.d(TAG, "保存信息成功");
				// This patches the cached user's organization in place so other screens see the
				// new hospital without a reload. If the user had no organization, nothing is
				// stored. When the hospital came only from the intent and was never picked,
				// hospitalName holds the name from the intent.
				UserModel user = LienBaseApplication.getInstance()
						.getUserModel();
				Hospital hospital = user.organization;
				if (hospital != null) {
					hospital.name = hospitalName;
					hospital.id = hospitalId;
				}

				// With an expiration time present, a successful save goes on to the activation
				// result screen and passes the time along. Otherwise the screen simply closes.
				if (!TextUtils.isEmpty(expirationTime)) {
					Intent getExpireIntent = new Intent(
							ChoiceDoctorActivity.this,
							ActivateResultActivity.class);
					getExpireIntent.putExtra("expirationTime", expirationTime);
					startActivity(getExpireIntent);
				}

				finish();
			}

			@Override
			public void onFailure(String message, Throwable t) {
				LogUtil.saveLog(ChoiceDoctorActivity.class, null,
						"updateUserInfo", "fail because of:" + message);
				Log.d(TAG, "保存信息失败");
				// The screen stays open on failure and the error is shown, so the user can save again.
				ToastUtils2.showToast(ChoiceDoctorActivity.this, message);
			}
		});
	}

	/**
	 * 手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an expiration time is set, back is consumed and never closes the screen. A hint
		// toast appears only if no hospital is chosen yet.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !TextUtils.isEmpty(expirationTime)) {
			if (TextUtils.isEmpty(hospitalId)) {
				ToastUtils2.showToast(ChoiceDoctorActivity.this,
						getString(R.string.select_hospital));
			}
			// Returning true stops the default back handling, so the activity stays open. It is
			// left through a successful save, which calls finish.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
