/*
 * Chains three menus, in order play, difficulty and then timer. Each menu adds its pick to the
 * game view's option set before showing the next, and the last menu opens the game view itself.
 * All three menus are built in the constructor.
 */
package com.quanero.common;

public class StandardPlayMenuView extends MenuSelectionView {

    public StandardPlayMenuView(final BaseActivity pActivity, final BaseGameView pGameView) {
        super(pActivity, pGameView.getOptions(), getStandardPlayMenuItems(),
                new MenuSelectionView(pActivity, pGameView.getOptions(), getStandardDifficultyMenuItems(),
                        new MenuSelectionView(pActivity, pGameView.getOptions(), getStandardTimeMenuItems(), pGameView)));
    }


    public static OptionSprite[] getStandardPlayMenuItems() {
        return new OptionSprite[]{new OptionSprite("Play Game")};
    }


    public static OptionSprite[] getStandardDifficultyMenuItems() {
        return new OptionSprite[]{new OptionSprite("Easy"), new OptionSprite("Normal"), new OptionSprite("Hard")};
    }


    public static OptionSprite[] getStandardTimeMenuItems() {
        return new OptionSprite[]{new OptionSprite("Timer"), new OptionSprite("No Timer")};
    }
}
