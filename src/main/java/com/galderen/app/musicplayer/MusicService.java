/*
 * onStartCommand sends each action to playFrom, a resume, a pause, a seek or stopPlayer. playFrom
 * swaps in a fresh MediaPlayer, prepares it without blocking and posts the foreground
 * notification. onPrepared then starts playback, fills the player views and starts the
 * once-a-second progress loop. Completion, an error, a failed start or STOP all end in stopPlayer,
 * which resets the views and removes the notification. State is shared through the static player,
 * notification and manager fields, through AppSession (track path, title, category, image, loading
 * flag) and through the activity's static views.
 */
package com.galderen.app.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;
import com.galderen.app.utils.AppSession;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

/**
 * Plays the lesson audio that the actions ask for, keeps the player notification (id 1) up to date
 * and drives the player views that LessonDetailsActivity1 keeps static.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Commands reaching this service are this prefix plus URL, PLAY, PAUSE, SKIP, STOP, REWIND or
	 * FORWARD; receiverIntent builds different action strings, which go to MusicIntentReceiver.
	 */
	static final String ACTION = "com.galderen.app.musicplayer.action.";
	/**
	 * How far REWIND and FORWARD move, in milliseconds.
	 */
	static final int SEEK_STEP = 10000;

	/**
	 * Static, so other classes can reach the player; releasePlayer sets it back to null.
	 */
	public static MediaPlayer mPlayer;
	public static Notification notification;
	public static NotificationManager notificationManager;

	AppSession appSession;
	/**
	 * False from playFrom until onPrepared and again after each release; every call that needs a
	 * prepared player checks it first.
	 */
	boolean isPrepared = false;
	/**
	 * The URL or file path of the track the player holds.
	 */
	String playingPath;
	/**
	 * Built with no looper argument, so it posts to the thread that creates the service, where the
	 * player views may be touched.
	 */
	final Handler handler = new Handler();

	/**
	 * Moves the seek bar and the current time along while the track plays.
	 */
	final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself once the player is released or unprepared; while paused both
			// checks still hold, so it keeps ticking with an unchanged position.
			if (mPlayer != null && isPrepared) {
				int position = mPlayer.getCurrentPosition();
				if (LessonDetailsActivity1.seekBarMedia != null) {
					LessonDetailsActivity1.seekBarMedia.setProgress(position);
					LessonDetailsActivity1.tvCurrentTime.setText(formatTime(position));
				}
				// Each run re-posts itself one second later.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appSession = new AppSession(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or action becomes "", which matches no branch and only returns.
		String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
		if (action.equals(ACTION + "URL")) {
			playFrom(intent.getData().toString());
		} else if (action.equals(ACTION + "PLAY")) {
			// Resumes only when the session still names the track that is loaded; for example,
			// paused on track A with the path now set to B starts B from the beginning.
			if (mPlayer != null && isPrepared && appSession.getaudioFilePath().equals(playingPath)) {
				mPlayer.start();
				handler.post(progressUpdater);
			} else {
				playFrom(appSession.getaudioFilePath());
			}
		} else if (action.equals(ACTION + "PAUSE")) {
			// Pausing keeps the player prepared, so a later PLAY for the same path resumes from
			// the same position.
			if (mPlayer != null && isPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		} else if (action.equals(ACTION + "SKIP")) {
			// SKIP always rebuilds the player from the session's path, even when that track is
			// already loaded.
			playFrom(appSession.getaudioFilePath());
		} else if (action.equals(ACTION + "STOP")) {
			stopPlayer();
			stopSelf();
		} else if (action.equals(ACTION + "REWIND")) {
			if (mPlayer != null && isPrepared) {
				// Clamped at the start: from 4000 ms a rewind of 10000 goes to max(0, -6000) = 0.
				mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - SEEK_STEP));
			}
		} else if (action.equals(ACTION + "FORWARD")) {
			if (mPlayer != null && isPrepared) {
				// Clamped at the end: at 175000 ms of a 180000 ms track, forward goes to
				// min(180000, 185000) = 180000.
				mPlayer.seekTo(Math.min(mPlayer.getDuration(), mPlayer.getCurrentPosition() + SEEK_STEP));
			}
		}
		// The system does not recreate the service by itself after killing it; playback restarts
		// only through a new command.
		return START_NOT_STICKY;
	}

	/**
	 * Starts a new track from a URL or a local file path; it plays once prepared.
	 */
	void playFrom(String path) {
		// Releasing first keeps one player at a time and also stops the progress loop and clears
		// isPrepared.
		releasePlayer();
		playingPath = path;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(path);
			// Returns at once; the player later calls onPrepared, or onError if preparing fails.
			mPlayer.prepareAsync();
			// The notification goes up before the track is ready, so the service is in the
			// foreground from the moment loading starts.
			showNotification();
		} catch (Exception e) {
			e.printStackTrace();
			// A path that cannot be set or prepared leaves the views and notification as
			// stopPlayer sets them.
			stopPlayer();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		mp.start();
		// Clears the session's loading flag once audio can play.
		appSession.setIsLoading("0");
		// Only the seek bar is checked; the other static views are assumed to be set whenever it
		// is.
		if (LessonDetailsActivity1.seekBarMedia != null) {
			LessonDetailsActivity1.seekBarMedia.setMax(mp.getDuration());
			LessonDetailsActivity1.seekBarMedia.setProgress(0);
			LessonDetailsActivity1.tvTotalTime.setText(formatTime(mp.getDuration()));
			LessonDetailsActivity1.tvCurrentTime.setText(formatTime(0));
			LessonDetailsActivity1.pb_playerLoading.setVisibility(View.GONE);
			LessonDetailsActivity1.ivPlay.setVisibility(View.VISIBLE);
			LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
		}
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
				new ComponentName(this, MusicIntentReceiver.class));
		// Starts the progress loop only now, since the position and duration are valid only once
		// the player is prepared.
		handler.post(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayer();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * Releases the player and returns the flags, the player views and the notification to idle.
	 */
	void stopPlayer() {
		releasePlayer();
		appSession.setIsLoading("0");
		// Resets the activity's static play and pause flags so its controls start over.
		LessonDetailsActivity1.isPlaying = false;
		LessonDetailsActivity1.isPause = false;
		if (LessonDetailsActivity1.seekBarMedia != null) {
			LessonDetailsActivity1.seekBarMedia.setProgress(0);
			LessonDetailsActivity1.tvCurrentTime.setText(formatTime(0));
			LessonDetailsActivity1.tvTotalTime.setText(formatTime(0));
			LessonDetailsActivity1.pb_playerLoading.setVisibility(View.GONE);
			LessonDetailsActivity1.ivPlay.setVisibility(View.VISIBLE);
			LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
		}
		// stopForeground(true) removes the notification; id 1 matches the one given to
		// startForeground and to Picasso.
		stopForeground(true);
		notificationManager.cancel(1);
	}

	void releasePlayer() {
		handler.removeCallbacks(progressUpdater);
		isPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Posts the player notification: lesson title, level and picture, play or pause, rewind and
	 * forward; a tap opens the playing lesson.
	 */
	void showNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_player);
		contentView.setTextViewText(R.id.tv_noti_title, appSession.getAudioFileTitle());
		contentView.setTextViewText(R.id.tv_noti_level, appSession.getCategory());
		// A track is being started, so the notification opens with the pause button showing.
		contentView.setViewVisibility(R.id.btnPlay, View.GONE);
		contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
		// Each button gets its own request code, taken from the hash of its action string.
		contentView.setOnClickPendingIntent(R.id.btnPlay, receiverIntent("ACTION_PLAY"));
		contentView.setOnClickPendingIntent(R.id.btnPause, receiverIntent("ACTION_PAUSE"));
		contentView.setOnClickPendingIntent(R.id.btnRewind, receiverIntent("ACTION_REWIND"));
		contentView.setOnClickPendingIntent(R.id.btnForward, receiverIntent("ACTION_FORWARD"));

		Intent openLesson = new Intent(this, LessonDetailsActivity1.class);
		openLesson.putExtra("className", "MusicServicesNotification");
		// The tap may come while no activity of the app is in front, so the lesson opens in a new
		// task.
		openLesson.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.menu_logo)
				.setContent(contentView)
				.setContentIntent(PendingIntent.getActivity(this, 0, openLesson, PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true)
				.build();
		// Picasso updates these same views and re-posts the notification as id 1 once the picture
		// loads.
		notification.contentView = contentView;
		startForeground(1, notification);

		String imageUrl = appSession.getImageUrl();
		if (!imageUrl.equals("")) {
			// Values starting with "http" are loaded as web URIs; anything else is treated as a
			// path to a local file.
			Uri image = imageUrl.startsWith("http") ? Uri.parse(imageUrl) : Uri.fromFile(new File(imageUrl));
			Picasso.with(this).load(image).into(contentView, R.id.iv_noti_image, 1, notification);
		}
	}

	PendingIntent receiverIntent(String action) {
		Intent intent = new Intent("com.galderen.app.musicplayer." + action);
		intent.setClass(this, MusicIntentReceiver.class);
		return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Always hours:minutes:seconds; for example 3725000 ms is 3725 s, so it shows 01:02:05.
	 */
	static String formatTime(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Override
	public void onDestroy() {
		// Only the player is released here; the views and notification are left as they are.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns nothing.
		return null;
	}
}
