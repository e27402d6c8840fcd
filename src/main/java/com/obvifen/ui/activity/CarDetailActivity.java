/*
 * Shows one service card passed in the Intent extra "CardModel": its auth code, a type label, its
 * activation and expiry dates, and a square QR image of the code. It then asks
 * UserService.getAuthList for the user records tied to that code and lists them with a count.
 * onCreate fills the static views first and starts the request last. The response handler refills
 * the shared list field, which the inner adapter reads for both item count and binding. The
 * handler then posts the count text and a full adapter refresh to the UI thread.
 */
package com.obvifen.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.WriterException;
import com.obvifen.R;
import com.obvifen.model.ActivateUserModel;
import com.obvifen.model.ServiceCardModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.QrCodeUtils;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CarDetailActivity extends BaseActivity{
    private String TAG = this.getClass().getSimpleName();
    private ImageView iv_right;
    private TextView tv_code;
    private TextView tv_type;
    private TextView tv_activate_time;
    private TextView tv_expire_time;
    private ImageView iv_qrcode;
    private ImageView iv_left;
    private TextView tv_title_name;
    private TextView tv_right;
    private RecyclerView rv_list;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The one list both the network callback writes and MyAdapter reads; the adapter keeps no
     * copy, so this instance must not be replaced, only cleared and refilled.
     */
    List<ActivateUserModel> list = new ArrayList<>();
    MyAdapter adapter;
    TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        initTitleBar();
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_activate_time = (TextView) findViewById(R.id.tv_activate_time);
        tv_expire_time = (TextView) findViewById(R.id.tv_expire_time);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_count = (TextView) findViewById(R.id.tv_count);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_list.setLayoutManager(linearLayoutManager);
        // Adds the project's DividerItemDecoration in the gray_line2 color so rows are visually
        // separated.
        rv_list.addItemDecoration(new DividerItemDecoration(this, 0, 1, getResources().getColor(R.color.gray_line2)));
        adapter = new MyAdapter();
        rv_list.setAdapter(adapter);
        // The card arrives serialized in the Intent; all of its fields below are read from this
        // single object.
        final ServiceCardModel cardModel = (ServiceCardModel) getIntent().getSerializableExtra("CardModel");
        tv_code.setText(cardModel.authCode);
        tv_activate_time.setText(getString(R.string.share_activate_time, TimeUtils.formatDateFromString(cardModel.activateTime)));
        tv_expire_time.setText(getString(R.string.share_expire_time, TimeUtils.formatDateFromString(cardModel.expireTime)));
        // The type is stored as a numeric string, so it is parsed first; for example "3" picks
        // type_traffic_card, and any number outside 1 to 5 puts "NAN" into the share_type text.
        int typeStr = Integer.valueOf(cardModel.type);
        String code;
        if (typeStr == 1) {
            code = getString(R.string.type_time_limit);
        } else if (typeStr == 2) {
            code = getString(R.string.type_time_card);
        } else if (typeStr == 3) {
            code = getString(R.string.type_traffic_card);
        } else if(typeStr == 4) {
            code = getString(R.string.type_real);
        } else if(typeStr == 5) {
            code = getString(R.string.type_day_card);
        } else {
            code = "NAN";
        }
        String type = getString(R.string.share_type, code);
        tv_type.setText(type);

        Bitmap bitmap = null;
        try {
            // Width and height both read qrcode_detail_width, so the code is square; getDimension
            // returns pixels as a float and the cast truncates, for example 240.5 becomes 240.
            int w = (int) getResources().getDimension(R.dimen.qrcode_detail_width);
            int h = (int) getResources().getDimension(R.dimen.qrcode_detail_width);
            Log.i(TAG, "Qrcode w="+w+",h="+h);
            // The QR encodes the same authCode shown in tv_code; if encoding throws
            // WriterException the image view stays empty and the user list is still requested.
            bitmap = QrCodeUtils.generateQrCode(cardModel.authCode, w,h);
            Log.i(TAG, "Bitmap width="+bitmap.getWidth()+",height="+bitmap.getHeight());
            iv_qrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Runs last so the static card details are already on screen while the list loads.
        getAuthList(cardModel.authCode);
    }

    /**
     * Looks up the shared title bar views, sets the title text, makes the left icon close the
     * screen and hides the right icon before applying the common title style.
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.card_detail);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_right.setVisibility(View.GONE);

        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * Fetches the user records for one auth code asynchronously; the result only reaches the
     * screen through the list field and the adapter refresh below.
     */
    private void getAuthList(String code) {
        UserService server = new UserService(LienBaseApplication.getApplicationContext());
        server.getAuthList(code, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {

                String json = result.value.toString();
                JsonParser parser = new JsonParser();  //创建JSON解析器
                // The response value must be a JSON array string; each element is mapped by Gson
                // onto ActivateUserModel by field name.
                JsonArray array = parser.parse(json).getAsJsonArray(); //创建JsonArray对象
                Gson gson = new Gson();
                // Clearing first means a repeated response replaces the rows instead of appending
                // duplicates.
                list.clear();
                for (final JsonElement elem : array) {
                    ActivateUserModel userModel = gson.fromJson(elem, ActivateUserModel.class);
                    list.add(userModel);
                }

                // View updates must run on the main thread, so the count text and the refresh are
                // posted with runOnUiThread, which runs at once if already on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count shown is the number of parsed elements, for example 3 for a
                        // three-element array.
                        tv_count.setText(getString(R.string.activate_count, list.size()));
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // On failure nothing changes: the list stays as it was and the count text is not set.
            @Override
            public void onFailure(String msg, Throwable exception) {

            }
        });
    }

    /**
     * Inner adapter, so it reads the activity's list directly; it has one row type and inflates
     * item_activate_user for each row.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activate_user, parent, false);
            MyAdapter.MyHolder myHolder = new MyAdapter.MyHolder(view);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates MyHolder, so this check passes for every row.
            if (holder instanceof MyAdapter.MyHolder) {
                MyAdapter.MyHolder myHolder = (MyAdapter.MyHolder) holder;
                ActivateUserModel userModel = list.get(position);
                myHolder.tv_name.setText(userModel.fullName);
                myHolder.tv_number.setText(userModel.phone);
                myHolder.tv_activate_time.setText(userModel.activeTime);
                myHolder.tv_state.setText(userModel.remark);
                // Only a non-empty imagepath goes to ImageLoader; it is relative, so
                // BasicService.URL is prefixed, for example URL plus "head/1.jpg".
                if (!TextUtils.isEmpty(userModel.imagepath)) {
                    // The default head image shows while loading, for an empty URI and on failure;
                    // images are cached in memory and on disk and drawn with 120 px rounded
                    // corners.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.default_head_img)
                            .showImageForEmptyUri(R.mipmap.default_head_img)
                            .showImageOnFail(R.mipmap.default_head_img)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new RoundedBitmapDisplayer(120))
                            .build();

                    String imageUrl = userModel.imagepath;
                    Log.e("imageUrl====", imageUrl);
                    ImageLoader.getInstance().displayImage(BasicService.URL + imageUrl, myHolder.iv_head, options);
                } else {
                    // Setting the default explicitly matters because holders are recycled and
                    // could still show the previous row's photo.
                    myHolder.iv_head.setImageResource(R.mipmap.default_head_img);
                }
            }
        }

        /**
         * Reads the shared list, so it returns 0 until the first response has been parsed.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the row's child views once per inflated row so binding does not search the view
         * tree each time.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView iv_head;
            TextView tv_name;
            TextView tv_number;
            TextView tv_activate_time;
            TextView tv_state;

            public MyHolder(View v) {
                super(v);
                view = v;
                iv_head = (ImageView) view.findViewById(R.id.iv_head);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_number = (TextView) view.findViewById(R.id.tv_number);
                tv_activate_time = (TextView) view.findViewById(R.id.tv_activate_time);
                tv_state = (TextView) view.findViewById(R.id.tv_state);
            }
        }
    }
}
