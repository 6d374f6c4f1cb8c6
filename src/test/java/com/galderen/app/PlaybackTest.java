/*
 * Plays lesson audio through the details screen and the music service, running the service by
 * hand. Each click queues a start command, and runService hands every queued command to one
 * MusicService instance and idles the main looper. The asserts then read the service's static
 * player and the details screen's static views. Every track reports one minute with no preparation
 * delay, so the seek bar, the time labels and the end of playback have fixed values.
 */
package com.galderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galderen.app.dto.CommonDTO;
import com.galderen.app.musicplayer.MusicService;
import com.galderen.app.utils.RegisterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Playback of a lesson's audio. The server stand-in never answers Premium, so these tests set the
 * lesson to Premium themselves, behind the check.
 */
public class PlaybackTest extends AppTest {

	/**
	 * Created by the first command and reused, so every later command reaches the same service and
	 * player. It stays null until something is played.
	 */
	ServiceController<MusicService> service;

	@Before
	public void oneMinuteTracks() {
		// Each data source reports a duration of 60000 ms and a preparation delay of 0 ms.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopPlaying() {
		// Sends STOP after any test that started the service, so playback ends before the next
		// test.
		if (service != null) {
			service.withIntent(new Intent("com.galderen.app.musicplayer.action.STOP")).startCommand(0, 1);
		}
	}

