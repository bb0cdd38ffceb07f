/*
 * Shows the live video stream from a fixed RTSP source in an IjkVideoView and, while control is
 * on, sends an 8-byte control frame every 40 ms through the player's RTCP receiver-report channel.
 * The two joystick views and four trim bars supply four channel values that are summed and
 * clamped, and button taps set or clear bits in the shared static newtargets[5], many as
 * one-second pulses cleared by delayed runnables. Decoded frames go through UI_Handler to the
 * LogicGuest gesture detector, whose callback starts a three-second countdown that ends in a photo
 * or a recording toggle. Photo and recording size is picked from the board and user ids pushed in
 * by FirmwareUpdateManager, the frame width and the Wi-Fi check.
 */
package com.melrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.duduhuo.custoast.CusToast;

import com.logic.lgwifilib.FirmwareUpdateManager;
import com.logic.lgwifilib.LogicGuest;
import com.logic.utils.FileManageSys;
import com.logic.utils.MediaScannerNotifier;
import com.melrinor.R;
import com.melrinor.myview.Accelerate;
import com.melrinor.myview.AirSld;
import com.melrinor.myview.MyTrackView;
import com.melrinor.myview.Seekbar_package;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Implements the two FirmwareUpdateManager callbacks so the manager can push icType, board id and
 * user id into this screen. takePhoto, recordVideo and the capture buttons read those values to
 * choose a capture size.
 */
public class IjkStartActivity extends AutoLayoutActivity implements FirmwareUpdateManager.GetBordId, FirmwareUpdateManager.GetUserId {

    private static final String TAG = "IjkStartActivity";
    /**
     * VIDEO_VIEW_RENDER and VIDEO_VIEW_ASPECT are applied again before every start of the stream:
     * in initPlay, onResume and stopAndRestartPlayback. IjkVideoView decides what each value
     * means.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 3;
    /**
     * Stream source for every (re)start. initPlay finishes the activity when it is null, so
     * everything that plays reads this one field.
     */
    private String mVideoPath = "rtsp://192.168.199.1:6060/logic";
    private int streamFormat = -1;
    private IjkVideoView mVideoView;
    /**
     * Screen size is copied from MyApplication when the activity object is built, so MyApplication
     * must have set it by then. initView uses it for every margin.
     */
    private int mScreenWidth = MyApplication.width;
    private int mScreenHeight = MyApplication.height;
    /**
     * TIME_UPDATE, FRAMECALLBACK, TAKEPHTO, VEDIO and TIME_TURNUP are all message codes for
     * UI_Handler's switch. They must stay distinct, or one case would swallow another's messages.
     */
    private final int TIME_UPDATE = 100;
    /**
     * Delay in milliseconds between the teardown and the restart that stopAndRestartPlayback posts
     * to the video view.
     */
    private final static int RECONNECT_INTERVAL = 500;
    /**
     * Last gesture state reported by LogicGuest. The countdown reads it when it reaches zero to
     * choose a photo or a recording toggle, and it is set to "" after a photo and when a GUEST_YES
     * arrives during recording, so a stale state cannot fire twice.
     */
    private String st;
    /**
     * Changed only by the onRecordVideo callback: true on result code 0 and false on any other
     * code. It stays false between a start request and that callback.
     */
    private boolean recording = false;
    private boolean vgaBool = false;
    private Seekbar_package package1, package2, package3, package4;
    private final int FRAMECALLBACK = 17;
    private final int TAKEPHTO = 18;
    private final int VEDIO = 19;
    private final int TIME_TURNUP = 0x111;
    private Accelerate acc;
    /**
     * frameData, frameWith and frameHeigh are written by the frame listener on the player's thread
     * and read later by UI_Handler on the main thread. The handler therefore passes on whichever
     * frame arrived last, not the one that raised the message.
     */
    private byte[] frameData;
    private int frameWith, frameHeigh;
    /**
     * Both capture paths are expected to end in a separator. takePicture gets them with the last
     * character cut off, while startRecordVideo gets videopath whole.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    private ImageView
            mCheckout_img, mHide_img, m3D_img, mTrack_img, tra_sub, mRecord, mTakeoff_img, mLanding_img,
            mSetting_img, mGravity_img, mRev_img, mNohead_img, mVga_img,
            mFight_iv, mSpeed_img, mOn_img, mStop_img;
    public static ImageView mRoll_img;
    private float slidersize;
    private float sldmarginleft;
    private TextView guest_time, record_time;
    /**
     * Countdown seconds for the gesture timer. It starts at 3 and closeTakePhotoTime sets it back
     * to 3.
     */
    private int t = 3;
    public static AirSld show1, show2;
    private Timer guestTimer, recordTimer, turnuptimer;
    private LogicGuest logicGuest;
    /**
     * Shared control frame. Byte 5 holds the button flags set below: 0x01 takeoff, 0x02 landing,
     * 0x04 stop, 0x08 roll, 0x10 nohead, 0x40 hide and 0x80 checkout. The UI thread writes it and
     * the send timer thread reads it, so the send task builds each frame from a clone.
     */
    public static byte[] newtargets = new byte[8];
    private MyTrackView mTrackView;
    public static ImageView trackball;
    private int aileValue, elevValue, throValue, ruddValue;
    private TimerTask mTimerTask;
    /**
     * Set from incoming data packets whose header and trailer match. The send task compares it
     * with 0x8f to choose the per-tag override of aile and elev.
     */
    public static byte boardId = 0x00;
    private static boolean isNewBoard = false;
    public static boolean rollBool = false;
    private Timer timersend;
    private Bitmap bitmap;
    /**
     * rateCount cycles through 0 to 4 in onTrackClick, and presscount % 3 selects the speed level.
     * selectmode holds the stored stick layout.
     */
    private int rate = 0, rateCount = 0, selectmode;
    private LinearLayout mSetting_ll;
    private boolean settingBool = false, onBool = false, hideBool = false,
            noheadBool = false, gravityBool = false, trackBool = false;
    private int presscount = 0;
    private String strturnup = "MirrorImg=6;";
    private boolean fightBool = false;
    private static int videoRotationDegree = 0;
    private String recordTime;
    /**
     * Recording clock, advanced on the record timer thread and turned into the padded strings m
     * and s.
     */
    public int sec = 0, min = 0;
    private boolean isRev = false;
    private byte[] revByte = new byte[5];
    /**
     * Only non-zero values from the update manager are stored, so each of these keeps its last
     * non-zero value or 0 if none has arrived.
     */
    private int ijkboradId = 0, icType = 0, userId = 0;
    /**
     * Default preferences hold the stored trims. The "test_info" file holds the "values" layout
     * choice read by slidercurrent.
     */
    SharedPreferences userInfocount;
    private SharedPreferences userInfo;
    private String videoPath;

