/*
 * Declares the two callbacks an implementer receives when audio focus is gained or lost.
 */
package com.galderen.app.musicplayer;

public interface MusicFocusable {
	
	void onGainedAudioFocus();
	void onLostAudioFocus(boolean canDuck);
}
