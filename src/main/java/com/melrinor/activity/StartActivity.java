/*
 * Runs a drone control screen over a WiFi video board: it shows the board's live video, sends an
 * 8-byte control frame every 40 ms while control is switched on, and saves photos and videos to
 * the phone and the board's SD card. Two on-screen sticks (show1, show2) plus four trim bars
 * (Seekbar_package) give the four axis bytes, and flight buttons set or pulse bits in byte 5 of
 * the static newtargets array. Button handlers on the main thread write that array while a Timer
 * thread copies it, adds a checksum and sends it. Gesture detection through LogicGuest starts a 3
 * s countdown that ends in a photo or a recording toggle. onResume attaches this activity as the
 * LogicWiFi callback and starts playback, onPause detaches it and stops recording, and onDestroy
 * stops playback and all timers.
 */
package com.melrinor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.logic.lgwifilib.LogicGuest;
import com.logic.lgwifilib.LogicWiFi;
import com.logic.newsurfacelib.lgHwEncoder;
import com.logic.newsurfacelib.lgXxhView;
import com.logic.utils.FileManageSys;
import com.logic.utils.MediaScannerNotifier;
import com.melrinor.R;
import com.melrinor.myview.Accelerate;
import com.melrinor.myview.AirSld;
import com.melrinor.myview.MyTrackView;
import com.melrinor.myview.Seekbar_package;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives board callbacks (stream, SD card, parameters), list item and view clicks, and hardware
 * encoder output for phone recording, all in this one class.
 */
