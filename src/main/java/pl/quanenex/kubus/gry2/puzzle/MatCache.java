/*
 * Keeps OpenCV matrices decoded from drawable resources in a static map keyed by resource id, so
 * matForResId decodes each id only on its first request and later returns the stored Mat;
 * getInstance lazily creates one instance.
 */
package pl.quanenex.kubus.gry2.puzzle;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class MatCache {
 
	private static MatCache instance;
	
	private static Map<Integer, Mat> mats = new HashMap<Integer, Mat>();
	
	public static MatCache getInstance() {
		if(instance == null) {
			instance = new MatCache();
		}
		
		return instance;
	}
	
	public static Mat matForResId(Context context, int resId) throws IOException {
		Mat mat;
		
		if(mats.containsKey(resId)) {
			mat = mats.get(resId);
		} else {
			mat = Utils.loadResource(context, resId);
			mats.put(resId, mat);
		}
		
		return mat;
	}
	
	
}
