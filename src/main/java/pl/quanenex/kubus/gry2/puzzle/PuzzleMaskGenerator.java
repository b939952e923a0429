/*
 * Builds a mask Mat for one puzzle shape and size by making a new PuzzleMask from the held Android
 * context and having it generate the mask for the given region.
 */
package pl.quanenex.kubus.gry2.puzzle;

import android.content.Context;

import java.io.IOException;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;

public class PuzzleMaskGenerator {
    Context context;

    public PuzzleMaskGenerator(Context context){
        this.context=context;
    }

    public Mat getMask(Rect maskRoi, int puzzle, Size puzzleMainSize, PuzzleShape puzzleType) throws IOException {

        // A new PuzzleMask is created on every call, so no state carries over between masks.
        PuzzleMask puzzleMask=new PuzzleMask(context,puzzleMainSize,puzzleType,null);

        return puzzleMask.generatePuzzleMask(maskRoi);

    }
}