	/** Runs the commands the app sent to the music service, as the device would; returns the last. */
	Intent runService() {
		Intent last = null;
		Intent intent;
		// Takes every start the app has requested, in order. The first builds and creates the
		// service, and later ones reuse it with the new intent. Returns null if nothing was
		// queued.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service = service == null ? Robolectric.buildService(MusicService.class, intent).create() : service.withIntent(intent);
			service.startCommand(0, 1);
			last = intent;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	LessonDetailsActivity1 openPremiumLesson(MainActivity main) throws Exception {
		ListView list = waitForList(page(main, "LessonAllFragment", "0"), 20);
		final LessonDetailsActivity1 details = openLesson(list, 0);
		LessonDetailsActivity1.accessLevel = "Premium";
		final android.widget.ImageView image = (android.widget.ImageView) details.findViewById(R.id.iv_lessonImage);
		// Returns only once the header image has a drawable.
		waitFor(() -> image.getDrawable() != null);
		return details;
	}

	@Test
	public void theFullLessonPlaysPausesFromTheNotificationAndEnds() throws Exception {
		LessonDetailsActivity1 details = openPremiumLesson(signIn());
		details.findViewById(R.id.fab_lesson).performClick();
		Intent play = runService();
		assertEquals("com.galderen.app.musicplayer.action.URL", play.getAction());
		assertTrue(play.getDataString().endsWith("v3-001-lq.wav"));
		// 60000 is the one-minute duration from the media info, shown as 00:01:00.
		assertEquals(60000, LessonDetailsActivity1.seekBarMedia.getMax());
		assertEquals("00:01:00", LessonDetailsActivity1.tvTotalTime.getText().toString());
		assertEquals(View.GONE, LessonDetailsActivity1.pb_playerLoading.getVisibility());
		assertEquals("0", appSession.getIsLoading());
		assertTrue(MusicService.mPlayer.isPlaying());
		NotificationManager notifications = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(1);
		// The playback notification has id 1, and its content intent carries the className extra.
		assertEquals("MusicServicesNotification", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("className"));

		details.findViewById(R.id.iv_nxt).performClick();
		runService();
		// Next moves at least 10 seconds in, and previous then brings the position back under 5
		// seconds.
		assertTrue(MusicService.mPlayer.getCurrentPosition() >= 10000);
		details.findViewById(R.id.iv_pre).performClick();
		runService();
		assertTrue(MusicService.mPlayer.getCurrentPosition() < 5000);

		LessonDetailsActivity1.ivPlay.performClick();
		assertEquals("com.galderen.app.musicplayer.action.PAUSE", runService().getAction());
		assertFalse(MusicService.mPlayer.isPlaying());
		assertTrue(LessonDetailsActivity1.isPause);

		// An ACTION_PLAY broadcast limited to the app turns into a PLAY command to the service.
		details.sendBroadcast(new Intent("com.galderen.app.musicplayer.ACTION_PLAY").setPackage(details.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.galderen.app.musicplayer.action.PLAY", runService().getAction());
		assertTrue(MusicService.mPlayer.isPlaying());

		// Running the clock past the 60-second track ends playback, resets the total time to zero
		// and removes the notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(LessonDetailsActivity1.isPlaying);
		assertEquals("00:00:00", LessonDetailsActivity1.tvTotalTime.getText().toString());
		assertEquals(null, shadowOf(notifications).getNotification(1));
	}

	@Test
	public void theListsMenuAndTheMediaKeyPauseAndResume() throws Exception {
		LessonDetailsActivity1 details = openPremiumLesson(signIn());
		details.findViewById(R.id.fab_dialog).performClick();
		assertTrue(runService().getDataString().endsWith("v3-001-dialogue.wav"));

		// The lists screen's play button sends PAUSE, and the media play/pause key then sends
		// PLAY.
		LessonAllFragment.fabPlay.performClick();
		assertEquals("com.galderen.app.musicplayer.action.PAUSE", runService().getAction());
		assertFalse(MusicService.mPlayer.isPlaying());

		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(details.getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		details.sendBroadcast(key);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.galderen.app.musicplayer.action.PLAY", runService().getAction());
		assertTrue(MusicService.mPlayer.isPlaying());

		// One press of the next key sends a key down and a key up: the track moves on once.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			details.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(details.getPackageName())
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.galderen.app.musicplayer.action.FORWARD", shadowOf(details.getApplication()).getNextStartedService().getAction());
		// A second empty poll shows that nothing else was queued.
		assertEquals(null, shadowOf(details.getApplication()).getNextStartedService());

		// The details button opens the lesson that is playing, and its data becomes the session's
		// lesson data.
		LessonAllFragment.fabDetail.performClick();
		started(LessonDetailsActivity1.class);
		assertEquals(appSession.getCurrentPlayingLesson()[0], appSession.getLessonData());
	}

	@Test
	public void inDownloadedOnlyModeAFabPlaysTheStoredPartNotThePausedTrack() throws Exception {
		MainActivity main = signIn();
		LessonDetailsActivity1 details = openPremiumLesson(main);
		details.findViewById(R.id.fab_vocabulary).performClick();
		runService();
		// The paused track is left behind, and the later fab must not resume it.
		LessonDetailsActivity1.ivPlay.performClick();
		assertEquals("com.galderen.app.musicplayer.action.PAUSE", runService().getAction());

		// An empty dialogue file and a 4 by 4 PNG in app storage are stored as lesson v3-9 with
		// the shared lesson JSON. This makes an offline lesson with only its dialogue part.
		File dialogue = new File(details.getFilesDir(), "v3-9-dialogue.wav");
		new FileOutputStream(dialogue).close();
		File image = new File(details.getFilesDir(), "v3-9.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
		new RegisterAdapter(details).InsertLesson("Tea", "Newbie", "01 Mar 2026", DataLayerTest.LESSON, image.getPath(),
				"About tea", "", "", dialogue.getPath(), "", "v3-9");
		// Drawer item 4 enables downloaded-only mode, so the first row of the Latest tab is the
		// stored lesson.
		drawer(main, 4);
		LessonDetailsActivity1 stored = openLesson((ListView) page(main, "LessonAllFragment", "0").getView().findViewById(R.id.lv_lesson), 0);
		LessonDetailsActivity1.accessLevel = "Premium";
		final ImageView picture = (ImageView) stored.findViewById(R.id.iv_lessonImage);
		// Picasso hands its finished images over in batches after 200 ms of the device's clock.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return picture.getDrawable() != null;
		});

		stored.findViewById(R.id.fab_dialog).performClick();
		assertEquals("com.galderen.app.musicplayer.action.PLAY", runService().getAction());
		// The player's source is the local dialogue file path, not the paused vocabulary track.
		assertEquals(DataSource.toDataSource(dialogue.getPath()), shadowOf(MusicService.mPlayer).getDataSource());
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void aWordsClipStoppedWhileLoadingOrUnreachableEndsItsLoadAndOnlyTheLatterSaysSo() throws Exception {
		// As on a device, a player refuses a call that its state does not allow.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		LessonDetailsActivity1 details = openPremiumLesson(signIn());
		ListView words = (ListView) details.findViewById(R.id.lv_lesson_details);
		View row = words.getAdapter().getView(words.getHeaderViewsCount(), null, words);
		final View loading = row.findViewById(R.id.pb);

		row.findViewById(R.id.iv_play).performClick();
		// The second click comes while the first clip is still loading and stops it. The spinner
		// hides and no toast appears.
		row.findViewById(R.id.iv_play).performClick();
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		String clip = ((CommonDTO) words.getAdapter().getItem(words.getHeaderViewsCount())).getAudio();
		// Registering an IOException for the row's clip makes setting that source fail. The load
		// then ends and the app shows its error toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreachable"));
		row.findViewById(R.id.iv_play).performClick();
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("You might not set the URI correctly!", ShadowToast.getTextOfLatestToast());
	}
}
