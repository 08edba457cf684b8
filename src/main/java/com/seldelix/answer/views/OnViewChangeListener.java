/*
 * Callback interface whose single method hands implementers an integer view value.
 */
package com.seldelix.answer.views;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
