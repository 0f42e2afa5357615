/*
 * Callback interface with onEffectApplied, receiving an effect as an int.
 */
package com.ixvivio.photoeditor;

public interface PhotoEffectImpl {
	public void onEffectApplied(final int effect);
}
