package com.ixdemex.autotap.autoclicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.autotap.R;

public class SettingActivity extends AppCompatActivity {

    TextView titleText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    EditText durationEdit, countsEdit;
    ImageView backButton, durationLabel, countsLabel, saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        bindViews();
        resizeViews();
        setListeners();
        // Until the first save, the defaults 200 and 25 are used. Anything that reads these
        // settings must use the same file name and keys.
        prefs = getSharedPreferences("ClickSettingName", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Concatenating with "" turns the stored long into text for the EditText.
        durationEdit.setText("" + prefs.getLong("ProClickSettingDurationNew", 200L));
        countsEdit.setText("" + prefs.getLong("ProClickSettingCountsNew", 25L));
    }

    void bindViews() {
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        durationLabel = findViewById(R.id.txt_duration);
        countsLabel = findViewById(R.id.txt_counts);
        durationEdit = findViewById(R.id.edit_duration);
        countsEdit = findViewById(R.id.edit_counts);
        saveButton = findViewById(R.id.btn_save);
    }

    // Sizes and margins are scaled from a 1080x1920 reference layout.
    void resizeViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(90 * width / 1080, 90 * height / 1920);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setLayoutParams(relativeParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(550 * width / 1080, 138 * height / 1920);
        linearParams.gravity = Gravity.CENTER;
        linearParams.setMargins(0, 130 * height / 1920, 0, 0);
        saveButton.setLayoutParams(linearParams);

        linearParams = new LinearLayout.LayoutParams(338 * width / 1080, 85 * height / 1920);
        linearParams.setMargins(0, 50 * height / 1920, 0, 0);
        durationLabel.setLayoutParams(linearParams);
        countsLabel.setLayoutParams(linearParams);
    }

    void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = durationEdit.getText().toString();
                String c = countsEdit.getText().toString();
                // Checks run in a fixed order: empty duration, duration below 50, empty count,
                // count below 1. Only the first failure is marked, and nothing is saved unless
                // every check passes.
                if (d.equals("")) durationEdit.setError("Invalid");
                else {
                    long duration = Long.parseLong(d);
                    if (duration < 50) durationEdit.setError("Minimum 50");
                    else {
                        if (c.equals("")) countsEdit.setError("Invalid");
                        else {
                            long count = Long.parseLong(c);
                            if (count < 1) countsEdit.setError("Minimum 1");
                            else {
                                prefsEditor.putLong("ProClickSettingDurationNew", duration);
                                prefsEditor.putLong("ProClickSettingCountsNew", count);
                                // commit() writes synchronously, so the new values are stored
                                // before finish() closes the screen.
                                prefsEditor.commit();
                                Toast.makeText(SettingActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                                // The keyboard is hidden for both fields before leaving, so it
                                // does not stay on screen over the next activity.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(durationEdit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(countsEdit.getWindowToken(), 0);
                                finish();
                            }
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
