/*
 * Shows activity_main3 and at once starts CaptureActivity; when that screen covers this one,
 * onPause finishes this activity so it does not stay in the back stack.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvifen.R;
import com.obvifen.zxing.CaptureActivity;

public class StepStoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        startActivity(new Intent(this, CaptureActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
