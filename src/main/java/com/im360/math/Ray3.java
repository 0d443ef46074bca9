package com.im360.math;

/**
 * A ray in scene space: an origin and a direction, each x, y, z.
 */
public class Ray3 {
    /**
     * Three-element arrays, stored as given and not copied.
     */
    public float[] origin;
    public float[] direction;

    public Ray3(float[] origin, float[] direction) {
        this.origin = origin;
        this.direction = direction;
    }
}
