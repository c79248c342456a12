package com.zalbera.meiyuguan.service;

/**
 * Playback callbacks for state codes, position updates, and duration at start.
 */
public interface OnPlayStateChange {

	public void onChange(int state);

	public void onStateChange(int currentPosition);

	public void onStart(int duration);

}
