/*
 * Shows a menu screen whose two images switch between German and English artwork by the device
 * locale, and whose tvMenu link opens MainActivity and closes this screen. onCreate binds the
 * views, then reads the locale and sets the image backgrounds.
 */
package com.ralmelor.racer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmelor.racer.R;
import com.ralmelor.racer.utils.StrUtils;

import java.util.Locale;

public class MenuActivity extends AppCompatActivity {
    /**
     * Looked up again with findViewById in onCreate; they point at the same views as ivMenu4 and
     * ivMenu5.
     */
    private ImageView iv_menu4;
    private ImageView iv_menu5;
    @Bind(R.id.tvMenu)
    TextView tvMenu;
    @Bind(R.id.rl_guide)
    TextView rlGuide;
    @Bind(R.id.tip1)
    TextView tip1;
    @Bind(R.id.tip2)
    TextView tip2;
    @Bind(R.id.iv_menu4)
    ImageView ivMenu4;
    @Bind(R.id.iv_menu5)
    ImageView ivMenu5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);
        iv_menu4 = findViewById(R.id.iv_menu4);
        iv_menu5 = findViewById(R.id.iv_menu5);

        Locale locale = null;
        //版本号不低于24时，通过getLocales获取当前语言
        if (Build.VERSION.SDK_INT >= 24) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // Builds a tag such as de-DE or en-US from language and country.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        // Any tag containing de or DE picks the German images, so en-DE does too; everything else,
        // e.g. en-US or fr-FR, gets the English ones.
        if ((StrUtils.isNotEmpty(language) && language.contains("de")) || language.contains("DE")) {
            //getLanguage :  de    getCountry : DE
            iv_menu4.setBackgroundResource(R.mipmap.ic_menu4_de);
            iv_menu5.setBackgroundResource(R.mipmap.ic_menu5_de);
        } else {
            //其他语言默认是英语
            iv_menu4.setBackgroundResource(R.mipmap.ic_menu4_en);
            iv_menu5.setBackgroundResource(R.mipmap.ic_menu5_en);
        }
    }


    @OnClick(R.id.tvMenu)
    public void onTvMenuClicked() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
