/*
 * Shows stick mode 1 or 2 as a radio group, preselected from the int "values" in the private
 * "test_info" preferences, and saves each change back at once.
 */
package com.melrinor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Stick mode 1 or 2, stored as "values" in "test_info", which the flight screens read.
 */
public class SettingActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final SharedPreferences userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
        RadioGroup modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        // Mode 2 is shown both when nothing is stored and when any value other than 1 is stored.
        modeGroup.check(userInfo.getInt("values", 2) == 1 ? R.id.mode1 : R.id.mode2);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // apply writes in the background; only mode1 stores 1, and any other checked id
                // stores 2.
                userInfo.edit().putInt("values", checkedId == R.id.mode1 ? 1 : 2).apply();
            }
        });
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
