/*
 * Inflates the guide's third page from fragment_guide3 without attaching it to the container,
 * because the fragment manager adds the returned view itself.
 */
package com.ralmelor.racer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelor.racer.R;

/**
 * The guide's third page: its picture.
 */
public class Guide3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide3, container, false);
    }
}
