/*
 * Carries one touch event: an action code, a pointer count, and per-pointer x, y and force arrays.
 */
package com.nortetec.base.bean;

public class TouchBean {
    private int eventAction;
    private int pointerCount;
    private int[] x;
    private int[] y;
    private float[] force;

    /**
     * The arrays are stored as passed, without copying, and their lengths are not checked against
     * pointerCount. Callers should therefore keep the same index in each array for the same
     * pointer.
     */
    public TouchBean(int eventAction, int pointerCount, int[] x, int[] y, float[] force) {
        this.eventAction = eventAction;
        this.pointerCount = pointerCount;
        this.x = x;
        this.y = y;
        this.force = force;
    }

    public int getEventAction() {
        return eventAction;
    }

    public void setEventAction(int eventAction) {
        this.eventAction = eventAction;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public int[] getX() {
        return x;
    }

    public void setX(int[] x) {
        this.x = x;
    }

    public int[] getY() {
        return y;
    }

    public void setY(int[] y) {
        this.y = y;
    }

    public float[] getForce() {
        return force;
    }

    public void setForce(float[] force) {
        this.force = force;
    }
}
