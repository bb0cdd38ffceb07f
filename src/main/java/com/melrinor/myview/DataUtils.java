/*
 * Maps a signed stick offset to a 0..255 channel, stores it in a shared static field and returns
 * it, and decodes 4-byte integers. getForword_back maps 0 to 128 and falls toward 0 for positive
 * offsets. getLeft_right rises toward 255 for positive offsets.
 */
package com.melrinor.myview;

public class DataUtils {
	private static final String TAG = "DataUtils";

	public static int left_right = 128;
	public static int forword_back = 128;

	/**
	 * 前后摇杆
	 * 
	 * @param x
	 * @param bgR
	 * @return
	 */
	public static float getForword_back(float x, float bgR) {
		float bgRounded = Math.round(bgR);// 对浮点数进行四舍五入
		if (x == 0) {
			forword_back = 128;
		} else if (x > 0 && x < bgRounded) {
			// Example: bgR 100 and x 50 give (1-0.5)*128 = 64.
			forword_back = (int) ((1 - x / (bgRounded)) * 128);
		} else if (x < 0 && x > -bgRounded) {
			forword_back = (int) ((-1 * x / bgRounded) * 128 + 127);
		} else if (x == -bgRounded || x < -bgRounded) {
			forword_back = 255;
		} else if (x == bgRounded || x > bgRounded) {
			forword_back = 0;
		}
		return forword_back;
	}

	/**
	 * 左右摇杆
	 * 
	 * @param y
	 * @param bgR
	 * @return
	 */

	public static float getLeft_right(float y, float bgR) {
		float bgRounded = Math.round(bgR);
		if (y == 0) {
			left_right = 128;
		} else if (y > 0 && y < bgRounded) {
			// Example: bgR 100 and y 50 give (1+0.5)*128 = 192.
			left_right = (int) ((1 - y / (-bgRounded)) * 128);
		} else if (y < 0 && y > -bgRounded) {
			left_right = (int) (y / bgRounded * 128 + 127);
		} else if (y == -bgRounded || y < -bgRounded) {
			left_right = 0;
		} else if (y == bgRounded || y > bgRounded) {
			left_right = 255;
		}
		return left_right;
	}

	/**
	 * 解析接收的数据 byte[]转int（低位在前）
	 * 
	 * @param bytes
	 * @param index
	 * @return
	 */
	public static int bytesToInt(byte[] bytes, int index) {
		// Little-endian: bytes 1,0,0,0 give 1. The index must leave four bytes in the array.
		int i = (0x000000FF & (int) bytes[0 + index])
				| ((0x000000FF & (int) bytes[1 + index]) << 8)
				| ((0x000000FF & (int) bytes[2 + index]) << 16)
				| ((0x000000FF & (int) bytes[3 + index]) << 24);

		return i;
	}

	// byte[]数组转化成int（高位在前）
	public static int bytesToInt2(byte[] src, int offset) {
		int value;
		// Big-endian: bytes 0,0,0,1 give 1.
		value = (int) ((src[offset] & 0xFF) << 24)
				| ((src[offset + 1] & 0xFF) << 16)
				| ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
		return value;
	}
}
