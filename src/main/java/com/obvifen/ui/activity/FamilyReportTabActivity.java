/*
 * Shows a family member's ECG reports and last known location on two tabs. onCreate reads the
 * UserModel from the "FamilyItem" extra and sets up the header, the report list and the Baidu map.
 * It then starts two asynchronous requests, for the report list and for the member's location;
 * once a location arrives, a third request looks up its street address. Each response stores its
 * data in a field (reportModels, model, address) and redraws the selected tab through changeTab on
 * the UI thread, so the views show whatever has arrived so far. Tapping a report opens
 * ReportDetailActivity with that report's id.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.model.DetailLocationModel;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.FamilyLoactionModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.adapter.UserReportAdapter;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FamilyReportTabActivity extends BaseActivity implements UserReportAdapter.DetailReportListener {
	public static final String TAG = "FamilyReportTabActivity";
	private ImageView iv_back;
	private ImageView iv_close;
	private ImageView iv_head;
	private TextView tv_name;
	private LinearLayout ll_report;
	private LinearLayout ll_location;
	private View v_tab1;
	private View v_tab2;
	private TextView tv_tab1;
	private TextView tv_tab2;
	private RecyclerView rv_report;
	LinearLayout ll_empty;
	RelativeLayout rl_location;
	private LinearLayout ll_location_empty;
	private MapView mv;
	private BaiduMap mBaiduMap;
	TextView tv_address;
	/**
	 * Taken from the "FamilyItem" extra; onCreate needs it non-null, since its id becomes
	 * accountId for every request and its name and image path fill the header.
	 */
	public UserModel userModel;
	private String accountId;
	UserReportAdapter adapter;
	/**
	 * Shared with the adapter through setReportList; getReport clears and refills this same list,
	 * so a later response replaces the entries rather than appending.
	 */
	List<EcgDataModel> reportModels = new ArrayList<>();
	/**
	 * 0 selects the report tab and 1 the location tab; each response redraws whichever is
	 * selected.
	 */
	int currentTab = 0;
	/**
	 * Stays null until a location response arrives; changeTab shows the map only once it is set.
	 */
	FamilyLoactionModel model;
	/**
	 * Set by requestDetailLocation; while it is non-empty, every redraw of the location tab shows
	 * the address banner.
	 */
	String address = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_report_tab);
		requestLocationPermission();
		userModel = (UserModel) getIntent().getSerializableExtra("FamilyItem");
		accountId = String.valueOf(userModel.id);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		v_tab1 = (View) findViewById(R.id.v_tab1);
		v_tab2 = (View) findViewById(R.id.v_tab2);
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name.setText(userModel.fullName);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = 0;
				changeTab(currentTab);
			}
		});
		ll_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = 1;
				changeTab(currentTab);
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rl_location.setVisibility(View.GONE);
			}
		});
		// Loads the avatar only when a path is given, from BasicService.URL plus that path, cached
		// in memory and on disk and drawn with rounded corners of 120.
		if (!TextUtils.isEmpty(userModel.imagepath)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(120))
					.build();
			String imageUrl = userModel.imagepath;
			Log.e("imageUrl====", imageUrl);
			ImageLoader.getInstance().displayImage(BasicService.URL + imageUrl, iv_head, options);
		}

		// The views must exist before the requests start, because each callback writes into the
		// adapter, the map or the address text.
		initReportView();
		initBaiDuMap();
		getReport();
		getFamillyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page and session tracking is paired: started here and ended in onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Highlights the chosen tab's label and underline and clears the other's, then picks the
	 * content. Tab 0 shows the list, or the empty view when there are no reports; tab 1 shows the
	 * map once model is set, otherwise the location placeholder. Any other value changes nothing.
	 */
	final void changeTab(int currentTab) {
		if (currentTab == 0) {
			tv_tab1.setTextColor(getResources().getColor(R.color.familly_report_tab_text_color_select));
			tv_tab2.setTextColor(getResources().getColor(R.color.familly_report_tab_text_color_normal));
			v_tab1.setBackgroundColor(getResources().getColor(R.color.familly_report_tab_select));
			v_tab2.setBackgroundColor(Color.TRANSPARENT);
			if (reportModels != null && reportModels.size() > 0) {
				ll_empty.setVisibility(View.GONE);
				rv_report.setVisibility(View.VISIBLE);
			} else {
				ll_empty.setVisibility(View.VISIBLE);
				rv_report.setVisibility(View.GONE);
			}
			// mv is set to null in onDestroy, so it is checked here. The tab 1 branch below checks
			// it too.
			if (mv != null) {
				mv.setVisibility(View.GONE);
			}
			ll_location_empty.setVisibility(View.GONE);
			rl_location.setVisibility(View.GONE);

		} else if (currentTab == 1) {
			tv_tab1.setTextColor(getResources().getColor(R.color.familly_report_tab_text_color_normal));
			tv_tab2.setTextColor(getResources().getColor(R.color.familly_report_tab_text_color_select));
			v_tab1.setBackgroundColor(Color.TRANSPARENT);
			v_tab2.setBackgroundColor(getResources().getColor(R.color.familly_report_tab_select));
			if (model != null) {
				if (mv != null) {
					mv.setVisibility(View.VISIBLE);
				}
				ll_location_empty.setVisibility(View.GONE);
			} else {
				if (mv != null) {
					mv.setVisibility(View.GONE);
				}
				ll_location_empty.setVisibility(View.VISIBLE);
			}
			rv_report.setVisibility(View.GONE);
			ll_empty.setVisibility(View.GONE);
			// iv_close only hides the banner until the next redraw of tab 1, which shows it again
			// while address is set.
			if (!TextUtils.isEmpty(address)) {
				rl_location.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initReportView() {
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		rv_report = (RecyclerView) findViewById(R.id.rv_report);
		// A vertical list whose dividers use the report_list_item_mt dimension and common
		// background colour.
		rv_report.setLayoutManager(new LinearLayoutManager(this));
		rv_report.addItemDecoration(new DividerItemDecoration(this, 0, (int) getResources().getDimension(R.dimen.report_list_item_mt), getResources().getColor(R.color.common_bg_color)));
		// This activity is passed as the DetailReportListener, so taps on a report reach
		// onClick(EcgDataModel).
		adapter = new UserReportAdapter(this, this);
		adapter.setReportList(reportModels);
		rv_report.setAdapter(adapter);
	}

	private void initBaiDuMap() {
		mv = (MapView) findViewById(R.id.mv);
		ll_location_empty = (LinearLayout) findViewById(R.id.ll_location_empty);
		mBaiduMap = mv.getMap();
		// The map is kept in mBaiduMap so LocateUser can add overlays when a location arrives.
		mBaiduMap.setMyLocationEnabled(true);
	}

	private void getReport() {
		new UserService(this).getFamillyReportList(accountId, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				// The body is parsed as a JSON array, and Gson maps each element to an
				// EcgDataModel; an empty body leaves the earlier list untouched.
				if (!TextUtils.isEmpty(result.value.toString())) {
					String responString = result.value.toString();
					JsonParser parser = new JsonParser();
					JsonArray jsonArray = parser.parse(responString).getAsJsonArray();
					Gson gson = new Gson();
					reportModels.clear();
					for (JsonElement element :
							jsonArray) {
						EcgDataModel ecgJson = gson.fromJson(element, EcgDataModel.class);
						reportModels.add(ecgJson);
					}
				} else {
					ll_empty.setVisibility(View.VISIBLE);
					Log.e(TAG, "获取报告列表为空");
				}
				// Both branches end here: the list goes to the adapter and the current tab is
				// redrawn on the UI thread, choosing between the list and the empty view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setReportList(reportModels);
						changeTab(currentTab);
					}
				});
			}

			@Override
			public void onFailure(String reason, Throwable throwable) {
				LogUtil.saveLog(FamilyReportTabActivity.class, null, "getFamillyReportList", "fail because of:" + reason);
				Log.e(TAG, "获取报告列表失败");
				throwable.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(EcgDataModel ecgDataModel) {
		Intent intent = new Intent(this, ReportDetailActivity.class);
		intent.putExtra("ecgId", ecgDataModel.id);
		startActivity(intent);
	}

	private void getFamillyLocation() {
		new UserService(this).getUserLocation(accountId, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				// A location only arrives after the map has been drawn, so the current tab is
				// redrawn here on the UI thread.
				if (result != null && !TextUtils.isEmpty(result.value.toString())) {
					// model must be set before the redraw below so that the location tab shows the
					// map instead of the placeholder.
					model = (FamilyLoactionModel) result.convertTo(FamilyLoactionModel.class);
					Log.i(TAG, "FamilyLoactionModel:" + model.toString());
					LocateUser(model.latitude, model.longitude);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							changeTab(currentTab);
						}
					});
				} else {
					Log.e(TAG, "家人定位获取为空");
				}
			}

			@Override
			public void onFailure(String reason, Throwable throwable) {
				LogUtil.saveLog(FamilyReportTabActivity.class, null, "getUserLocation", "fail because of:" + reason);
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * 百度地图定位 并描点
	 */
	public void LocateUser(double d, double e) {
		// 定义地图状态
		LatLng mLocation = new LatLng(d, e);
		// Adds a marker at the point, centres the map on it, then animates to zoom 18 around the
		// same coordinates.
		LatLng point = new LatLng(d, e);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark);
//构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		//设置中心点
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(mLocation).zoom(18.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		// Draws a circle of radius 180 around the point; each call adds another marker and circle
		// without removing earlier ones.
		CircleOptions circleOptions = new CircleOptions();

		circleOptions.center(mLocation);
		circleOptions.fillColor(0x1109C7F7);
		circleOptions.radius(180);
		circleOptions.stroke(new Stroke(2, 0x660064BE));
		//在地图上显示圆
		mBaiduMap.addOverlay(circleOptions);
		// The address lookup starts only after the location has been drawn.
		requestDetailLocation(d, e);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources along with the activity.
		mv.onDestroy();
		mv = null;
	}

	private void requestDetailLocation(double dla, double dlo) {
		new UserService(this).getLocationDetail(dla, dlo, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				String responString = result.value.toString();

				Gson gson = new Gson();
				// Maps the response to a DetailLocationModel and appends "号" to its formatted
				// address, so "Example Road 5" becomes "Example Road 5号".
				DetailLocationModel detailModels = gson.fromJson(responString, DetailLocationModel.class);
				address = detailModels.getResult().getFormatted_address() + "号";
				Log.i(TAG, "地址：" + address);
				if (!TextUtils.isEmpty(address)) {
					// The text is set directly, and the banner's visibility is left to the redraw
					// posted to the UI thread.
					tv_address.setText(address);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							changeTab(currentTab);
						}
					});
				}
			}

			@Override
			public void onFailure(String reason, Throwable throwable) {
				Log.e(TAG, "根据经纬度获取详细地址失败 " + reason);
			}
		});
	}
}
