package se.pelrabex.mt.tools.geom;

/** Geometry helpers. */
public final class ShapeTools {

    /** A side of a shape, e.g. the side on which a popup's arrow sits. */
    public enum Direction {
        TOP, BOTTOM, LEFT, RIGHT
    }

    private ShapeTools() {
    }
}
