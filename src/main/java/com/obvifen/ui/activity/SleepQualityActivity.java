/*
 * Lets the user choose a sleep-quality option from a server-supplied list and submit it. onCreate
 * starts the fetch, picks "sleep-quality-good" as the default key and attaches a BaseAdapter to
 * the ListView. The fetch fills qualityList with the keys in server order and qualityMap with each
 * key's display text, and the adapter renders rows from both. Tapping a row changes the selected
 * key and redraws the checkmark. The button posts the selected key, sets RESULT_OK and finishes
 * without waiting for the server's reply.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.model.SleepQuality;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SleepQualityActivity extends BaseActivity implements View.OnClickListener {

	ListView sleep_quality_list;
	Button bt_start_analyse;
	MyAdapter adapter;
	
	/**
	 * Maps each quality key to its display text, and is filled together with qualityList.
	 */
	HashMap<String, String> qualityMap = new HashMap<String, String>();
	/**
	 * Keys in server order; list positions index into this list.
	 */
	List<String> qualityList = new ArrayList<String>();
	
	/**
	 * The selected key, which is what gets submitted. The companion value is only read in the
	 * click log line.
	 */
	String selectSleepQuality;
	String selectSleepQualityValue;
	public static final String TAG = "SleepQualityActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_quality_layout);
		bt_start_analyse = (Button)findViewById(R.id.bt_start_analyse);
		sleep_quality_list = (ListView)findViewById(R.id.sleep_quality_list);
		bt_start_analyse.setOnClickListener(this);
		getSleepQualityList();
		// This default means pressing the button without tapping a row still submits
		// "sleep-quality-good", and that row shows as checked once it is in the list.
		selectSleepQuality = "sleep-quality-good";
		adapter = new MyAdapter();
		sleep_quality_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView position indexes straight into qualityList, matching the order the
				// adapter renders.
				selectSleepQuality = qualityList.get(position);
				selectSleepQualityValue = qualityMap.get(selectSleepQuality);
				adapter.notifyDataSetChanged();
				Log.i(TAG,"Select key="+selectSleepQuality+",value="+selectSleepQualityValue);
			}
		});
		sleep_quality_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start_analyse:
			postSleepQuality(selectSleepQuality);
			// RESULT_OK is set as soon as the request is sent, so the caller gets it whatever the
			// server later answers.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return qualityList.size();
		}

		@Override
		public Object getItem(int position) {
			return qualityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no view to recycle; a recycled row gets its cached
			// ViewHolder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LienBaseApplication.getApplicationContext())
						.inflate(R.layout.sleep_quality_item_layout, null);
				holder = new ViewHolder();
				holder.sleepQualityImg = (ImageView) convertView
						.findViewById(R.id.sleep_quality_img);
				holder.sleepQualityTitle = (TextView) convertView
						.findViewById(R.id.sleep_quality_title);
				holder.checkedImg = (ImageView) convertView
						.findViewById(R.id.checked_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The title is the display text looked up by the key at this position.
			holder.sleepQualityTitle.setText(qualityMap.get(qualityList.get(position)));
			// Only these three keys set an icon; a row with any other key gets no image set here.
			if("sleep-quality-ok".equals(qualityList.get(position))){
				holder.sleepQualityImg.setImageResource(R.mipmap.sleep_quality_ok_img);
			}else if("sleep-quality-bad".equals(qualityList.get(position))){
				holder.sleepQualityImg.setImageResource(R.mipmap.sleep_quality_bad_img);
			}else if("sleep-quality-good".equals(qualityList.get(position))){
				holder.sleepQualityImg.setImageResource(R.mipmap.sleep_quality_good_img);
			}
			
			// Only the row whose key equals the current selection shows the checkmark, so at most
			// one key is marked.
			if(!TextUtils.isEmpty(selectSleepQuality) &&
					selectSleepQuality.equals(qualityList.get(position))){
				holder.checkedImg.setVisibility(View.VISIBLE);
			}else{
				holder.checkedImg.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	public class ViewHolder {
		ImageView sleepQualityImg;
		TextView sleepQualityTitle;
		ImageView checkedImg;
	}
	
	/**
	 * 获取睡眠质量列表
	 */
	public void getSleepQualityList(){
		UserService us = new UserService(LienBaseApplication.getApplicationContext());
		us.getSleepQulityList(new ResponseCallback<AsynClient.Result>() {
			
			@Override
			public void onSuccess(AsynClient.Result serviceResult) {
				Log.i(TAG, "获取睡眠质量列表成功");
				String jsonStr = serviceResult.value.toString();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(jsonStr).getAsJsonArray();
				Gson gson = new Gson();
				// Both collections are cleared before refilling. A key sent twice appears twice in
				// the list, but the map keeps only the last value, so both rows show that text.
				qualityMap.clear();
				qualityList.clear();
				for (JsonElement json:array) {
					SleepQuality quality = gson.fromJson(json, SleepQuality.class);
					qualityList.add(quality.key);
					qualityMap.put(quality.key, quality.value);
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String error, Throwable exceptions) {
				// A failure is written to the log, and the list stays as it was, which is empty
				// after a first failed fetch.
				LogUtil.saveLog(getClass(), null, "ECG Record End", "getSleepQualityList fail");
				Log.e(TAG, "获取睡眠质量列表失败");
				exceptions.printStackTrace();
			}
		});
	}

	/**
	 * 提交睡眠质量
	 */
	private void postSleepQuality(String quality) {
		UserService us = new UserService(LienBaseApplication.getApplicationContext());
		// Sends the selected key, not its display text, and both outcomes are only logged.
		us.putSleepQuality(quality, new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result serviceResult) {
				LogUtil.saveLog(SleepQualityActivity.class, null, "Post SleepQuality success", null);
			}

			@Override
			public void onFailure(String error, Throwable exceptions) {
				LogUtil.saveLog(SleepQualityActivity.class, null, "Post SleepQuality fail", null);
			}
		});
	}
}
