/*
 * Holds one step of a sprite animation: the position, angle, bitmap and enabled state to reach
 * after motionTimeDelay milliseconds. Steps are linked through next into a queue. add appends at
 * the tail and seeds the new step's start values from the previous step's end, so each step begins
 * where the one before it finishes.
 */
package com.quanero.common;

import android.graphics.Bitmap;

public class MovementInfo {


    public interface EndAction {
        void onEndAction();
    }


    public double motionTimeDelay;
    public boolean endEnabled;
    public double startX, startY, startTheta, endX, endY, endTheta;
    /**
     * -1 means the step's clock has not started; the sprite sets it when the step becomes current.
     */
    public double startMoveTime = -1;
    public Bitmap endBitmap;
    public Bitmap startBitmap;
    public MovementInfo next = null;
    public EndAction endAction;


    public MovementInfo(final double pEndX, final double pEndY, final double pEndTheta,
                        final Bitmap pEndBitmap, final boolean pEndEnabled,
                        final long pMovementTimeDelay) {
        this.endX = pEndX;
        this.endY = pEndY;
        this.endTheta = pEndTheta;
        this.endBitmap = pEndBitmap;
        this.motionTimeDelay = pMovementTimeDelay;
        this.endEnabled = pEndEnabled;
        endAction = null;
    }


    public void add(final MovementInfo pMovementInfo) {
        if (pMovementInfo != null) {
            if (next != null) {
                next.add(pMovementInfo);
            } else {
                pMovementInfo.startX = this.endX;
                pMovementInfo.startY = this.endY;
                pMovementInfo.startTheta = this.endTheta;
                pMovementInfo.startBitmap = this.endBitmap;
                next = pMovementInfo;
            }
        }
    }
}
