/*
 * Defines four distinct int codes, 0 to 3, each named for a place to go back to.
 */
package com.quabelia.android.mathblitz_plus;

public class UIConstants {
    static public final int BACK_TO_CALLER = 0;
    static public final int BACK_TO_MAIN_MENU = 1;
    static public final int BACK_TO_ACHIEVEMENTS = 2;
    static public final int BACK_TO_HISCORES = 3;
}
