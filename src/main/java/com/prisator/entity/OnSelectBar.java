/*
 * Callback that receives the int position of a selected bar.
 */
package com.prisator.entity;

public interface OnSelectBar {
	void OnBarSelected(int position);
}
