package com.zendatro.wamachinga.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.wamachinga.R;

/**
 * "Ujumbe muhimu" tab of Training: a plain text about the savings group.
 */
public class VikobaInfo extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_vikoba_info, container, false);
    }
}
