/*
 * Inflates the guide's fourth page from fragment_guide4, passing false so the container is used
 * only for layout parameters and the fragment manager attaches the view.
 */
package com.ralmelor.racer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelor.racer.R;

/**
 * The guide's fourth page: its picture.
 */
public class Guide4Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide4, container, false);
    }
}
