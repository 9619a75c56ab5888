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
 * A bare page that only inflates the password layout. No widgets are bound and nothing is loaded
 * or saved.
 */
public class BasicSettingTab2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_basic_setting_tab2, container, false);

        return v;
    }
}