    /**
     * The order matters here: initView must run before setSpeed, slidercurrent and initcurrent,
     * which all use its views, and the native libraries must be loaded before initPlay gives the
     * view a path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        userInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The capture folders are created up front so later takePicture and startRecordVideo calls
        // have a destination. onResume repeats this in case they were removed while the screen was
        // away.
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }

        // The flags and roll are static and outlive a screen; a new one starts with its buttons off.
        newtargets[5] = 0;
        rollBool = false;
        initView();
        show2.setSpeed(30);
        slidercurrent();
        initcurrent();
        // loadLibrariesOnce guards against repeated loading, and profiling started here is ended
        // in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        initPlay();

        logicGuest = LogicGuest.getInstance();
        // GUEST_YES starts a photo countdown unless a recording is running, in which case st is
        // emptied and nothing starts. GUEST_SHOUZHANG always stops detection and counts down to a
        // recording toggle, so it can also stop a running recording. Detection is stopped while
        // counting and restarted by the TAKEPHTO or VEDIO message.
        logicGuest.setCallbackGuestListener(new LogicGuest.CallbackGuestListener() {
            @Override
            public void CallbackGuestState(String state) {
                st = state;
                if (state.equals(LogicGuest.GUEST_YES)) {
                    if (recording) {
                        st = "";
                    } else {
                        logicGuest.stopGuest();

                        startTakeTime();
                    }
                }
                if (state.equals(LogicGuest.GUEST_SHOUZHANG)) {
                    logicGuest.stopGuest();
                    startTakeTime();
                }
            }
        });

        String ip = "192.168.199.1";
        // Both id callbacks are attached before the connect listener. When the socket reports
        // state 1, the update starts at once.
        updateManager = new FirmwareUpdateManager(this, ip);
        updateManager.mGetBordId = this;
        updateManager.mGetUserId = this;
        updateManager.setOnSocketConnectListener(new FirmwareUpdateManager.SocketConnect() {
            @Override
            public void onConnectSstae(int sstae) {
                Log.e(TAG, "onConnectSstae: " + sstae);
                if (sstae == 1){
                    updateManager.startUpDate();
                }
            }
        });
    }

    /**
     * The null check on guestTimer keeps a second gesture from starting a parallel countdown.
     * Trace with t = 3: ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s makes t 0, resets
     * it through closeTakePhotoTime and then acts on st. The photo or recording therefore starts
     * on the timer thread, about three seconds after the gesture.
     */
    private void startTakeTime() {
        if (guestTimer == null) {
            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1, 0);
            guestTimer = new Timer();
            guestTimer.schedule(new TimerTask() {

                public void run() {
                    t--;

                    if (t < 1) {

                        closeTakePhotoTime();
                        if (st.equals(LogicGuest.GUEST_YES)) {
                            takePhoto(1);
                        }
                        if (st.equals(LogicGuest.GUEST_SHOUZHANG)) {

                            recordVideo();
                        }
                    }

                    // This also runs after the reset, but the label has already been hidden and
                    // set back to "3".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guest_time.setText(t + "");
                        }
                    });

                }
            }, 1000, 1000);
        }
    }

    /**
     * Called from the countdown's own timer thread and from onDestroy. Cancelling a Timer from
     * inside its running task is allowed, and setting it to null lets startTakeTime create a new
     * one.
     */
    private void closeTakePhotoTime() {
        t = 3;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guest_time.setVisibility(View.GONE);
                guest_time.setText("3");
            }
        });

        if (guestTimer != null) {
            guestTimer.cancel();
            guestTimer = null;
        }

    }

    /**
     * Finds the views and places the sticks and trim bars by hand from the screen size. Example
     * with height 720, width 1280 and slidersize 300: the left margin is 90, so show1 sits at (90,
     * 210), show2's left edge at 1280 − 90 − 360 = 830, and package1 and package2 at top 612,
     * which is 85% of the height.
     */
    private void initView() {
        guest_time = (TextView) findViewById(R.id.guest_time);
        tra_sub = (ImageView) findViewById(R.id.tra_sub);
        mTrackView = (MyTrackView) findViewById(R.id.trackview);
        trackball = (ImageView) findViewById(R.id.trackball);
        mTrack_img = (ImageView) findViewById(R.id.track);
        mVga_img = (ImageView) findViewById(R.id.vga);
        mSpeed_img = (ImageView) findViewById(R.id.speed);
        mStop_img = (ImageView) findViewById(R.id.stop);
        record_time = (TextView) findViewById(R.id.record_tv);
        mRecord = (ImageView) findViewById(R.id.video);
        mLanding_img = (ImageView) findViewById(R.id.landing);
        mTakeoff_img = (ImageView) findViewById(R.id.takeoff);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);
        m3D_img = (ImageView) findViewById(R.id.d3);
        mGravity_img = (ImageView) findViewById(R.id.gravity);
        mSetting_img = (ImageView) findViewById(R.id.setting);
        mRev_img = (ImageView) findViewById(R.id.rev);
        mNohead_img = (ImageView) findViewById(R.id.nohead);
        mCheckout_img = (ImageView) findViewById(R.id.checkout);
        mHide_img = (ImageView) findViewById(R.id.hide);
        show1 = (AirSld) findViewById(R.id.show1);
        show2 = (AirSld) findViewById(R.id.show2);
        package1 = (Seekbar_package) findViewById(R.id.package1);
        package2 = (Seekbar_package) findViewById(R.id.package2);
        package3 = (Seekbar_package) findViewById(R.id.package3);
        package4 = (Seekbar_package) findViewById(R.id.package4);
        mSetting_ll = (LinearLayout) findViewById(R.id.right_ll);
        mOn_img = (ImageView) findViewById(R.id.on);
        mRoll_img = (ImageView) findViewById(R.id.roll);

        // Reads airsize straight from show1, so AirSld must have worked out its size when it was
        // inflated. Every stick and trim-bar margin below depends on this value.
        slidersize = show1.airsize;
        sldmarginleft = mScreenHeight / 8;

        FrameLayout.LayoutParams MyParam1 = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        MyParam1.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show1.setLayoutParams(MyParam1);
        FrameLayout.LayoutParams MyParam2 = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        MyParam2.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2), (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show2.setLayoutParams(MyParam2);

        FrameLayout.LayoutParams package1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres package1 under the left stick: the stick's left edge plus half the stick, minus
        // half a trim bar's width, here taken from package2.
        package1Params.setMargins((int) (sldmarginleft + slidersize / 2 - package2.seekbarwidth / 2.0), (int) (mScreenHeight * 0.85), 0, 0);
        package1.setLayoutParams(package1Params);

        FrameLayout.LayoutParams package2Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        package2Params.setMargins((int) (mScreenWidth * 0.58), (int) (mScreenHeight * 0.85), 0, 0);
        package2.setLayoutParams(package2Params);

        FrameLayout.LayoutParams package3Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // package3 and package4 are placed at the left and right edges, vertically centred and
        // lifted by 6% of the screen height, using each bar's own width and height.
        package3Params.setMargins((int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 2.0 / 3.0), (int) ((mScreenHeight - package3.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);
        package3.setLayoutParams(package3Params);

        FrameLayout.LayoutParams package4Params = new FrameLayout.LayoutParams(-mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        package4Params.setMargins((int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0), (int) ((mScreenHeight - package4.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);
        package4.setLayoutParams(package4Params);

        // The screen starts with sticks that do not centre and with low throttle. The hide button
        // switches both to the centring mode.
        show1.setMidlleBoolean(false);
        show2.setMidlleBoolean(false);

        show1.setlowThro();
        show2.setlowThro();
    }

    /// 移动速度
    public void onTrackClick(View view) {

        if (trackBool) {
            tra_sub.setVisibility(View.VISIBLE);
            rateCount = (rateCount + 1) % 5;
            switch (view.getId()) {
                case R.id.tra_sub:
                    switch (rateCount) {
                        case 0:
                            tra_sub.setImageLevel(5);
                            MyTrackView.Translate_Time = (rate + 5) * 2.3;
                            break;
                        case 1:
                            tra_sub.setImageLevel(1);
                            MyTrackView.Translate_Time = (rate + 1) * 2.3;
                            break;
                        case 2:
                            tra_sub.setImageLevel(2);
                            MyTrackView.Translate_Time = (rate + 2) * 2.3;
                            break;
                        case 3:
                            tra_sub.setImageLevel(3);
                            MyTrackView.Translate_Time = (rate + 3) * 2.3;
                            break;
                        case 4:
                            tra_sub.setImageLevel(4);
                            MyTrackView.Translate_Time = (rate + 4) * 2.3;
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }

    }

    // 停止 发送数据
    private void stopSendMsg() {
        // Cancels only when both the timer and the task exist, then sets both to null, so calling
        // it twice is harmless and startsendMsg can create fresh ones. It is called on the off
        // switch, on back and in onDestroy.
        if (null != timersend && null != mTimerTask) {
            timersend.cancel();
            timersend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // 开始 发送数据
    private void startsendMsg() {
        // 清空复位位: the pulse bits. Hide (0x40) and nohead (0x10) stay, as their buttons still
        // show them on.
        newtargets[5] &= 0x50;
        timersend = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Each channel is the stick value plus the static trim for that axis, then clamped
                // to the byte range 0..255. Example: aile 128 plus trim 140 gives 268, stored as
                // 255.
                aileValue = show2.aile + Seekbar_package.aile;
                elevValue = show2.elev + Seekbar_package.elev;
                throValue = show1.thro + Seekbar_package.thro;
                ruddValue = show1.rudd + Seekbar_package.rudd;

                if (aileValue > 255) {
                    aileValue = 255;
                } else if (aileValue < 0) {
                    aileValue = 0;
                }
                if (elevValue > 255) {
                    elevValue = 255;
                } else if (elevValue < 0) {
                    elevValue = 0;
                }
                if (throValue > 255) {
                    throValue = 255;
                } else if (throValue < 0) {
                    throValue = 0;
                }
                if (ruddValue > 255) {
                    ruddValue = 255;
                } else if (ruddValue < 0) {
                    ruddValue = 0;
                }

                // Frame layout: byte 0 is 0x66, bytes 1 to 4 are aile, elev, thro and rudd, byte 5
                // holds the one-shot flag bits, byte 6 is the checksum, and byte 7 is 0x99.
                newtargets[0] = 0x66;
                newtargets[7] = (byte) 0x99;
                newtargets[1] = (byte) aileValue; // aile--0
                newtargets[2] = (byte) elevValue; // elev--1
                newtargets[3] = (byte) throValue; // thro--2
                newtargets[4] = (byte) ruddValue; // rudd--3

                // Only for this board id, the stick's aileTag forces one axis to full or zero:
                // tags 1 and 2 set aile to 255 or 0, tags 3 and 4 set elev to 255 or 0.
                if (boardId == (byte) 0x8f) {

                    if (show2.aileTag == 1) {
                        newtargets[1] = (byte) 255;
                    } else if (show2.aileTag == 2) {
                        newtargets[1] = 0;
                    } else if (show2.aileTag == 3) {
                        newtargets[2] = (byte) 255;
                    } else if (show2.aileTag == 4) {
                        newtargets[2] = 0;
                    }

                }
                // Track mode writes its X and Y over bytes 1 and 2 after the board override, so
                // the track values take precedence.
                if (trackBool) {
                    newtargets[1] = (byte) mTrackView.getTrackValueX();
                    newtargets[2] = (byte) mTrackView.getTrackValueY();
                }
                // 校验值, on a copy, so a flag that a button changes meanwhile cannot split it
                // from its frame.
                byte[] frame = newtargets.clone();
                // Example: with bytes 1 to 5 equal to 0x80, 0x80, 0x00, 0x80, 0x00, the XOR gives
                // 0x80.
                frame[6] = (byte) (frame[1] ^ frame[2] ^ frame[3] ^ frame[4] ^ frame[5]);
                mVideoView.sendRtcpRrData(frame);
            }
        };
        // Runs at once and then every 40 ms, about 25 frames a second, so a one-second flag pulse
        // is carried by roughly 25 frames.
        timersend.schedule(mTimerTask, 0, 40);
    }

    /**
     * All listeners and options are set before setVideoPath, so the first prepare, error, frame
     * and data events already reach this screen.
     */
    private void initPlay() {
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        mVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView view) {
                onStartPlayback();
            }
        });

        mVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView view, int what, int extra) {
                // Any player error leads to a full teardown and a restart 500 ms later. Returning
                // true marks the error as handled by this screen.
                stopAndRestartPlayback();
                return true;
            }
        });
        mVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView view, byte[] data) {
                // RTCP sender-report data is only logged, both as text and as a byte list.
                Log.d(TAG, new String(data) + Arrays.toString(data));

            }
        });

        mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);

        mVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView view, byte[] data) {
                // A packet counts as board info when byte 0 is 0x66 and byte 4 is 0x99, and byte 1
                // then becomes boardId. This reads up to index 4, so it expects at least five
                // bytes. Other packets only clear isNewBoard and leave the last boardId as it was.
                if (data[0] == (byte) 0x66 && data[4] == (byte) 0x99) {
                    isNewBoard = true;
                    boardId = data[1];
                } else {
                    isNewBoard = false;
                }
            }
        });

        mVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
            @Override
            public void onTookPicture(IjkVideoView view, int resultCode, String path) {
                // Result 1 registers the picture with the media scanner. The file name is built
                // from the photoFileName field, not from the path argument, so it names whichever
                // photo was requested last. Negative results show an error toast and other codes
                // are ignored.
                if (resultCode == 1) {
                    new MediaScannerNotifier(IjkStartActivity.this, photopath + photoFileName + ".jpg");
                    Toast.makeText(IjkStartActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
                } else if (resultCode < 0) {
                    CusToast.showToast("拍照发生错误");

                }
            }
        });

        mVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IjkVideoView view, final int resultCode, String path) {
                // The result is handled on the main looper because it changes views. Code 0 means
                // recording started; positive codes mean it ended, including the one-hour stop;
                // negative codes mean it failed.
                Handler handler = new Handler(IjkStartActivity.this.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (resultCode != 0) {
                            // An error or the end of a recording, the stop at one hour included,
                            // stops the record timer and resets the icon and label.
                            StopTimerTask();
                            mRecord.setImageResource(R.mipmap.video_nor);
                            record_time.setVisibility(View.GONE);
                            record_time.setText("00:00");
                        }
                        if (resultCode < 0) {
                            recording = false;
                            CusToast.showToast("录像发生错误");
                        } else if (resultCode == 0) {
                            recording = true;
                        } else {
                            // The media scan needs the name set when the recording started.
                            // Without one, only the flag is reset.
                            if (videoFileName != null) {
                                Log.e(TAG, "VIDEO " + videopath + videoFileName);
                                new MediaScannerNotifier(IjkStartActivity.this, videopath + videoFileName + ".mp4");

                            }
                            recording = false;
                        }

                    }
                });
            }
        });

        applyOptionsToVideoView(mVideoView);
        // Unlike an error, completion only tears the player down and does not restart it. Playback
        // comes back on the next onResume.
        mVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView view) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
        }
    }

    /**
     * Keeps the latest decoded frame and raises FRAMECALLBACK only for a non-empty buffer with
     * positive width and height. The handler then gives that buffer to LogicGuest on the main
     * thread.
     */
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView view, byte[] data, int width, int height, int pixelFormat) {
            //save frame data
            frameData = data;
            frameHeigh = height;
            frameWith = width;
            if (frameData.length > 0 && frameWith > 0 && frameHeigh > 0) {
                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }
        }
    };

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // Options must be attached before the path is set. Their values are interpreted by the
        // player. The read timeout is written as 5 × 1000 × 1000, that is 5,000,000.
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);//软解码
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);

        options.setPlayerOption("readtimeout", 5 * 1000 * 1000L);
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);

        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L);
        options.setPlayerOption("mjpeg-pix-fmt", 1L);
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);

        options.setPlayerOption("x264-option-preset", 0L);

        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);

        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }

    /**
     * Created in onCreate and closed in onDestroy. The null check there covers the case where
     * onCreate stopped before creating it.
     */
    private FirmwareUpdateManager updateManager;

    @Override
    protected void onDestroy() {
        IjkMediaPlayer.native_profileEnd();
        // Stops the send, record, gesture and roll timers so they no longer post to this screen.
        stopSendMsg();
        StopTimerTask();
        closeTakePhotoTime();
        if (turnuptimer != null) {
            turnuptimer.cancel();
        }
        if(updateManager != null)
            updateManager.closeUpDate();
        super.onDestroy();
    }

    private void onStartPlayback() {
        Log.d(TAG, "onStartPlayback");
        // Called from onPrepared: video reaches the surface only once the stream is prepared.
        mVideoView.setOutputVideo(true);//控制是否输出视频到surface
    }

    /**
     * Restarts gesture detection. VEDIO posts it one second after a gesture-driven recording
     * toggle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            logicGuest.startGuest();
        }


    };

    /**
     * Both runnables go to the video view's message queue, so the teardown runs before the
     * restart. The restart repeats the render, aspect and path setup, because release drops the
     * previous setup.
     */
    private void stopAndRestartPlayback() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                Log.d(TAG, "断开");
            }
        });

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
                Log.d(TAG, "mVideoView.start();");
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * Built as a field on the main thread while the activity is constructed, so it uses the main
     * looper. Timer threads and player listeners send it messages so that view changes happen on
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAMECALLBACK:
                    if (logicGuest != null) {
                        // Frames narrower than 1280 are passed with factor 0.6 and wider ones with
                        // 0.45. The value means what setFrame makes of it.
                        if (frameWith < 1280) {
                            logicGuest.setFrame(frameData, frameWith, frameHeigh,0.6f);

                        } else {
                            logicGuest.setFrame(frameData, frameWith, frameHeigh,0.45f);
                        }
                    }
                    // Every frame also redraws the record label from m and s. The label is visible
                    // only while recording.
                    record_time.setText(m + ":" + s);
                    break;
                // One second after a gesture photo, detection restarts and st is emptied, so a new
                // gesture is needed for the next photo.
                case TAKEPHTO:
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            logicGuest.startGuest();
                            st = "";
                        }
                    };
                    new Handler().postDelayed(run, 1000);
                    break;
                // The recording counterpart: detection restarts one second later through the
                // shared runnable, without emptying st.
                case VEDIO:
                    Handler handler = new Handler();
                    handler.postDelayed(runnable, 1000);
                    break;
                case TIME_UPDATE:

                    String str = m + ":" + s;

                    record_time.setText(str);
                    break;
                // TIME_TURNUP comes from the roll timer after 3 s. StopTurnupTimer runs before
                // rollBool is cleared, because it only cancels while rollBool is still true.
                case TIME_TURNUP:
                    StopTurnupTimer();
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                    rollBool = false;
                    break;
                default:
                    break;
            }
        }
    };

    private String photoFileName;
    public String s;
    public String m;
    private String videoFileName;

    /**
     * Runs on the countdown timer thread. Size is chosen in this order: icType 7 with board 1, or
     * a frame wider than 640, gives 1280x720; otherwise a true Wi-Fi check gives 1920x1080;
     * otherwise 640x480. For example, a 1280-wide frame gives 1280x720. The sound and the TAKEPHTO
     * restart happen even when takePicture throws.
     */
    private void takePhoto(int isVideoTag) {
        Date date = new Date();
        String str = FileManageSys.y_sformat.format(date);
        photoFileName = "PIC" + str;
        pho = photopath.substring(0, photopath.length() - 1);
        try {
            if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                mVideoView.takePicture(pho, photoFileName, 1280, 720, isVideoTag);
            } else {
                if (WifiStateReceiver.getWifiName(this)) {
                    mVideoView.takePicture(pho, photoFileName, 1920, 1080, isVideoTag);
                } else {
                    mVideoView.takePicture(pho, photoFileName, 640, 480, isVideoTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.playSound(2, 0);
        UI_Handler.sendEmptyMessage(TAKEPHTO);
    }

    private String pho;

    /**
     * Keeps the screen on and restarts the stream each time the screen comes back, matching
     * onStop, which releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Without background play the player is fully released, and onResume has to set the path
        // again. With background play it only moves to the background.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }


    }

    /**
     * Resets the clock, then ticks on a timer thread with no delay and every 1000 ms after that.
     * The first tick already shows 00:01, and after 75 ticks the label reads 01:15. At min 60 it
     * asks the view to stop recording, and the nonzero result callback then cancels this timer.
     */
    public void StartTimerTask() {
        sec = 0;
        min = 0;
        s = null;
        m = null;
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            public void run() {
                sec++;
                if (sec == 60) {
                    sec = 0;
                    min++;
                    if (min == 60) { //当录制超过1小时则结束录制
                        mVideoView.stopRecordVideo();
                    }
                }
                m = min + "";
                s = sec + "";
                // Zero-padding keeps the label at two digits per field, for example 5 s as "05".
                if (sec < 10) {
                    s = "0" + sec;
                }
                if (min < 10) {
                    m = "0" + min;
                }
                Message msg = new Message();
                msg.what = TIME_UPDATE;
                UI_Handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Gesture-driven recording toggle, run on the countdown timer thread. Stopping plays a sound,
     * stops the view and resets the label. Starting saves a thumbnail under the same "REC" name
     * and starts recording. Both branches send VEDIO so that gesture detection restarts. recording
     * itself changes only when the view's callback arrives.
     */
    private void recordVideo() {
        if (recording) {
            MyApplication.playSound(3, 0);
            mVideoView.stopRecordVideo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StopTimerTask();
                    mRecord.setImageResource(R.mipmap.video_nor);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);
                }
            });
            UI_Handler.sendEmptyMessage(VEDIO);

        } else {
            MyApplication.playSound(3, 0);
            Date date = new Date();
            String str = FileManageSys.y_sformat.format(date);

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_sel);

                        record_time.setVisibility(View.VISIBLE);
                    }
                });
                videoFileName = "REC" + str;
                videoPath = videopath.substring(0, videopath.length() - 1);
                try {
                    // Checks the board and frame width before the user id and Wi-Fi check. The
                    // video button checks them the other way round, so with userId 2 and a
                    // 1280-wide frame this path records at 1280x720 and the button records at
                    // 1920x1080.
                    if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {

                        mVideoView.takePicture(videoPath, "REC" + str, 1280, 720, 1);
                        mVideoView.startRecordVideo(videopath, videoFileName, 1280, 720);
                    } else {
                        if (userId == 2 || WifiStateReceiver.getWifiName(this)) {
                            mVideoView.takePicture(videoPath, "REC" + str, 1920, 1080, 1);
                            mVideoView.startRecordVideo(videopath, videoFileName, 1920, 1080);
                        } else {
                            mVideoView.takePicture(videoPath, "REC" + str, 640, 480, 1);
                            mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                StartTimerTask();
                UI_Handler.sendEmptyMessage(VEDIO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared click handler for the control buttons, chosen by view id. Flag buttons change
     * newtargets[5], which the send timer reads on its next 40 ms tick.
     */
    public void ControlClick(View view) {
        switch (view.getId()) {

            case R.id.backmain:
                stopSendMsg();
                finish();
                break;
            // On starts the sender and shows the sticks, trims, roll and track buttons. It also
            // brings back takeoff, landing and stop if hide is on, and in track mode swaps the
            // right stick and trims for the track view. Off stops the sender and hides them all.
            // Flags in byte 5 stay set, and the next start keeps only hide and nohead.
            case R.id.on:
                onBool = !onBool;
                if (onBool) {
                    startsendMsg();
                    show1.setVisibility(View.VISIBLE);
                    show2.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.VISIBLE);
                    package2.setVisibility(View.VISIBLE);
                    package3.setVisibility(View.VISIBLE);
                    package4.setVisibility(View.VISIBLE);
                    mOn_img.setImageResource(R.mipmap.btn_on);
                    mRoll_img.setVisibility(View.VISIBLE);
                    mTrack_img.setVisibility(View.VISIBLE);
                    if (hideBool) {
                        mTakeoff_img.setVisibility(View.VISIBLE);
                        mLanding_img.setVisibility(View.VISIBLE);
                        mStop_img.setVisibility(View.VISIBLE);
                    }
                    if (trackBool) {
                        show2.setVisibility(View.GONE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrackView.setVisibility(View.VISIBLE);
                        tra_sub.setVisibility(View.VISIBLE);
                        mTrack_img.setImageResource(R.mipmap.travel_sel);
                    }

                } else {
                    stopSendMsg();
                    show1.setVisibility(View.GONE);
                    show2.setVisibility(View.GONE);
                    package1.setVisibility(View.GONE);
                    package2.setVisibility(View.GONE);
                    package3.setVisibility(View.GONE);
                    package4.setVisibility(View.GONE);
                    mTrack_img.setVisibility(View.GONE);
                    mRoll_img.setVisibility(View.GONE);
                    mOn_img.setImageResource(R.mipmap.btn_off);
                    if (trackBool) {
                        mTrackView.endAnimer();
                        mTrackView.setVisibility(View.GONE);
                        trackball.setVisibility(View.GONE);
                        tra_sub.setVisibility(View.GONE);
                        mTrack_img.setImageResource(R.mipmap.travel_nor);
                    }
                    if (hideBool) {
                        mTakeoff_img.setVisibility(View.GONE);
                        mLanding_img.setVisibility(View.GONE);
                        mStop_img.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.setting:
                settingBool = !settingBool;
                if (settingBool) {
                    mSetting_ll.setVisibility(View.VISIBLE);
                } else {
                    mSetting_ll.setVisibility(View.GONE);
                }
                break;
            // Track mode can change only while control is on. It swaps the right stick and all
            // four trim bars for the track view.
            case R.id.track:
                if (onBool) {
                    trackBool = !trackBool;
                    if (trackBool) {
                        tra_sub.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);

                        mTrack_img.setImageResource(R.mipmap.travel_sel);
                        show2.setVisibility(View.GONE);
                        mTrackView.setVisibility(View.VISIBLE);
                    } else {

                        tra_sub.setVisibility(View.GONE);
                        mTrackView.endAnimer();
                        mTrack_img.setImageResource(R.mipmap.travel_nor);
                        mTrackView.setVisibility(View.GONE);
                        show2.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.VISIBLE);
                        package2.setVisibility(View.VISIBLE);
                        package3.setVisibility(View.VISIBLE);
                        package4.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Manual switch for gesture detection. The gesture callback and the delayed restarts
            // also start and stop the detector, so this icon can differ from the detector's real
            // state.
            case R.id.vga:
                vgaBool = !vgaBool;
                if (vgaBool) {
                    logicGuest.startGuest();
                    mVga_img.setImageResource(R.mipmap.gust_sel);
                } else {
                    logicGuest.stopGuest();
                    mVga_img.setImageResource(R.mipmap.gust_nor);
                }
                break;
            case R.id.gravity:
                gravityBool = !gravityBool;
                if (gravityBool) {
                    // Each enable creates a new Accelerate. Disable uses the last one, which
                    // exists because the first tap always enables.
                    acc = new Accelerate(this);
                    acc.startGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_sel);
                } else {
                    acc.stopGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_nor);
                }
                break;

            case R.id.nohead:
                noheadBool = !noheadBool;
                if (noheadBool) {
                    mNohead_img.setImageResource(R.mipmap.nohead_sel);
                } else {
                    mNohead_img.setImageResource(R.mipmap.nohead_nor);
                }
                // XOR keeps bit 0x10 in step with noheadBool only while both start out off.
                // onCreate and startsendMsg keep them that way when the screen starts.
                newtargets[5] ^= 0x10;
                break;
            case R.id.file:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.roll:
                // Roll sets bit 0x08. If it is not tapped again, the 3 s timer clears it through
                // TIME_TURNUP.
                if (!rollBool) {
                    rollBool = true;
                    newtargets[5] |= 0x08;
                    mRoll_img.setImageResource(R.mipmap.roll_sel);
                    StartTurnupTimer();
                } else {
                    StopTurnupTimer();
                    rollBool = false;
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                }
                break;
            // Button-driven recording. Unlike recordVideo, stopping plays no sound and neither
            // branch sends VEDIO, so gesture detection is left as it is.
            case R.id.video:
                if (recording) {
                    mVideoView.stopRecordVideo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StopTimerTask();
                            mRecord.setImageResource(R.mipmap.video_nor);
                            record_time.setVisibility(View.GONE);
                            record_time.setText("00:00");
                            record_time.setVisibility(View.GONE);
                        }
                    });
                } else {
                    MyApplication.playSound(3, 0);
                    Date date = new Date();
                    String str = FileManageSys.y_sformat.format(date);

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecord.setImageResource(R.mipmap.video_sel);

                                record_time.setVisibility(View.VISIBLE);
                            }
                        });
                        videoFileName = "REC" + str;
                        videoPath = videopath.substring(0, videopath.length() - 1);
                        try {
                            // The user id and Wi-Fi check comes first here, then the board and
                            // frame width.
                            if (userId == 2 || WifiStateReceiver.getWifiName(this)) {
                                mVideoView.takePicture(videoPath, "REC" + str, 1920, 1080, 1);
                                mVideoView.startRecordVideo(videopath, videoFileName, 1920, 1080);
                            } else {
                                if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                                    mVideoView.takePicture(videoPath, "REC" + str, 1280, 720, 1);
                                    mVideoView.startRecordVideo(videopath, videoFileName, 1280, 720);
                                } else {
                                    mVideoView.takePicture(videoPath, "REC" + str, 640, 480, 1);
                                    mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StartTimerTask();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            // Button photo: same size order as the video button, so 1920x1080 wins whenever userId
            // is 2. No TAKEPHTO message is sent, so st and gesture detection are not touched.
            case R.id.takephoto:
                MyApplication.playSound(2, 0);
                Date date = new Date();
                String str = FileManageSys.y_sformat.format(date);
                photoFileName = "PIC" + str;
                pho = photopath.substring(0, photopath.length() - 1);
                try {
                    if (userId == 2 || WifiStateReceiver.getWifiName(this)) {
                        mVideoView.takePicture(pho, photoFileName, 1920, 1080, 1);
                    } else {
                        if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                            mVideoView.takePicture(pho, photoFileName, 1280, 720, 1);
                        } else {
                            mVideoView.takePicture(pho, photoFileName, 640, 480, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A one-second pulse: bit 0x01 is set now and the delayed runnable clears it with
            // 0xfe, so about 25 frames carry it. Landing (0x02 with 0xfd) and stop (0x04 with
            // 0xfb) follow the same pattern.
            case R.id.takeoff:
                newtargets[5] |= 0x01;
                mTakeoff_img.setImageResource(R.mipmap.takeoff_sel);
                Runnable takeoffRun = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfe;
                        mTakeoff_img.setImageResource(R.mipmap.takeoff_nor);
                    }
                };
                new Handler().postDelayed(takeoffRun, 1000);
                break;
            case R.id.landing:
                newtargets[5] |= 0x02;
                mLanding_img.setImageResource(R.mipmap.landing_sel);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfd;
                        mLanding_img.setImageResource(R.mipmap.landing_nor);
                    }
                };
                new Handler().postDelayed(runnable, 1000);
                break;
            // Sets bit 0x80 for one second, writes a zero to each of the four stored trims and
            // re-initialises the trim bars so they reflect the reset.
            case R.id.checkout:
                newtargets[5] |= 0x80;
                userInfocount.edit().putInt("elev", 0).apply();
                userInfocount.edit().putInt("rudd", 0).apply();
                userInfocount.edit().putInt("aile", 0).apply();
                userInfocount.edit().putInt("thro", 0).apply();
                package1.initView();
                package2.initView();
                package3.initView();
                package4.initView();

                mCheckout_img.setImageResource(R.mipmap.checkout_sel);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0x7f;
                        mCheckout_img.setImageResource(R.mipmap.checkout_nor);
                    }
                };
                new Handler().postDelayed(run, 1000);
                break;

            case R.id.rev:

                // Flips the picture by 180 degrees in the view itself; nothing is added to the
                // control frame.
                mVideoView.setRotation180(!mVideoView.isRotation180());

                break;
            case R.id.d3:
                mVideoView.setVrMode(!mVideoView.isVrMode());
                // The icon follows the VR state read back from the view after the toggle.
                if (mVideoView.isVrMode()) {
                    m3D_img.setImageResource(R.mipmap.d3_sel);
                } else {
                    m3D_img.setImageResource(R.mipmap.d3_nor);
                }
                break;

            case R.id.hide:
                // Ignored while control is off. On, it sets 0x40, makes both sticks centre,
                // centres the throttle and shows takeoff, landing and stop. Off clears the bit
                // with 0xbf, goes back to low throttle and hides those buttons.
                if(!onBool){
                    return;
                }
                mHide_img.setFocusable(true); // 焦点
                hideBool = !hideBool;
                if (hideBool) {
                    mHide_img.setImageResource(R.mipmap.hid_sel);
                    newtargets[5] |= 0x40;
                    show1.setMidlleBoolean(true);
                    show2.setMidlleBoolean(true);
                    show1.setMiddleThro();

                    mTakeoff_img.setVisibility(View.VISIBLE);
                    mLanding_img.setVisibility(View.VISIBLE);
                    mStop_img.setVisibility(View.VISIBLE);
                } else {
                    mHide_img.setImageResource(R.mipmap.hid_nor);
                    newtargets[5] &= 0xbf;
                    show1.setMidlleBoolean(false);
                    show2.setMidlleBoolean(false);
                    show1.setlowThro();
                    mTakeoff_img.setVisibility(View.GONE);
                    mLanding_img.setVisibility(View.GONE);
                    mStop_img.setVisibility(View.GONE);
                }
                break;

            case R.id.speed:
                // Taps cycle through presscount % 3: the first tap gives 60, the second 100 and
                // the third 30, which is the speed set in onCreate. The gravity sensor's speed is
                // updated only while gravity is on.
                presscount += 1;
                int modeSet = presscount % 3;
                if (modeSet == 1) {
                    show2.setSpeed(60);
                    if (gravityBool) {
                        Accelerate.setSpeed(60);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_2);
                } else if (modeSet == 2) {
                    show2.setSpeed(100);
                    if (gravityBool) {
                        Accelerate.setSpeed(100);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_3);
                } else if (modeSet == 0) {
                    show2.setSpeed(30);
                    if (gravityBool) {
                        Accelerate.setSpeed(30);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_1);
                }

                break;
            case R.id.stop:
                mStop_img.setImageResource(R.mipmap.stop_sel);
                newtargets[5] |= 0x04;
                Runnable stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfb;
                        mStop_img.setImageResource(R.mipmap.stop_nor);
                    }
                };
                new Handler().postDelayed(stopRunnable, 1000);
                break;

            default:
                break;
        }
    }

    private void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    /**
     * One-shot, 3000 ms. It posts TIME_TURNUP so that the roll bit is cleared on the main thread.
     */
    private void StartTurnupTimer() {
        turnuptimer = new Timer();
        turnuptimer.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = TIME_TURNUP;
                UI_Handler.sendMessage(msg);
            }
        }, 3000);
    }

    private void StopTurnupTimer() {
        if (rollBool) {
            if (turnuptimer != null) {
                turnuptimer.cancel();
                // Set to null so that a later roll tap creates a fresh timer.
                turnuptimer = null;
            }
        }
    }

    /**
     * Roll pulse of 300 ms: sets 0x08 and, through a Handler, clears it along with rollBool and
     * the icon. It does not set rollBool or start the 3 s timer.
     */
    public void startRoll() {
        newtargets[5] |= 0x08;
        mRoll_img.setImageResource(R.mipmap.roll_sel);
        Runnable rollRun = new Runnable() {
            @Override
            public void run() {
                mRoll_img.setImageResource(R.mipmap.roll_nor);
                rollBool = false;
                newtargets[5] &= 0xf7;
            }
        };
        new Handler().postDelayed(rollRun, 300);
    }

    private void slidercurrent() {
        // Reads the stored layout, 2 by default. Layouts 1 and 2 give the two joysticks and four
        // trim bars different modes and re-initialise the bars. Any other stored value leaves the
        // modes the views started with.
        selectmode = userInfo.getInt("values", 2);
        if (selectmode == 1) {
            show1.mode = 1;
            show2.mode = 2;
            package1.setmode = 1;
            package2.setmode = 3;
            package3.setmode = 2;
            package4.setmode = 4;
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }
        if (selectmode == 2) {
            show1.mode = 2;
            show2.mode = 1;
            package1.setmode = 2;
            package2.setmode = 3;
            package3.setmode = 4;
            package4.setmode = 1;
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }


    }

    /**
     * Centres aile, elev and rudd at 128 and puts throttle at 0. A knob at rest sits at
     * (slidersize − radius)/2, and a stick in mode 2 has its knob moved to the bottom, slidersize
     * − radius. With slidersize 300 and radius 60 that is 120 and 240. show1's radius is used for
     * both sticks.
     */
    private void initcurrent() {
        show2.elev = 128;
        show2.aile = 128;
        show1.thro = 0;
        show1.rudd = 128;
        show1.currentY = (slidersize - show1.radius) / 2;
        show1.currentX = (slidersize - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (slidersize - show1.radius) / 2;
        show2.currentX = (slidersize - show1.radius) / 2;
        show2.postInvalidate();
        if (show1.mode == 2) {
            show1.currentY = slidersize - show1.radius;
            show1.currentX = (slidersize - show1.radius) / 2;
            show1.postInvalidate();
        }
        if (show2.mode == 2) {
            show2.currentY = slidersize - show1.radius;
            show2.currentX = (slidersize - show1.radius) / 2;
            show2.postInvalidate();
        }

    }

    private void StopTimerTask() {
        // Safe to call repeatedly, from result callbacks, from the stop paths and from onDestroy,
        // because the field is set to null after cancelling.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public void boradId(int icType, int boardId) {
        // A report with either value at zero is dropped, so icType and ijkboradId are always
        // updated together.
        if (boardId != 0 && icType != 0) {
            this.icType = icType;
            ijkboradId = boardId;
            Log.e("boradId ", "boradId " + ijkboradId);

        }
    }

    @Override
    public void userId(int s) {
        // Zero is not stored; the log prints the value currently kept.
        if (s != 0) this.userId = s;
        Log.e("boradId ", "userId " + userId);

    }
}
