/*
 * Shows a selectable list of allergy entries loaded from the server, preselects those whose names
 * appear in the comma-separated "allergy" extra, and returns the chosen names and keys. onCreate
 * splits that extra and attaches the adapter, then getAllergyList fills medicalHistories
 * asynchronously. Each tap toggles an entry, keeps the "none" entry apart from all others, and
 * calls appendResult to rebuild two comma-joined strings. On save, a "userFlag" of "1" first sends
 * the keys to the server through updateAccount. Any other flag returns both strings straight to
 * the caller with setResult.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.MedicalHistory;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AllergyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left, iv_right;//导航条左右图标
    private TextView tv_title_name, tv_right;
    ListView allergyListview;
    AllergyAdapter allergyAdapter;
    /**
     * Shared by the adapter, the click listener and the network callback; adapter positions index
     * straight into this list, so its order is the server's order.
     */
    List<MedicalHistory> medicalHistories = new ArrayList<MedicalHistory>();
    /**
     * Selected names joined by commas, kept in step with resultKeyBuilder, which holds the
     * matching keys in the same order; appendResult rebuilds both.
     */
    StringBuilder resultBuilder = new StringBuilder();
    StringBuilder resultKeyBuilder = new StringBuilder();

    private String allergy;
    private String userFlag;
    /**
     * Stays null when no "allergy" extra was passed, in which case nothing is preselected.
     */
    String[] userAllergy;
    public static final String TAG = "AllergyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergy_layout);
        allergy = getIntent().getStringExtra("allergy");
        userFlag = getIntent().getStringExtra("userFlag");
        // Entries must match a server "value" exactly, so "A, B" yields " B" with a leading space,
        // which matches nothing.
        if (allergy != null)
            userAllergy = allergy.split(",");
        initTitleBar();
        allergyListview = (ListView) findViewById(R.id.allergy_list);
        allergyAdapter = new AllergyAdapter();
        allergyListview.setAdapter(allergyAdapter);
        // The list starts empty and is filled when the asynchronous response arrives.
        getAllergyList();
        allergyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle first, then enforce exclusivity based on the new state of the tapped
                // entry.
                medicalHistories.get(position).isSelect = !medicalHistories.get(position).isSelect;
                // Selecting "none" clears every other entry, while tapping any other entry, or
                // deselecting "none", clears "none". Example: A and B are selected and "none" is
                // tapped, leaving only "none"; tapping A then selects A and clears "none".
                if (medicalHistories.get(position).name.equals(getString(R.string.allergy_none)) && medicalHistories.get(position).isSelect) {
                    for (int i = 0; i < medicalHistories.size(); i++) {
                        if (!medicalHistories.get(i).name.equals(getString(R.string.allergy_none)))
                            medicalHistories.get(i).isSelect = false;
                    }
                } else {
                    for (int i = 0; i < medicalHistories.size(); i++) {
                        if (medicalHistories.get(i).name.equals(getString(R.string.allergy_none)))
                            medicalHistories.get(i).isSelect = false;
                    }
                }
                // Rebuild the strings before refreshing the view so the save button reads the
                // displayed selection.
                appendResult();
                allergyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.past_medical_history);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * Clears both builders, appends each selected entry's name and key plus a comma in list order,
     * then removes the trailing comma. Example: A (key 1) and C (key 3) selected give "A,C" and
     * "1,3". No selection leaves both empty, which onClick treats as nothing to save.
     */
    final void appendResult() {
        resultBuilder.delete(0, resultBuilder.length());
        resultKeyBuilder.delete(0, resultKeyBuilder.length());
        for (MedicalHistory medicalHistory : medicalHistories) {
            if (medicalHistory.isSelect) {
                resultBuilder.append(medicalHistory.name);
                resultBuilder.append(",");
                resultKeyBuilder.append(medicalHistory.key);
                resultKeyBuilder.append(",");
            }
        }

        int index = resultBuilder.lastIndexOf(",");
        int index1 = resultKeyBuilder.lastIndexOf(",");
        if (index != -1 && resultBuilder.length() > index) {
            resultBuilder.deleteCharAt(index);
        }
        if (index1 != -1 && resultKeyBuilder.length() > index1) {
            resultKeyBuilder.deleteCharAt(index1);
        }
        Log.d(TAG, "用户选择病史：" + resultBuilder.toString());
        Log.d(TAG, "用户选择病史key：" + resultKeyBuilder.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                // An empty result means nothing is selected, so saving is refused. The builders
                // are filled by appendResult after the list loads and on every tap, so
                // preselected passed-in allergies count as a selection even without a tap.
                if (TextUtils.isEmpty(resultBuilder.toString())) {
                    Toast.makeText(this, R.string.enter_past_medical_history, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the exact string "1" saves to the server first; null or any other value
                // returns the selection to the caller directly.
                if ("1".equals(userFlag)) {
                    updateAccount();
                } else {
                    Intent intent = new Intent();
                    // The caller receives names under "result" and keys under "result_key".
                    intent.putExtra("result", resultBuilder.toString());
                    intent.putExtra("result_key", resultKeyBuilder.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void getAllergyList() {
        // Offline, only a toast is shown and the list stays empty for the life of this screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(AllergyActivity.this, getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both callbacks hide this dialog, so it closes on success and on failure alike.
        LoadingDialog.createLoadingDialog(this, getString(R.string.data_logining), 0);
        UserService service = new UserService(this);
        service.getAllergyList(new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result result) {
                LoadingDialog.hideLoadingDialog();
                try {
                    // The response is expected to be a JSON array of objects, each with a "value"
                    // display name and a "key".
                    JSONArray jsonArray = new JSONArray(result.value.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String value = object.getString("value");
                        String key = object.getString("key");
                        MedicalHistory medicalHistory = new MedicalHistory();
                        medicalHistory.name = value;
                        medicalHistory.key = key;
                        // An entry is preselected when any name from the passed-in list equals its
                        // value.
                        if (userAllergy != null) {
                            for (int m = 0; m < userAllergy.length; m++) {
                                if (userAllergy[m].equals(value)) {
                                    medicalHistory.isSelect = true;
                                    Log.d(TAG, medicalHistory.name + "--" + medicalHistory.isSelect);
                                }
                            }
                        }
                        medicalHistories.add(medicalHistory);
                    }
                    // Running this after the load lets preselected entries be saved without any
                    // tap.
                    appendResult();
                    if (allergyAdapter != null) {
                        allergyAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, Throwable ex) {
                // Failure is only logged; no message is shown and the list stays empty.
                LogUtil.saveLog(AllergyActivity.class, null, "getAllergyList", "fail because of:" + msg);
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * 更新过敏史
     */
    private void updateAccount() {
        // Only the keys go to the server; the names are used only in the result intent after
        // success.
        UserService userService = new UserService(this);

        userService.updateAllergy(resultKeyBuilder.toString(), new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onFailure(String msg, Throwable ex) {
                LogUtil.saveLog(AllergyActivity.class, null, "updateAllergy", "fail because of:" + msg);
                Log.d(TAG, "更新既往病史失败");
                // The activity stays open after a failure, so the user can press save again.
                ToastUtils2.showToast(AllergyActivity.this, msg + ",修改失败");
            }

            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.d(TAG, "更新既往病史成功");
                Toast.makeText(AllergyActivity.this, R.string.allergy_update_ok, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("result", resultBuilder.toString());
                intent.putExtra("result_key", resultKeyBuilder.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Reads medicalHistories directly, with each row's id equal to its position.
     */
    public class AllergyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medicalHistories.size();
        }

        @Override
        public MedicalHistory getItem(int i) {
            return medicalHistories.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView (int i, View view, ViewGroup viewGroup){
            ViewHolder holder;
            // A recycled row reuses its tagged ViewHolder instead of inflating and looking up
            // views again.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(AllergyActivity.this).inflate(R.layout.allergy_item_layout, null);
                holder.allergyName = (TextView) view.findViewById(R.id.allergy_name);
                holder.selectIcon = (ImageView) view.findViewById(R.id.select_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MedicalHistory medicalHistory = medicalHistories.get(i);
            holder.allergyName.setText(medicalHistory.name);
            // The icon is set in both branches because a recycled row would otherwise keep the
            // previous row's check state.
            if (medicalHistory.isSelect) {
                holder.selectIcon.setBackgroundResource(R.mipmap.checked_true_img);
            } else {
                holder.selectIcon.setBackgroundResource(R.mipmap.checked_false_img);
            }
            return view;
        }

        class ViewHolder {
            TextView allergyName;
            ImageView selectIcon;
        }
    }
}
