/*
 * Callbacks for playback position, player state code and start with duration.
 */
package com.zalbera.meiyuguan.service;

public interface OnPlayStateChange {

	public void onChange(int currentPosition);

	public void onStateChange(int state);

	public void onStart(int duration);

}
