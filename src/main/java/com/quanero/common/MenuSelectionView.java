/*
 * Shows a row of option sprites that fly in from off screen. When a touch is released over one,
 * its option name is added to a shared set and the activity switches to the next view. Layout runs
 * lazily on the first draw after the sprite list changes, so it uses the view's size at draw time.
 * Touch down and move events are consumed and nothing else happens.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class MenuSelectionView extends BaseView {


    /**
     * Cleared by every add or remove, so the next draw lays the sprites out again.
     */
    private boolean positionedMenus = false;
    private final Set<String> options;
    private final View nextView;


    public MenuSelectionView(
            final BaseActivity pActivity, final Set<String> pOptions, final OptionSprite[] pMenuItems, final View pNextView) {
        super(pActivity);
        // A null set is replaced by a private empty one, so picks are still recorded but the
        // caller cannot see them.
        this.options = pOptions == null ? new HashSet<String>() : pOptions;
        this.nextView = pNextView;

        if (pMenuItems != null && pMenuItems.length > 0) {
            for (OptionSprite optionSprite : pMenuItems) {
                addSprite(optionSprite);
            }
        }
    }

    public MenuSelectionView(
            final BaseActivity pActivity, final OptionSprite[] pMenuItems, final View pNextView) {
        this(pActivity, new HashSet<String>(), pMenuItems, pNextView);
    }



    protected void drawSprites(final Canvas pCanvas) {
        if (!positionedMenus) {
            positionMenus();
        }
        super.drawSprites(pCanvas);
    }


    public void addSprite(final ISprite pSprite) {
        super.addSprite(pSprite);
        positionedMenus = false;
    }


    public void removeSprite(final ISprite pSprite) {
        super.removeSprite(pSprite);
        positionedMenus = false;
    }


    public void removeAllSprites() {
        super.removeAllSprites();
        positionedMenus = false;
    }


    private void positionMenus() {
        final int _spriteCount = getSpriteCount();

        if (_spriteCount > 0) {
            final int _posCenter = getHeight() / 2;
            // Sprites are spaced evenly across the width: with width 800 and 3 sprites the gap is
            // 200, so their centres land at 200, 400 and 600, all centred vertically.
            final int _posSpacing = getWidth() / (1 + _spriteCount);

            for (int _i = 0; _i < getSpriteCount(); _i++) {
                // The cast requires every sprite added to this view to be an OptionSprite.
                final OptionSprite _sprite = (OptionSprite) getSprite(_i);
                // Each sprite starts at a random point two to three view sizes beyond the right
                // and bottom edges, at a random angle of up to two turns. It then glides upright
                // into its slot over 500 ms.
                _sprite.setPosition(
                        (float) (getWidth() * (2f + Math.random())),
                        (float) (getHeight() * (2f + Math.random())));
                _sprite.setAngle((float) (720f * Math.random()));
                _sprite.moveTo(((1 + _i) * _posSpacing) - (_sprite.getWidth() / 2),
                        _posCenter - (_sprite.getHeight() / 2), 0f, 500);
            }
        }
        positionedMenus = true;
    }


    protected void updateGraphics(final Canvas pCanvas) {
        // do nothing
    }


    protected boolean onTouchDown(final MotionEvent pEvent, final float pX, final float pY, final int pPointerId) {
        return true;
    }


    protected boolean onTouchUp(final MotionEvent pEvent, final float pX, final float pY, final int pPointerId) {
        final OptionSprite _selectedMenuItem = (OptionSprite) getNearestSpriteInside(pX, pY);

        if (_selectedMenuItem != null) {
            // A release that hits no sprite is ignored. A hit records the pick and empties the
            // menu before the next view is shown.
            options.add(_selectedMenuItem.getOption());
            removeAllSprites();

            getActivity().setContentView(nextView);
        }
        return true;
    }


    protected boolean onTouchMove(final MotionEvent pEvent) {
        return true;
    }

}
