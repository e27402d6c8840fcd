/*
 * Shows the screen for when no device is connected. onCreateView inflates the layout and registers
 * this fragment as the connect button's click listener. onClick starts BindDeviceActivity when
 * that button is tapped.
 */
package com.obvifen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvifen.R;
import com.obvifen.ui.activity.BindDeviceActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DisconnectedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DisconnectedFragment extends Fragment implements View.OnClickListener{
    private View mView;
    private Button bt_connect;
    private TextView tv_buy;


    public DisconnectedFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and no arguments Bundle is set; the result is the same as the
     * empty constructor.
     */
    public static DisconnectedFragment newInstance(String param1, String param2) {
        DisconnectedFragment fragment = new DisconnectedFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_disconnected, container, false);
        bt_connect = mView.findViewById(R.id.bt_connect);
        tv_buy = mView.findViewById(R.id.tv_buy);
        // Only the connect button is registered, so taps on tv_buy never reach onClick.
        bt_connect.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; the tv_buy branch has no action.
        if(v.getId() == R.id.bt_connect) {
            startActivity(new Intent(getActivity(), BindDeviceActivity.class));
        } else if(v.getId() == R.id.tv_buy) {
        }
    }

}
