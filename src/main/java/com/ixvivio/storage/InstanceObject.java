/*
 * Mutable holder for an image URI string, a position and an orientation; the setters and getters
 * read and write these three fields with no checks.
 */
package com.ixvivio.storage;

public class InstanceObject {
    private String imageUri;
    private int resizeViewPos;
    private int orientation;

    /**
     * Leaves the URI null and both ints zero.
     */
    public InstanceObject() {
    }

    public InstanceObject(String uri, int pos, int orient) {
        imageUri = uri;
        resizeViewPos = pos;
        orientation = orient;
    }

    public void setUri(String _uri) {
        imageUri = _uri;
    }

    public void setPos(int _pos) {
        resizeViewPos = _pos;
    }

    public void setOrientation(int orient) {
        orientation = orient;
    }

    public String getUri() {
        return imageUri;
    }

    public int getPos() {
        return resizeViewPos;
    }

    public int getOrientation() {
        return orientation;
    }
}
