/*
 * Turns notification-button broadcasts and hardware media-button key events into commands for the
 * music service, and keeps the on-screen controls in step. Play, pause and the play/pause key all
 * toggle on the static isPlaying and isPause flags held by LessonDetailsActivity1. The chosen
 * branch swaps the notification's buttons, the activity's play icon and the fragments' floating
 * buttons and animations, starts the service with a PAUSE or PLAY action, and then reposts the
 * notification. Rewind and forward broadcasts, and the previous and next keys, only pass a REWIND
 * or FORWARD action to the service.
 */
package com.galderen.app.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.galderen.app.BookmarkStudiedFragment;
import com.galderen.app.LessonAllFragment;
import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;

/**
 * Receiver that gets intents broadcast by the buttons in the status bar
 * notification and media button key events.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	/**
	 * Runs once per broadcast. Every failure, Errors included, is caught and printed, so a bad
	 * intent or a null static view does not escape the receiver, but it can leave a branch partly
	 * applied.
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			// A null action makes the first equalsIgnoreCase call throw; the catch below absorbs
			// it and nothing else happens.
			String action = intent.getAction();

			// Null unless the sender attached a key event. It is only read in the final branch,
			// reached when the action matches none of the four names.
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			// Action names are matched ignoring case. This branch toggles: with isPlaying true it
			// pauses, and with isPause true it resumes.
			if (action.equalsIgnoreCase("com.galderen.app.musicplayer.ACTION_PAUSE")) {

				// isPlaying is checked first, so if both flags were true the pause path wins. If
				// neither is true, no state changes, but the notification is still reposted below.
				if (LessonDetailsActivity1.isPlaying) {
					// These RemoteViews changes reach the status bar only when notify reposts the
					// notification after the if-else.
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

					// The order of steps matters if ivPlay is null: the throw on the next line
					// leaves isPause already true while isPlaying, the service call and the notify
					// step are skipped.
					LessonDetailsActivity1.isPause = true;
					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
					LessonDetailsActivity1.isPlaying = false;

					Intent intent1 = new Intent("com.galderen.app.musicplayer.action.PAUSE");
					// setPackage ties the intent to this app, which lets startService accept it on
					// Android releases that reject implicit service intents.
					intent1.setPackage("com.galderen.app");
					ctx.startService(intent1);

					// The fragments' static play buttons and animations are updated only when
					// non-null, so either one may be unset.
					if (LessonAllFragment.fabPlay != null)
						LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					if (LessonAllFragment.rocketAnimation != null)
						LessonAllFragment.rocketAnimation.stop();

					if (BookmarkStudiedFragment.fabPlay != null)
						BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					if (BookmarkStudiedFragment.rocketAnimation != null)
						BookmarkStudiedFragment.rocketAnimation.stop();

				} else if (LessonDetailsActivity1.isPause) {
					// Resume path: the mirror of the pause path. It shows the pause button, clears
					// isPause and starts the service with PLAY.
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

					LessonDetailsActivity1.isPause = false;
					Intent intent2 = new Intent("com.galderen.app.musicplayer.action.PLAY");
					intent2.setPackage("com.galderen.app");
					ctx.startService(intent2);

					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					LessonDetailsActivity1.isPlaying = true;

					if (LessonAllFragment.fabPlay != null)
						LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
					if (LessonAllFragment.rocketAnimation != null)
						LessonAllFragment.rocketAnimation.start();

					if (BookmarkStudiedFragment.fabPlay != null)
						BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
					if (BookmarkStudiedFragment.rocketAnimation != null)
						BookmarkStudiedFragment.rocketAnimation.start();
				}
				// Reposts the modified notification under id 1, replacing whatever this app showed
				// under that id. It runs after either branch, and also when neither flag was set.
				MusicService.notificationManager.notify(1, MusicService.notification);

			} else if (action.equalsIgnoreCase("com.galderen.app.musicplayer.ACTION_PLAY")) {

				// Same toggle as the ACTION_PAUSE branch, so an ACTION_PLAY received while playing
				// pauses playback.
				if (LessonDetailsActivity1.isPlaying) {
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

					LessonDetailsActivity1.isPause = true;
					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
					LessonDetailsActivity1.isPlaying = false;

					Intent intent1 = new Intent("com.galderen.app.musicplayer.action.PAUSE");
					intent1.setPackage("com.galderen.app");
					ctx.startService(intent1);

					if (LessonAllFragment.fabPlay != null)
						LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					if (LessonAllFragment.rocketAnimation != null)
						LessonAllFragment.rocketAnimation.stop();

					if (BookmarkStudiedFragment.fabPlay != null)
						BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					if (BookmarkStudiedFragment.rocketAnimation != null)
						BookmarkStudiedFragment.rocketAnimation.stop();

				} else if (LessonDetailsActivity1.isPause) {
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

					LessonDetailsActivity1.isPause = false;
					Intent intent2 = new Intent("com.galderen.app.musicplayer.action.PLAY");
					intent2.setPackage("com.galderen.app");
					ctx.startService(intent2);

					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);					
					LessonDetailsActivity1.isPlaying = true;

					if (LessonAllFragment.fabPlay != null)
						LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
					if (LessonAllFragment.rocketAnimation != null)
						LessonAllFragment.rocketAnimation.start();

					if (BookmarkStudiedFragment.fabPlay != null)
						BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
					if (BookmarkStudiedFragment.rocketAnimation != null)
						BookmarkStudiedFragment.rocketAnimation.start();
				}
				// Reposting is needed here too for the button swap to appear.
				MusicService.notificationManager.notify(1, MusicService.notification);

			} else if (action.equalsIgnoreCase("com.galderen.app.musicplayer.ACTION_REWIND")) {

				// Rewind is only passed on to the service; no flags, icons or notification change
				// here.
				Intent intent1 = new Intent("com.galderen.app.musicplayer.action.REWIND");
				intent1.setPackage("com.galderen.app");
				ctx.startService(intent1);

			} else if (action.equalsIgnoreCase("com.galderen.app.musicplayer.ACTION_FORWARD")) {

				// Forward is passed on the same way, with no UI change in this receiver.
				Intent intent1 = new Intent("com.galderen.app.musicplayer.action.FORWARD");
				intent1.setPackage("com.galderen.app");
				ctx.startService(intent1);

			} else if (event != null) {
				// --- Handling the anything else which is neither pause , play
				// , rewind, fast forward

				if ((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Only ACTION_DOWN is acted on, so one key press with its matching up event
					// toggles once, not twice.
					if (LessonDetailsActivity1.isPlaying) {
						MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
						MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

						LessonDetailsActivity1.isPause = true;
						LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
						LessonDetailsActivity1.isPlaying = false;

						Intent intent1 = new Intent("com.galderen.app.musicplayer.action.PAUSE");
						intent1.setPackage("com.galderen.app");
						ctx.startService(intent1);

						if (LessonAllFragment.fabPlay != null)
							LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
						if (LessonAllFragment.rocketAnimation != null)
							LessonAllFragment.rocketAnimation.stop();

						if (BookmarkStudiedFragment.fabPlay != null)
							BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
						if (BookmarkStudiedFragment.rocketAnimation != null)
							BookmarkStudiedFragment.rocketAnimation.stop();

					} else if (LessonDetailsActivity1.isPause) {
						MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
						MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

						LessonDetailsActivity1.isPause = false;
						Intent intent2 = new Intent("com.galderen.app.musicplayer.action.PLAY");
						intent2.setPackage("com.galderen.app");
						ctx.startService(intent2);

						LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);						
						LessonDetailsActivity1.isPlaying = true;

						if (LessonAllFragment.fabPlay != null)
							LessonAllFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
						if (LessonAllFragment.rocketAnimation != null)
							LessonAllFragment.rocketAnimation.start();

						if (BookmarkStudiedFragment.fabPlay != null)
							BookmarkStudiedFragment.fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
						if (BookmarkStudiedFragment.rocketAnimation != null)
							BookmarkStudiedFragment.rocketAnimation.start();
					}
					// This notify call sits inside the play/pause key branch, so the previous and
					// next keys leave the notification untouched.
					MusicService.notificationManager.notify(1, MusicService.notification);

				} else if (event != null && KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The previous key maps to the same REWIND action that the notification's
					// rewind button uses.
					Intent intent3 = new Intent("com.galderen.app.musicplayer.action.REWIND");
					intent3.setPackage("com.galderen.app");
					ctx.startService(intent3);

				} else if (event != null && KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The next key maps to FORWARD; any other key, or an up event, falls through
					// and does nothing.
					Intent intent4 = new Intent("com.galderen.app.musicplayer.action.FORWARD");
					intent4.setPackage("com.galderen.app");
					ctx.startService(intent4);
				}
			}

		} catch (Exception e) {
			// Only printed: the sender gets no signal, and steps already taken are not rolled
			// back.
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}
}
