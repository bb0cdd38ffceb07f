/*
 * Turns accelerometer tilt into two stick channels, forward/back and left/right, each in 0..255
 * with 128 as centre. It writes them into show2.elev and show2.aile and moves the ball of any
 * AirSld in mode 1 to match. The two AirSld views are taken from IjkStartActivity or
 * StartActivity, depending on MainActivity.ipId. startGravity registers the listener and sets
 * gravitytof on both views, which stops the mode-1 view from taking touches. stopGravity
 * unregisters it, recentres the views and clears gravitytof. The static speed value is shared by
 * every instance: 60 and 30 select narrower output ranges, and any other value uses the full
 * range.
 */
package com.melrinor.myview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.MyApplication;
import com.melrinor.activity.StartActivity;

public class Accelerate implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor asensor;

	private float size;
	private boolean endacc;

	/**
	 * Both views come from the active start activity. Only show2 receives channel values, while
	 * both can have their ball moved.
	 */
	private AirSld show1, show2;
	private int forword_back;
	private int left_right;
	private float MAX_ANGLE;

	private float middle;
	/**
	 * Static, so setSpeed affects every instance, including ones built later.
	 */
	private static int speed;

	//重力传感器构造函数进行相应的初始化
	public Accelerate(Context context) {
		//获取手机中传感器服务
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		//获取加速度传感器，为空则提示无法控制
		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		 // Without an accelerometer the user only gets a long toast, and construction continues.
		 if (asensor==null){
			 Toast.makeText(context, "No sensor, can not control!",
			 Toast.LENGTH_LONG).show();
		 }
		// An ipId of 1 selects the IjkStartActivity views; any other value selects the
		// StartActivity views.
		if(MainActivity.ipId==1){
			show1= IjkStartActivity.show1;
			show2= IjkStartActivity.show2;
		}else {
			show1= StartActivity.show1;
			show2= StartActivity.show2;
		}


		//设置当前值，倾斜的最大值，范围判断的时候用到
		MAX_ANGLE = 9;
		left_right = 128;
		forword_back = 128;
		// Half the screen height, the same side length AirSld uses for its background, so ball
		// positions run from 0 to size minus radius.
		size = MyApplication.height / 2;
		// Top-left ball coordinate that centres the ball; stopGravity uses it to recentre.
		middle = (show1.airsize - show1.radius) / 2;
	}

	//设置速度
	public static void setSpeed(int se) {
		speed = se;
	}

	// 注册重力传感器监听
	public void startGravity() {
		// endacc is cleared before registering so that the first event is already processed.
		endacc = false;
		show1.gravitytof = true;
		show2.gravitytof = true;
		//参数①：注册传感器监听器 ②： 需要监听的传感器 ③：响应速度，这里是SensorManager.SENSOR_DELAY_GAME
		mSensorManager.registerListener(this, asensor,SensorManager.SENSOR_DELAY_GAME);
	}

	//注销重力传感器
	public void stopGravity() {
		// Set before unregistering so that events still being delivered are ignored.
		endacc = true;
		//消除重力传感器监听
		mSensorManager.unregisterListener(this);
		// Both channels go back to centre, so the last tilt does not keep being sent.
		show2.aile =128;
		show2.elev =128;

		if (show1.mode == 1) {
			show1.currentX = middle;
			show1.currentY = middle;
			show1.postInvalidate();
		}
		if (show2.mode == 1) {
			show2.currentX = middle;
			show2.currentY = middle;
			show2.postInvalidate();
		}
		// Cleared last, which hands the right stick back to touch input only after it has been
		// recentred.
		show1.gravitytof = false;
		show2.gravitytof = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/*当手机传感器数据发生改变时，调用这个方法
     * 参数SensorEvent: 这个是封装类
     * */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y;
		float[] values = event.values;

		int sensorType = event.sensor.getType();
		switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				// values[0] and values[1] are in m/s², so MAX_ANGLE of 9 is a tilt close to full
				// gravity on that axis.
				if (!endacc) {
					float fba = values[0];//X轴方向的加速度，前后翻转
					float lra = values[1];//Y轴方向的加速度，左右倾斜

					// Both coordinates start centred; each axis chain below overwrites them.
					x = (size - show1.radius) / 2;
					y = (size - show1.radius) / 2;
					// 保留四位小数，仅用于区间判断和小球位置
					float yGravity = Math.round(fba*10000f)/10000f;
					float xGravity = Math.round(lra*10000f)/10000f;

					if (yGravity < -MAX_ANGLE) {
						Log.e("--------->9.8", "fba----->" + yGravity);
						y = 0;
						forword_back = 255;
						if(speed==60){
							forword_back=191;

						}else if(speed==30){
							forword_back=165;
						}

					} else if (yGravity <= -1 && yGravity >=-MAX_ANGLE) {
						y = -((size - show1.radius) / 2) * (1 + yGravity)/(1-MAX_ANGLE)+ (size - show1.radius) / 2;
						// Example: fba -5 gives 127*(-4)/(-8)+128 = 191.5, cast to 191. At -9 it
						// gives 255, and at -1 it gives 128.
						forword_back = (int) (127 * (1 + fba)/(1 - MAX_ANGLE)+ 128);
						if (speed == 60) {
							forword_back = (int) (63 * (1 + fba)/(1 - MAX_ANGLE)+ 128);
						}else if(speed==30){
							forword_back = (int) (37 *(1 + fba)/(1 - MAX_ANGLE)+ 128);
						}

					} else if (-1 < yGravity && yGravity < 1) {
						y = (size - show1.radius) / 2 ;//回到中间
						forword_back = 128;
					} else if (yGravity >= 1 && yGravity <=MAX_ANGLE) {
						y = ((size - show1.radius) / 2) * (yGravity - 1)/(MAX_ANGLE-1)+ (size - show1.radius) / 2;
						// Example: fba 5 gives 128*(-4)/8+128 = 64, and fba 9 gives 0, so tilting
						// this way lowers the value.
						forword_back = (int) (128 *  (1 - fba)/(MAX_ANGLE-1)+ 128);
						if (speed == 60) {
							forword_back = (int) (63 * (1 - fba)/(MAX_ANGLE-1) + 128);
						}else if(speed==30){
							forword_back = (int) (38 *  (1 - fba)/(MAX_ANGLE-1)+ 128);
						}
					} else if (yGravity > MAX_ANGLE) {
						y = (size - show1.radius);
						forword_back = 0;
						if(speed==60){
							forword_back=65;
						}else if(speed==30){
							forword_back=90;
						}
					}


					if (xGravity < -MAX_ANGLE) {
						x = 0;
						left_right = 0;
						if (speed == 60) {
							left_right = 65;
						} else if (speed == 30) {
							left_right = 90;
						}
					} else if (xGravity <= -1&& xGravity >=-MAX_ANGLE ) {
						x = -((size - show1.radius) / 2) * (1 + xGravity)/ (1 - MAX_ANGLE)+ (size - show1.radius) / 2;
						// Example: lra -5 gives 128*4/8 = 64. It reaches 0 at -9 and 128 at -1.
						left_right = (int) (128 * (MAX_ANGLE + lra)/ (MAX_ANGLE - 1));
						if (speed == 60) {
							left_right = (int) (63 * (MAX_ANGLE + lra)/ (MAX_ANGLE - 1) + 65);
						}else if(speed==30){
							left_right = (int) (38 * (MAX_ANGLE + lra)/ (MAX_ANGLE - 1) + 90);
						}

					} else if (-1 < xGravity && xGravity < 1) {
						x = (size - show1.radius) / 2;
						left_right = 128;
					} else if (xGravity >= 1 && xGravity <= MAX_ANGLE) {
						x = ((size - show1.radius) / 2) * (xGravity - 1)/ (MAX_ANGLE - 1)+ (size - show1.radius) / 2;
						// Example: lra 5 gives 127*4/8+128 = 191.5, cast to 191.
						left_right = (int) (127 * (lra - 1)/ (MAX_ANGLE - 1)+ 128);
						if (speed == 60) {
							left_right = (int) (63 *  (lra - 1)/(MAX_ANGLE - 1)+ 128);
						}else if(speed==30){
							left_right = (int) (37 *  (lra - 1)/(MAX_ANGLE - 1)+ 128);
						}

					} else if (xGravity > MAX_ANGLE) {
						x = (size - show1.radius);
						left_right = 255;
						if (speed == 60) {
							left_right = 191;
						}else if(speed==30){
							left_right = 165;
						}
					}

					// Forward/back drives elevation and left/right drives aileron on show2. The
					// ball is moved only on views in mode 1.
					show2.elev = forword_back;
					show2.aile = left_right;
					if (show1.mode == 1) {
						show1.currentX = x;
						show1.currentY = y;
						show1.postInvalidate();
					}
					if (show2.mode == 1) {
						show2.currentX = x;
						show2.currentY = y;
						show2.postInvalidate();
					}
				}
				break;

			default:
				break;
		}
	}
}
