/*
 * Translates delete, tab, both shift keys and the four D-pad directions into fixed scan codes, and
 * returns 0 for every other Android key code.
 */
package com.garsadex.vpn.rdp.util;

import android.view.KeyEvent;

/* Maps Android key codes to keyboard scan codes; 0 when there is no mapping. */
public class KeyCodeMapper {
    public static int toScanCode(int keyCode) {
        int scanCode = 0;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
            scanCode = 14;
            break;
        case KeyEvent.KEYCODE_TAB:
            scanCode = 15;
            break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            scanCode = 42;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            scanCode = 203;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            scanCode = 205;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            scanCode = 200;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            scanCode = 208;
            break;
        // Unlisted keys leave scanCode at 0, so a caller can test for 0 to skip them.
        default:
            break;
        }

        return scanCode;
    }
}
