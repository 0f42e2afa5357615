/*
 * Phone editor activity; all behaviour comes from CollageEditingActivity.
 */
package com.brarovan.activities;

import com.brarovan.activities.base.CollageEditingActivity;

public class PhoneCollageEditingActivity extends CollageEditingActivity {
}
