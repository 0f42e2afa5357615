/*
 * Plain holder of two texts; callers fill both fields directly.
 */
package com.brarovan;

/**
 * An action shown on the main screen: an info line and a button label.
 */
public class InternalAction {
    public CharSequence infoText;
    public CharSequence actionText;
}
