/*
 * Keeps at most one OpenCV mask Mat per PuzzleShape in a HashMap; setMaskMat replaces any earlier
 * entry for that shape, and clearCache drops them all.
 */
package pl.quanenex.kubus.gry2.puzzle;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

public class PuzzleMaskCache {
    private Map<PuzzleShape, Mat> cache = new HashMap<>();

    /**
     * Returns null when nothing was stored for the shape, and also when null itself was stored.
     */
    public Mat getMaskMatForPuzzleType(PuzzleShape puzzleType){
        if(cache.containsKey(puzzleType))
            return cache.get(puzzleType);
        else
            return null;
    }

    public void clearCache(){
        cache.clear();
    }

    public void setMaskMat(PuzzleShape puzzleType, Mat mat) {
            cache.put(puzzleType,mat);
    }
}
