/*
 * Drives the flight screen against BoardPlayer, a loopback UDP peer that plays the drone board: it
 * sends JPEG frames and receives the app's control frames and commands. Each test reaches
 * StartActivity the way a user would, by tapping start on the home screen. It then presses
 * buttons, drags sticks, injects sensor events or gestures, and checks the fields of
 * StartActivity, AirSld and Seekbar_package and the bytes the board receives. Work posted to the
 * main looper runs only when a helper idles it, while board data arrives on other threads, so
 * waits poll in real time and idle between polls.
 */
package com.melrinor;

import static com.melrinor.FlightRulesTest.drag;
import static com.melrinor.FlightRulesTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.logic.lgwifilib.LogicGuest;
import com.logic.lgwifilib.LogicWiFi;
import com.logic.newsurfacelib.lgXxhView;
import com.logic.utils.FileManageSys;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.ScanActivity;
import com.melrinor.activity.StartActivity;
import com.melrinor.myview.AirSld;
import com.melrinor.myview.Seekbar_package;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The flight screen's jobs, reached from the home screen's start button, with the board played over
 * loopback UDP by BoardPlayer; then the rule of the control frame (clamping and checksum).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * The loopback board for one test; close() shuts it after the screens are gone.
     */
    private BoardPlayer board;
    private ActivityController<MainActivity> main;
    private ActivityController<StartActivity> start;
    private StartActivity a;

    @Before
    public void launch() throws Exception {
        board = new BoardPlayer();
        // newtargets[5] holds the flag bits, and it, rollBool and the gesture recogniser are
        // static. Each test resets them so that it cannot inherit flags or a running recogniser
        // from an earlier test.
        Arrays.fill(StartActivity.newtargets, (byte) 0);
        StartActivity.rollBool = false;
        LogicGuest.getInstance().releaseGuest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The default Wi-Fi address is not 192.168.199.x, so start opens the LogicWiFi screen.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.start).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Builds the flight screen from the exact intent the home screen produced, so its extras
        // match a real tap.
        start = Robolectric.buildActivity(StartActivity.class, next).setup();
        a = start.get();
        // Waits for the link's hello datagram, which is how the player learns the app's address.
        // Frames sent before that would have nowhere to go.
        board.awaitHello();
    }

    @After
    public void close() {
        // These are null when launch failed before building them. Otherwise the flight screen is
        // destroyed before the home screen it came from, and the board socket is closed last.
        if (start != null) {
            start.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        board.close();
    }

    private void click(int id) {
        // Idles after the click, so the handlers the click posted have run before the test checks
        // anything.
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due. This lets the
        // one-second pulses and timers be tested without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls (idling the main looper) until the condition holds; fails after ms. */
    private static void await(String what, long ms, BooleanSupplier condition) throws Exception {
        // The deadline uses real time, not looper time, because frames arrive over UDP on other
        // threads. The loop sleeps 20 ms and then idles, so the work those threads posted can run.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Reads control frames until one matches; each must carry the XOR of bytes 1..5 in byte 6. */
    private void frame(Predicate<int[]> wanted) throws Exception {
        int[] f = null;
        // At the 40 ms send period asserted in f2, 75 reads cover about 3 s of frames. Every frame
        // read is checked, not only the wanted one, and the last one read is reported on failure.
        for (int i = 0; i < 75; i++) {
            byte[] b = board.receiveControlFrame();
            f = new int[8];
            for (int j = 0; j < 8; j++) {
                // & 0xff turns each signed byte into 0..255 before the XOR and the comparisons.
                f[j] = b[j] & 0xff;
            }
            // Byte 6 must equal the XOR of bytes 1 to 5. For example, 128 ^ 138 ^ 128 ^ 255 ^ 0 =
            // 117.
            assertEquals(f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5], f[6]);
            if (wanted.test(f)) {
                return;
            }
        }
        fail("no such frame; last " + Arrays.toString(f));
    }

    private SeekBar trimBar(int id) {
        // Each trim control is a LinearLayout whose first child is its SeekBar.
        return (SeekBar) ((LinearLayout) a.findViewById(id)).getChildAt(0);
    }

    private static Object field(Object o, String name) {
        try {
            // Looks the field up on the object's own class only, not its superclasses. Any
            // reflection failure becomes a test failure.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static File[] files(String dir, String suffix) {
        File[] list = new File(dir).listFiles((d, n) -> n.endsWith(suffix));
        // listFiles returns null when the folder is missing or unreadable; that counts as no files
        // here.
        return list == null ? new File[0] : list;
    }

    /** What the gesture recogniser was last handed: width, height and scale. */
    private static String detected() {
        LogicGuest guest = LogicGuest.getInstance();
        synchronized (guest) {
            return field(guest, "frameWidth") + "x" + field(guest, "frameHeight") + "@" + field(guest, "frameScale");
        }
    }

    private void gesture(String state) {
        ((LogicGuest.CallbackGuestListener) field(LogicGuest.getInstance(), "listener")).CallbackGuestState(state);
        idle();
    }

    @Test
    public void f1_boardFramesAreShownAndHandedToGestureDetection() throws Exception {
        click(R.id.vga);
        board.sendFrame(800, 600);
        // The 800x600 frame is handed over at scale 0.5 and the 320x240 frame at 1.0: the larger
        // frame is halved, the smaller one is passed as is.
        await("large frame at half scale", 3000, () -> "800x600@0.5".equals(detected()));
        board.sendFrame(320, 240);
        await("small frame at full scale", 3000, () -> "320x240@1.0".equals(detected()));
        View video = a.findViewById(R.id.surfaceview);
        Bitmap shown = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shown));
        // Draws the video view and takes its centre pixel. The check needs a high low byte (blue)
        // and low bits 16..23 (red), which a blank or black view cannot give.
        int pixel = shown.getPixel(video.getWidth() / 2, video.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), (pixel & 0xff) > 200 && (pixel >> 16 & 0xff) < 60);
    }

    @Test
    public void f2_onSendsSticksAndTrimsEvery40msOnlyOnceTheBoardSendsFrames() throws Exception {
        click(R.id.on);
        assertEquals(View.VISIBLE, a.findViewById(R.id.package3).getVisibility());
        // While the board has sent no frame, no control frame may arrive for 300 ms.
        assertTrue("nothing before a board frame", board.silentFor(300));
        // Left stick full right: rudd 255 (+5 trim, clamped to 255), thro 128; elev trim +10.
        drag(StartActivity.show1, 120, 216, 240, 120);
        // Trim is progress minus 20. Progress 25 on package1 gives rudd +5, and 30 on package4
        // gives elev +10.
        trimBar(R.id.package1).setProgress(25);
        trimBar(R.id.package4).setProgress(30);
        board.sendFrame(64, 48);
        long end = System.currentTimeMillis() + 1000;
        int count = 0;
        byte[] last = null;
        // Counts frames for one real second. The 40 ms period gives 25; the range 18..28 allows
        // for scheduling jitter.
        while (System.currentTimeMillis() < end) {
            last = board.receiveControlFrame();
            count++;
        }
        assertTrue("frames in 1 s: " + count, count >= 18 && count <= 28);
        // Bytes 1..5 are aile 128, elev 128+10 = 138, thro 128, rudd 255+5 clamped to 255, and
        // flags 0. Byte 6 is their XOR, 117.
        assertArrayEquals(new byte[]{0x66, (byte) 128, (byte) 138, (byte) 128, (byte) 255, 0, 117, (byte) 0x99}, last);
    }

    @Test
    public void f3_speedButtonCyclesTheRightStickRange() throws Exception {
        AirSld right = StartActivity.show2;
        // Full up on the right stick gives 165 by default, then 191 and 255 after one and two
        // speed presses; a third press wraps back to 165.
        int[] fullUp = {165, 191, 255, 165};
        for (int i = 0; i < fullUp.length; i++) {
            if (i > 0) {
                click(R.id.speed);
            }
            drag(right, 120, 120, 120, 0);
            assertEquals("press " + i, fullUp[i], right.elev);
            // Lifts the finger after each drag, so the next drag starts a new touch.
            touch(right, MotionEvent.ACTION_UP, 120, 0);
        }
    }

    @Test
    public void f4_flightButtonsPulseTheirBitForOneSecondAndCalibrateZeroesTrims() throws Exception {
        click(R.id.on);
        // hide sets flag 0x40 (see f5), which stays set through the pulses below.
        click(R.id.hide);
        assertEquals(View.VISIBLE, a.findViewById(R.id.takeoff).getVisibility());
        trimBar(R.id.package1).setProgress(30);
        // Progress 30 is rudd trim +10, that is progress minus 20.
        assertEquals(10, Seekbar_package.rudd);
        for (int id : new int[]{R.id.takeoff, R.id.landing, R.id.stop, R.id.checkout}) {
            a.findViewById(id).performClick();
        }
        // Together the four buttons add 0x80, 0x04, 0x02 and 0x01 to the hide bit, giving 0xC7.
        assertEquals(0x40 | 0x80 | 0x04 | 0x02 | 0x01, StartActivity.newtargets[5] & 0xff);
        // After the clicks the rudd trim reads 0 in the static field and in default preferences,
        // and the bar sits at progress 20, its zero point.
        assertEquals(0, Seekbar_package.rudd);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("rudd", -1));
        assertEquals(20, trimBar(R.id.package1).getProgress());
        // The pulse is timed on looper time. At 999 ms the bits are still set; one more
        // millisecond clears them and leaves only 0x40.
        idleFor(999);
        assertEquals(0xc7, StartActivity.newtargets[5] & 0xff);
        idleFor(1);
        assertEquals(0x40, StartActivity.newtargets[5] & 0xff);
    }

    @Test
    public void f5_altitudeHoldHeadlessAndRollSetTheirFlags() throws Exception {
        click(R.id.on);
        click(R.id.hide);
        // Sending is switched off and back on while hide is on.
        click(R.id.on);
        click(R.id.on);
        assertEquals("hide outlasts sending off and on", 0x40, StartActivity.newtargets[5]);
        assertEquals(128, StartActivity.show1.thro);
        // A drag to the top, then release, must bring the throttle back to 128 while hide is on.
        drag(StartActivity.show1, 120, 120, 120, 0);
        touch(StartActivity.show1, MotionEvent.ACTION_UP, 120, 0);
        assertEquals("throttle springs back to centre", 128, StartActivity.show1.thro);
        click(R.id.hide);
        // Turning hide off clears its bit and drops the throttle to 0.
        assertEquals(0, StartActivity.newtargets[5]);
        assertEquals(0, StartActivity.show1.thro);
        // nohead toggles bit 0x10 on and off.
        click(R.id.nohead);
        assertEquals(0x10, StartActivity.newtargets[5]);
        click(R.id.nohead);
        assertEquals(0, StartActivity.newtargets[5]);
        // roll sets 0x08 and clears it by itself after about 3 s. The real-clock check allows 2900
        // ms for timer slack.
        long t0 = System.currentTimeMillis();
        click(R.id.roll);
        assertEquals(0x08, StartActivity.newtargets[5]);
        await("roll cleared", 6000, () -> StartActivity.newtargets[5] == 0);
        assertTrue(System.currentTimeMillis() - t0 >= 2900);
        assertFalse(StartActivity.rollBool);

        // Leaves with hide and roll both armed, then opens a new flight screen the way a user
        // would. Although the flags are static, neither may carry over.
        click(R.id.hide);
        click(R.id.roll);
        click(R.id.backmain);
        start.pause().stop().destroy();
        main.get().findViewById(R.id.start).performClick();
        start = Robolectric.buildActivity(StartActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        a = start.get();
        click(R.id.on);
        assertFalse("a new screen has roll disarmed", StartActivity.rollBool);
        assertEquals("a new screen sends no old flags", 0, StartActivity.newtargets[5]);
    }

    @Test
    public void f6_gravityMovesTheRightStickWithTheTilt() throws Exception {
        SensorManager sensors = (SensorManager) a.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers a shadow accelerometer before gravity is switched on, so the screen finds a
        // sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        click(R.id.gravity);
        // One speed press selects the range whose full deflection is 191 (see f3).
        click(R.id.speed);
        AirSld right = StartActivity.show2;
        SensorEventBuilder tilt = SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1);
        shadowOf(sensors).sendSensorEventToListeners(tilt.setValues(new float[]{-5, 5, 0}).build());
        // A tilt of -5 and 5 gives 159 on both axes, about halfway from the centre 128 to 191. It
        // also moves the drawn position to (144, 48).
        assertEquals(159, right.elev);
        assertEquals(159, right.aile);
        assertEquals(144f, right.currentX, 0f);
        assertEquals(48f, right.currentY, 0f);
        // Switching gravity off recentres the stick (128, x 96), and later tilts no longer move
        // it.
        click(R.id.gravity);
        assertEquals(128, right.elev);
        assertEquals(96f, right.currentX, 0f);
        shadowOf(sensors).sendSensorEventToListeners(tilt.setValues(new float[]{-9, 9, 0}).build());
        assertEquals(128, right.aile);
    }

    @Test
    public void f7_aDrawnTrackSteersTheFrameUntilTheBallArrives() throws Exception {
        click(R.id.on);
        click(R.id.track);
        View track = a.findViewById(R.id.trackview);
        // Track mode hides the right stick.
        assertEquals(View.GONE, StartActivity.show2.getVisibility());
        // A horizontal stroke to the right, from x 100 to x 300.
        touch(track, MotionEvent.ACTION_DOWN, 100, 240);
        touch(track, MotionEvent.ACTION_MOVE, 300, 240);
        touch(track, MotionEvent.ACTION_UP, 300, 240);
        assertEquals(View.VISIBLE, StartActivity.trackball.getVisibility());
        board.sendFrame(64, 48);
        // While the ball travels, frames carry aile 255 and elev 128.
        frame(f -> f[1] == 255 && f[2] == 128);
        // After one second of looper time the ball has arrived and is hidden, and frames return to
        // 128 on both axes.
        idleFor(1000);
        assertEquals(View.GONE, StartActivity.trackball.getVisibility());
        frame(f -> f[1] == 128 && f[2] == 128);
    }

    @Test
    public void f8_photoSavesTheLastFrameByButtonAndByYesGestureAfterCountdown() throws Exception {
        // Photos are counted by the .jpg extension in the snapshot folder.
        String photos = FileManageSys.get_snapshot_path();
        byte[] jpeg = BoardPlayer.jpeg(64, 48);
        board.sendFrame(64, 48);
        // IsConnect() reports 1 once the first frame has arrived.
        await("connected", 3000, () -> LogicWiFi.getInstance().IsConnect() == 1);
        click(R.id.takephoto);
        // The button saves exactly one file, holding the last frame's JPEG bytes unchanged.
        assertEquals(1, files(photos, ".jpg").length);
        assertArrayEquals(jpeg, Files.readAllBytes(files(photos, ".jpg")[0].toPath()));
        click(R.id.vga);
        board.sendFrame(64, 48);
        long t0 = System.currentTimeMillis();
        // A yes gesture first shows a countdown. The photo is saved only after about 3 s, with
        // 2900 ms as the real-clock lower bound.
        gesture(LogicGuest.GUEST_YES);
        TextView countdown = a.findViewById(R.id.guest_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        await("gesture photo", 5000, () -> ShadowToast.showedToast("Save successfully ..."));
        assertTrue(System.currentTimeMillis() - t0 >= 2900);
        assertEquals(View.GONE, countdown.getVisibility());
        // Both photos, the one from the button and the one from the gesture, hold the sent frame's
        // bytes.
        assertEquals(2, files(photos, ".jpg").length);
        for (File photo : files(photos, ".jpg")) {
            assertArrayEquals(jpeg, Files.readAllBytes(photo.toPath()));
        }
    }

    @Test
    public void f9_recordingWritesAVideoFileShowsItsTimeAndStopsByPalmGesture() throws Exception {
        String videos = FileManageSys.get_record_path();
        board.sendFrame(64, 48);
        await("connected", 3000, () -> LogicWiFi.getInstance().IsConnect() == 1);
        click(R.id.video);
        idleFor(1000);
        // While recording, the recogniser's started flag stays false.
        assertFalse("gesture detection stays off", (Boolean) field(LogicGuest.getInstance(), "started"));
        TextView time = a.findViewById(R.id.record_tv);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Recording creates one .mp4 file straight away.
        assertEquals(1, files(videos, ".mp4").length);
        File video = files(videos, ".mp4")[0];
        // A palm gesture stops recording. Until RecordState leaves 2 (recording), a frame is sent
        // every 200 ms and the label is watched for "00:02".
        gesture(LogicGuest.GUEST_SHOUZHANG);
        boolean counted = false;
        long end = System.currentTimeMillis() + 5000;
        while (LogicWiFi.getInstance().RecordState() == 2 && System.currentTimeMillis() < end) {
            board.sendFrame(64, 48);
            Thread.sleep(200);
            idle();
            counted |= "00:02".equals(time.getText().toString());
        }
        // 0 means not recording.
        assertEquals(0, LogicWiFi.getInstance().RecordState());
        assertTrue("time label counted up", counted);
        await("label hidden", 1000, () -> time.getVisibility() == View.GONE);
        // The file must hold more than one frame's JPEG plus 8 bytes.
        assertTrue(video.length() > 8 + BoardPlayer.jpeg(64, 48).length);

        // A recording interrupted by pause and resume is stopped (state 0), and the next tap
        // records again (state 2).
        click(R.id.video);
        start.pause().resume();
        assertEquals(0, LogicWiFi.getInstance().RecordState());
        click(R.id.video);
        assertEquals("a tap after pause and resume records again", 2, LogicWiFi.getInstance().RecordState());
    }

    @Test
    public void f10_threeDSplitsTheViewAndMirrorSendsItsParameter() throws Exception {
        lgXxhView video = a.findViewById(R.id.surfaceview);
        click(R.id.d3);
        // d3 toggles the view's EnableVR split on and off.
        assertTrue(video.EnableVR);
        click(R.id.rev);
        // Mirror sends the two-byte command {4, 6} to the board.
        assertArrayEquals(new byte[]{4, 6}, board.receive());
        click(R.id.d3);
        assertFalse(video.EnableVR);
    }

    @Test
    public void f11_wifiRenameAfterAFrameAndChannelChangeWithConfirmation() throws Exception {
        click(R.id.setting);
        ((EditText) a.findViewById(R.id.inputName)).setText("Sky1");
        click(R.id.wifiname);
        // No rename is sent while the board has sent no frame.
        assertTrue("no rename before a frame", board.silentFor(300));
        board.sendFrame(64, 48);
        // connectState becomes 1 once a frame has arrived.
        await("frame arrived", 3000, () -> (int) field(a, "connectState") == 1);
        click(R.id.wifiname);
        // Rename sends command byte 1 followed by the name's characters.
        assertArrayEquals(new byte[]{1, 'S', 'k', 'y', '1'}, board.receive());
        click(R.id.textView);
        ListView channels = a.findViewById(R.id.channeList);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // Tapping row 3 sends command 2 with channel 3 straight away, before the dialog is
        // answered.
        channels.performItemClick(channels.getAdapter().getView(3, null, channels), 3, 3);
        idle();
        assertArrayEquals(new byte[]{2, 3}, board.receive());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Even when the dialog is answered with its negative button, the label shows channel 3 and
        // the list is hidden.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Wifi Channel: 3", ((TextView) a.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, channels.getVisibility());
    }

    @Test
    public void f12_fileOpensTheBrowserAndBackFinishes() {
        click(R.id.file);
        // file opens ScanActivity, and backmain finishes the flight screen.
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.backmain);
        assertTrue(a.isFinishing());
    }

    @Test
    public void frameClampsEachChannelToAByteAndXorsBytesOneToFive() throws Exception {
        // Sending on plus one board frame start the 40 ms frames. Each case then changes the
        // static inputs and waits for a frame carrying them.
        click(R.id.on);
        board.sendFrame(64, 48);
        // sticks aile, elev, thro, rudd; their trims; flags; the frame's bytes 1..5
        int[][][] cases = {
                {{100, 200, 50, 128}, {7, -9, 3, 0}, {0x10, 107, 191, 53, 128}},
                {{250, 250, 250, 250}, {20, 20, 20, 20}, {0x41, 255, 255, 255, 255}},
                {{10, 10, 10, 10}, {-20, -20, -20, -20}, {0x88, 0, 0, 0, 0}}};
        // Case one: aile 100+7 = 107, elev 200-9 = 191, thro 50+3 = 53, rudd 128+0 = 128. In case
        // two every sum is 270, clamped to 255; in case three every sum is -10, clamped to 0. The
        // flags pass through as the fifth byte.
        for (int[][] c : cases) {
            StartActivity.show2.aile = c[0][0];
            StartActivity.show2.elev = c[0][1];
            StartActivity.show1.thro = c[0][2];
            StartActivity.show1.rudd = c[0][3];
            Seekbar_package.aile = c[1][0];
            Seekbar_package.elev = c[1][1];
            Seekbar_package.thro = c[1][2];
            Seekbar_package.rudd = c[1][3];
            // The (byte) cast keeps 0x88 and 0x41 as their bit patterns.
            StartActivity.newtargets[5] = (byte) c[2][0];
            int[] want = {c[2][1], c[2][2], c[2][3], c[2][4], c[2][0]};
            // frame() also checks byte 6 of every frame it reads, so a wrong checksum fails even
            // when the values match.
            frame(f -> Arrays.equals(want, Arrays.copyOfRange(f, 1, 6)));
        }
    }
}
