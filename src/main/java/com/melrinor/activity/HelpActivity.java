/*
 * Shows the help layout; the help_back button finishes the activity, and nothing is handed back to
 * the screen that opened it.
 */
package com.melrinor.activity;

import android.os.Bundle;
import android.view.View;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * The help page, with a button back.
 */
public class HelpActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
