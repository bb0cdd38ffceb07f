/*
 * Draws a square joystick with a side of half the screen height, painting a ball bitmap over a
 * background image. Touch events on the UI thread store the touch point and post messages to a
 * handler thread owned by this view. That thread clamps the ball to a circle and turns its centre
 * into 0..255 channels: elev and aile in mode 1, thro and rudd in mode 2. A speed of 60 or 30
 * narrows the elev and aile range. middleBool decides whether the throttle returns to centre on
 * release. A move past about half deflection can fire a roll through turnRoll, and exitSld stops
 * the thread.
 */
package com.melrinor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrinor.R;
import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.MyApplication;
import com.melrinor.activity.StartActivity;

public class AirSld extends View {

	/**
	 * Read once when the view is built; every size field below derives from it.
	 */
	private int Y = MyApplication.height;// 获取屏幕高度
	public boolean gravitytof = false;

	// 小球半径
	public int radius = Y / 10;
	/**
	 * Example with a height of 1080: radius 108 and airsize 540, so the ball starts at 216,216.
	 * The band fields then work out as smallR 54, BigRsubSmallR 216, bigRAddSmallR 324 and
	 * bigDiamSubSmallR 486, with TT 54 and TB 432.
	 */
	public float airsize = Y / 2;// 背景图大小

	// 初始化触摸坐标
	private float x, y;
	// 触摸标志位，在Action_down时为true
	private boolean touching = false;
	private int height, width;
	public int mode;
	private int speed;
	// 映像坐标(图片中的小坐标球),用于显示,为其赋初值
	public float currentX = (airsize - radius) / 2, currentY = (airsize - radius) / 2;

	// 最大值，最小值和中间值
	private int MAXVALUE = 255, MIDVALUE = 128, MINVALUE = 0;

	/**
	 * Runs on its own thread. It reads x and y when a message is handled, so it always uses the
	 * latest touch point, not the one current when the message was sent.
	 */
	private Handler SldLoop = null;
	//判断油门有无记忆
	private boolean middleBool = false;

	// 小球半径，背景偏移量
	private float middleX, middleY, smallR = radius / 2,
			BigRsubSmallR = (airsize / 2 - radius / 2),
			bigRAddSmallR = (airsize / 2 + radius / 2),
			bigDiamSubSmallR = (airsize - radius / 2),
	// 油门背景偏移量
	TT = radius / 2, TB = airsize - radius;

	Bitmap bubble = BitmapFactory.decodeResource(getResources(),
			R.mipmap.slider_point);
	/**
	 * The ball image is scaled to radius by radius pixels; currentX and currentY are its top-left
	 * corner.
	 */
	Bitmap circleBitmap = ThumbnailUtils
			.extractThumbnail(bubble, radius, radius);

	// ELEV是升降，THRO是油门
	private boolean top, strightY, bottom, stopY, leftmax, rightmax, strightX,
			stopX, thromidle, throtop, throbottom, stopThro;

	public int elev, aile, rudd, thro;
	public int aileTag;

