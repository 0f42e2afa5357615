/*
 * Lists the effects PhotoFilter.setFilter dispatches on; each constant has its own case there.
 */
package com.ixvivio.photoeditor;

public enum PhotoEffects {
	NORMAL, SOMBER, SILVA, POSTERIZE, NOCTURNA, ALAJUELA, LAVENDER, XZIRE, MOONLIGHT, BOSCH, CHROMIZE, EUPHORIA, BONZANA, HOLGAART, MALBER, BLIZZ
}
