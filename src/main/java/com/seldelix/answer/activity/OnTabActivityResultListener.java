/*
 * Declares a callback that receives an activity's request code, result code and result Intent.
 */
package com.seldelix.answer.activity;

import android.content.Intent;

public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
