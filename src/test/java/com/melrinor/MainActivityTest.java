/*
 * Drives the home screen under Robolectric on a landscape 800x480 dp screen and checks what its
 * buttons lead to: the icons it loads, an icon-set switch that must persist across a restart,
 * which start screen the Wi-Fi address selects, the value the settings screen stores, the help
 * screen's back button and the toast shown once storage permission is granted. Each test builds
 * its own MainActivity through create, start and resume. A button's effect is read either from the
 * intent that the activity's shadow records as the next started activity or from shared
 * preferences.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.melrinor.activity.HelpActivity;
import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.SettingActivity;
import com.melrinor.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The home screen, its settings and help screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every MainActivity built here already finds write-external-storage
     * granted.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Makes the shadow Wi-Fi manager report a connection with the given IP address. It is static
     * and package-visible, so other tests in this package can call it too.
     */
    static void setWifiAddress(String address) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static int imageRes(MainActivity main, int id) {
        // Compares icons by the resource id that the ImageView's drawable was created from, read
        // through its shadow, rather than by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appStartsWithItsIcons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A fresh start shows the _nor icons and a visible setting button.
        assertEquals(R.mipmap.start_nor, imageRes(main, R.id.start));
        assertEquals(R.mipmap.help_nor, imageRes(main, R.id.help));
        assertEquals(R.mipmap.switchlanen_nor, imageRes(main, R.id.switchlang));
        assertTrue(main.findViewById(R.id.setting).isShown());
    }

    @Test
    public void iconSetSwitchSurvivesRestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Taps the switch once, then fully tears the activity down, so a second activity can show
        // the choice only if it was stored somewhere.
        first.get().findViewById(R.id.switchlang).performClick();
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // languageSelect is static; 2 is its value after a single tap.
        assertEquals(2, MainActivity.languageSelect);
        // The rebuilt activity loads the second icon set for start and for the switch itself.
        assertEquals(R.mipmap.startc_nor, imageRes(again, R.id.start));
        assertEquals(R.mipmap.switchlanch_sel, imageRes(again, R.id.switchlang));

        // A second tap switches back and stores 1 under "language". Because getInt is read with
        // default 0, the 1 also proves that a write happened.
        again.findViewById(R.id.switchlang).performClick();
        assertEquals(1, app.getSharedPreferences("languageInfo", 0).getInt("language", 0));
    }

    @Test
    public void startOpensTheScreenOfTheBoardsNetwork() throws Exception {
        setWifiAddress("192.168.0.23");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start).performClick();
        assertEquals(StartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        setWifiAddress("192.168.199.100");
        // Builds a new activity after changing the address, so that the new address is the one
        // used.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start).performClick();
        assertEquals(IjkStartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsStoreStickMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        // SettingActivity is built from the recorded intent, so it receives whatever extras the
        // home screen put into it.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // In a fresh run mode2 starts checked.
        assertTrue(((android.widget.RadioButton) setting.findViewById(R.id.mode2)).isChecked());
        setting.findViewById(R.id.mode1).performClick();
        // The value is read with default 2 (mode2), so a result of 1 shows that clicking mode1
        // wrote it.
        assertEquals(1, app.getSharedPreferences("test_info", Context.MODE_PRIVATE).getInt("values", 2));
    }

    @Test
    public void helpOpensAndGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.help).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The back button must finish the help screen.
        help.findViewById(R.id.help_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void grantedPermissionShowsTheToast() {
        // The permission granted in grantStorage is already in place, so the activity's permission
        // check ends in its success toast, and that toast's exact text is compared.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
    }
}
