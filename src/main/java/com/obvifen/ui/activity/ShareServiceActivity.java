/*
 * Lists the user's service cards, which are fetched through UserService.getUserAuthCodeList, and
 * draws each card as a row. A row shows the usage limit, the auth code, the activation and expiry
 * dates, a type label and a QR code built from the auth code. Each onResume clears and refills the
 * shared cards list and then notifies the inner adapter, which reads cards by position. Tapping a
 * row opens CarDetailActivity with that card as a Serializable extra.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.obvifen.model.ServiceCardModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.QrCodeUtils;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ViewStyleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享服务
 */
public class ShareServiceActivity extends BaseActivity {
    private TextView tv_title_name;
    private TextView tv_right;
    private ImageView iv_right;
    private ImageView iv_left;
    /**
     * Instance tag taken from the runtime class name and used for the QR size logs.
     */
    private String TAG = getClass().getSimpleName();
    private RecyclerView rv_card;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_service);
        initTitleBar();

        rv_card = findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(
                getApplicationContext()
        );
        rv_card.setLayoutManager(linearLayoutManager);
        // The row divider uses the report_list_item_mt dimension as its spacing and
        // common_bg_color as its colour.
        rv_card.addItemDecoration(new DividerItemDecoration(this, 0,(int) getResources().getDimension(R.dimen.report_list_item_mt),getResources().getColor(R.color.common_bg_color)));
        // The adapter field is declared further down the class; field order makes no difference
        // here.
        adapter = new MyRecyclerViewHolder();
        rv_card.setAdapter(adapter);
    }

    private void initTitleBar() {
        iv_left = (ImageView) this.findViewById(R.id.iv_left);
        tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
        iv_right = (ImageView) this.findViewById(R.id.iv_right);
        tv_right = (TextView) this.findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.share_service);
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_right.setVisibility(View.GONE);
        View title = findViewById(R.id.fg_title_layout);
        ViewStyleUtils.applyTitleStyle(title, iv_left, tv_title_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so the list is refreshed whenever the screen returns to
        // the foreground.
        getServiceCards();
    }

    private void getServiceCards() {
        // The service is built with the application context rather than this activity.
        UserService us = new UserService(LienBaseApplication.getApplicationContext());
        us.getUserAuthCodeList(new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result serviceResult) {
                Log.d(ShareServiceActivity.class.getSimpleName(), "getUserAuthCodeList success");
                String jsonStr = serviceResult.value.toString();
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(jsonStr).getAsJsonArray();
                Gson gson = new Gson();
                // Clearing first means each response fully replaces the previous cards instead of
                // adding to them.
                cards.clear();
                for (JsonElement json : array) {
                    ServiceCardModel model = gson.fromJson(json,
                            ServiceCardModel.class);
                    cards.add(model);
                }
                // 重新设置显示的数据
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error, Throwable exceptions) {
                // A failure is only logged, and the cards from the last successful fetch stay on
                // screen.
                Log.e(ShareServiceActivity.class.getSimpleName(), "getUserAuthCodeList fail " + exceptions.getMessage());
            }
        });
    }

    /**
     * RecyclerView adapter that reads the cards field of the enclosing activity directly.
     */
    MyRecyclerViewHolder adapter;

    /**
     * Shared between the fetch callback, which fills it, and the adapter, which reads it by
     * position.
     */
    List<ServiceCardModel> cards = new ArrayList<>();

    /**
     * Despite its name, this class is the adapter; every row it creates is a CardHolder inflated
     * from item_card.
     */
    class MyRecyclerViewHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_card, parent, false);
            return new CardHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Always true here, because onCreateViewHolder returns only CardHolder instances.
            if(holder instanceof CardHolder){
                ServiceCardModel model = cards.get(position);
                // Each label comes from a string resource with the card's field filled in; the
                // dates are first passed through TimeUtils.formatDateFromString.
                String use_limit = getString(R.string.share_use_limit,model.limitUserNum);
                String code = model.authCode;
                String expire_time = getString(R.string.share_expire_time,TimeUtils.formatDateFromString(model.expireTime));
                String actiate_time = getString(R.string.share_activate_time,TimeUtils.formatDateFromString(model.activateTime));
                CardHolder cardHolder = (CardHolder) holder;
                cardHolder.tv_use_limit.setText(use_limit);
                cardHolder.tv_code.setText(code);
                cardHolder.tv_expire_time.setText(expire_time);
                cardHolder.tv_activate_time.setText(actiate_time);
                // The type string is parsed as an integer, so a non-numeric value throws
                // NumberFormatException. Values 1 to 5 pick a label, and any other number shows
                // "NAN"; for example, type "3" gives the type_traffic_card text.
                int type_num = Integer.valueOf(model.type);
                String type_name =
                        type_num == 1 ? getString(R.string.type_time_limit) :
                                type_num == 2 ? getString(R.string.type_time_card) :
                                        type_num == 3 ? getString(R.string.type_traffic_card) :
                                                type_num == 4 ? getString(R.string.type_real) :
                                                        type_num == 5 ?getString(R.string.type_day_card): "NAN";
                String type = getString(R.string.share_type,type_name);
                cardHolder.tv_type.setText(type);
                // The listener is replaced on each bind and reads cards.get(position) at click
                // time, using the position captured when the row was bound.
                cardHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareServiceActivity.this, CarDetailActivity.class);
                        // The cast makes putExtra use its Serializable overload, so
                        // ServiceCardModel has to implement Serializable.
                        intent.putExtra("CardModel",(Serializable) cards.get(position));
                        startActivity(intent);
                    }
                });
                // A new QR bitmap is encoded from authCode on every bind, not cached.
                try {
                    int width = (int) getResources().getDimension(R.dimen.qrcode_width);
                    // Both sides take the qrcode_width dimension, so the bitmap asked for is
                    // square.
                    int height= (int) getResources().getDimension(R.dimen.qrcode_width);
                    Log.i(TAG,"Qrcode w="+width+",h="+height);
                    Bitmap bitmap = QrCodeUtils.generateQrCode(model.authCode, width, height);
                    Log.i(TAG,"Bitmap width="+bitmap.getWidth()+",height="+bitmap.getHeight());
                    cardHolder.iv_qrcode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    // An encoding failure is only printed, and the ImageView keeps the image it
                    // already had.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Holds the row's view lookups, which are done once per inflated row in the constructor.
         */
        class CardHolder extends RecyclerView.ViewHolder{
            TextView tv_use_limit;
            TextView tv_type;
            TextView tv_activate_time;
            TextView tv_expire_time;
            TextView tv_code;
            ImageView iv_qrcode;
            View view;
            public CardHolder(View itemView) {
                super(itemView);
                view = itemView;
                tv_use_limit = itemView.findViewById(R.id.tv_use_limit);
                tv_type = itemView.findViewById(R.id.tv_type);
                tv_activate_time = itemView.findViewById(R.id.tv_activate_time);
                tv_expire_time = itemView.findViewById(R.id.tv_expire_time);
                tv_code = itemView.findViewById(R.id.tv_code);
                iv_qrcode = itemView.findViewById(R.id.iv_qrcode);
            }
        }
    }
}
