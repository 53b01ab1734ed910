/*
 * Converts a camera preview frame in YUV 4:2:0 semi-planar layout to RGB pixel by pixel and
 * returns the mean red value (0 to 255); the public method sums through the private one and
 * divides by the pixel count, and a null frame gives 0.
 */
package com.dalvitix.heartrate;

abstract public class ImageProcessing {

	private static int decodeYUV420SPtoRedSum(byte[] yuv420sp, int width,
			int height) {
		if (yuv420sp == null)
			return 0;

		final int frameSize = width * height;

		int sum = 0;
		for (int j = 0, yp = 0; j < height; j++) {
			// Chroma starts after the width*height luma bytes, and j>>1 makes two luma rows share
			// one chroma row, V before U in each pair.
			int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0)
					y = 0;
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
				g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
				b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

				int rgb = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
				// Red works out as r>>10, e.g. luma byte 116 with v=0 gives 1192*100=119200, so
				// red 116.
				int red = (rgb >> 16) & 0xFF;

				sum += red;
			}
		}

		return sum;
	}

	public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width,
			int height) {
		if (yuv420sp == null)
			return 0;

		final int frameSize = width * height;

		int sum = decodeYUV420SPtoRedSum(yuv420sp, width, height);
		// A width or height of zero throws ArithmeticException here.
		int redavg = sum / frameSize;

		return redavg;
	}
}
