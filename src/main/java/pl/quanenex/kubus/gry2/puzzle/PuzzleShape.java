/*
 * Describes each puzzle piece outline as four edge kinds, one per side, giving corner, left-edge,
 * right-edge and middle pieces in rotated variants; the side accessors read fixed slots of one
 * array.
 */
package pl.quanenex.kubus.gry2.puzzle;

public enum PuzzleShape {

    DEFAULT(PuzzleEdgeShape.BLANK,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.BLANK),


    /**
     * Each 90-degree step moves every edge one slot on, the last wrapping to the first: CORNER_0
     * (FLAT, FLAT, BLANK, TAB) becomes CORNER_90 (TAB, FLAT, FLAT, BLANK).
     */
    CORNER_0(PuzzleEdgeShape.FLAT,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB),
    CORNER_90(PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK),
    CORNER_180(PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.FLAT),
    CORNER_270(PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT),

    EDGE_LEFT_0 (PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK),
    EDGE_LEFT_90 (PuzzleEdgeShape.BLANK,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB),
    EDGE_LEFT_180(PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.BLANK),
    EDGE_LEFT_270(PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.FLAT),


    EDGE_RIGHT_0(PuzzleEdgeShape.FLAT,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB),
    EDGE_RIGHT_90(PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK),
    EDGE_RIGHT_180(PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT,PuzzleEdgeShape.TAB),
    EDGE_RIGHT_270(PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.FLAT),

    /**
     * Only two middle variants exist, because two steps of the shift return the alternating BLANK,
     * TAB pattern.
     */
    MIDDLE_0 (PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB),
    MIDDLE_90(PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK,PuzzleEdgeShape.TAB,PuzzleEdgeShape.BLANK);

    private PuzzleEdgeShape[] edges;
    public PuzzleEdgeShape[] edges(){return edges;}
    /**
     * Left reads slot 1 and right reads slot 3, so these fixed slots must match the constructor
     * order.
     */
    public PuzzleEdgeShape left(){return edges[1];}
    public PuzzleEdgeShape right(){return edges[3];}
    public PuzzleEdgeShape top(){return edges[0];}
    public PuzzleEdgeShape bottom(){return edges[2];}

    /**
     * edges() keeps the constructor argument order: top, left, bottom, right.
     */
    PuzzleShape(PuzzleEdgeShape top, PuzzleEdgeShape left, PuzzleEdgeShape bottom, PuzzleEdgeShape right){
        this.edges=new PuzzleEdgeShape[]{top, left, bottom, right};
    }

    /**
     * Corner shapes have two FLAT edges, edge shapes one, and middle and DEFAULT none.
     */
    public enum PuzzleEdgeShape{
        FLAT,
        TAB,
        BLANK
    }
}
