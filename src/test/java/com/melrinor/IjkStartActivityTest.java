/*
 * Drives IjkStartActivity end to end under Robolectric with native graphics. Each test opens the
 * screen the way a user would, by clicking start on MainActivity while the Wi-Fi shadow reports a
 * TOY-CAM network. It then talks to the screen through a BoardPlayer, which sends video frames and
 * replies and reads back the 8-byte control frames the screen sends. Work on other threads is
 * awaited by polling: waitFor runs the main looper between polls and poll does not. Main-looper
 * timers are stepped with later(). Static state shared by IjkStartActivity, StartActivity and
 * MyTrackView is reset before each test, and close() tears the screen down again.
 */
package com.melrinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.logic.lgwifilib.LogicGuest;
import com.logic.utils.FileManageSys;
import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.ScanActivity;
import com.melrinor.activity.StartActivity;
import com.melrinor.myview.AirSld;
import com.melrinor.myview.MyTrackView;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** IjkStartActivity, the RTSP board's flight screen, opened from the home screen on 192.168.199.x. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IjkStartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folders taken from FileManageSys after the screen opens. They are emptied for each test and
     * must exist, since clear() and only() list them.
     */
    private File photos, videos;
    private BoardPlayer board;
    private ActivityController<MainActivity> home;
    /**
     * Set to null by a test that destroys the screen itself, so close() skips it.
     */
    private ActivityController<IjkStartActivity> screen;
    private IjkStartActivity act;

    @Before
    public void openFromHomeScreen() throws Exception {
        // These statics live across tests, and the track test changes Translate_Time, so all of
        // them are put back before each new screen reads them.
        Arrays.fill(IjkStartActivity.newtargets, (byte) 0);
        IjkStartActivity.boardId = 0;
        IjkStartActivity.rollBool = false;
        StartActivity.rollBool = false;
        MyTrackView.Translate_Time = 2.3;
        board = new BoardPlayer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Wi-Fi shadow is set before MainActivity is built. The next assertion requires its
        // start button to launch IjkStartActivity.
        wifi("TOY-CAM");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.start).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(IjkStartActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(IjkStartActivity.class, intent).setup();
        act = screen.get();
        photos = new File(FileManageSys.get_snapshot_path());
        videos = new File(FileManageSys.get_record_path());
        clear(photos);
        clear(videos);
        // Blocks until the board hears from the new screen. The idle that follows runs whatever
        // main-thread work that left queued.
        board.awaitHello();
        idle();
    }

    @After
    public void close() {
        // The choreographer pause is static and the track test turns it on, so it is cleared even
        // when that test fails.
        ShadowChoreographer.setPaused(false);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        board.close();
    }

    // R1
    @Test
    public void videoShowsRestartsAfterAnErrorAndIsReleasedOnStop() throws Exception {
        // A 64x48 frame is drawn into a bitmap at the view's size. The centre pixel is then
        // expected to have blue above 200 and red below 60.
        frame(64, 48);
        IjkVideoView video = act.findViewById(R.id.video_view);
        Bitmap shown = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shown));
        int pixel = shown.getPixel(video.getWidth() / 2, video.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), (pixel & 0xff) > 200 && (pixel >> 16 & 0xff) < 60);

        // The private error listener is called as the player would call it. On the looper clock
        // the board hears nothing for 150 ms after 450 ms, then says hello again by 500 ms, so the
        // restart waits for that timer.
        IjkVideoView.IVideoView.OnErrorListener onError = field(video, "onErrorListener");
        assertTrue(onError.onError(video, -10000, 0));
        later(450);
        assertTrue(board.silentFor(150));
        later(50);
        board.awaitHello();

        // Control frames start with the on button. After pause and stop they must cease within 2
        // s; destroy follows separately.
        click(R.id.on);
        board.receiveControlFrame();
        screen.pause().stop();
        assertTrue(silentSoon());
        screen.destroy();
        screen = null;
    }

    // R2
    @Test
    public void sticksAndTrimsAreSentAndBoard8fRollsToFullDeflection() throws Exception {
        AirSld right = IjkStartActivity.show2;
        click(R.id.on);
        // The first frame is aile 128, elev 128, thro 0, rudd 128, flags 0, and its checksum is
        // 128 ^ 128 ^ 0 ^ 128 ^ 0 = 128.
        assertArrayEquals(frame(128, 128, 0, 128, 0), board.receive());

        // Trim 30 on package4 moves elev to 138 with no vertical drag, and a 40 px push right
        // gives aile 143.
        trim(R.id.package4).setProgress(30);
        touch(right, MotionEvent.ACTION_DOWN, 120, 120);
        touch(right, MotionEvent.ACTION_MOVE, 160, 120);
        assertArrayEquals(frame(143, 138, 0, 128, 0), controlUntil(f -> f[1] == (byte) 143 && f[2] == (byte) 138));

        // Once the reply sets board 0x8f and roll is armed, the stick reads 165 at full right, yet
        // the frame carries 255 with the 0x08 flag.
        board.send(bytes(0x66, 0x8f, 0, 0, 0x99));
        waitFor("board id", () -> IjkStartActivity.boardId == (byte) 0x8f);
        click(R.id.roll);
        push(right, 400, 90, () -> right.aile == 165);
        assertArrayEquals(frame(255, 138, 0, 128, 0x08), controlUntil(f -> f[1] == (byte) 255));
    }

    // R3
    @Test
    public void flightButtonsWork() throws Exception {
        AirSld left = IjkStartActivity.show1, right = IjkStartActivity.show2;
        // Each click steps the speed through 60, 100 and back to 30, and each step sets a matching
        // icon.
        int[][] speeds = {{60, R.mipmap.speed_2}, {100, R.mipmap.speed_3}, {30, R.mipmap.speed_1}};
        for (int[] speed : speeds) {
            click(R.id.speed);
            assertEquals(speed[0], right.getSpeed());
            assertEquals(speed[1], icon(R.id.speed));
        }

        click(R.id.on);
        click(R.id.hide);
        // Hide, after on, puts the throttle at mid (128) and shows takeoff.
        assertEquals(128, left.thro);
        assertEquals(View.VISIBLE, act.findViewById(R.id.takeoff).getVisibility());
        trim(R.id.package2).setProgress(35);
        for (int id : new int[]{R.id.takeoff, R.id.landing, R.id.stop, R.id.checkout}) {
            click(id);
        }
        // The four buttons together leave 0xc7 in the flags, and checkout returns the package2
        // trim from 35 to 20. One second of looper time later only 0x40 remains, and nohead adds
        // 0x10 while it is on.
        assertEquals(0xc7, flags());
        assertEquals(20, trim(R.id.package2).getProgress());
        later(1000);
        assertEquals(0x40, flags());
        click(R.id.nohead);
        assertEquals(0x50, flags());
        click(R.id.nohead);
        // Real time is used here. The check falls 3.3 s after the first arming and 1.8 s after the
        // re-arm, and its message expects 0x48 then, which means the disarm stopped the first
        // arming's timer.
        long rolled = System.currentTimeMillis();
        click(R.id.roll);
        click(R.id.roll);
        assertEquals(0x40, flags());
        Thread.sleep(1500);
        click(R.id.roll);
        Thread.sleep(Math.max(0, rolled + 3300 - System.currentTimeMillis()));
        idle();
        assertEquals("the first roll's timer was stopped", 0x48, flags());
        waitFor("roll timer", () -> !IjkStartActivity.rollBool);
        assertEquals(0x40, flags());
        assertEquals(R.mipmap.roll_nor, icon(R.id.roll));

        SensorManager sensors = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Gravity mode registers exactly one sensor listener, and a second click removes it.
        click(R.id.gravity);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        click(R.id.gravity);
        assertEquals(0, shadowOf(sensors).getListeners().size());

        click(R.id.track);
        assertEquals(View.GONE, right.getVisibility());
        // Two clicks leave the drawable at level 2 with Translate_Time doubled from the 2.3 set in
        // setup.
        click(R.id.tra_sub);
        click(R.id.tra_sub);
        assertEquals(2, ((ImageView) act.findViewById(R.id.tra_sub)).getDrawable().getLevel());
        assertEquals(4.6, MyTrackView.Translate_Time, 1e-9);
        MyTrackView track = act.findViewById(R.id.trackview);
        // With frames paused, the track ball moves only as looper time is stepped, so the timings
        // below are exact.
        ShadowChoreographer.setPaused(true);
        touch(track, MotionEvent.ACTION_DOWN, 100, 200);
        touch(track, MotionEvent.ACTION_MOVE, 300, 200);
        touch(track, MotionEvent.ACTION_UP, 300, 200);
        waitFor("track steers right", () -> IjkStartActivity.newtargets[1] == (byte) 255);
        float start = IjkStartActivity.trackball.getX();
        // Steps 10 ms at a time, for at most 3 s, until the ball first moves. The timing that
        // follows is counted from there.
        for (int i = 0; i < 300 && IjkStartActivity.trackball.getX() == start; i++) {
            later(10);
        }
        later(800); // 200 px at level 2 (4.6 ms a pixel) takes 920 ms
        assertEquals(255, track.getTrackValueX());
        later(300);
        assertEquals(128, track.getTrackValueX());
        assertEquals(View.GONE, IjkStartActivity.trackball.getVisibility());

        // The setting button shows right_ll and a second press hides it. The two clicks in between
        // only need to run without error.
        click(R.id.setting);
        assertEquals(View.VISIBLE, act.findViewById(R.id.right_ll).getVisibility());
        click(R.id.wifiname);
        click(R.id.textView);
        click(R.id.setting);
        assertEquals(View.GONE, act.findViewById(R.id.right_ll).getVisibility());
        click(R.id.file);
        assertEquals(ScanActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Roll is armed before backmain, so the reopened screen below can show that neither the
        // arming nor its flags carry over.
        click(R.id.roll);
        click(R.id.backmain);
        assertTrue(act.isFinishing());
        assertTrue(silentSoon());

        screen.pause().stop().destroy();
        home.get().findViewById(R.id.start).performClick();
        screen = Robolectric.buildActivity(IjkStartActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        act = screen.get();
        click(R.id.on);
        assertFalse("a new screen has roll disarmed", IjkStartActivity.rollBool);
        assertEquals("a new screen sends no old flags", 0, flags());
    }

    // R4
    @Test
    public void photosAndRecordingsFromButtonsAndGestures() throws Exception {
        click(R.id.takephoto);
        idle();
        // With no frame received yet, taking a photo shows this toast and saves nothing.
        assertEquals("拍照发生错误", ShadowToast.getTextOfLatestToast());

        frame(320, 240);
        click(R.id.takephoto);
        idle();
        assertEquals("Save successfully ...", ShadowToast.getTextOfLatestToast());
        File photo = only(photos, ".jpg");
        // A saved photo is named PIC, eight digits, an underscore, six digits, .jpg, and is handed
        // to the media scanner.
        assertTrue(photo.getName().matches("PIC\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));

        int toasts = ShadowToast.shownToastCount();
        // Once the gesture countdown shows, the photo is taken later, so the test waits for its
        // toast before counting files.
        gesture(LogicGuest.GUEST_YES);
        assertEquals(View.VISIBLE, act.findViewById(R.id.guest_time).getVisibility());
        waitFor("gesture photo", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(2, photos.list().length);
        assertEquals(View.GONE, act.findViewById(R.id.guest_time).getVisibility());

        gesture(LogicGuest.GUEST_SHOUZHANG);
        TextView label = act.findViewById(R.id.record_tv);
        // Recording shows an elapsed label and writes an REC-named mp4 with a jpg of the same base
        // name beside it.
        waitFor("recording time", () -> "00:02".equals(label.getText().toString()));
        assertEquals(View.VISIBLE, label.getVisibility());
        File mp4 = only(videos, ".mp4");
        assertTrue(mp4.getName().matches("REC\\d{8}_\\d{6}\\.mp4"));
        assertTrue(new File(videos, mp4.getName().replace(".mp4", ".jpg")).isFile());
        click(R.id.video);
        idle();
        assertEquals(View.GONE, label.getVisibility());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp4.getAbsolutePath()));

        // With the video folder gone, a recording must fail to start: the label stays hidden and
        // the button keeps its normal icon. The folder is made again for later steps.
        clear(videos);
        assertTrue(videos.delete());
        click(R.id.video);
        idle();
        assertEquals("a recording that fails to start", View.GONE, label.getVisibility());
        assertEquals(R.mipmap.video_nor, icon(R.id.video));
        assertTrue(videos.mkdirs());

        // A gesture photo still pending when the screen is destroyed must not be saved, even 3.5 s
        // later.
        gesture(LogicGuest.GUEST_YES);
        screen.pause().stop().destroy();
        screen = null;
        Thread.sleep(3500);
        idle();
        assertEquals("no photo after the screen is gone", 2, photos.list().length);
    }

    // R5
    @Test
    public void threeDAndRevChangeHowTheVideoIsShown() {
        IjkVideoView video = act.findViewById(R.id.video_view);
        click(R.id.d3);
        assertTrue(video.isVrMode());
        assertEquals(R.mipmap.d3_sel, icon(R.id.d3));
        click(R.id.d3);
        assertFalse(video.isVrMode());
        assertEquals(R.mipmap.d3_nor, icon(R.id.d3));
        click(R.id.rev);
        assertTrue(video.isRotation180());
        click(R.id.rev);
        assertFalse(video.isRotation180());
    }

    // R6
    @Test
    public void firmwareIdsChooseTheCaptureSize() throws Exception {
        frame(320, 240);
        // Button photos from a 320x240 frame come out 640x480. boradId(7, 1) and userId(2) each
        // raise the size, and later calls with other values keep the raised size.
        assertEquals("640x480", photoSize());
        act.boradId(7, 1);
        assertEquals("1280x720", photoSize());
        act.boradId(0, 1);
        act.boradId(7, 0);
        assertEquals("1280x720", photoSize());
        act.userId(2);
        assertEquals("1920x1080", photoSize());
        act.userId(0);
        assertEquals("1920x1080", photoSize());
    }

    @Test
    public void onlyReplies66To99SetTheBoardId() throws Exception {
        // A reply counts only when 0x66 comes first and 0x99 fifth; the second byte becomes the
        // board id. A wrong end byte, a wrong start byte, or 0x99 sixth is ignored, while non-zero
        // middle bytes and extra trailing bytes are accepted.
        reply(0x66, 0x8f, 0, 0, 0x99);
        assertEquals((byte) 0x8f, IjkStartActivity.boardId);
        reply(0x66, 0x12, 0, 0, 0x98);
        reply(0x65, 0x12, 0, 0, 0x99);
        reply(0x66, 0x12, 0, 0, 0, 0x99);
        assertEquals((byte) 0x8f, IjkStartActivity.boardId);
        reply(0x66, 0x12, 1, 2, 0x99, 7, 7);
        assertEquals((byte) 0x12, IjkStartActivity.boardId);
    }

    @Test
    public void board8fPinsTheCrossedAxisOnlyWhileRollIsArmed() throws Exception {
        AirSld right = IjkStartActivity.show2;
        click(R.id.on);
        reply(0x66, 0x8f, 0, 0, 0x99);
        // Without roll armed, board 0x8f sends the stick's own 165 with no tag and no flags.
        push(right, 400, 90, () -> right.aile == 165);
        assertEquals(0, right.aileTag);
        assertEquals(0, flags());
        release(right);

        // Each row is x, y, the frame index of the axis crossed, and the value that axis is pinned
        // to, with the 0x08 flag set.
        int[][] pushes = {{-160, 130, 1, 0}, {110, -160, 2, 255}, {130, 400, 2, 0}};
        for (int[] p : pushes) {
            click(R.id.roll);
            push(right, p[0], p[1], () -> right.aile != 128 || right.elev != 128);
            int axis = p[2];
            assertFalse(IjkStartActivity.rollBool);
            controlUntil(f -> f[axis] == (byte) p[3] && (f[5] & 0x08) != 0);
            release(right);
        }

        click(R.id.roll);
        push(right, 130, 400, () -> right.elev == 90);
        controlUntil(f -> f[2] == 0);
        // Switching the board id while the stick is held restores the real elev of 90 in the
        // frames. aileTag keeps 4 until release.
        reply(0x66, 0x12, 0, 0, 0x99);
        controlUntil(f -> f[2] == (byte) 90);
        assertEquals(4, right.aileTag);
        release(right);
        assertEquals(0, right.aileTag);
        assertEquals(0, flags());
    }

    @Test
    public void captureSizeOrderOfTheButtonAndTheGestures() throws Exception {
        frame(320, 240);
        // Only boradId(7, 1) raised the size earlier: (7, 2) and (8, 1) leave 640x480. An 800x600
        // frame gives 1280x720, and an SSID of TOY-CAM-1080 gives 1920x1080.
        act.boradId(7, 2);
        assertEquals("640x480", photoSize());
        act.boradId(8, 1);
        assertEquals("640x480", photoSize());
        frame(800, 600);
        assertEquals("1280x720", photoSize());
        frame(320, 240);
        wifi("TOY-CAM-1080");
        assertEquals("1920x1080", photoSize());
        wifi("TOY-CAM");

        // Gesture photos do not follow the button's size. After userId(2) one is still 640x480,
        // and after boradId(7, 1) the recording's still image is 1280x720.
        act.userId(2);
        clear(photos);
        int toasts = ShadowToast.shownToastCount();
        gesture(LogicGuest.GUEST_YES);
        waitFor("gesture photo", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("640x480", size(only(photos, ".jpg")));

        act.boradId(7, 1);
        int more = ShadowToast.shownToastCount();
        gesture(LogicGuest.GUEST_SHOUZHANG);
        waitFor("gesture recording still", () -> ShadowToast.shownToastCount() > more);
        assertEquals("1280x720", size(only(videos, ".jpg")));
        click(R.id.video);
        idle();
    }

    // --- helpers ---

    private void wifi(String ssid) throws Exception {
        // Replaces the shadow connection info, so screens opened afterwards see the new SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.199.100"));
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Polls what another thread sets (at most 10 s), running the main looper's due tasks between polls. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Fails after 10 s of real time. The looper is idled before every check, so main-thread
        // results posted by other threads land in time.
        long end = System.nanoTime() + 10_000_000_000L;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(5);
        }
    }

    /** Polls a stick's thread without running the main looper (where a roll timer message may wait). */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Waits up to about 3 s in 3 ms sleeps, then asserts once more. The main looper is left
        // alone so roll timers stay where the test put them.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(3);
        }
        assertTrue("stick not updated", done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError, so a renamed field fails the
            // test with its cause.
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private int icon(int id) {
        // Compares the resource id the drawable was created from, so icons are told apart by
        // resource id.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int flags() {
        // The flag byte is masked to 0..255, so 0xc7 compares equal to an int literal.
        return IjkStartActivity.newtargets[5] & 0xff;
    }

    private SeekBar trim(int id) {
        // The SeekBar is the first child of the package layout.
        return (SeekBar) ((ViewGroup) act.findViewById(id)).getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses the current uptime for both times, unlike FlightRulesTest, which uses 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the stick from its knob to (x, y), waits for its thread, then moves again so the crossing is checked. */
    private void push(AirSld stick, float x, float y, BooleanSupplier moved) throws Exception {
        // Drains earlier frames first, so controlUntil afterwards reads frames sent after the
        // push. The press lands at the knob point derived from currentX, currentY and half the
        // radius.
        drain();
        touch(stick, MotionEvent.ACTION_DOWN, stick.currentX + stick.radius / 2f, stick.currentY + stick.radius / 2f);
        touch(stick, MotionEvent.ACTION_MOVE, x, y);
        poll(moved);
        touch(stick, MotionEvent.ACTION_MOVE, x, y);
    }

    /** Lets go of the stick and lets the 300 ms roll reset run. */
    private static void release(AirSld stick) throws InterruptedException {
        touch(stick, MotionEvent.ACTION_UP, 0, 0);
        poll(() -> stick.aile == 128 && stick.elev == 128);
        // Runs 300 ms of looper time, so a roll reset queued by the push has run before the next
        // step.
        later(300);
    }

    private void gesture(String state) {
        // Calls LogicGuest's private listener directly, as a recognised gesture would.
        LogicGuest.CallbackGuestListener listener = field(LogicGuest.getInstance(), "listener");
        listener.CallbackGuestState(state);
    }

    /** Sends one frame from the board and waits until the screen has taken it. */
    private void frame(int width, int height) throws Exception {
        Object before = field(act, "frameData");
        board.sendFrame(width, height);
        // The screen replaces frameData on each frame, so a new reference shows the frame arrived.
        waitFor("frame", () -> field(act, "frameData") != before);
    }

    /** Sends a board reply; the frame after it shows when the reply has been handled. */
    private void reply(int... data) throws Exception {
        board.send(bytes(data));
        frame(8, 8);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits are kept, so 0x8f becomes byte -113. Byte comparisons elsewhere
            // cast for the same reason.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] frame(int aile, int elev, int thro, int rudd, int flags) {
        // Builds the expected control frame: start 0x66, four channels, flags, their XOR, end
        // 0x99. For example, 255, 138, 0, 128, 8 gives the checksum 255 ^ 138 ^ 0 ^ 128 ^ 8 = 125.
        return bytes(0x66, aile, elev, thro, rudd, flags, aile ^ elev ^ thro ^ rudd ^ flags, 0x99);
    }

    /** Reads off the frames the app has sent so far (until a gap between two 40 ms frames). */
    private void drain() throws Exception {
        // The body is empty on purpose: each silentFor(30) call reads what is pending, and the
        // loop ends at the first 30 ms gap or after 1000 tries.
        for (int i = 0; i < 1000 && !board.silentFor(30); i++) {
        }
    }

    private byte[] controlUntil(Predicate<byte[]> wanted) throws Exception {
        // Skips at most 100 frames looking for a match, then fails.
        for (int i = 0; i < 100; i++) {
            byte[] f = board.receiveControlFrame();
            if (wanted.test(f)) {
                return f;
            }
        }
        throw new AssertionError("no such control frame");
    }

    /** Reads off what the app already sent; true when it then stops sending within 2 s. */
    private boolean silentSoon() throws Exception {
        long end = System.nanoTime() + 2_000_000_000L;
        while (System.nanoTime() < end) {
            // Each 200 ms quiet window ends the wait with true; sending that continues for 2 s
            // gives false.
            if (board.silentFor(200)) {
                return true;
            }
        }
        return false;
    }

    private static void clear(File dir) {
        // The folder must exist, since listFiles returns null for a missing one.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private static File only(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        // Exactly one match is required; the message lists what was found.
        assertEquals(Arrays.toString(files), 1, files.length);
        return files[0];
    }

    private static String size(File jpeg) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, so width and height are read without building the bitmap.
        bounds.inJustDecodeBounds = true;
        byte[] data = Files.readAllBytes(jpeg.toPath());
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    private String photoSize() throws IOException {
        // Empties the folder first, so only() finds the one photo this click saves.
        clear(photos);
        click(R.id.takephoto);
        idle();
        return size(only(photos, ".jpg"));
    }
}
