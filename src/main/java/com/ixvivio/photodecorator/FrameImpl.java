/*
 * Callback interface that FrameCreator calls through onFrameDecoded each time a PhotoFrame is set.
 */
package com.ixvivio.photodecorator;

public interface FrameImpl {
	public void onFrameDecoded();
}
