/*
 * Callback interface that receives a key code and its KeyEvent through onKey.
 */
package com.ixvivio.interfaces;

import android.view.KeyEvent;

public interface IMEListener {

    public void onKey(int keyCode, KeyEvent event);
}