public  class StartActivity extends AutoLayoutActivity implements LogicWiFi.LogicWiFiInterface,
        AdapterView.OnItemClickListener, View.OnClickListener, lgHwEncoder.lgHwEncoderInterface {

    private static final int BG = 0x1111;
    public int mImageId;
    private int mBoardId;
    /**
     * Control frame shared with the send timer: byte 0 is the 0x66 header, bytes 1 to 4 are
     * aileron, elevator, throttle and rudder, byte 5 holds flag bits, byte 6 the checksum and byte
     * 7 the 0x99 trailer. The handlers below use byte 5 bits as 0x01 takeoff, 0x02 landing, 0x04
     * stop, 0x08 roll, 0x10 nohead, 0x40 hide and 0x80 checkout.
     */
    public static byte[] newtargets = new byte[8];
    /**
     * BoardID shifted right by 10, read when roll is switched on; when it equals 2 the send timer
     * replaces bytes 1 or 2 from show2.aileTag.
     */
    public static int boardId;
    private lgXxhView video_view;
    public static ImageView mRoll_img,trackball;
    private ImageView m3D_img, mTrack_img, mSetting_img, mOn_img,
            mTakeoff_img, mNohead_img, mGravity_img, mRev_img, mCheckout_img,
            mHide_img, mVga_img,  mLanding_img,  mStop_img,
            mSpeed_img, mRecord, tra_sub, mMovjar_iv, mMovja_iv;
    private TextView record_time, guest_time, mWifiName, versionText, mTextView;
    private EditText inputName;
    private ListView mListView;
    public static AirSld show1, show2;
    private Seekbar_package package1, package2, package3, package4;
    private Timer timersend, bgTimer, guestTimer, timer, turnuptimer;
    private SharedPreferences userInfo;
    private LinearLayout mSetting_ll;
    /**
     * Static like newtargets, so onCreate resets it together with byte 5.
     */
    public static boolean rollBool =false;
    private boolean settingBool = false, d3bool = false, trackBool = false, vgaBool = false, onBool = false, hideBool = false,
            noheadBool = false, gravityBool = false, RecButFlag = false;
    private static final int TIME_TURNUP = 0x111;
    private Bitmap bitmap;
    /**
     * rateCount steps through 0 to 4 on presses of the track speed button; rate is the base added
     * to it in onTrackClick.
     */
    private int rate = 0, rateCount = 0;
    private Accelerate acc;
    /**
     * Counts speed button presses; its remainder by 3 picks one of three speeds.
     */
    private int presscount = 0;
    String st;
    private float slidersize;
    private MyTrackView mTrackView;
    /**
     * Axis values after adding trim and clamping to 0..255, written by the send timer thread.
     */
    private int throValue, elevValue, aileValue, ruddValue;
    private TimerTask mTimerTask;
    private LogicGuest logicGuest;
    private byte isVga = 1;
    private String recordTime, name = "";
    private String wifiName;
    private int selectmode;
    /**
     * result keeps the last channel SetParameters return; isSdOnlie is set from
     * CallbackSdCarBasicInFo.
     */
    int result, recordstatus = -1, isSdOnlie = -1;
    SharedPreferences userInfocount;
    private static final int VEDIO = 0x211;
    /**
     * Shares its value with TIME_TURNUP, but the two go to different handlers (mHandler and
     * UI_Handler), so they never meet in one switch.
     */
    private static final int TAKEPHTO = 0x111;
    private static final int STREAMFORAMT = 0x68;
    /**
     * Copied from each incoming frame in CallbackStream.
     */
    public   int streamFormat = -1;  //视频格式
    /**
     * Set to 1 by the first video frame; the WiFi name button does nothing until then.
     */
    private int connectState = 0; //连接状态
    /**
     * Countdown seconds for gesture capture; closeTakePhotoTime puts it back to 3.
     */
    private int t = 3;
    /**
     * Channel index last picked in the list, shown in the label once the success dialog is
     * confirmed.
     */
    private int currentpage = 0;
    private int mScreenWidth = MyApplication.width;
    private int mScreenHeight = MyApplication.height;
    private String videoFileName;
    /**
     * File names are built by appending a timestamp and extension to these paths; onCreate and
     * onResume create the folders if absent.
     */
    private String photopath = FileManageSys.get_snapshot_path();          //拍照、录像存储路径。
    private String videopath = FileManageSys.get_record_path();
    private float sldmarginleft = 0;
    private ArrayList<String> mArrayList = new ArrayList<String>();
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();

    private static final int TIME_UPDATE = 100;

    /**
     * Builds the screen and starts the storage permission request; playback itself only starts in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while piloting and watching video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists())
            photofolder.mkdirs();
        if (!videofolder.exists())
            videofolder.mkdirs();
        // The flags and roll are static and outlive a screen; a new one starts with its buttons off.
        newtargets[5] = 0;
        rollBool = false;
        // initView must run first, because slidercurrent, initcurrent and setSpeed use the views
        // it looks up.
        initView();
        // Speed 30 matches presscount 0, the state whose icon is speed_1.
        show2.setSpeed(30);
        slidercurrent();
        initcurrent();
        logicGuest = LogicGuest.getInstance();
        logicGuest.setCallbackGuestListener(new LogicGuest.CallbackGuestListener() {


            @Override
            public void CallbackGuestState(String state) {
                // st is read later by the countdown timer thread to decide between photo and
                // video.
                st = state;
                if (state.equals(LogicGuest.GUEST_YES)){

                    // While RecordState() is 2 a photo gesture is dropped and st cleared, so
                    // detection keeps running and no countdown starts.
                    if (mLogicWiFi.RecordState() == 2){
                        st = "";
                        return;
                    }

                    // Detection is stopped during the countdown; mHandler restarts it after the
                    // photo or recording toggle.
                    logicGuest.stopGuest();
                    startTakeTime();
                }
                // A second recognised gesture state also runs the countdown, which ends in
                // startVideo instead of takePhoto.
                if (state.equals(LogicGuest.GUEST_SHOUZHANG)){
                    logicGuest.stopGuest();
                    startTakeTime();
                }

            }
        });


        // Requests storage write access with request code 200, the code the listener acts on. The
        // rationale dialog either resumes or cancels the request.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 自定义对话框：
                        AlertDialog.newBuilder(StartActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Asks for the permission again; cancel below ends the
                                        // request and the listener gets onFailed.
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 用户拒绝申请，停止执行接下来的操作。
                                        rationale.cancel();
                                    }
                                }).show();
                    }
                })
                .callback(listener)
                .start();

    }
    /**
     * Handles the outcome for request code 200 only; other codes pass with no effect.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            if (requestCode == 200) {
                Toast.makeText(StartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 200) {

                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(StartActivity.this, deniedPermissions)) {
                    // 用AndPermission默认的提示语。
                    SettingService settingService =AndPermission.defineSettingDialog(StartActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };


    /**
     * Called from the countdown timer thread once a photo gesture ends its count, so it uses
     * mHandler to reach the main thread for the toast and for restarting detection.
     */
    private void takePhoto() {

        // Needs IsConnect() to be exactly 1; the Take photo button accepts any positive value.
        if (mLogicWiFi.IsConnect() == 1) {
            int x = 0, y = 0;
            // A true getWifiName fixes the size at 1920x1080; otherwise the board's image id picks
            // it. Example: BoardID 0x20000 gives id 2, so 1920x1080. An id outside 1 to 4 leaves
            // 0x0.
            if (WifiStateReceiver.getWifiName(this)) {
                x = 1920;
                y = 1080;
            } else {
                int id = setImageChange();
                if (id == 1) {
                    x = 1280;
                    y = 720;
                } else if (id == 2) {
                    x = 1920;
                    y = 1080;
                } else if (id == 3) {
                    x = 2560;
                    y = 1440;
                } else if (id == 4) {
                    x = 4608;
                    y = 3456;
                }
            }
            Date pdate = new Date();
            String ptime = FileManageSys.y_sformat.format(pdate);
            String photoName = photopath + ptime + ".jpg";

            mLogicWiFi.CapturePhoto(photoName, x, y);
            // The board is asked to shoot onto its SD card only when the card is present and not
            // full.
            if (mLogicWiFi.SdOnLine() && !mLogicWiFi.SdIsFull())
                mLogicWiFi.SdCarGeneralPhoto(1);   //SD卡拍照。

            MyApplication.playSound(2,0);
            // mHandler shows the toast and restarts gesture detection 1 s later.
            mHandler.sendEmptyMessage(TAKEPHTO);


        }
    }

    /**
     * Starts a one-per-time countdown: with guestTimer still set, a second gesture is ignored.
     */
    private void startTakeTime() {
        if (guestTimer == null) {
            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1,0);

            guestTimer = new Timer();
            // Ticks every second after a 1 s delay. Trace from t = 3: ticks show 2 and 1; on the
            // third tick t is 0, the timer is closed (t back to 3) and the action runs, about 3 s
            // after the gesture.
            guestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    t--;
                    if (t < 1) {
                        closeTakePhotoTime();

                        if (st.equals(LogicGuest.GUEST_YES)) {
                            takePhoto();
                        }
                        if (st.equals(LogicGuest.GUEST_SHOUZHANG)) {
                            startVideo();
                        }
                    }
                    // The label update must run on the main thread; after the last tick it shows
                    // 3, but the label has just been hidden.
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
     * Resets the countdown and cancels its timer; with no timer running it only resets the label,
     * so onDestroy can call it at any time.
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
     * Toggles recording on RecButFlag and may be called from the countdown thread, hence
     * runOnUiThread for every view change.
     */
    private void startVideo() {
        if (mLogicWiFi.IsConnect() == 1) {
            if (!RecButFlag) {      //开始录像
                MyApplication.playSound(3,0);


                RecButFlag = true;
                Date date = new Date();
                // The .mp4 and its .jpg thumbnail share one timestamp, so the pair can be matched
                // by name.
                String time = FileManageSys.y_sformat.format(date);
                videoFileName = videopath + time + ".mp4";
                String thum = videopath + time + ".jpg";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_sel);
                        record_time.setVisibility(View.VISIBLE);
                    }
                });
                // Each VEDIO message schedules a detection restart 1 s later, only if detection is
                // switched on.
                mHandler.sendEmptyMessage(VEDIO);

                // The encoder size decides the recorded size: 1920x1080 for the getWifiName case
                // or image id 2, else 1280x720, with a thumbnail size of 0x0 passed for that case.
                if (WifiStateReceiver.getWifiName(this) || setImageChange() == 2) {        // 录像及MP4缩略图
                    // Recording to the phone starts later, when the encoder reports SPS/PPS in
                    // lgHwEncoderSpsPps, which opens videoFileName.
                    video_view.startHwEncoder(1920, 1080, this);
                    mLogicWiFi.CapturePhoto(thum, 1920, 1080);
                } else {
                    video_view.startHwEncoder(1280, 720, this);
                    mLogicWiFi.CapturePhoto(thum, 0, 0);
                }

                // Polls the recording time every 500 ms for the label.
                StartTimerTask();

                mHandler.sendEmptyMessage(VEDIO);

                // SD卡录像
                if (!mLogicWiFi.SdIsFull() && mLogicWiFi.SdOnLine()) {
                    mLogicWiFi.SetSdCarFileFormat(1, "mp4");
                    mLogicWiFi.StartSdCarRecord();    // SD卡开始录像。
                }

            } else {       //停止录像
                // Stopping the encoder leads to lgHwEncoderStop, which stops the phone recording
                // and notifies the media scanner.
                RecButFlag = false;
                mLogicWiFi.StopSdCarRecord();  // 停止SD卡录像。

                video_view.stopHwEncoder();

                MyApplication.playSound(3,0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_nor);
                        record_time.setVisibility(View.GONE);
                        record_time.setText("00:00");
                        record_time.setVisibility(View.GONE);
                    }
                });
                StopTimerTask();
                mHandler.sendEmptyMessage(VEDIO);
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only while gesture detection is switched on.
            if (vgaBool) {
                logicGuest.startGuest();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TAKEPHTO:
                    Toast.makeText(StartActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
                    // Restarts detection and clears st 1 s after the photo, whether or not the
                    // detection button is on.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            logicGuest.startGuest();
                            st = "" ;
                        }
                    };
                    new Handler().postDelayed(run, 1000);
                    break;

                case VEDIO:
                    // Restarts detection 1 s after a recording toggle, if it is switched on.
                    new Handler().postDelayed(runnable, 1000);


                    break;
            }
        }
    };

    /**
     * Looks up all views and then places the sticks and trim bars from the screen size in
     * MyApplication, since their positions are set in code.
     */
    private void initView() {
        versionText = (TextView) findViewById(R.id.textddd);
        guest_time = (TextView) findViewById(R.id.guest_time);
        inputName = (EditText) findViewById(R.id.inputName);
        mWifiName = (TextView) findViewById(R.id.wifiname);
        mListView = (ListView) findViewById(R.id.channeList); //换信道
        mListView.setOnItemClickListener(this);
        mTextView = (TextView) findViewById(R.id.textView);
        mWifiName.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        mMovjar_iv = (ImageView) findViewById(R.id.movja_viewr);
        mMovja_iv = (ImageView) findViewById(R.id.movja_view);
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

        video_view = (lgXxhView) findViewById(R.id.surfaceview);
        video_view.setVisibility(View.VISIBLE);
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

        slidersize = show1.airsize;

        // Integer division: on a 1920x1080 screen the margin is 135 px.
        sldmarginleft = mScreenHeight / 8;
        FrameLayout.LayoutParams show1Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // Left stick sits 135 px from the left and is centred vertically; with slidersize 400 its
        // top is (1080 - 400) / 2 = 340.
        show1Param.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show1.setLayoutParams(show1Param);

        FrameLayout.LayoutParams show2Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // Right stick mirrors it, leaving 1.2 stick widths before the right margin; with
        // slidersize 400 its left is 1920 - 135 - 480 = 1305.
        show2Param.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2), (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show2.setLayoutParams(show2Param);

        FrameLayout.LayoutParams package1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal trim bar under the left stick at 85 % of the height, centred on the stick
        // using half of package2's seekbarwidth.
        package1Params.setMargins((int) (sldmarginleft + slidersize / 2 - package2.seekbarwidth / 2.0), (int) (mScreenHeight * 0.85), 0, 0);
        package1.setLayoutParams(package1Params);

        FrameLayout.LayoutParams package2Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Second horizontal trim bar starts at 58 % of the width, on the right half.
        package2Params.setMargins((int) (mScreenWidth * 0.58), (int) (mScreenHeight * 0.85), 0, 0);
        package2.setLayoutParams(package2Params);

        FrameLayout.LayoutParams package3Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical trim bars sit at the left and right edges, vertically centred and raised by 6 %
        // of the height.
        package3Params.setMargins((int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 2.0 / 3), (int) ((mScreenHeight - package3.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);
        package3.setLayoutParams(package3Params);

        FrameLayout.LayoutParams package4Params = new FrameLayout.LayoutParams(-mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        package4Params.setMargins((int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3), (int) ((mScreenHeight - package4.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);
        package4.setLayoutParams(package4Params);

        // Sticks start in the no-hover state: no centre return and throttle at its low end,
        // matching hide being off.
        show1.setMidlleBoolean(false);
        show2.setMidlleBoolean(false);
        show1.setlowThro();
        show2.setlowThro();
    }

    /**
     * One-shot timer: 3 s after roll is switched on, UI_Handler clears the roll bit, so roll lasts
     * at most 3 s.
     */
    private void StartTurnupTimer() {
        turnuptimer = new Timer();
        turnuptimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UI_Handler.sendEmptyMessage(TIME_TURNUP);
            }
        }, 3000);
    }

    private void StopTurnupTimer() {
        // Only cancels while rollBool is set; UI_Handler calls this before clearing rollBool, so
        // its own timeout still cancels the timer.
        if (rollBool && turnuptimer != null) {
            turnuptimer.cancel();
            turnuptimer = null;
        }
    }

    /**
     * Only acts while track mode is on. rateCount is advanced for any view passed in, but only
     * tra_sub changes level and speed.
     */
    public void onTrackClick(View view) {

        if (trackBool) {

            tra_sub.setVisibility(View.VISIBLE);
            // Pre-increment then remainder, so presses step 1, 2, 3, 4, 0, 1 and so on.
            rateCount = ++rateCount % 5;


            switch (view.getId()) {


                case R.id.tra_sub:
                    switch (rateCount) {
                        case 0:
                            tra_sub.setImageLevel(0x5);
                            // With rate 0, step 0 gives the slowest setting: level 5 and
                            // Translate_Time (0 + 5) * 2.3 = 11.5, against 2.3 for step 1.
                            MyTrackView.Translate_Time = (rate + 5) * 2.3;
                            break;
                        case 1:
                            tra_sub.setImageLevel(0x1);
                            MyTrackView.Translate_Time = (rate + 1) * 2.3;
                            break;
                        case 2:
                            tra_sub.setImageLevel(0x2);
                            MyTrackView.Translate_Time = (rate + 2) * 2.3;
                            break;
                        case 3:
                            tra_sub.setImageLevel(0x3);
                            MyTrackView.Translate_Time = (rate + 3) * 2.3;
                            break;
                        case 4:
                            tra_sub.setImageLevel(0x4);
                            MyTrackView.Translate_Time = (rate + 4) * 2.3;
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Blocks sending at the library first, then cancels the send timer; null checks make repeated
     * calls do nothing.
     */
    private void stopSendMsg() {
        mLogicWiFi.EnableSendData = false;
        if (timersend != null) {
            timersend.cancel();
            timersend = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void startsendMsg() {
        // The pulse bits are cleared each time sending starts, so a pulse still set when sending
        // stopped is not sent again. Hide (0x40) and nohead (0x10) stay, as their buttons still
        // show them on.
        newtargets[5] &= 0x50;
        // Sends at a fixed 40 ms period from no delay, about 25 frames per second, on the Timer
        // thread.
        timersend = new Timer();
        timersend.schedule(new TimerTask() {
            @Override
            public void run() {
                // Frames are built and sent only while the board reports a connection.
                if (mLogicWiFi.IsConnect() != 0) {
                    // Each axis is stick value plus stored trim, clamped to one byte. Example:
                    // aile 250 with trim 10 gives 260, sent as 0xff; -5 would be sent as 0x00.
                    aileValue = show2.aile + Seekbar_package.aile;
                    elevValue = show2.elev + Seekbar_package.elev;
                    throValue = show1.thro + Seekbar_package.thro;
                    ruddValue = show1.rudd + Seekbar_package.rudd;
                    if (aileValue > 0xff) {
                        aileValue = 0xff;
                    } else if (aileValue < 0x00) {
                        aileValue = 0x00;
                    }
                    if (elevValue > 0xff) {
                        elevValue = 0xff;
                    } else if (elevValue < 0x00) {
                        elevValue = 0x00;
                    }
                    if (throValue > 0xff) {
                        throValue = 0xff;
                    } else if (throValue < 0x00) {
                        throValue = 0x00;
                    }
                    if (ruddValue > 0xff) {
                        ruddValue = 0xff;
                    } else if (ruddValue < 0x00) {
                        ruddValue = 0x00;
                    }
                    newtargets[0] = 0x66;
                    newtargets[7] = (byte) 0x99;
                    newtargets[1] = (byte) aileValue;
                    newtargets[2] = (byte) elevValue;
                    newtargets[3] = (byte) throValue;
                    newtargets[4] = (byte) ruddValue;


                    // On board id 2 the right stick's aileTag forces one axis to a full end: 1 and
                    // 2 set aileron to 0xff or 0x00, 3 and 4 set elevator.
                    if (boardId == 2) {
                        if (show2.aileTag == 1) {
                            newtargets[1] = (byte) 0xff;
                        } else if (show2.aileTag == 2) {
                            newtargets[1] = (byte) 0x0;
                        } else if (show2.aileTag == 3) {
                            newtargets[2] = (byte) 0xff;
                        } else if (show2.aileTag == 4) {
                            newtargets[2] = (byte) 0x0;
                        }
                    }
                    // Track mode replaces aileron and elevator with the track view's values after
                    // the stick and board overrides.
                    if (trackBool) {
                        newtargets[1] = (byte) mTrackView.getTrackValueX();
                        newtargets[2] = (byte) mTrackView.getTrackValueY();
                    }

                    // Byte 6 is the XOR of bytes 1 to 5, so it has to be computed after every
                    // override of bytes 1 and 2 above. Example: 0x80 ^ 0x80 ^ 0x00 ^ 0x80 ^ 0x00 =
                    // 0x80. It is computed on a copy, so a flag that a button changes meanwhile
                    // cannot split it from its frame.
                    byte[] frame = newtargets.clone();
                    frame[6] = (byte) ((frame[1] ^ frame[2] ^ frame[3] ^ frame[4] ^ frame[5]) & 0xff);
                    //Send Data
                    if ((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege()) || mLogicWiFi.Protocol() < 3) {
                        mLogicWiFi.EnableSendData = true;
                        mLogicWiFi.SendCtrlData(frame, frame.length);
                    } else {
                        mLogicWiFi.EnableSendData = false;
                    }
                }
            }
        }, 0, 40);
    }

    /**
     * Reattaches the callbacks and restarts playback on every resume, since onPause sets Interface
     * to null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLogicLib();
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists())
            photofolder.mkdirs();
        if (!videofolder.exists())
            videofolder.mkdirs();

    }

    /**
     * Configures LogicWiFi fields and sets this activity as its callback before StartPlay, so
     * frames reach CallbackStream from the first one.
     */
    private void initLogicLib() {
        // 设置LogicWiFi回调接口对象。
        mLogicWiFi.Interface = StartActivity.this;

        // 设置建立连接超时时间。
        mLogicWiFi.ConnetTimeOut = 500L;

        //设置接收超时时间为4秒
        mLogicWiFi.RecvTimeOutMs = 4000;

        //设置解码类型。
        mLogicWiFi.DecodeType = 1;

        //设置视频缓冲模式。
        mLogicWiFi.ListBufferType = 1;

        //设置视频缓冲队列个数。
        mLogicWiFi.ListCount = 5;

        // 禁止发送控制数据。
        mLogicWiFi.EnableSendData = false;

        // 设置音频播放。
        mLogicWiFi.AudioPlay = 50;

        // 禁止音频采集。
        mLogicWiFi.AudioCapture = false;

        // 设置音频录像模式。
        mLogicWiFi.AudioRecType = 0;

        // 设置音频采集后推送数据类型
        mLogicWiFi.AudioPushType = 2;

        // 启动自动获取控制权限。
        mLogicWiFi.AutoGetPriv = true;

        // 禁止飞行调试模式
        mLogicWiFi.EableFlyDbugData = false;

        // 启动播放。
        mLogicWiFi.StartPlay(4, 0);
    }


    /**
     * Dispatches the screen's buttons by view id; several cases only act while control is switched
     * on (onBool).
     */
    public void ControlClick(View view) {
        switch (view.getId()) {
            case R.id.backmain:
                // Sending stops before finish so no frames go out after leaving.
                stopSendMsg();
                finish();
                break;

            case R.id.d3:

                if (video_view != null) {
                    // Flips the video view's VR mode and shows the matching icon.
                    video_view.EnableVR = !video_view.EnableVR;
                    if (video_view.EnableVR) {
                        m3D_img.setImageResource(R.mipmap.d3_sel);
                    } else {
                        m3D_img.setImageResource(R.mipmap.d3_nor);
                    }
                }

                break;

            case R.id.track:
                // Track mode can be toggled only while control is on; it swaps the right stick and
                // trim bars for the track view.
                if (onBool) {
                    if (!trackBool) {
                        trackBool = true;  //点击开启
                        tra_sub.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrack_img.setImageResource(R.mipmap.travel_sel);
                        show2.setVisibility(View.GONE);
                        mTrackView.setVisibility(View.VISIBLE);
                    } else {
                        trackBool = false;
                        tra_sub.setVisibility(View.GONE);

                        // The track animation is ended before the view is hidden.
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
            case R.id.speed:
                presscount++;
                // Cycle 1 → 60, 2 → 100, 0 → 30; the third press gives 3 % 3 = 0, back to 30 and
                // speed_1. The tilt control gets the same speed only while it is on.
                int count = presscount % 3;
                if (count == 1) {
                    show2.setSpeed(60);
                    if (gravityBool) {
                        Accelerate.setSpeed(60);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_2);

                } else if (count == 2) {
                    show2.setSpeed(100);
                    if (gravityBool) {
                        Accelerate.setSpeed(100);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_3);
                } else if (count == 0) {
                    show2.setSpeed(30);
                    if (gravityBool) {
                        Accelerate.setSpeed(30);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_1);
                }
                break;
            case R.id.on:
                // Turning on starts the send timer and shows the controls, restoring the hide and
                // track layouts if those were left on; turning off stops sending and hides them.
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
                        // The track ball is hidden here but is not shown again when control is
                        // turned back on.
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
            case R.id.nohead:
                noheadBool = !noheadBool;
                if (noheadBool) {
                    mNohead_img.setImageResource(R.mipmap.nohead_sel);
                } else {
                    mNohead_img.setImageResource(R.mipmap.nohead_nor);
                }
                // Flipped by XOR so the bit follows noheadBool; both start off, since onCreate
                // clears byte 5.
                newtargets[5] ^= 0x10;
                break;
            case R.id.roll:
                if (!rollBool) {
                    rollBool = true;
                    // Stores the board id for the send timer's board 2 overrides.
                    boardId = mLogicWiFi.BoardID() >> 0x0a;
                    // Sets the roll bit and schedules its removal 3 s later unless roll is turned
                    // off first.
                    newtargets[5] |= 0x08;
                    mRoll_img.setImageResource(R.mipmap.roll_sel);

                    StartTurnupTimer();

                } else {
                    StopTurnupTimer ();
                    rollBool =false;
                    // 0xf7 clears only the 0x08 roll bit and keeps the other flags.
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                }
                break;
            case R.id.hide:
                // Hide (bit 0x40) works only while control is on: the sticks return to centre,
                // throttle goes to middle and the takeoff, landing and stop buttons appear.
                if (onBool) {
                    mHide_img.setFocusable(true);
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
                }
                break;
            case R.id.takeoff:
                // Takeoff is a pulse: the bit stays set for 1 s, about 25 sent frames, then the
                // main-thread handler clears it with 0xfe.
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
            case R.id.checkout:
                // Checkout pulses bit 0x80 for 1 s and also zeros the four saved trims in the
                // default preferences, then reloads the trim bars so they show zero.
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
                Runnable checkRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0x7f;
                        mCheckout_img.setImageResource(R.mipmap.checkout_nor);
                    }
                };
                new Handler().postDelayed(checkRunnable, 1000);
                break;
            case R.id.rev:
                // Both branches send the same one-byte value 0x06 under the mirror image key
                // through SetParameters.
                if (mLogicWiFi.IsCtrlPrivilege() && mLogicWiFi.Protocol() >= 3) {
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
                    byte[] data = new byte[1];
                    data[0] = 0x06;
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), data));
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();
                } else {
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
                    byte[] data = new byte[1];
                    data[0] = 0x06;
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), data)); // 图传镜像配置信息。
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();
                }
                break;
            case R.id.gravity:
                gravityBool = !gravityBool;
                // A new Accelerate is made on each enable; disabling stops the one made last.
                if (gravityBool) {
                    acc = new Accelerate(this);
                    acc.startGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_sel);
                } else {
                    acc.stopGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_nor);
                }
                break;

            case R.id.stop:
                mStop_img.setImageResource(R.mipmap.stop_sel);
                // Stop is a 1 s pulse of bit 0x04, cleared with 0xfb.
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
            case R.id.landing:
                // Landing is a 1 s pulse of bit 0x02, cleared with 0xfd.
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
            case R.id.takephoto:
                // Manual photo: same size rules as takePhoto but accepts any positive IsConnect(),
                // asks the SD card photo without checking the card, and shows its own toast with
                // no sound or detection restart.
                if (mLogicWiFi.IsConnect() > 0) {
                    int x = 0, y = 0;
                    if (WifiStateReceiver.getWifiName(this)) {
                        x = 1920;
                        y = 1080;
                    } else {
                        int id = setImageChange();
                        if (id == 1) {
                            x = 1280;
                            y = 720;
                        } else if (id == 2) {
                            x = 1920;
                            y = 1080;
                        } else if (id == 3) {
                            x = 2560;
                            y = 1440;
                        } else if (id == 4) {
                            x = 4608;
                            y = 3456;
                        }
                    }
                    Date pdate = new Date();
                    String ptime = FileManageSys.y_sformat.format(pdate);
                    String photoName = photopath + ptime + ".jpg";

                    mLogicWiFi.CapturePhoto(photoName, x, y);
                    mLogicWiFi.SdCarGeneralPhoto(1); //SD卡拍照。

                    Toast.makeText(this, "Take photo Success", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.video:
                startVideo();
                break;
            case R.id.vga:
                // Starts or stops gesture detection; the countdown callbacks only run while it is
                // on.
                vgaBool = !vgaBool;
                if (vgaBool) {
                    logicGuest.startGuest();
                    mVga_img.setImageResource(R.mipmap.gust_sel);
                } else {
                    logicGuest.stopGuest();
                    mVga_img.setImageResource(R.mipmap.gust_nor);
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
            case R.id.file:

                // Opens the file browser screen.
                Intent intent = new Intent(this, ScanActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Image id is BoardID shifted right by 16 in total (10, then 6). Example: 0x30000 → 0xc0 → 3,
     * giving 2560x1440 in the photo code.
     */
    private int setImageChange() {
        mBoardId = mLogicWiFi.BoardID() >> 0x0a;
        mImageId = mBoardId >> 0x06;

        return mImageId;
    }

    /**
     * Reads the stick layout mode saved under "values" in test_info (default 2) and sets which
     * stick and trim bar carries which axis; any other value leaves the views as they are.
     */
    private void slidercurrent() {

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
     * 初始化参数
     */

    private void initcurrent() {

        // Neutral frame values: 128 centres aileron, elevator and rudder, and throttle starts at
        // 0.
        show2.elev = 128;
        show2.aile = 128;
        show1.thro = 0;
        show1.rudd = 128;
        // Knob centred in its square: offset (slidersize - radius) / 2 on both axes, using show1's
        // radius for both sticks.
        show1.currentY = (slidersize - show1.radius) / 2;
        show1.currentX = (slidersize - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (slidersize - show1.radius) / 2;
        show2.currentX = (slidersize - show1.radius) / 2;
        show2.postInvalidate();

        // The stick in mode 2 starts with its knob at the bottom, the low throttle position.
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


    /**
     * 页面转到后台，并没有finish.
     */
    @Override
    protected void onPause() {

        // Any nonzero RecordState stops phone and SD recording and the encoder, resets the record
        // button and label and stops the record timer.
        if (mLogicWiFi.RecordState() != 0) {

            // Sound 3 marks the end of the recording, as when it is stopped by hand.
            MyApplication.playSound(3,0);

            RecButFlag = false;
            mLogicWiFi.StopRecord();  // 停止手机录像。
            mLogicWiFi.StopSdCarRecord();  // 停止SD卡录像
            video_view.stopHwEncoder();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecord.setImageResource(R.mipmap.video_nor);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);
                }
            });

            StopTimerTask();
        }
        // With Interface cleared, library callbacks no longer reach the paused activity; onResume
        // sets it again.
        logicGuest.stopGuest();
        mLogicWiFi.Interface = null;
        super.onPause();

    }

    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_UPDATE:
                    // recordTime is written by the record timer thread just before this message is
                    // sent.
                    record_time.setText(recordTime);
                    break;
                case TIME_TURNUP:

                    StopTurnupTimer ();

                    // Roll timeout: clears bit 0x08 and resets the roll button as a manual
                    // switch-off would.
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                    rollBool =false;


                    break;
                case STREAMFORAMT:
                    // Decodes the byte array under key "movja" in the message bundle and shows the
                    // bitmap in both image views.
                    Bundle bundle = msg.getData();
                    byte[] b = bundle.getByteArray("movja");
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    mMovja_iv.setVisibility(View.VISIBLE);
                    mMovja_iv.setImageBitmap(bitmap);
                    mMovjar_iv.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 启动录像定时器。
     */
    private void StartTimerTask() {
        // 启动定时器。
        timer = new Timer();
        // Polls every 500 ms from no delay, so the label changes within half a second of each new
        // second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = mLogicWiFi.RecordTimes();   // 获取录像时间(毫秒)。
                recordTime = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 500);
    }

    /**
     * 关闭录像定时器。
     */
    private void StopTimerTask() {
        // 关闭定时器。
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 时间戳转为字符串显示。
     *
     * @param msTime 时间戳毫秒数。
     * @return String  返回字符串时间。
     */
    public static String lgformatTime(long msTime) {
        // Gives minutes and seconds only; minutes keep counting past 59. Example: 125000 ms →
        // "02:05"; 3725000 ms → 3725 s → "62:05".
        String PlayTimes = "";
        long l, s, m, h;

        l = msTime % 1000;
        msTime /= 1000;

        s = msTime % 60;
        msTime /= 60;

        m = msTime;
        msTime /= 60;

        h = msTime;

        if (m < 10)
            PlayTimes += "0" + m;
        else
            PlayTimes += "" + m;

        if (s < 10)
            PlayTimes += ":0" + s;
        else
            PlayTimes += ":" + s;

        return PlayTimes;
    }


    @Override
    protected void onDestroy() {
        // Stops sending, the countdown and the roll timer before stopping playback and detaching
        // the callbacks.
        stopSendMsg();
        closeTakePhotoTime();
        if (turnuptimer != null) {
            turnuptimer.cancel();
        }
        mLogicWiFi.StopPlay();
        logicGuest.stopGuest();
        mLogicWiFi.Interface = null;

        super.onDestroy();
    }

    /**
     * SD卡状态信息回调。
     *
     * @param SCSInFo SD卡状态信息。
     */
    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
    }

    /**
     * SD卡基本信息回调。
     *
     * @param InFo SD卡基本信息。
     */
    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
        // Keeps the SD card online state reported by the board.
        isSdOnlie = InFo.IsOnLine;
    }

    /**
     * SD卡照片or视频下载状态回调。
     *
     * @param ScdlStatus 下载状态信息
     */
    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {
    }

    /**
     * SD卡视频列表信息回调。
     *
     * @param FileNodeArray SD卡视频列表数据。
     */
    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {
    }

    /**
     * 板子端广播信息。
     *
     * @param bInFo 广播信息。
     */
    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {
    }

    /**
     * 视频板连接状态。
     *
     * @param status 连接状态。
     */
    @Override
    public void CallbackConnectState(int status) {

    }

    /**
     * 板子控制信息返回。
     *
     * @param RecvInFoArray 控制配置信息数组。
     */
    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {
        // Walks each returned parameter, skipping null entries, and builds a text dump of its
        // data: up to 100 bytes as unsigned numbers, then a count of the rest. Example: 150 bytes
        // gives 100 values and "...(50 B)".
        for (int j = 0; j < RecvInFoArray.length; j++) {
            LogicWiFi.lgRecvInFo RecvInFo = RecvInFoArray[j];
            if (RecvInFo == null) {
                continue;
            }
            String Dstr = "";
            if (RecvInFo.Data != null && RecvInFo.Data.length > 0) {
                if (RecvInFo.KeyId == 0x08) {

                    byte boardInfo = RecvInFo.Data[2];

                } else if (RecvInFo.KeyId == mLogicWiFi.getStBitRateKId()) {

                } else if (RecvInFo.KeyId == mLogicWiFi.getWiFiNameKId()) {

                }
                Dstr += "Data: [" + RecvInFo.Data.length + "] ";
                int i;
                for (i = 0; i < Math.min(100, RecvInFo.Data.length); i++) {
                    Dstr += ((int) RecvInFo.Data[i] & 0xff) + " ";
                }
                if (i < RecvInFo.Data.length) {
                    Dstr += "...(" + (RecvInFo.Data.length - i) + " B)";
                }
            }

        }
    }

    /**
     * 视频数据流回调。
     *
     * @param InFo     视频帧信息。
     * @param FrameBuf 视频帧数据。
     */
    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {

        // The first frame marks the board as connected, which allows the WiFi name button.
        streamFormat = InFo.StreamFormat;

        connectState = 1;
        if (InFo != null) {

            // Frames over 640x480 in both sides go to detection at half scale, others at full
            // scale. Example: 1280x720 → 0.5; 640x480 → 1.0, since the test is strict.
            if (InFo.Width > 640 && InFo.Height > 480) {
                logicGuest.setFrame(FrameBuf, InFo.Width, InFo.Height, 0.5f);
            } else {
                logicGuest.setFrame(FrameBuf, InFo.Width, InFo.Height, 1.0f);
            }

            // Detection gets the frame before the video view draws it.
            if (video_view != null)
                video_view.doFrame(InFo, FrameBuf);

        }

    }

    /**
     * H.264视频数据流回调
     *
     * @param InFo
     * @param Data
     */
    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {


    }


    /**
     * 手机录像YUV数据回调
     *
     * @param Data YUV数据。
     * @param w    Width。
     * @param h    Height。
     */
    @Override
    public void CallbackRecYuv(byte[] Data, int w, int h) {

    }

    /**
     * 照片拍摄完成后回调函数。
     *
     * @param path
     */
    @Override
    public void CallbackCapturePhoto(String path) {
        // Tells the media scanner about each saved photo so it shows up in the gallery.
        if (path != null) {
            new MediaScannerNotifier(this, path);
        }
    }


    /**
     * 板子升级进度
     *
     * @param Percent 百分比
     * @param statie  状态值
     */
    @Override
    public void CallbackUpgrade(int Percent, int statie) {


    }

    /**
     * 控件的点击事件。
     *
     * @param view
     */
    public void onClick(View view) {
        // The channel label opens the channel list; the WiFi name label sends the typed name as
        // the board's WiFi name.
        if (view.getId() == R.id.textView) {
            mListView.setVisibility(View.VISIBLE);  //点击信道
        } else if (view.getId() == R.id.wifiname) {  //wifi名
            // Works only after a video frame has arrived; the name is sent as bytes of the
            // platform default charset, and a positive SetParameters result counts as success.
            if (connectState == 1) {    //连接成功
                ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
                String name = inputName.getText().toString();
                byte[] data = name.getBytes();
                ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getWiFiNameKId(), data)); //wifi。
                int result = mLogicWiFi.SetParameters(ParArray);
                if (result > 0) {
                    Toast.makeText(this, " 成功设置wifi名，请重启板子", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "设置wifi名失败，请重试", Toast.LENGTH_SHORT).show();
                }


            }

        }
    }


    /**
     * 换信道的Listview里的item  的点击事件
     *
     * @param adapterView
     * @param view
     * @param position
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The list position itself is sent as the one-byte channel value, so the list order must
        // match the board's channel numbers.
        currentpage = position;
        ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
        byte[] data = {(byte) position};
        ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getWiFiChannelKId(), data));
        result = mLogicWiFi.SetParameters(ParArray);
        if (result > 0) {
            SetSuccess();
        } else {
            Toast.makeText(this, "设置信道失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success dialog: its negative button carries the listener that updates the label and hides
     * the list; the positive button only closes it.
     */
    private void SetSuccess() {
        android.app.AlertDialog.Builder builderdel = new android.app.AlertDialog.Builder(this);
        builderdel.setTitle("设置信道成功, 请重启板子");
        builderdel.setNegativeButton("是", mSetSuccessListener);
        builderdel.setPositiveButton("否", null);
        builderdel.create().show();

    }


    private DialogInterface.OnClickListener mSetSuccessListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // currentpage holds the channel from the last list click.
            mTextView.setText("Wifi Channel: " + currentpage);
            mListView.setVisibility(View.GONE);
        }

    };

    int startRecord = -1;   //录像接口回调。

    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
        // The encoder reports SPS/PPS once configured; phone recording starts only with a valid
        // size, non-empty SPS and PPS and a file name from startVideo.
        if (w > 0 && h > 0 && sps.length > 0 && pps.length > 0 && videoFileName != null) {
            startRecord = mLogicWiFi.StartAppRecord(w, h, true, videoFileName);   //启动手机录像。
            mLogicWiFi.RecSpsPps(sps, pps);   //设置录制图像 Sps、Pps 数据。


        }
    }

    @Override
    public void lgHwEncoderH264(byte[] h264, long pts, int keyFrame) {
        // Encoded frames go to the recorder only while GetAVRecModel() is 1 and the timestamp is
        // positive.
        if (mLogicWiFi.GetAVRecModel() == 1 && h264.length > 0 && pts > 0) {        //设置录像H264数据。
            mLogicWiFi.RecH26(h264, pts, keyFrame);
        }
    }

    @Override
    public void lgHwEncoderStop() {
        // Called after stopHwEncoder; stops the phone recording and registers the finished file
        // with the media scanner.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            mLogicWiFi.StopRecord();

            if (videoFileName != null) {      //通知媒体库扫描录像文件
                new MediaScannerNotifier(this, videoFileName);
            }
        }
    }
}
