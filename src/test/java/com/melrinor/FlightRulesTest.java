/*
 * Checks the flight rules on their own under Robolectric, with no activity running. It covers how
 * an AirSld stick turns ball positions into channel values at each speed, how Accelerate turns
 * accelerometer tilt into the right stick's elev and aile, and when a roll fires and clears. It
 * also checks how StartActivity formats a recording time. Sticks are built through stick() and
 * moved with drag() and touch(), which block until the stick's handler thread has run, so the
 * assertions can read fields that thread wrote. setUp resets the StartActivity and MainActivity
 * statics the sticks read, because static state outlives each test method.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrinor.activity.MainActivity;
import com.melrinor.activity.StartActivity;
import com.melrinor.myview.Accelerate;
import com.melrinor.myview.AirSld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the flight screen rests on: stick maths, tilt maths, the roll threshold, the time label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlightRulesTest {

    // With the 800x480 screen a stick is 240 px, its ball 48 px, centred at (120, 120).
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics survive between test methods, so each test starts with roll disarmed,
        // board id 0 and the roll flag byte cleared.
        MainActivity.ipId = 2;
        StartActivity.rollBool = false;
        StartActivity.boardId = 0;
        StartActivity.newtargets[5] = 0;
    }

    /** Dispatches one touch to the view and, for a stick, waits until its thread has handled it. */
    static void touch(View v, int action, float x, float y) throws Exception {
        // Down and event times of 0 are used as given, and the event goes back to the framework
        // pool through recycle() once dispatch returns.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        if (v instanceof AirSld) {
            // Posting a countDown to the stick's private SldLoop handler acts as a barrier: a
            // handler runs its messages in order, so when the latch fires, anything posted to that
            // handler earlier has been handled.
            Field loop = AirSld.class.getDeclaredField("SldLoop");
            loop.setAccessible(true);
            CountDownLatch done = new CountDownLatch(1);
            ((Handler) loop.get(v)).post(done::countDown);
            // A 2 s bound makes a stuck stick thread fail the test instead of hanging it.
            assertTrue(done.await(2, TimeUnit.SECONDS));
        }
    }

    /** Presses the ball at (x0, y0) and drags it to (x1, y1). */
    static void drag(AirSld s, float x0, float y0, float x1, float y1) throws Exception {
        touch(s, MotionEvent.ACTION_DOWN, x0, y0);
        touch(s, MotionEvent.ACTION_MOVE, x1, y1);
    }

    /**
     * Built with no XML attributes. Here mode 1 is asserted through elev and aile and mode 2
     * through thro and rudd, and setlowThro is called after setSpeed.
     */
    private AirSld stick(int mode, int speed) {
        AirSld s = new AirSld(app, null);
        s.mode = mode;
        s.setSpeed(speed);
        s.setlowThro();
        return s;
    }

    @Test
    public void rightStickMapsIntoTheSpeedRange() throws Exception {
        // speed, full up (elev), full left (aile), three quarters up-right (both), full down (elev),
        // full right (aile)
        int[][] rows = {{100, 255, 0, 191, 0, 255}, {60, 191, 65, 160, 65, 191}, {30, 165, 90, 146, 90, 165}};
        // Each speed gives its own span: 0..255 at 100, 65..191 at 60 and 90..165 at 30. An idle
        // axis stays at 128.
        for (int[] r : rows) {
            AirSld s = stick(1, r[0]);
            drag(s, 120, 120, 120, 0);
            assertEquals("elev up at " + r[0], r[1], s.elev);
            assertEquals(128, s.aile);
            touch(s, MotionEvent.ACTION_UP, 120, 0);
            assertEquals(128, s.elev);
            // currentY is the ball's top edge: centre 120 minus half of the 48 px ball gives 96
            // once the ball recentres.
            assertEquals(96f, s.currentY, 0f);
            drag(s, 120, 120, 0, 120);
            assertEquals("aile left at " + r[0], r[2], s.aile);
            touch(s, MotionEvent.ACTION_UP, 0, 120);
            drag(s, 120, 120, 168, 72);
            assertEquals("aile at " + r[0], r[3], s.aile);
            assertEquals("elev at " + r[0], r[3], s.elev);
            touch(s, MotionEvent.ACTION_UP, 168, 72);
            drag(s, 120, 120, 120, 240);
            assertEquals("elev down at " + r[0], r[4], s.elev);
            touch(s, MotionEvent.ACTION_UP, 120, 240);
            drag(s, 120, 120, 240, 120);
            assertEquals("aile right at " + r[0], r[5], s.aile);
            touch(s, MotionEvent.ACTION_UP, 240, 120);
            s.exitSld();
        }
    }

    @Test
    public void leftStickThrottleStaysWhereReleasedAndRudderRecentres() throws Exception {
        // The throttle starts at 0 with its ball at the bottom, so a press at y 24 misses it and a
        // press at y 216 (240 minus 24) catches it.
        AirSld s = stick(2, 30);
        drag(s, 120, 24, 120, 0);
        touch(s, MotionEvent.ACTION_UP, 120, 0);
        assertEquals("a press off the ball moves nothing", 0, s.thro);
        drag(s, 120, 216, 120, 0);
        assertEquals(255, s.thro);
        touch(s, MotionEvent.ACTION_UP, 120, 0);
        assertEquals(255, s.thro);
        // The ball now sits at the top, so the press at y 24 holds it. Dragging 48 px down lowers
        // thro from 255 to 182.
        drag(s, 120, 24, 120, 72);
        assertEquals(182, s.thro);
        // A move to the right edge at mid height sets thro to 128 and rudd to 255. On release only
        // rudd returns to 128.
        touch(s, MotionEvent.ACTION_MOVE, 240, 120);
        assertEquals(128, s.thro);
        assertEquals(255, s.rudd);
        touch(s, MotionEvent.ACTION_UP, 240, 120);
        assertEquals(128, s.rudd);
        assertEquals(128, s.thro);
        s.exitSld();
    }

    @Test
    public void rollFiresOnceBeyondHalfTheSpeedRangeAndClearsAfter300ms() throws Exception {
        // The roll path runs with a roll image view in place and board id 2. In the rows, speed 60
        // crosses on the left (x 71 against 73, aileTag 2), and the other speeds cross on the
        // right (x 170 against 168, aileTag 1).
        StartActivity.mRoll_img = new ImageView(app);
        StartActivity.boardId = 2;
        // speed, x just inside the threshold, x just beyond it, the aileTag the beyond side gives
        int[][] rows = {{100, 168, 170, 1}, {60, 73, 71, 2}, {30, 168, 170, 1}};
        for (int[] r : rows) {
            AirSld s = stick(1, r[0]);
            // Re-armed for each row, because a fired roll leaves rollBool false.
            StartActivity.rollBool = true;
            // The threshold test on a move uses the values the previous move computed.
            drag(s, 120, 120, r[1], 120);
            touch(s, MotionEvent.ACTION_MOVE, r[1], 120);
            assertTrue("no roll inside at " + r[0], StartActivity.rollBool);
            assertEquals(0, StartActivity.newtargets[5]);
            touch(s, MotionEvent.ACTION_MOVE, r[2], 120);
            touch(s, MotionEvent.ACTION_MOVE, r[2], 120);
            assertEquals("roll beyond at " + r[0], 0x08, StartActivity.newtargets[5]);
            assertEquals(false, StartActivity.rollBool);
            assertEquals(r[3], s.aileTag);
            // The main looper's virtual clock has to reach 300 ms before the reset runs. At 299 ms
            // the 0x08 flag is still set, and one more millisecond clears both it and aileTag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
            assertEquals(0x08, StartActivity.newtargets[5]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(0, StartActivity.newtargets[5]);
            assertEquals(0, s.aileTag);
            touch(s, MotionEvent.ACTION_UP, r[2], 120);
            s.exitSld();
        }
    }

    @Test
    public void tiltMapsOntoTheRightStickAtEachSpeed() {
        // Accelerate's sensor events are read back through StartActivity.show2, so both static
        // sticks are set before the first event.
        StartActivity.show1 = stick(2, 30);
        StartActivity.show2 = stick(1, 30);
        Accelerate acc = new Accelerate(app);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // speed, forward/back tilt, left/right tilt, elev, aile
        float[][] rows = {
                {100, -5, 5, 191, 191}, {100, 0.9f, -0.9f, 128, 128}, {100, 5, -5, 64, 64},
                {100, -10, 10, 255, 255}, {100, 10, -10, 0, 0},
                {60, -5, 5, 159, 159}, {60, 0, -5, 128, 96}, {60, -10, 10, 191, 191}, {60, 10, -10, 65, 65},
                {60, 5, 5, 96, 159},
                {30, -5, 5, 146, 146}, {30, 5, -5, 109, 109}, {30, -0.9f, 0.9f, 128, 128},
                {30, -10, 10, 165, 165}, {30, 10, -10, 90, 90}};
        for (float[] r : rows) {
            // Accelerate's own static speed sets the span. The sticks were built at 30, yet rows
            // at 100 reach 255.
            Accelerate.setSpeed((int) r[0]);
            acc.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{r[1], r[2], 0}).setTimestamp(1).build());
            String at = "speed " + r[0] + " tilt " + r[1] + "," + r[2];
            assertEquals(at, (int) r[3], StartActivity.show2.elev);
            assertEquals(at, (int) r[4], StartActivity.show2.aile);
        }
        StartActivity.show1.exitSld();
        StartActivity.show2.exitSld();
    }

    /**
     * Milliseconds are truncated to whole seconds: 999 gives 00:00. Minutes do not wrap at 60, so
     * 3,725,000 ms (62 min 5 s) gives 62:05.
     */
    @Test
    public void recordTimeIsMinutesAndSeconds() {
        assertEquals("00:00", StartActivity.lgformatTime(999));
        assertEquals("01:05", StartActivity.lgformatTime(65_000));
        assertEquals("09:59", StartActivity.lgformatTime(599_999));
        assertEquals("10:00", StartActivity.lgformatTime(600_000));
        assertEquals("62:05", StartActivity.lgformatTime(3_725_000));
    }
}
