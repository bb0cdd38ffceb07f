package com.melrinor.activity;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import com.melrinor.R;

import cc.duduhuo.custoast.CusToast;

/**
 * Holds the screen size the flight screens lay their views out with (landscape: width is the long
 * side) and plays the app's three short sounds.
 */
public class MyApplication extends Application {

    public static int width, height;
    private static SoundPool soundPool;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = Math.max(metrics.widthPixels, metrics.heightPixels);
        height = Math.min(metrics.widthPixels, metrics.heightPixels);

        soundPool = new SoundPool.Builder().setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .build();
        // Loaded in this order so that the ids are 1 countdown, 2 shutter, 3 recording start/stop.
        soundPool.load(this, R.raw.countdown, 1);
        soundPool.load(this, R.raw.shutter, 1);
        soundPool.load(this, R.raw.record, 1);

        CusToast.init(this);
    }

    public static void playSound(int sound, int loop) {
        soundPool.play(sound, 1f, 1f, 1, loop, 1f);
    }
}
