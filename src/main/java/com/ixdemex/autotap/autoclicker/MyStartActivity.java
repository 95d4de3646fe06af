package com.ixdemex.autotap.autoclicker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.autotap.R;
import com.ixdemex.autotap.autoclicker.service.AutoClickService;
import com.ixdemex.autotap.autoclicker.service.MyProClickService;

/**
 * Shows the permission buttons until both overlay drawing and the accessibility service are
 * granted. After that it shows the start, setting and instruction layout instead.
 */
public class MyStartActivity extends AppCompatActivity {
    ImageView titleImage, overlayPermissionButton, accessibilityPermissionButton, startButton, instructionButton,
    settingButton, moreButton, shareButton, rateButton, privacyButton;

    LinearLayout permissionLayout, layAfterPermission, moreLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_start);
        // bindViews() must come first, because setListeners() and resizeViews() both use the bound
        // fields.
        bindViews();
        setListeners();
        resizeViews();
    }

    void bindViews() {
        titleImage = findViewById(R.id.title);
        permissionLayout = findViewById(R.id.linear_lay);
        moreLayout = findViewById(R.id.linear_more);
        overlayPermissionButton = findViewById(R.id.overlay_permission);
        accessibilityPermissionButton = findViewById(R.id.accessibility_permission);
        layAfterPermission = findViewById(R.id.lay_after_permission);
        startButton = findViewById(R.id.start);
        instructionButton = findViewById(R.id.instruction);
        settingButton = findViewById(R.id.setting);
        moreButton = findViewById(R.id.iv_more);
        shareButton = findViewById(R.id.iv_share);
        rateButton = findViewById(R.id.iv_rate);
        privacyButton = findViewById(R.id.iv_privacy);
    }

    // Sizes and margins are scaled from a 1080x1920 reference layout.
    void resizeViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // At 1080x1920 the reference numbers are used as they are. On a 720x1280 screen the title
        // becomes 345*720/1080 = 230 by 87*1280/1920 = 58 px.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(345 * width / 1080, 87 * height / 1920);
        titleImage.setLayoutParams(linearParams);

        // Both permission buttons share this one params instance, so they always have the same
        // size and top margin.
        linearParams = new LinearLayout.LayoutParams(550 * width / 1080, 138 * height / 1920);
        linearParams.setMargins(0, 150 * height / 1920, 0, 0);
        overlayPermissionButton.setLayoutParams(linearParams);
        accessibilityPermissionButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(550 * width / 1080, 138 * height / 1920);
        linearParams.setMargins(400 * height / 1920, 85 * height / 1920, 0, 0);
        startButton.setLayoutParams(linearParams);
        settingButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(550 * width / 1080, 138 * height / 1920);
        linearParams.setMargins(200 * height / 1920, 85 * height / 1920, 0, 0);
        instructionButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(86 * width / 1080, 86 * height / 1920);
        linearParams.setMargins(0, 20 * height / 1920, 25 * height / 1920, 0);
        moreButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(33 * width / 1080, 42 * height / 1920);
        // Equal weights split any leftover space in the more-menu evenly among the three icons.
        linearParams.weight = 1;
        shareButton.setLayoutParams(linearParams);
        rateButton.setLayoutParams(linearParams);
        privacyButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(65 * width / 1080, 249 * height / 1920);
        linearParams.setMargins(0, 10 * height / 1920, 40 * height / 1920, 0);
        moreLayout.setLayoutParams(linearParams);
    }

    void setListeners() {
        // The result is not returned here. onResume() checks the service state again when the user
        // comes back from settings.
        accessibilityPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });

        overlayPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No package URI is attached, so the system screen is not aimed at this app's
                // entry. onResume() checks the permission again on return.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action first closes the more-menu and resets its icon, so the icon always
                // matches the menu state.
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                // This button sits inside layAfterPermission, which onResume() shows only after
                // both permissions are granted.
                startService(new Intent(MyStartActivity.this, MyProClickService.class));
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });

        instructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                startActivity(new Intent(getApplicationContext(), InstructionActivity.class));
            }
        });

        // The icon is menu_press while the menu is open and menu_unpress while it is closed. The
        // other handlers reset to this closed pairing.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                    moreButton.setImageResource(R.drawable.menu_unpress);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreButton.setImageResource(R.drawable.menu_press);
                }
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                startActivity(new Intent(getApplicationContext(), Policy.class));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.menu_unpress);
                // The market: scheme opens only if a store app is installed. Otherwise
                // startActivity throws ActivityNotFoundException and the catch block runs.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed: fall back to the web page.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }

    /**
     * Returns true only if accessibility is switched on globally and this app's service is in the
     * enabled list. That list is colon-separated and holds entries of the form
     * "package/fully.qualified.ClassName". Entries are compared ignoring case.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        String service = getPackageName() + "/" + AutoClickService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        // If the setting is missing, accessibilityEnabled stays 0 and the service counts as
        // disabled.
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            // The setting can be null, for example when no services are enabled, so it is checked
            // before splitting.
            if (settingValue != null) {
                simpleStringSplitter.setString(settingValue);

                while (simpleStringSplitter.hasNext()) {
                    String accessibilityService = simpleStringSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        // This runs on every resume so that changes made in the system settings screens show up as
        // soon as the user returns.
        if(!isAccessibilityServiceEnabled(this)) {
            accessibilityPermissionButton.setVisibility(View.VISIBLE);
        } else {
            accessibilityPermissionButton.setVisibility(View.GONE);
        }

        if(!Settings.canDrawOverlays(this)) {
            overlayPermissionButton.setVisibility(View.VISIBLE);
        } else {
            overlayPermissionButton.setVisibility(View.GONE);
        }

        // The main layout and the permission layout are mutually exclusive. The main one appears
        // only when both permissions are held.
        if(Settings.canDrawOverlays(this) && isAccessibilityServiceEnabled(this)) {
            layAfterPermission.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
        } else {
            layAfterPermission.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
