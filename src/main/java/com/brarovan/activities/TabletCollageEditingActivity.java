/*
 * A separate activity type that reuses CollageEditingActivity with no members of its own.
 */
package com.brarovan.activities;

import com.brarovan.activities.base.CollageEditingActivity;

public class TabletCollageEditingActivity extends CollageEditingActivity {
}
