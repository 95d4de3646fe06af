package com.ixdemex.autotap.autoclicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.autotap.R;

public class InstructionActivity extends AppCompatActivity {
    TextView titleText;
    ImageView backButton, targetClickButton, playClickButton, pauseClickButton, addClickButton, removeClickButton,
            visibleIcon, invisibleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_instruction);
        bindViews();
        // Must run after bindViews(), because it sets layout params on the fields that bindViews()
        // fills in.
        resizeIcons();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Sizes are scaled from a 1080x1920 reference layout.
    private void resizeIcons() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // Multiplying before dividing keeps integer precision. On a 720x1280 screen this gives
        // 90*720/1080 = 60 by 90*1280/1920 = 60 px.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(90 * width / 1080, 90 * height / 1920);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setLayoutParams(relativeParams);

        // All seven icons get this same LayoutParams instance, so any later change to it resizes
        // every one of them.
        relativeParams = new RelativeLayout.LayoutParams(115 * width / 1080, 115 * height / 1920);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        targetClickButton.setLayoutParams(relativeParams);
        playClickButton.setLayoutParams(relativeParams);
        pauseClickButton.setLayoutParams(relativeParams);
        addClickButton.setLayoutParams(relativeParams);
        removeClickButton.setLayoutParams(relativeParams);
        visibleIcon.setLayoutParams(relativeParams);
        invisibleIcon.setLayoutParams(relativeParams);
    }

    void bindViews() {
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        invisibleIcon = findViewById(R.id.invisible);
        visibleIcon = findViewById(R.id.visible);
        targetClickButton = findViewById(R.id.target_click);
        playClickButton = findViewById(R.id.play_click);
        pauseClickButton = findViewById(R.id.pause_click);
        addClickButton = findViewById(R.id.add_click);
        removeClickButton = findViewById(R.id.remove_click);
    }
}
