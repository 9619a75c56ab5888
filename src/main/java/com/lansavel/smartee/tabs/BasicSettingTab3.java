package com.lansavel.smartee.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lansavel.smartee.R;

/**
 * A bare page that only inflates the socket-name layout, with no data loading, row visibility or
 * save action.
 */
public class BasicSettingTab3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_basic_setting_tab3, container, false);

        return v;
    }
}
