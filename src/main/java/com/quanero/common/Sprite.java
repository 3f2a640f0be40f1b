/*
 * A bitmap sprite with an integer position, rotation angle, alpha and enabled flag, plus a queue
 * of MovementInfo steps that it animates through as it is drawn. Each draw advances the current
 * step: position and angle ease from start to end along a quarter sine, and the bitmap cross-fades
 * through zero alpha at the midpoint. A finished step snaps to its end state, fires its end action
 * and starts the next step's clock. moveToLast, save and restore jump straight to the end of the
 * queue.
 */
package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Sprite<T> implements ISprite<T> {

    private boolean enabled = true;
    private int x = 0;
    private int y = 0;
    private float theta = 0;
    private volatile Bitmap bitmap = null;
    /**
     * Alpha is 255 from construction and after every finished or skipped move; only a running step
     * lowers it.
     */
    private final Paint alphaPaint = GfxUtil.createPaint(Color.TRANSPARENT, Paint.Style.FILL, false);
    private MovementInfo movementInfo = null;
    private T value = null;
    private int savedX = 0;
    private int savedY = 0;
    private float savedTheta = 0;
    private volatile Bitmap savedBitmap = null;
    /**
     * enabled is the current state used for hit tests, while markedEnabled is the state the sprite
     * will have once every queued move has finished.
     */
    private boolean markedEnabled = true;


    public Sprite() {
        alphaPaint.setAlpha(255);
    }


    public boolean hasBitmap() {
        return bitmap != null;
    }


    public void draw(final Canvas pCanvas) {
        if (movementInfo != null) {
            recalculatePosition();
        }

        if (bitmap != null) {
            final float _angle = getAngle();

            if (_angle != 0f) {
                pCanvas.save();
                final Matrix _matrix = new Matrix();

                _matrix.setTranslate(x, y);
                // Rotates in degrees, as Matrix expects, about the bitmap's centre at the current
                // position.
                _matrix.postRotate(_angle, x + (getWidth() / 2), y + (getHeight() / 2));
                if (bitmap != null) {
                    pCanvas.drawBitmap(bitmap, _matrix, alphaPaint);
                }
                pCanvas.restore();
            } else {
                if (bitmap != null) {
                    pCanvas.drawBitmap(bitmap, x, y, alphaPaint);
                }
            }
        }
    }


    private void recalculatePosition() {
        final double _dt = System.currentTimeMillis() - movementInfo.startMoveTime;

        // Once the step's time is up, snap to its end state, run its end action, then start the
        // next step's clock, unless the action has already set a new position or queue.
        if (_dt >= movementInfo.motionTimeDelay) {
            final MovementInfo _movementInfo = movementInfo;
            x = (int) movementInfo.endX;
            y = (int) movementInfo.endY;
            theta = (float) movementInfo.endTheta;
            bitmap = movementInfo.endBitmap;
            enabled = movementInfo.endEnabled;
            // Only the last step sets where the queue ends.
            if (movementInfo.next == null) {
                markedEnabled = enabled;
            }
            alphaPaint.setAlpha(255);
            if (movementInfo.endAction != null) {
                movementInfo.endAction.onEndAction();
            }
            if (movementInfo == _movementInfo) {
                nextMovement();
            }
        } else {
            // _r runs from 0 to 1 as the sine of a quarter turn, so motion starts fast and slows
            // near the end; with a 1000 ms step, 500 ms in gives _r of about 0.71, so x is 71% of
            // the way along.
            final double _r = Math.sin((Math.PI / 2) * _dt / movementInfo.motionTimeDelay);

            x = (int) (movementInfo.startX + ((movementInfo.endX - movementInfo.startX) * _r));
            y = (int) (movementInfo.startY + ((movementInfo.endY - movementInfo.startY) * _r));
            theta = (float) (movementInfo.startTheta + ((movementInfo.endTheta - movementInfo.startTheta) * _r));

            // NOTE: this only works if the start & end are the same size!!!
            if (_r <= 0.5) {
                bitmap = movementInfo.startBitmap;
                alphaPaint.setAlpha((int) ((1d - (_r / 0.5)) * 255f));
            } else {
                bitmap = movementInfo.endBitmap;
                alphaPaint.setAlpha((int) (((_r - 0.5) * 255f) / 0.5));
            }
        }
    }


    public int getWidth() {
        // With no bitmap the size is zero, so isInside reduces to a single point.
        return bitmap == null ? 0 : bitmap.getWidth();
    }


    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }


    public void setBitmap(final Bitmap pBitmap) {
        this.bitmap = pBitmap;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }


    public boolean isEnabled() {
        return enabled;
    }


    public boolean isMarkedEnabled() {
        return markedEnabled;
    }


    public void setEnabled(final boolean pEnabled) {
        // Sets both the current and the expected end state; a running move can still change them
        // when one of its steps ends.
        this.enabled = pEnabled;
        this.markedEnabled = pEnabled;
    }


    public float getX() {
        return x;
    }


    public float getY() {
        return y;
    }


    public void setX(final float pX) {
        this.x = (int) pX;
    }


    public void setY(final float pY) {
        this.y = (int) pY;
    }


    public float getAngle() {
        return theta;
    }


    public void setAngle(final float pTheta) {
        this.theta = pTheta;
    }


    public void setPosition(final float pX, final float pY) {
        // Queued moves are finished first so that a later draw cannot override the new position.
        moveToLast();
        setX(pX);
        setY(pY);
    }


    public boolean isInside(final float pX, final float pY) {
        return isInside(pX, pY, 0f);
    }


    public boolean isInside(final float pX, final float pY, final float pTolerance) {
        // A disabled sprite never counts as hit. Edges are inclusive and the tolerance widens the
        // box on every side: at x 10 with width 20 and tolerance 5, points from 5 to 35 are inside
        // horizontally.
        if (isEnabled()) {
            final float _minX = getX() - pTolerance;
            final float _maxX = getX() + getWidth() + pTolerance;

            if (pX < _minX || pX > _maxX) {
                return false;
            } else {
                final float _minY = getY() - pTolerance;
                final float _maxY = getY() + getHeight() + pTolerance;

                return (pY < _minY || pY > _maxY) ? false : true;
            }
        }
        return false;
    }


    public boolean isStationary() {
        return false;
    }


    public void destroy() {
        if (bitmap != null) {
            // Recycling frees the bitmap's pixels; any other holder of the same Bitmap can no
            // longer draw it.
            bitmap.recycle();
            bitmap = null;
        }
    }


    public T getValue() {
        return value;
    }


    public void setValue(final T pValue) {
        this.value = pValue;
    }


    public void save() {
        // Records the state the queue ends in, not the current mid-animation frame.
        moveToLast();
        savedX = x;
        savedY = y;
        savedTheta = theta;
        savedBitmap = bitmap;
    }


    public void moveToLast() {
        if (movementInfo != null) {
            final MovementInfo _lastMovementInfo = getLastMovementInfo(movementInfo);

            x = (int) _lastMovementInfo.endX;
            y = (int) _lastMovementInfo.endY;
            theta = (float) _lastMovementInfo.endTheta;
            bitmap = _lastMovementInfo.endBitmap;
            alphaPaint.setAlpha(255);
            movementInfo = null;
            enabled = _lastMovementInfo.endEnabled;
        }
    }


    /**
     * Follows next links to the tail; returns null only for a null argument.
     */
    private MovementInfo getLastMovementInfo(final MovementInfo pMovementInfo) {
        return pMovementInfo == null ? null :
                pMovementInfo.next == null ? pMovementInfo : getLastMovementInfo(pMovementInfo.next);
    }


    public void restore() {
        // Jumps back without animating; restore(long) animates back instead, queued after any
        // pending moves.
        moveToLast();
        x = savedX;
        y = savedY;
        theta = savedTheta;
        bitmap = savedBitmap;
    }


    public void restore(final long pTime) {
        moveTo(savedX, savedY, savedTheta, savedBitmap, pTime);
    }


    public void moveTo(final float pEndX, final float pEndY, final float pEndTheta, final long pTime) {
        moveTo(pEndX, pEndY, pEndTheta, bitmap, pTime, false);
    }


    public void moveTo(final float pEndX, final float pEndY, final float pEndTheta, final Bitmap pEndBitmap,
                       final long pTime) {
        moveTo(pEndX, pEndY, pEndTheta, pEndBitmap, pTime, false);
    }


    public void moveTo(final float pEndX, final float pEndY, final float pEndTheta,
                       final Bitmap pEndBitmap, final long pTime, final boolean pExact) {
        // Passes markedEnabled so the move keeps whatever enabled state the queue already leads
        // to.
        moveTo(pEndX, pEndY, pEndTheta, pEndBitmap, pTime, pExact, markedEnabled);
    }


    public void moveTo(final MovementInfo pMovementInfo) {
        // With an empty queue the step becomes current exactly as given, with its own start values
        // and startMoveTime; when it is appended, add fills in its start values and nextMovement
        // starts its clock.
        addMovementInfo(pMovementInfo);
    }


    public void moveTo(final float pEndX, final float pEndY, final float pEndTheta,
                       final Bitmap pEndBitmap, final long pTime, final boolean pExact,
                       final boolean pEndEnabled) {
        // An exact move with no time jumps at once and drops the queue. An exact timed move
        // replaces the queue, and a non-exact move is appended to it.
        if (pExact && pTime <= 0) {
            movementInfo = null;
            x = (int) pEndX;
            y = (int) pEndY;
            theta = pEndTheta;
            bitmap = pEndBitmap;
            this.enabled = pEndEnabled;
        } else {
            final MovementInfo _movementInfo = new MovementInfo(pEndX, pEndY, pEndTheta,
                    pEndBitmap, pEndEnabled, pTime);

            // For an appended move, only a disabling step changes markedEnabled here; an enabling
            // one is recorded when the last step completes.
            if (!pEndEnabled) {
                markedEnabled = false;
            }
            // Start values come from the current frame. If the step is appended, add overwrites
            // them with the previous tail's end, and its clock is restarted when it becomes
            // current.
            _movementInfo.startMoveTime = System.currentTimeMillis();
            _movementInfo.startX = x;
            _movementInfo.startY = y;
            _movementInfo.startTheta = this.theta;
            _movementInfo.startBitmap = this.bitmap;

            if (pExact) {
                setMovementInfo(_movementInfo);
            } else {
                addMovementInfo(_movementInfo);
            }
        }
    }


    public void setMovementInfo(final MovementInfo pMovementInfo) {
        this.movementInfo = pMovementInfo;
        // Replacing the queue drops every pending step, so their end actions never run.
        markedEnabled = pMovementInfo.endEnabled;
    }


    public void addMovementInfo(final MovementInfo pMovementInfo) {
        if (this.movementInfo == null) {
            this.movementInfo = pMovementInfo;
        } else {
            this.movementInfo.add(pMovementInfo);
        }
    }


    private void nextMovement() {
        // Starts the following step's clock now, so its duration counts from when the previous
        // step was seen to finish during a draw, not from when the step was queued.
        if ((movementInfo = movementInfo.next) != null) {
            movementInfo.startMoveTime = System.currentTimeMillis();
        }
    }


    // -- This only sets the center if the image is the current size
    public void setCenter(final float pX, final float pY) {
        // For example, width 40 and height 20 centred at 100,100 put the corner at 80,90.
        setPosition(pX - (getWidth() / 2), pY - (getHeight() / 2));
    }


    public boolean overlaps(final ISprite pOtherSprite) {
        return overlaps(pOtherSprite, 0);
    }


    /**
     * Reports overlap when any corner of either box lies inside the other. The tolerance applies
     * to whichever box is being tested, and a disabled sprite's own box never counts as containing
     * a point.
     */
    public boolean overlaps(final ISprite pOtherSprite, final float pTolerance) {
        final float _spriteX1 = pOtherSprite.getX();
        final float _spriteX2 = pOtherSprite.getX() + pOtherSprite.getWidth();
        final float _spriteY1 = pOtherSprite.getY();
        final float _spriteY2 = pOtherSprite.getY() + pOtherSprite.getHeight();

        // check if any of the sprite points are inside...
        return isInside(_spriteX1, _spriteY1, pTolerance) ? true :
                isInside(_spriteX2, _spriteY1, pTolerance) ? true :
                        isInside(_spriteX2, _spriteY2, pTolerance) ? true :
                                isInside(_spriteX1, _spriteY2, pTolerance) ? true :

                                        // now check if the view points are inside the sprite
                                        pOtherSprite.isInside(getX(), getY(), pTolerance) ? true :
                                                pOtherSprite.isInside(getX() + getWidth(), getY(), pTolerance) ? true :
                                                        pOtherSprite.isInside(getX() + getWidth(),
                                                                getY() + getHeight(), pTolerance) ? true :
                                                                pOtherSprite.isInside(getX(), getY() +
                                                                        getHeight(), pTolerance);
    }
}
