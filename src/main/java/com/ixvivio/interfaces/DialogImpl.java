/*
 * Callback interface with one method, onForceClose, taking an int code.
 */
package com.ixvivio.interfaces;

public interface DialogImpl {
    public void onForceClose(int code);
}