	// 构造函数，启动处理触摸消息的线程
	public AirSld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.mipmap.slider_bg);
		// Each view gets a new looper thread that lives until exitSld posts message 4.
		HandlerThread handlerThread = new HandlerThread("" + System.currentTimeMillis());
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		SldLoop = new  Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:// down
						// Down snaps the ball under the finger without changing any channel; only
						// move updates values.
						firstmode(x, y);
						break;
					case 2:// move
						move();
						break;
					case 3:// up
						up();
						break;
						case 4:// exit
							getLooper().quit();
							break;
					default:
						break;
				}
			}

		};
		elev = 128;
		aile = 128;
		rudd = 128;
		// Throttle starts at 0 (bottom) unless middle memory is on, in which case it starts at
		// 128.
		if (middleBool) {
			thro = 128;
		} else {
			thro = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(circleBitmap, currentX, currentY, null);
	}

	// 越界时发送翻滚指令，并记录越界方向，300ms后复位
	private void turnRoll(int max, int min) {
		// Fires only once per arming, because rollBool is cleared below, and only for the activity
		// that matches ipId.
		if (IjkStartActivity.rollBool&&MainActivity.ipId==1) {
			if (IjkStartActivity.boardId == (byte) 0x8f) {
				setMinMaxValue(max, min);
			} else {
				aileTag = 0;
			}
				// Sets bit 3 (0x08) of newtargets[5] to request the roll.
				IjkStartActivity.newtargets[5] |= 0x01 << 3;
			IjkStartActivity.rollBool = false;
			Runnable rollRunable = new Runnable() {

				@Override
				public void run() {
					IjkStartActivity.mRoll_img.setImageResource(R.mipmap.roll_nor);
					IjkStartActivity.newtargets[5] &= 0xf7;
					aileTag = 0;

				}
			};
			// The Handler is created on the calling thread (the UI thread, via onTouchEvent), so
			// after 300 ms the icon reset and the bit clearing with 0xf7 run there.
			new Handler().postDelayed(rollRunable, 300);
		}else if (StartActivity.rollBool&&MainActivity.ipId==2) {
			Log.e("5555555555","mImageId "+StartActivity.boardId);
			if (StartActivity.boardId==2) {
				Log.e("4444444444444444","444444444444444444");
				setMinMaxValue(max, min);
			} else {
				aileTag = 0;
			}
			StartActivity.newtargets[5] |= 0x01 << 3;
			StartActivity.rollBool = false;
			Runnable rollRunable = new Runnable() {

				@Override
				public void run() {
					StartActivity.mRoll_img.setImageResource(R.mipmap.roll_nor);
					StartActivity.newtargets[5] &= 0xf7;
					aileTag = 0;
				}
			};
			new Handler().postDelayed(rollRunable, 300);
		}
	}

	public void setMinMaxValue(int maxValue, int minValue) {
		// Aile is checked before elev, and aileTag is left unchanged when no limit is crossed.
		if (aile > maxValue) {
			aileTag = 1;
		} else if (aile < minValue) {
			aileTag = 2;
		} else if (elev > maxValue) {
			aileTag = 3;
		} else if (elev < minValue) {
			aileTag = 4;
		}
	}

	private boolean bounary, left, right, up, down;

	// 越界判断的边界条件
	private void value(int max, int mid, int min) {
		// Thresholds lie halfway between mid and each extreme. Example: 255/128/0 gives 191 and
		// 64; 165/128/90 gives 146 and 109; 191/128/65 gives 159 and 97.
		int maxValue = (max - mid) / 2 + mid, minValue = mid - (mid - min) / 2;
		bounary = aile > maxValue || aile < minValue || elev > maxValue
				|| elev < minValue;
		if (bounary) {
			turnRoll(maxValue, minValue);
		}
	}


	/*当用户点击屏幕时调用
	 *ACTION_DOWN:用户按下屏幕
	 *ACTION_MOVE:ACTION_DOWN发生后，手指在屏幕移动
	 *手指抬起时，进入ACTION_UP
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Coordinates are relative to this view, in the same space as currentX and currentY.
		y = event.getY();// 触点相对本View的坐标
		x = event.getX();

		// 重力感应控制右侧摇杆时不响应触摸
		if (mode != 1 || !gravitytof) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 触摸事件按下
						// A press counts only inside the ball's bounding square; otherwise move
						// and up are ignored.
						if (y >= currentY && y <= currentY + radius && x >= currentX
								&& x <= currentX + radius) {// 触点在按钮图像位置
							touching = true;
							SldLoop.sendEmptyMessage(1);
						}
						break;
					case MotionEvent.ACTION_UP:
						// 摸屏事件松开release, only of a ball that was grabbed.
						if (touching) {
							touching = false;
							SldLoop.sendEmptyMessage(3);
						}
						break;
					case MotionEvent.ACTION_MOVE: // 触摸事件移动
						if (!touching) {
							break;
						}
						SldLoop.sendEmptyMessage(2);
						// The aile and elev tested here are whatever the handler thread last
						// wrote, so the check can run one move behind. For speed 30 or 60 a second
						// check uses the narrower range.
						value(MAXVALUE, MIDVALUE, MINVALUE);
						if (speed == 30) {
							value(MAXVALUE - 90, MIDVALUE, MINVALUE + 90);
						} else if (speed == 60) {
							value(MAXVALUE - 64, MIDVALUE, MINVALUE + 65);
						}
						break;
				}
		}
		// Consuming every event keeps MOVE and UP arriving after a DOWN.
		return true;
	}

	// 一开始状态
	public void firstmode(float x, float y) {
		double distance;

		float bubbleCx = x;
		float bubbleCy = y;

		float backCx = airsize / 2;
		float backCy = airsize / 2;

		// r is the furthest the ball centre may be from the background centre.
		float r = (airsize - radius) / 2;
		distance = Math.sqrt((bubbleCx - backCx) * (bubbleCx - backCx)
				+ (bubbleCy - backCy) * (bubbleCy - backCy));
		if (distance < r) {
			// 在圆内
			currentX = x - radius / 2;
			currentY = y - radius / 2;
		} else {
			// 在圆外

			float dx = x - backCx;
			float dy = backCy - y;

			float cakeX = (float) (r * dx / distance);
			float cakeY = (float) (r * dy / distance);

			currentX = cakeX + backCx - radius / 2;
			currentY = backCy - cakeY - radius / 2;
		}
		postInvalidate();
	}

	// 判断小球中心点所在的位置，然后在Top、strightY、bottom、stopY
	// rightmax、strightX、stopX、leftmax不同的区间对应其意义
	// 然后按照不同的线性比例，进行线性操作
	private void move() {
		// 先获取小图标中心点的值
		firstmode(x, y);
		// radius / 2 is integer division, which matters only for odd radii.
		middleY = currentY + radius / 2;
		middleX = currentX + radius / 2;
		// PITCH
		top = middleY <= smallR ? true : false;
		strightY = middleY >= smallR && middleY <= bigDiamSubSmallR ? true
				: false;
		bottom = middleY >= bigDiamSubSmallR ? true : false;
		// A band one ball wide around the centre. Because the bands overlap, the order of checks
		// in ELEV, RUDD and THRO decides which value wins.
		stopY = (middleY >= BigRsubSmallR && middleY <= bigRAddSmallR) ? true
				: false;
		// ROLL
		leftmax = middleX <= smallR ? true : false;
		strightX = middleX >= smallR && middleX <= bigDiamSubSmallR ? true
				: false;
		rightmax = middleX >= bigDiamSubSmallR ? true : false;
		stopX = (middleX >= BigRsubSmallR && middleX <= bigRAddSmallR) ? true
				: false;
		// THRO
		throtop = middleY <= TT ? true : false;
		thromidle = (middleY >= TT && middleY <= TB) ? true : false;
		throbottom = middleY >= TB ? true : false;
		stopThro = (middleY >= BigRsubSmallR && middleY <= bigRAddSmallR) ? true
				: false;
		// Each mode updates only its own pair of channels.
		if (mode == 1) {
			ELEV();
			AILE();
		}
		if (mode == 2) {
			THRO();
			RUDD();

		}
	}

	public void setMiddleThro() {
		if (mode == 1) {
			aile = MIDVALUE;
			elev = MIDVALUE;
		} else if (mode == 2) {
			rudd = MIDVALUE;
			thro = MIDVALUE;
		}
		currentX = (airsize - radius) / 2;
		currentY = (airsize - radius) / 2;
		postInvalidate();
	}

	public void setlowThro() {
		if (middleBool) {
			if (mode == 1) {
				aile = MIDVALUE;
				elev = MIDVALUE;
			} else if (mode == 2) {
				rudd = MIDVALUE;
				thro = MIDVALUE;
			}
			currentX = (airsize - radius) / 2;
			currentY = (airsize - radius) / 2;
		} else {
			if (mode == 1) {
				aile = MIDVALUE;
				elev = MIDVALUE;
				currentX = (airsize - radius) / 2;
				currentY = (airsize - radius) / 2;
			} else if (mode == 2) {
				rudd = MIDVALUE;
				thro = MINVALUE;
				currentX = (airsize - radius) / 2;
				// Places the ball bottom at the lower edge, which matches thro 0.
				currentY = airsize - radius;
			}
		}
		postInvalidate();
	}

	public void setMidlleBoolean(boolean m) {
		middleBool = m;
	}

	// 手指放开时，小球再回到起始位置
	private void up() {
		// 判断记忆
		if (middleBool) {
			setMiddleThro();
		} else {
			// Without memory, mode 2 recentres only rudder and X; throttle and Y stay where the
			// finger left them.
			if (mode == 1) {
				aile = MIDVALUE;
				elev = MIDVALUE;
				currentX = (airsize - radius) / 2;
				currentY = (airsize - radius) / 2;
			} else if (mode == 2) {
				rudd = MIDVALUE;
				currentX = (airsize - radius) / 2;
			}
			postInvalidate();
		}
	}

	// 以下为，不同范围的线性处理
	public void ELEV() {
		if (top) {
			elev = MAXVALUE;
			if (speed == 60) {
				elev = 191;
			} else if (speed == 30) {
				elev = 90;
			}
		}
		if (strightY) {
			// Up is positive. Example: middleY 162 gives 255*(162-486)/(54-486) = 191.25, rounded
			// to 191. The 54 and 486 ends give 255 and 0.
			elev = Math.round(MAXVALUE * (middleY - bigDiamSubSmallR) / (smallR - bigDiamSubSmallR));
			if (speed == 60) {
				// Speed 60 maps the same fraction to 65..191, and speed 30 maps it to 90..165.
				elev = Math.round(126 * ((middleY - bigDiamSubSmallR) / (smallR - bigDiamSubSmallR)) + 65);
			} else if (speed == 30) {
				elev = Math.round(75 * (middleY - bigDiamSubSmallR)
						/ (smallR - bigDiamSubSmallR) + 90);
			}
		}
		if (stopY) {
			elev = MIDVALUE;
		}
		if (bottom) {
			elev = MINVALUE;
			if (speed == 60) {
				elev = 65;
			} else if (speed == 30) {
				elev = 90;
			}
		}
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public int getSpeed() {
		Log.e("------ff--->getspeed", " speed " + speed);
		return speed;
	}

	public void RUDD() {
		if (leftmax)
			rudd = MINVALUE;
		if (strightX)
			rudd = Math
					.round(MAXVALUE * (middleX - smallR) / (bigDiamSubSmallR - smallR));
		if (stopX)
			rudd = MIDVALUE;
		if (rightmax)
			rudd = MAXVALUE;

	}

	public void THRO() {
		if (throtop)
			thro = MAXVALUE;
		if (thromidle)
			thro = Math.round(MAXVALUE * (TB - middleY) / (TB - TT));
		if (stopThro)
			thro = MIDVALUE;
		if (throbottom)
			thro = MINVALUE;

	}

	public void AILE() {
		if (leftmax) {
			if (speed == 60) {
				aile = 65;
			} else if (speed == 30) {
				aile = 165;
			} else {
				aile = MINVALUE;
			}
		}
		if (strightX) {
			// Same linear map as RUDD; speed 60 and 30 rescale it to 65..191 and 90..165.
			aile = Math
					.round(MAXVALUE * (middleX - smallR) / (bigDiamSubSmallR - smallR));
			if (speed == 60) {
				aile = Math.round(126 * (middleX - smallR)
						/ (bigDiamSubSmallR - smallR) + 65);
			} else if (speed == 30) {
				aile = Math.round(75 * (middleX - smallR)
						/ (bigDiamSubSmallR - smallR) + 90);
			}
		}
		if (rightmax) {
			if (speed == 60) {
				aile = 191;
			} else if (speed == 30) {
				aile = 165;
			} else {
				aile = MAXVALUE;
			}
		}

	}

	public void exitSld(){
		// Message 4 quits this view's looper, so later touch messages are no longer processed.
		SldLoop.sendEmptyMessage(4);
	}
}
