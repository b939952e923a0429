/*
 * Holds at most one bevel matrix per PuzzleShape in a HashMap made by the constructor;
 * bevelMatForPuzzleShape returns null for a shape never stored, setBevelMat replaces any earlier
 * entry and clearCache empties the map.
 */
package pl.quanenex.kubus.gry2.puzzle;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

public class PuzzleDecoratorCache {
 
	private Map<PuzzleShape, Mat> cache;
	
	public Mat bevelMatForPuzzleShape(PuzzleShape shape) {
		if(cache.containsKey(shape)) {
			return cache.get(shape);
		}
		
		return null;
	}

	public void setBevelMat(PuzzleShape shape, Mat mat) {
		cache.put(shape, mat);
	}
	
	public void clearCache() {
		cache.clear();
	}
	
	public PuzzleDecoratorCache() {
		this.cache = new HashMap<PuzzleShape, Mat>();
	}
	
	
}
