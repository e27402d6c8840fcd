/*
 * Shows a long tutorial image from the app's assets in a TutorialsBigImageView. The type extra
 * picks the asset: 0 gives other.jpg and any other value gives holter.jpg. The image's click1
 * callback moves to the tutorial list and closes this screen. loadingImageView fetches an image
 * from a URL on a worker thread and hands the stream to the view on the UI thread.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.ui.component.TutorialsBigImageView;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TutorialsImagesActivity extends BaseActivity {
    private ImageView iv_left;
    private TextView tv_title_name;

    private ImageView iv_right;
    private TextView tv_right;

    TutorialsBigImageView tbiv;
    private Context mContext;
    public int type = 0; //0:其他图，1：动态心电图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials_images);

        initTitleBar();
        mContext = this;
        // Defaults to 0 when the extra is absent; for example, 1 and 2 both take the holter.jpg
        // branch below.
        type = getIntent().getIntExtra("type",0);
        tbiv = (TutorialsBigImageView) findViewById(R.id.tbiv);

        // Only click1 acts; the top and bottom callbacks are left empty.
        tbiv.setLongImageListener(new TutorialsBigImageView.LongImageListener() {
            @Override
            public void top() {

            }

            @Override
            public void bottom() {

            }

            @Override
            public void click1() {
                Intent intent = new Intent(TutorialsImagesActivity.this, TutorialsActivity.class);
                startActivity(intent);
                // Finishing here means Back from the list does not return to this image.
                finish();
            }
        });
        // 加载图片
        try {
            InputStream inputStream =null;
            if(type == 0){
                inputStream = getAssets().open("other.jpg");
            }else{
                inputStream = getAssets().open("holter.jpg");
            }

            if (inputStream != null) {
                // The stream is closed as soon as setImage returns, so the view cannot read from
                // it afterwards.
                tbiv.setImage(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            // If the asset cannot be opened, the error is only printed and the view is left
            // without an image.
            e.printStackTrace();
        }
    }

    private void loadingImageView(){
        // Network I/O runs on a new thread so it stays off the main thread; the view itself is
        // only touched inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final URL url = new URL("http://tutorials.example/tutorials/other.jpg?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1608612265&Signature=YOUR_SIGNATURE");
                    //打开请求连接
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    final InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tbiv.setImage(inputStream);
                            }
                        });

                        inputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.tutorial);

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 去除右边，预留
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same class name, so analytics pairs them.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
}
