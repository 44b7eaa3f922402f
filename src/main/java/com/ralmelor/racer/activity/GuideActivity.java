/*
 * Shows a five-page introduction in a ViewPager with a row of five dot images, c1 to c5, marking
 * the current page, plus a tvMenu link that leaves for MainActivity. onCreate binds the views,
 * builds the page list and its adapter in initDatas, and only then hands the adapter to the pager
 * and registers this activity as its page listener. onPageSelected repaints the dots whenever the
 * page changes, and onResume repaints them from the pager's current item so they are right when
 * the screen first shows or comes back.
 */
package com.ralmelor.racer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmelor.racer.R;
import com.ralmelor.racer.fragment.Guide1Fragment;
import com.ralmelor.racer.fragment.Guide2Fragment;
import com.ralmelor.racer.fragment.Guide3Fragment;
import com.ralmelor.racer.fragment.Guide4Fragment;
import com.ralmelor.racer.fragment.Guide5Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning that the activity is not declared in the manifest.
 */
@SuppressLint("Registered")
public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Page fragments; the order they are added to mTabs is the page order.
     */
    Guide1Fragment guide1Fragment;
    Guide2Fragment guide2Fragment;
    Guide3Fragment guide3Fragment;
    Guide4Fragment guide4Fragment;
    Guide5Fragment guide5Fragment;
    @Bind(R.id.c1)
    ImageView c1;
    @Bind(R.id.c2)
    ImageView c2;
    @Bind(R.id.c3)
    ImageView c3;
    @Bind(R.id.c4)
    ImageView c4;
    @Bind(R.id.c5)
    ImageView c5;
    @Bind(R.id.rl_circle)
    RelativeLayout rlCircle;
    @Bind(R.id.tvMenu)
    TextView tvMenu;

    /**
     * Backing list for the adapter; getCount and getItem read it directly, so pages must be added
     * before the adapter is set on the pager.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Must run before any use of viewpager, tvMenu or the dots, which stay null until bound.
        ButterKnife.bind(this);
        // Fills mAdapter; calling setAdapter before this would pass null.
        initDatas();

        tvMenu.setVisibility(View.VISIBLE);


        // Keeps one page on each side of the current one, so at most three of the five pages sit
        // in the pager at once.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setAdapter(mAdapter);
        viewpager.addOnPageChangeListener(this);

    }

    @OnClick(R.id.tvMenu)
    public void onTvMenuClicked() {
        // Finishing here removes the guide from the back stack, so Back from MainActivity does not
        // return to it.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }


    private void initDatas() {
        guide1Fragment = new Guide1Fragment();
        guide2Fragment = new Guide2Fragment();
        guide3Fragment = new Guide3Fragment();
        guide4Fragment = new Guide4Fragment();
        guide5Fragment = new Guide5Fragment();
        mTabs.add(guide1Fragment);
        mTabs.add(guide2Fragment);
        mTabs.add(guide3Fragment);
        mTabs.add(guide4Fragment);
        mTabs.add(guide5Fragment);

        // getItem hands out the same prebuilt fragment for each position, e.g. position 2 returns
        // guide3Fragment; the pager asks for it only when the fragment manager has no fragment
        // stored for that position yet.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Index 0 to 4 picks which dot gets ic_circle_white while the other four get ic_circle_zs;
        // for current item 3, c4 turns white and c1, c2, c3 and c5 use ic_circle_zs. Any other
        // index leaves the dots unchanged.
        if(viewpager.getCurrentItem()==0){

            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (viewpager.getCurrentItem()==1){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (viewpager.getCurrentItem()==2){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (viewpager.getCurrentItem()==3){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (viewpager.getCurrentItem()==4){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
        }
    }

    /**
     * Scroll progress and scroll state changes are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onPageSelected(int position) {
        // Same mapping as onResume, driven by the newly selected page: selecting page 0 whitens c1
        // only. Both copies must change together with mTabs if pages are added or removed.
        if(position==0){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (position==1){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (position==2){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (position==3){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
        }else if (position==4){
            c1.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c2.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c3.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c4.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_zs));
            c5.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_circle_white));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
