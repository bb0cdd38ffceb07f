package com.melrinor.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melrinor.activity.MyApplication;

/**
 * Trim bar. setmode says which trim it holds: 1 elev, 2 rudd, 3 aile, 4 thro. The trims are static
 * because both send loops add them to the sticks, and each is stored under its name in the default
 * SharedPreferences.
 */
public class Seekbar_package extends LinearLayout {

	// Trims run from -TRIM_RANGE to TRIM_RANGE; 0 is none.
	private static final int TRIM_RANGE = 20;

	public static int aile, elev, thro, rudd;

	public int setmode;
	// Fixed here from the screen size, because the activities place the bars before layout.
	public int seekbarwidth = (int) (MyApplication.height * 0.4);
	public int seekbarheight = MyApplication.height / 12;

	private SeekBar seekBar;
	private SharedPreferences trims;

	public Seekbar_package(Context context, AttributeSet attrs) {
		super(context, attrs);
		trims = PreferenceManager.getDefaultSharedPreferences(context);
		seekBar = new SeekBar(context);
		seekBar.setMax(2 * TRIM_RANGE);
		seekBar.setProgress(TRIM_RANGE);
		addView(seekBar, new LayoutParams(seekbarwidth, seekbarheight));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				String key = trimKey();
				if (key != null) {
					setTrim(progress - TRIM_RANGE);
					trims.edit().putInt(key, progress - TRIM_RANGE).apply();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	/**
	 * Reads the stored trim of this bar's mode into its static field and the bar.
	 */
	public void initView() {
		String key = trimKey();
		if (key != null) {
			int trim = trims.getInt(key, 0);
			setTrim(trim);
			seekBar.setProgress(trim + TRIM_RANGE);
		}
	}

	private String trimKey() {
		switch (setmode) {
			case 1:
				return "elev";
			case 2:
				return "rudd";
			case 3:
				return "aile";
			case 4:
				return "thro";
			default:
				return null;
		}
	}

	private void setTrim(int trim) {
		switch (setmode) {
			case 1:
				elev = trim;
				break;
			case 2:
				rudd = trim;
				break;
			case 3:
				aile = trim;
				break;
			case 4:
				thro = trim;
				break;
			default:
				break;
		}
	}
}
