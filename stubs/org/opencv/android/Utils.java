// Stand-in for OpenCV's Android Utils, which run only on Android: the same conversions done with
// Android's Bitmap and org.openpnp:opencv.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

public class Utils {

	/**
	 * Decodes the resource's image bytes into a BGR Mat.
	 */
	public static Mat loadResource(Context context, int resourceId) throws IOException {
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			return Imgcodecs.imdecode(new MatOfByte(in.readAllBytes()), Imgcodecs.IMREAD_COLOR);
		}
	}

	/**
	 * Copies the bitmap's ARGB_8888 pixels into mat as RGBA, CV_8UC4.
	 */
	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[i * 4] = (byte) (pixels[i] >> 16);
			rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
			rgba[i * 4 + 2] = (byte) pixels[i];
			rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/**
	 * Copies an RGBA CV_8UC4 mat into the bitmap, which has the mat's size.
	 */
	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		// Only four-channel mats of the bitmap's size work here. OpenCV's matToBitmap also accepts
		// CV_8UC1 and CV_8UC3 mats and throws when the sizes differ.
		int width = mat.cols();
		int height = mat.rows();
		byte[] rgba = new byte[width * height * 4];
		mat.get(0, 0, rgba);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
					| (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
