package com.ralmelor.racer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmelor.racer.R;

/**
 * The guide's second page: its picture.
 */
public class Guide2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = (ImageView) inflater.inflate(R.layout.fragment_guide, container, false);
        view.setImageResource(R.mipmap.ic_guide2);
        return view;
    }
}
