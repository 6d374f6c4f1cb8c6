/*
 * Shows one lesson's details: a header with title, level and date that shrinks and fades over a
 * pager of content tabs, plus controls for a background audio player and for downloading the
 * lesson's audio parts. Startup reads the lesson JSON kept in AppSession and takes one of two
 * paths. A downloaded-lesson record is parsed from its stored detail JSON in the background; an
 * online lesson uses detail JSON cached in the session list or fetches it from the server. Both
 * paths end in updateViewPager, which builds the tabs and records the access level that gates
 * playback and downloading. Playback works by sending action intents to MusicService, while static
 * flags such as isPlaying and isPause track what the player is doing. Downloads start from a
 * checkbox dialog that fills downloadList, then save the header image and enqueue DownloadManager
 * requests.
 */
package com.galderen.app;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.adapter.LessonDetailsFragmentPagerAdapter1;
import com.galderen.app.audiodownload.ReceiverForAdapter;
import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.DownloadListDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.dto.SessionDTO;
import com.galderen.app.dto.TabItemDTO;
import com.galderen.app.musicplayer.MusicService;
import com.galderen.app.parallaxview.AlphaForegroundColorSpan;
import com.galderen.app.parallaxview.ScrollTabHolder;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.RegisterAdapter;
import com.galderen.app.utils.SlidingTabLayout;
import com.galderen.app.utils.Utilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Implements ScrollTabHolder so each tab's list can report its scroll through onScroll, and
 * OnPageChangeListener so a newly selected tab can be lined up with the header. Every button, and
 * every checkbox and button in the download dialog, registers this activity as its listener, so
 * all their clicks arrive in the single onClick switch.
 */
public class LessonDetailsActivity1 extends ActionBarActivity implements
		BaseInterface, ScrollTabHolder, ViewPager.OnPageChangeListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	// Music Player
	public static ImageView ivPlay;
	public static RelativeLayout musicPlayerLayout;
	private Button btnRetry;
	private TextView tvDate, tvLevel, tvTitle, tvResult;
	private ImageView ivNxt, ivPre;
	public static TextView tvTotalTime, tvCurrentTime;
	public static SeekBar seekBarMedia;
	/**
	 * Set from the lesson's access level in updateViewPager. The play buttons and the download
	 * menu allow their action only when this is null or equals "Premium" ignoring case. It starts
	 * empty, so the gate refuses until a lesson has loaded.
	 */
	public static String accessLevel = "";
	private LinearLayout ll_seekBar, ll_nxt_pre;
	public static ProgressBar pb_playerLoading;
	// Download List
	private List<DownloadLessonDTO> deleteDownloadList;
	/**
	 * Id that DownloadManager.enqueue returned for the most recently queued request.
	 */
	public static long myDownloadReference;

	/**
	 * isPlaying is true while this screen treats the player as running, and isPause is true after
	 * a pause sent from here. When both are false, the next play action starts a new track instead
	 * of toggling.
	 */
	public static Boolean isPlaying = false, isPause = false,
			isNewPlay = false;

	/**
	 * Items waiting to be downloaded. The confirm action rebuilds this list, and downloadFile
	 * reads the entry at index count.
	 */
	public static List<DownloadListDTO> downloadList;

	public static DownloadManager downloadManager;
	private ViewPager viewPager;
	private FloatingActionButton fabVocabulary, fabDialogue, fabLesson;
	public static FloatingActionMenu floatingActionsMenu;
	private View mHeader;
	private AppSession appSession;
	private ReceiverForAdapter receiverDownloadComplete;
	/**
	 * Header sizes in pixels, read from resources in onCreate. mMinHeaderTranslation is the
	 * furthest the header may move up, so an action-bar-high strip stays visible. For example, a
	 * minimum of 200 px and an action bar of 56 px give -144.
	 */
	private int mActionBarHeight, mHeaderHeight, mMinHeaderHeight,
			mMinHeaderTranslation;
	/**
	 * Index into downloadList of the next item to enqueue. downloadFile resets it to 0 only when
	 * the list is empty.
	 */
	public static int count = 0;
	private LessonDetailsFragmentPagerAdapter1 lessonDetailsFragmentPagerAdapter1;
	/**
	 * Target path of the most recently enqueued audio file: the Utilities directory joined with
	 * the URL's file name.
	 */
	public static String audioPath = "";
	/**
	 * Each header text has its own span, so its alpha can change on its own. The title, level and
	 * date spans are created in setValues or setDownloadedValues, and setTextAlpha needs one of
	 * those to have run first.
	 */
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan,
			afcsTitle, afcsLevel, afcsDate;
	private SpannableString mSpannableString, ssTitle, ssLevel, ssDate;
	/**
	 * Becomes true when the lesson's detail JSON was found in the session cache, or when a
	 * downloaded lesson was loaded. The download menu then opens its dialog even if some metadata
	 * fields are still empty.
	 */
	boolean isExist = false;

	private TypedValue mTypedValue = new TypedValue();
	private Context context = this;
	private ImageView ivLessonImage, ivOption;
	private Dialog dialog;
	private TextView tvCancel, tvDownloadRemove;
	private RelativeLayout rlFullLq, rlFullHq, rlDialogueAudio, rlVocabRev;
	private CheckBox cbLq, cbHq, cbDiaAud, cbVocRev;

	/**
	 * lessonJson holds the raw detail JSON, which is stored with downloads and with the
	 * current-playing record. vocabularyReview, dialogue, fullLesson and fullLesson_hq are the
	 * remote audio URLs from the parsed detail; the download dialog hides rows whose URL is empty
	 * and only queues URLs that start with http.
	 */
	private String lessonData = "", urlAudio = "", lessonJson = "",
			lessonName = "", lessonIntroduction = "",
			lessonpublicationDate = "", imgPath = "", imageUrl = "",
			lessonLevel = "", vocabularyReview = "", dialogue = "",
			fullLesson = "", fullLesson_hq = "", lessonNameSession = "",
			lessonNameBefore = "", lessonV3_id = "";
	private String notiLevel = "", notiUrl = "";
	/**
	 * Mirror the four checkboxes of the download dialog. dialogDownload sets their starting values
	 * and onClick updates them; the confirm action reads them.
	 */
	private boolean flag_Lq = false, flag_Hq = false, flag_DiaAu = false,
			flag_VocRev = false;
	public static SlidingTabLayout slidingTabLayout;
	private LessonDTO lessonDTO;
	/**
	 * True while lesson detail is being fetched or parsed. The three play buttons show a wait
	 * toast instead of playing while it is set.
	 */
	private boolean bLoading = false;
	private ProgressBar pbLoading;
	/**
	 * bitmap holds the header image when playback starts; it is taken from the ImageView's
	 * drawable in playMusic and playNextSong.
	 */
	public static Bitmap bitmap, bitmapOld;
	private DownloadLessonDTO downloadLessonDTO;
	/**
	 * Audio sources used for playback: local paths for a downloaded lesson, or the detail's URLs
	 * for an online lesson. A part is set to "" when the download dialog removes it.
	 */
	private String vocabularyReview_d = "", dialogue_d = "", fullLesson_d = "",
			fullLesson_hq_d = "";

	/**
	 * The order matters. Header sizes are read before layout, views are bound before the lesson is
	 * loaded into them, and downloadManager is set before any download can start. musicIsPlaying
	 * runs last because it compares the session's playing lesson name with lessonNameBefore, which
	 * getValuesBeforeInit sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a screen view named "Lesson Detail" to Google Analytics and starts the tracker's
		// activity session.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Lesson Detail");
		easyTracker.send(MapBuilder.createAppView().build());
		easyTracker.activityStart(this);
		mMinHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// Needs getActionBarHeight, which resolves a theme attribute and caches the result in
		// mActionBarHeight.
		mMinHeaderTranslation = -mMinHeaderHeight + getActionBarHeight();

		setContentView(R.layout.lesson_details_all1);
		appSession = new AppSession(context);
		utilities = new Utilities(context);
		initView();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		getSupportActionBar().setBackgroundDrawable(null);
		getValuesBeforeInit();
		musicIsPlaying();
	}

	/**
	 * Finds all header, player and menu views and routes their clicks to onClick. The seek bar
	 * reports to this activity as well.
	 */
	void initView() {
		ivLessonImage = (ImageView) findViewById(R.id.iv_lessonImage);
		mHeader = findViewById(R.id.header);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		ivOption = (ImageView) findViewById(R.id.iv_option);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		tvResult = (TextView) findViewById(R.id.tv_result);
		btnRetry = (Button) findViewById(R.id.btn_retry);
		// Music Player
		seekBarMedia = (SeekBar) findViewById(R.id.seekbar_media);
		seekBarMedia.setOnSeekBarChangeListener(this);
		pb_playerLoading = (ProgressBar) findViewById(R.id.pb_playerLoading);
		tvCurrentTime = (TextView) findViewById(R.id.tv_current);
		tvTotalTime = (TextView) findViewById(R.id.tv_total);

		ivPre = (ImageView) findViewById(R.id.iv_pre);
		ivNxt = (ImageView) findViewById(R.id.iv_nxt);
		ivPlay = (ImageView) findViewById(R.id.iv_play);

		floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.flotingActionMenu);
		// The menu icon shows a close glyph while the menu is open and a play glyph while it is
		// closed.
		floatingActionsMenu
				.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {

					@Override
					public void onMenuToggle(boolean opened) {
						floatingActionsMenu
								.getMenuIconView()
								.setImageResource(
										floatingActionsMenu.isOpened() ? R.drawable.ic_close
												: R.drawable.ic_fab_play);
					}

				});
		fabVocabulary = (FloatingActionButton) findViewById(R.id.fab_vocabulary);
		fabDialogue = (FloatingActionButton) findViewById(R.id.fab_dialog);
		fabLesson = (FloatingActionButton) findViewById(R.id.fab_lesson);
		ll_seekBar = (LinearLayout) findViewById(R.id.ll_seekBar);

		ll_nxt_pre = (LinearLayout) findViewById(R.id.ll_nxt_pre);
		fabVocabulary.setOnClickListener(this);
		fabDialogue.setOnClickListener(this);
		fabLesson.setOnClickListener(this);
		// Music Player
		musicPlayerLayout = (RelativeLayout) findViewById(R.id.music_player_layout);
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		ivPre.setOnClickListener(this);
		ivNxt.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
		// The action-bar title is the app name with a white span. setTitleAlpha changes that
		// span's alpha as the header collapses.
		mSpannableString = new SpannableString(getString(R.string.app_name));
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);

	}

	/**
	 * Every menu item, including the home arrow, just acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * When the user switches tabs, the new tab's list is told where the header sits so its scroll
	 * matches. The value passed is header height plus its current translation plus a small height
	 * factor. For example, height 720 and translation -300 give 720 - 300 + 6 = 426.
	 * valueAt(position) expects the adapter's holders to be stored in page order.
	 */
	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = lessonDetailsFragmentPagerAdapter1
				.getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

		currentHolder.adjustScroll((int) (mHeader.getHeight()
				+ (ViewHelper.getTranslationY(mHeader) + getHeightFactor(mHeader
						.getHeight()))));
	}

	/**
	 * Maps the header's pixel height to a small correction added in onPageSelected. Height 612 is
	 * matched exactly and returns 4, even though its band would give 5. Other examples: 800 gives
	 * 6, 450 gives 3, and anything under 200 gives 0.
	 */
	int getHeightFactor(int height) {
		if (height == 612) {
			return 4;
		}
		if (height >= 1080) {
			return 9;
		} else if (height >= 720) {
			return 6;
		} else if (height >= 540) {
			return 5;
		} else if (height >= 400) {
			return 3;
		} else if (height >= 320) {
			return 2;
		} else if (height >= 200) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Only the tab currently on screen moves the header. The header follows the list up by scrollY
	 * but stops at mMinHeaderTranslation. ratio is 0 when the header is fully shown and 1 when it
	 * is collapsed.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		if (viewPager.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view);
			ViewHelper.setTranslationY(mHeader,
					Math.max(-scrollY, mMinHeaderTranslation));
			float ratio = clamp(ViewHelper.getTranslationY(mHeader)
					/ mMinHeaderTranslation, 0.0f, 1.0f);
			// The title only fades in over the last fifth of the collapse (5r - 4), and the header
			// texts fade out over that same fifth (5 - 5r). For example, r = 0.9 gives both 0.5,
			// and r = 0.5 leaves the title hidden and the texts solid.
			setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
			setTextAlpha(clamp(5.0f - 5.0F * ratio, 0.0f, 1.0F));
			// The seek bar row and the floating menu fade evenly across the whole collapse. At r =
			// 0.25 they are 75% opaque.
			ViewHelper.setAlpha(ll_seekBar, 1.0F - ratio);
			ViewHelper.setAlpha(floatingActionsMenu, 1.0F - ratio);
			// The next/previous row moves sideways by the scroll distance, but never below
			// mMinHeaderTranslation.
			ll_nxt_pre.setTranslationX(Math.max(scrollY, mMinHeaderTranslation));
		}
	}

	/**
	 * This activity only provides scrolling content for the tabs. It has nothing of its own to
	 * adjust.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {

	}

	/**
	 * Estimates how far a list has scrolled using only its first visible child. It counts the part
	 * of that child above the top, plus the rows above it times that child's height (so it assumes
	 * rows of equal height), plus the header height once the first row is off screen. For example,
	 * first position 2, child height 100, top -30 and header 400 give 30 + 200 + 400 = 630. An
	 * empty list gives 0.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	/**
	 * The second argument is the lower bound and the third the upper bound, whatever the parameter
	 * names say. The value is min(value, third), then raised to at least second. For example,
	 * clamp(1.3f, 0, 1) returns 1 and clamp(-0.2f, 0, 1) returns 0.
	 */
	public static float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}

	/**
	 * Resolved once and cached; a value of 0 means not yet computed. Versions above 11 use the
	 * platform attribute, and 11 or below uses the app's own actionBarSize attribute. The value is
	 * converted from the theme's dimension to pixels for this display.
	 */
	@TargetApi(11)
	public int getActionBarHeight() {
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		if (Build.VERSION.SDK_INT > 11) {
			getTheme().resolveAttribute(android.R.attr.actionBarSize,
					mTypedValue, true);
		} else {
			getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
		}

		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());
		return mActionBarHeight;
	}

	/**
	 * Setting the same span again moves its range instead of adding a second span. setTitle is
	 * called again so the action bar redraws with the new alpha.
	 */
	private void setTitleAlpha(float alpha) {
		mAlphaForegroundColorSpan.setAlpha(alpha);
		mSpannableString.setSpan(mAlphaForegroundColorSpan, 0,
				mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(mSpannableString);
	}

	/**
	 * Applies one alpha to the title, level and date spans and to the player layout. It needs the
	 * spans built by setValues or setDownloadedValues.
	 */
	private void setTextAlpha(float alpha) {

		afcsTitle.setAlpha(alpha);
		ssTitle.setSpan(afcsTitle, 0, ssTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTitle.setText(ssTitle);

		afcsLevel.setAlpha(alpha);
		ssLevel.setSpan(afcsLevel, 0, ssLevel.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvLevel.setText(ssLevel);

		afcsDate.setAlpha(alpha);
		ssDate.setSpan(afcsDate, 0, ssDate.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvDate.setText(ssDate);
		musicPlayerLayout.setAlpha(alpha);
	}

	/**
	 * Online path. Parses the session's lesson JSON into lessonDTO and fills the header. It then
	 * looks in the session's cached list for detail JSON with the same v3 id. A cached copy whose
	 * success is "1" builds the tabs straight away without a network call. A missing or failed
	 * copy leads to getLessonDetails. The header image is loaded from the remote URL.
	 */
	void getValues() {
		int pos = 0;
		try {
			lessonData = appSession.getLessonData();
			// Null, the literal text "null" and the empty string all count as no lesson data, and
			// the not-available message is shown.
			if (lessonData != null && !lessonData.equals(null)
					&& !lessonData.equals("null") && !lessonData.equals("")) {
				Type type = new TypeToken<LessonDTO>() {
				}.getType();
				lessonDTO = new Gson().fromJson(lessonData, type);
				if (lessonDTO == null) {
					tvResult.setText(getResources().getString(
							R.string.lesson_data_not_available));
					tvResult.setVisibility(View.VISIBLE);
				} else {
					setValues(lessonDTO);
					int size = appSession.getJsonList().size();
					List<SessionDTO> sessionDTOs = appSession.getJsonList();
					String DtoV3_id = lessonDTO.getV3_id();
					if (size > 0) {
						// The first entry with a matching v3 id wins. pos stays 0 when none
						// matches, but isExist then stays false, so pos is not used.
						for (int i = 0; i < size; i++) {
							if (sessionDTOs.get(i).getV3_id().equals(DtoV3_id)) {
								isExist = true;
								pos = i;
								break;
							}
						}
						if (isExist) {
							lessonJson = sessionDTOs.get(pos)
									.getLessonDetailJson();
							// Cached JSON is parsed again on the UI thread. A success other than
							// "1" falls back to a fresh fetch instead of showing the cached error.
							LessonDTO lesson = new ParsingDAO().parseLesson(new String(
									lessonJson));
							if (lesson != null
									&& lesson.getSuccess().equals("1")) {
								updateViewPager(lesson);
								// Remote URLs kept for the download dialog. Playback reads
								// lessonDTO's own fields instead.
								vocabularyReview = lesson.getReview_mp3();
								dialogue = lesson.getDialogue_mp3();
								fullLesson = lesson.getRadio_quality_mp3();
								fullLesson_hq = lesson.getCd_quality_mp3();
							} else {
								getLessonDetails(DtoV3_id);
							}
						} else {
							getLessonDetails(DtoV3_id);
						}
					} else {
						getLessonDetails(DtoV3_id);
					}
					Picasso.with(context).load(lessonDTO.getImage())
							.into(ivLessonImage);
				}
			} else {
				tvResult.setText(getResources().getString(
						R.string.lesson_data_not_available));
				tvResult.setVisibility(View.VISIBLE);
			}

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses the loading path. When the screen is opened from the player notification (extra
	 * className "MusicServicesNotification"), the session's lesson data is replaced by element 0
	 * of the current-playing record, so the lesson that is playing gets shown. JSON containing
	 * both "lessonV3_id" and "lesson_name" is treated as a downloaded record; anything else is
	 * treated as a LessonDTO.
	 */
	private void getValuesBeforeInit() {
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey("className")) {
					String className = b.getString("className");
					if (className != null
							&& className
									.equals("MusicServicesNotification")) {
						// This record is written by playMusic and playNextSong as lessonData,
						// lessonJson and v3 id, in that order.
						String[] lessonArr = appSession.getCurrentPlayingLesson();
						if (lessonArr != null && lessonArr.length >= 1) {
							String lessonData = lessonArr[0];
							appSession.setLessonData(lessonData);
						}
					}
				}

			}
			lessonData = appSession.getLessonData();
			if (lessonData != null && !lessonData.equals(null)
					&& !lessonData.equals("null") && !lessonData.equals("")) {
				// Both arms of this test dispatch the same way. The JSON's keys decide the loader,
				// and only the log tag differs.
				if (appSession.isDownloadedOnly()) {
					if (lessonData.contains("lessonV3_id")
							&& lessonData.contains("lesson_name")) {
						Type type = new TypeToken<DownloadLessonDTO>() {
						}.getType();
						downloadLessonDTO = new Gson()
								.fromJson(lessonData, type);
						// lessonNameBefore is the name that musicIsPlaying and the tab colorizer
						// compare with the session's playing lesson name.
						lessonNameBefore = downloadLessonDTO.getLesson_name();
						Log.i(getClass().getName(), "2222222");
						getDownloadedValues();
					} else {
						Type type = new TypeToken<LessonDTO>() {
						}.getType();
						lessonDTO = new Gson().fromJson(
								lessonData, type);
						lessonNameBefore = lessonDTO.getTitle();
						Log.i(getClass().getName(), "3333333");
						getValues();
					}
				} else {
					if (lessonData.contains("lessonV3_id")
							&& lessonData.contains("lesson_name")) {
						Type type = new TypeToken<DownloadLessonDTO>() {
						}.getType();
						downloadLessonDTO = new Gson()
								.fromJson(lessonData, type);
						lessonNameBefore = downloadLessonDTO.getLesson_name();
						Log.i(getClass().getName(), "55555555");
						getDownloadedValues();
					} else {
						Type type = new TypeToken<LessonDTO>() {
						}.getType();
						lessonDTO = new Gson().fromJson(
								lessonData, type);
						lessonNameBefore = lessonDTO.getTitle();
						Log.i(getClass().getName(), "44444444");
						getValues();
					}

				}
			} else {
				// No lesson data: lessonNameBefore is cleared, and the chosen loader then finds
				// the data missing and shows the not-available message.
				Log.i(getClass().getName(), "1111111");
				lessonNameBefore = "";
				if (appSession.isDownloadedOnly()) {
					getDownloadedValues();
				} else {
					getValues();
				}
			}

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloaded-lesson path. The same JSON is parsed twice: as DownloadLessonDTO for the local
	 * paths, and as LessonDTO so that lessonDTO is set for the menu and retry checks. isExist is
	 * set so the download dialog can open. The image is loaded from its local file. The stored
	 * detail JSON is parsed in the background with "0", so it is not added to the session cache.
	 */
	void getDownloadedValues() {
		try {
			lessonData = appSession.getLessonData();
			if (lessonData != null && !lessonData.equals(null)
					&& !lessonData.equals("null") && !lessonData.equals("")) {
				Type type = new TypeToken<DownloadLessonDTO>() {
				}.getType();
				downloadLessonDTO = new Gson().fromJson(
						lessonData, type);
				Type type1 = new TypeToken<LessonDTO>() {
				}.getType();
				lessonDTO = new Gson().fromJson(lessonData, type1);
				isExist = true;
				if (downloadLessonDTO == null) {
					tvResult.setText(getResources().getString(
							R.string.lesson_data_not_available));
					tvResult.setVisibility(View.VISIBLE);
				} else {
					setDownloadedValues(downloadLessonDTO);
					Picasso.with(context)
							.load(Uri.fromFile(new File(downloadLessonDTO
									.getLesson_image()))).into(ivLessonImage);
					new ParseResponseTask().execute(new String(
							downloadLessonDTO.getLesson_json()), "0");
				}
			} else {
				tvResult.setText(getResources().getString(
						R.string.lesson_data_not_available));
				tvResult.setVisibility(View.VISIBLE);
			}

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the online lesson's fields into the header, the notification fields and the playback
	 * sources. It builds each header text's span in the colour that matches its level. Exceptions
	 * stop the copy part-way, leaving any later fields with their earlier values.
	 */
	void setValues(LessonDTO lesson) {
		try {

			ivOption.setOnClickListener(this);
			notiLevel = lesson.getLevel();
			notiUrl = lesson.getImage();
			lessonNameSession = lesson.getTitle();
			lessonName = lesson.getTitle();
			lessonV3_id = lesson.getV3_id();
			// Cleared first, so a lesson without a timestamp keeps "". The download menu then
			// relies on isExist, because its first test needs a non-empty date.
			lessonpublicationDate = "";
			imageUrl = lesson.getImage();
			lessonLevel = lesson.getLevel();
			lessonIntroduction = lesson.getIntroduction();
			vocabularyReview_d = lesson.getReview_mp3();
			dialogue_d = lesson.getDialogue_mp3();
			fullLesson_d = lesson.getRadio_quality_mp3();
			fullLesson_hq_d = lesson.getCd_quality_mp3();
			tvTitle.setText(Html.fromHtml(lesson.getTitle()));
			tvTitle.setSelected(true);
			ssTitle = new SpannableString(lesson.getTitle());
			afcsTitle = new AlphaForegroundColorSpan(getResources().getColor(
					R.color.app_white));

			// Levels are compared ignoring case with the localized level names. An unknown level
			// gets light gray text and span.
			if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.newbie))) {
				tvLevel.setTextColor(context.getResources()
						.getColor(R.color.newbie));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.newbie));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.elementary))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.elementary));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.elementary));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.intermediate))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.intermediate));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.intermediate));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(
							R.string.upper_intermediate))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.upper_intermediate));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.upper_intermediate));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.advanced))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.advanced));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.advanced));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.media))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.media));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.media));
			} else if (lesson.getLevel().equalsIgnoreCase(
					context.getResources().getString(R.string.qing_wen))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.qing_wen));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.qing_wen));
			} else {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.app_gray_light));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.app_gray_light));
			}

			tvLevel.setText(Html.fromHtml(lesson.getLevel()));
			ssLevel = new SpannableString(lesson.getLevel());

			if (lesson.getPublication_timestamp() == null
					|| lesson.getPublication_timestamp().equals("")) {
				tvDate.setText("N/A");
				ssDate = new SpannableString("N/A");
			} else {
				// The timestamp is parsed with the BaseInterface timestamp format and shown as
				// day, month and year. The same formatted text fills the label, the span and the
				// value stored with downloads.
				Date publicationDate = YYYY_MM_DD_HH_MM_SS.parse(lesson
						.getPublication_timestamp());
				tvDate.setText(Html.fromHtml(DD_MMM_YYYY.format(publicationDate)));
				ssDate = new SpannableString(
						DD_MMM_YYYY.format(publicationDate));
				lessonpublicationDate = DD_MMM_YYYY.format(publicationDate);
			}
			afcsDate = new AlphaForegroundColorSpan(getResources().getColor(
					R.color.app_gray_light));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as setValues, but for a stored download record. The category acts as the level, and the
	 * publication date is shown exactly as it was stored, with no parsing. lessonLevel,
	 * lessonIntroduction and lessonpublicationDate are left unchanged here.
	 */
	void setDownloadedValues(DownloadLessonDTO lesson) {
		try {
			ivOption.setOnClickListener(this);
			lessonName = lesson.getLesson_name();
			notiLevel = lesson.getLesson_category();
			notiUrl = lesson.getLesson_image();
			vocabularyReview_d = lesson.getLesson_review();
			dialogue_d = lesson.getLesson_dialogue();
			fullLesson_d = lesson.getLesson_lq();
			fullLesson_hq_d = lesson.getLesson_hq();
			lessonNameSession = lesson.getLesson_name();
			lessonV3_id = lesson.getLessonV3_id();
			tvTitle.setText(Html.fromHtml(lesson.getLesson_name()));
			tvTitle.setSelected(true);
			ssTitle = new SpannableString(lesson.getLesson_name());
			afcsTitle = new AlphaForegroundColorSpan(getResources().getColor(
					R.color.app_white));

			if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.newbie))) {
				tvLevel.setTextColor(context.getResources()
						.getColor(R.color.newbie));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.newbie));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.elementary))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.elementary));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.elementary));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.intermediate))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.intermediate));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.intermediate));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(
							R.string.upper_intermediate))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.upper_intermediate));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.upper_intermediate));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.advanced))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.advanced));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.advanced));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.media))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.media));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.media));
			} else if (lesson.getLesson_category().equalsIgnoreCase(
					context.getResources().getString(R.string.qing_wen))) {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.qing_wen));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.qing_wen));
			} else {
				tvLevel.setTextColor(context.getResources().getColor(
						R.color.app_gray_light));
				afcsLevel = new AlphaForegroundColorSpan(getResources()
						.getColor(R.color.app_gray_light));
			}

			tvLevel.setText(Html.fromHtml(lesson.getLesson_category()));
			ssLevel = new SpannableString(lesson.getLesson_category());

			if (lesson.getPublication_date() == null
					|| lesson.getPublication_date().equals("")) {
				tvDate.setText("N/A");
				ssDate = new SpannableString("N/A");
			} else {
				tvDate.setText(Html.fromHtml(lesson.getPublication_date()));
				ssDate = new SpannableString(lesson.getPublication_date());
			}
			afcsDate = new AlphaForegroundColorSpan(getResources().getColor(
					R.color.app_gray_light));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses detail JSON off the UI thread. params[0] is the JSON text. params[1] is "1" to append
	 * the result to the session cache after a success, or "0" to skip that. bLoading blocks the
	 * play buttons from onPreExecute until onPostExecute.
	 */
	class ParseResponseTask extends AsyncTask<String, Void, LessonDTO> {
		String lessonDetail = "", localStore = "0";

		@Override
		protected void onPreExecute() {
			pbLoading.setVisibility(View.VISIBLE);
			bLoading = true;
		}

		@Override
		protected LessonDTO doInBackground(String... params) {
			// Starts from an empty lesson so that a parse exception still returns an object
			// carrying success "-1" and the exception's message.
			LessonDTO lesson = new LessonDTO();
			try {
				lessonDetail = params[0];
				localStore = params[1];
				lesson = new ParsingDAO().parseLesson(new String(lessonDetail));
			} catch (Exception e) {
				e.printStackTrace();
				lesson.setSuccess("-1");
				lesson.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n"
						+ e.getMessage());
			}
			return lesson;
		}

		@Override
		protected void onPostExecute(LessonDTO lesson) {
			try {
				pbLoading.setVisibility(View.GONE);
				bLoading = false;
				// Four outcomes: a null lesson shows the generic message, "-1" shows the parse
				// error, "1" builds the tabs and keeps the URLs, and any other success value shows
				// the server's message.
				if (lesson == null) {
					tvResult.setText(Html.fromHtml(getResources().getString(
							R.string.lesson_details_data_not_available)));
					tvResult.setVisibility(View.VISIBLE);
				} else if (lesson.getSuccess().equals("-1")) {
					tvResult.setText(Html.fromHtml(lesson.getMessage()));
					tvResult.setVisibility(View.VISIBLE);
				} else if (lesson.getSuccess().equals("1")) {
					updateViewPager(lesson);
					vocabularyReview = lesson.getReview_mp3();
					dialogue = lesson.getDialogue_mp3();
					fullLesson = lesson.getRadio_quality_mp3();
					fullLesson_hq = lesson.getCd_quality_mp3();
					// The URLs are also copied into lessonDTO, because the online play buttons
					// read them from there.
					if (lessonDTO != null) {
						lessonDTO.setReview_mp3(vocabularyReview);
						lessonDTO.setDialogue_mp3(dialogue);
						lessonDTO.setRadio_quality_mp3(fullLesson);
						lessonDTO.setCd_quality_mp3(fullLesson_hq);
					}
					// Appended without checking for an entry with the same v3 id. getValues uses
					// the first match, so an older entry would win over a newer one.
					if (localStore.equals("1")) {
						List<SessionDTO> sessionDTOs = appSession.getJsonList();
						if (sessionDTOs == null) {
							sessionDTOs = new ArrayList<SessionDTO>();
						}
						SessionDTO sessionDTO = new SessionDTO(
								lesson.getV3_id(), lessonDetail);
						sessionDTOs.add(sessionDTO);
						appSession.storeJsonList(sessionDTOs);
					}
				} else {
					tvResult.setText(Html.fromHtml(lesson.getMessage()));
					tvResult.setVisibility(View.VISIBLE);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the full lesson detail with a GET that carries the user's access token, user id and
	 * v3 id. A persistent cookie store is used. The response is handed to ParseResponseTask with
	 * "1", so a good result is cached in the session.
	 */
	void getLessonDetails(final String v3id) {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("v3id", v3id);
		params.put("type", "all");
		client.get("https://api.example/api/0.6/lesson/get-lesson", params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Shows the spinner and hides any earlier message or retry button while the
				// request runs.
				pbLoading.setVisibility(View.VISIBLE);
				bLoading = true;
				tvResult.setVisibility(View.GONE);
				btnRetry.setVisibility(View.GONE);
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				try {
					pbLoading.setVisibility(View.GONE);
					bLoading = false;
					tvResult.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					// A status of 0 or an empty body counts as no server response and shows the
					// generic server error with a retry button. A parsable server error shows its
					// own message and hides retry.
					if (errorResponse != null && statusCode != 0) {
						ResultDTO result = new ParsingDAO().parseFailure(new String(errorResponse));
						if (result == null) {
							tvResult.setText(Html.fromHtml(getString(R.string.server_error)));
						} else {
							tvResult.setText(Html.fromHtml(result.getMessage()));
							btnRetry.setVisibility(View.GONE);
						}
					} else {
						tvResult.setText(Html.fromHtml(getString(R.string.server_error)));
					}
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (Error er) {
					er.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					pbLoading.setVisibility(View.GONE);
					bLoading = false;
					tvResult.setVisibility(View.GONE);
					btnRetry.setVisibility(View.GONE);
					if (response == null) {
						tvResult.setText(Html.fromHtml(getResources().getString(
								R.string.lesson_details_data_not_available)));
						tvResult.setVisibility(View.VISIBLE);
					} else {
						// The raw JSON text is kept, because downloads and the current-playing
						// record store it alongside the lesson.
						lessonJson = "" + new String(response).toString();
						new ParseResponseTask().execute(new String(response),
								"1");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (Error er) {
					er.printStackTrace();
				}
			}
		});

	}

	/**
	 * One dispatcher for every click on this screen and in the download dialog, chosen by view id.
	 * Any exception or error is printed and otherwise ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The popup needs lessonDTO for its bookmark and studied titles, so a missing lesson
			// shows a dialog instead.
			case R.id.iv_option: {
				if (lessonDTO == null) {
					BaseActivity
							.dialogOK(
									context,
									getResources()
											.getString(
													R.string.lesson_data_not_available),
									false);
				} else {
					popupMenu(v, lessonDTO);
				}
				break;
			}
			// All three play buttons follow the same steps. They refuse while loading, check
			// accessLevel, pick a source and reject a null, empty or "null" source. In downloaded
			// mode with something already playing, they skip straight to the new track. Otherwise
			// they reset the player, which clears isPlaying and isPause, so playMusic takes its
			// start-a-new-track branch.
			case R.id.fab_vocabulary: {
				if (bLoading) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.please_wait_data_loading),
							Toast.LENGTH_LONG).show();
				} else {
					if (accessLevel == null
							|| accessLevel.equalsIgnoreCase("Premium")) {
						if (appSession.isDownloadedOnly()) {
							// Downloaded mode uses the stored local path, or falls back to the
							// database column for this v3 id and part.
							urlAudio = vocabularyReview_d;
							if (urlAudio == null || urlAudio.equals("")) {
								urlAudio = getAudioFile(lessonV3_id,
										"lesson_review");
							}
						} else {
							urlAudio = lessonDTO.getReview_mp3();
						}
						if (urlAudio == null || urlAudio.equals("")
								|| urlAudio.equals("null")) {
							Toast.makeText(
									context,
									""
											+ Html.fromHtml(context
													.getResources()
													.getString(R.string.no_audio)),
									Toast.LENGTH_LONG).show();
						} else {
							if (appSession.isDownloadedOnly()) {
								if (isPlaying) {
									resetForTabLayout();
									playNextSong();
								} else {
									reSetLayout();
									resetForTabLayout();
									playMusic();
								}
							} else {
								reSetLayout();
								resetForTabLayout();
								playMusic();
							}
						}
					} else {
						BaseActivity.dialogPremiumSubscription(context,
								getResources().getString(
										R.string.message_premium_subscription));
					}
				}

				break;
			}
			case R.id.fab_dialog: {
				if (bLoading) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.please_wait_data_loading),
							Toast.LENGTH_LONG).show();
				} else {
					if (accessLevel == null
							|| accessLevel.equalsIgnoreCase("Premium")) {
						if (appSession.isDownloadedOnly()) {
							urlAudio = dialogue_d;
							if (urlAudio == null || urlAudio.equals("")) {
								urlAudio = getAudioFile(lessonV3_id,
										"lesson_dialogue");
							}
						} else {
							urlAudio = lessonDTO.getDialogue_mp3();
						}
						if (urlAudio == null || urlAudio.equals("")
								|| urlAudio.equals("null")) {
							Toast.makeText(
									context,
									""
											+ Html.fromHtml(context
													.getResources()
													.getString(R.string.no_audio)),
									Toast.LENGTH_LONG).show();
						} else {
							if (appSession.isDownloadedOnly()) {
								if (isPlaying) {
									resetForTabLayout();
									playNextSong();
								} else {
									reSetLayout();
									resetForTabLayout();
									playMusic();
								}
							} else {
								reSetLayout();
								resetForTabLayout();
								playMusic();
							}
						}
					} else {
						BaseActivity.dialogPremiumSubscription(context,
								getResources().getString(
										R.string.message_premium_subscription));
					}
				}
				break;
			}
			case R.id.fab_lesson: {
				if (bLoading) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.please_wait_data_loading),
							Toast.LENGTH_LONG).show();
				} else {
					if (accessLevel == null
							|| accessLevel.equalsIgnoreCase("Premium")) {
						if (appSession.isDownloadedOnly()) {
							// Downloaded mode prefers the HQ file over the LQ file. When neither
							// is stored, urlAudio becomes "" and the no-audio toast follows.
							// Online mode always plays the radio-quality URL.
							if (!fullLesson_hq_d.equals("")) {
								urlAudio = fullLesson_hq_d;
								if (urlAudio == null || urlAudio.equals("")) {
									urlAudio = getAudioFile(lessonV3_id,
											"lesson_hq");
								}
							} else if (!fullLesson_d.equals("")) {
								urlAudio = fullLesson_d;
								if (urlAudio == null || urlAudio.equals("")) {
									urlAudio = getAudioFile(lessonV3_id,
											"lesson_lq");
								}
							} else {
								urlAudio = fullLesson_hq_d;
							}
						} else {
							urlAudio = lessonDTO.getRadio_quality_mp3();
						}
						if (urlAudio == null || urlAudio.equals("")
								|| urlAudio.equals("null")) {
							Toast.makeText(
									context,
									""
											+ Html.fromHtml(context
													.getResources()
													.getString(R.string.no_audio)),
									Toast.LENGTH_LONG).show();
						} else {
							if (appSession.isDownloadedOnly()) {
								if (isPlaying) {
									resetForTabLayout();
									playNextSong();
								} else {
									reSetLayout();
									resetForTabLayout();
									playMusic();
								}
							} else {
								reSetLayout();
								resetForTabLayout();
								playMusic();
							}
						}
					} else {
						BaseActivity.dialogPremiumSubscription(context,
								getResources().getString(
										R.string.message_premium_subscription));
					}
				}
				break;
			}
			// Next and previous are plain actions sent to the player service. The intent is
			// restricted to this app's package, so only its own service gets it.
			case R.id.iv_nxt: {
				Intent intentF = new Intent(
						"com.galderen.app.musicplayer.action.FORWARD");
				intentF.setPackage("com.galderen.app");
				startService(intentF);
				break;
			}
			case R.id.iv_pre: {
				Intent i = new Intent("com.galderen.app.musicplayer.action.REWIND");
				i.setPackage("com.galderen.app");
				startService(i);
				break;
			}
			// Toggles between three states. Playing moves to paused, and the notification switches
			// to its Play button. Paused moves back to playing. When neither flag is set, a new
			// track starts: the spinner replaces the play button, the session loading flag becomes
			// "1", and downloaded mode sends PLAY while online mode sends URL with urlAudio as its
			// data.
			case R.id.iv_play: {
				if (isPlaying) {
					MusicService.notification.contentView.setViewVisibility(
							R.id.btnPause, View.GONE);
					MusicService.notification.contentView.setViewVisibility(
							R.id.btnPlay, View.VISIBLE);
					// Notification id 1 is reposted, so its Play or Pause buttons match the new
					// state.
					MusicService.notificationManager.notify(1,
							MusicService.notification);

					isPause = true;
					ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
					isPlaying = false;
					Intent intentP = new Intent(
							"com.galderen.app.musicplayer.action.PAUSE");
					intentP.setPackage("com.galderen.app");
					startService(intentP);
				} else if (isPause) {
					MusicService.notification.contentView.setViewVisibility(
							R.id.btnPause, View.VISIBLE);
					MusicService.notification.contentView.setViewVisibility(
							R.id.btnPlay, View.GONE);
					MusicService.notificationManager.notify(1,
							MusicService.notification);

					isPause = false;
					Intent intentP = new Intent(
							"com.galderen.app.musicplayer.action.PLAY");
					intentP.setPackage("com.galderen.app");
					startService(intentP);
					ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					isPlaying = true;
				} else {
					if (appSession.isDownloadedOnly()) {
						appSession.setAudioFileTitle(downloadLessonDTO
								.getLesson_name());
					} else {
						appSession.setAudioFileTitle(lessonDTO.getTitle());
					}
					pb_playerLoading.setVisibility(View.VISIBLE);
					appSession.setIsLoading("1");
					ivPlay.setVisibility(View.GONE);

					if (appSession.isDownloadedOnly()) {
						Intent intentP = new Intent(
								"com.galderen.app.musicplayer.action.PLAY");
						intentP.setPackage("com.galderen.app");
						startService(intentP);
					} else {
						Intent i = new Intent(
								"com.galderen.app.musicplayer.action.URL");
						Uri uri = Uri.parse(urlAudio);
						i.setData(uri);
						i.setPackage("com.galderen.app");
						startService(i);
					}

					ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					isPlaying = true;
				}
				break;
			}
			// A retry fetches the lesson's detail again, but only when a lesson is loaded and a
			// network is available.
			case R.id.btn_retry: {
				if (lessonDTO == null) {
					BaseActivity
							.dialogOK(
									context,
									getResources()
											.getString(
													R.string.lesson_data_not_available),
									false);
				} else {
					if (new Utilities(context).isNetworkAvailable()) {
						getLessonDetails(lessonDTO.getV3_id());
					} else {
						BaseActivity.dialogOK(
								context,
								getResources().getString(
										R.string.network_error), false);
					}
				}

				break;
			}
			// The checkboxes only record their state. Nothing is downloaded or removed until the
			// confirm button is tapped.
			case R.id.cb_lq: {
				if (cbLq.isChecked()) {
					flag_Lq = true;
				} else {
					flag_Lq = false;
				}
				break;
			}
			case R.id.cb_hq: {
				if (cbHq.isChecked()) {
					flag_Hq = true;
				} else {
					flag_Hq = false;
				}
				break;
			}
			case R.id.cb_dia_aud: {
				if (cbDiaAud.isChecked()) {
					flag_DiaAu = true;
				} else {
					flag_DiaAu = false;
				}
				break;
			}
			case R.id.cb_voc_rev: {
				if (cbVocRev.isChecked()) {
					flag_VocRev = true;
				} else {
					flag_VocRev = false;
				}
				break;
			}
			case R.id.tv_cancel: {
				dialog.cancel();
				break;
			}
			// Confirm in the download dialog. For each part, a checked box whose part is not
			// stored yet, or whose lesson has no stored row, is queued if its URL starts with
			// "http". The parts are numbered 1 for LQ, 2 for HQ, 3 for dialogue and 4 for review.
			// An unchecked box whose part is stored has its file deleted, its column blanked and
			// its playback source cleared.
			case R.id.tv_down_remo: {
				RegisterAdapter registerAdapter1 = new RegisterAdapter(context);
				registerAdapter1.open();
				downloadList = new ArrayList<DownloadListDTO>();
				// The image path comes from the image URL's file name plus ".jpg" in the app's
				// files directory. That is the same name TaskForDownloadImage writes.
				imgPath = new File(context.getFilesDir(), getFileName(imageUrl)
						+ ".jpg").getPath();

				if (flag_Lq) {
					if (deleteDownloadList.size() > 0) {
						if (deleteDownloadList.get(0).getLesson_lq().equals("")) {
							// The "http" test already covers https URLs. Any other scheme, or an
							// empty URL, is skipped without a message.
							if (fullLesson.startsWith("http")
									|| fullLesson.startsWith("https")) {
								// isDownloaded is false when the lesson already has a stored row
								// and true when it has none.
								isDownloaded = false;
								downloadList.add(new DownloadListDTO(
										fullLesson, lessonName, lessonLevel,
										lessonpublicationDate, lessonJson,
										imgPath, lessonIntroduction, 1,
										lessonV3_id));
							}
						}
					} else {
						if (fullLesson.startsWith("http")
								|| fullLesson.startsWith("https")) {
							isDownloaded = true;
							downloadList.add(new DownloadListDTO(fullLesson,
									lessonName, lessonLevel,
									lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 1, lessonV3_id));
						}
					}
				} else {
					if (deleteDownloadList.size() > 0) {
						if (!deleteDownloadList.get(0).getLesson_lq().equals("")) {
							deleteOnlyAudioFile(deleteDownloadList.get(0)
									.getLesson_lq());
							registerAdapter1.update("", "lesson_lq",
									deleteDownloadList.get(0).getLesson_name());
							fullLesson_d = "";
						}
					}
				}

				if (flag_Hq) {
					if (deleteDownloadList.size() > 0) {
						if (deleteDownloadList.get(0).getLesson_hq().equals("")) {
							if (fullLesson_hq.startsWith("http")
									|| fullLesson_hq.startsWith("https")) {
								isDownloaded = false;
								downloadList.add(new DownloadListDTO(
										fullLesson_hq, lessonName, lessonLevel,
										lessonpublicationDate, lessonJson,
										imgPath, lessonIntroduction, 2,
										lessonV3_id));
							}
						}
					} else {
						if (fullLesson_hq.startsWith("http")
								|| fullLesson_hq.startsWith("https")) {
							isDownloaded = true;
							downloadList.add(new DownloadListDTO(fullLesson_hq,
									lessonName, lessonLevel,
									lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 2, lessonV3_id));
						}
					}
				} else {
					if (deleteDownloadList.size() > 0) {
						if (!deleteDownloadList.get(0).getLesson_hq().equals("")) {
							deleteOnlyAudioFile(deleteDownloadList.get(0)
									.getLesson_hq());
							registerAdapter1.update("", "lesson_hq",
									deleteDownloadList.get(0).getLesson_name());
							fullLesson_hq_d = "";
						}
					}
				}

				if (flag_DiaAu) {
					if (deleteDownloadList.size() > 0) {
						if (deleteDownloadList.get(0).getLesson_dialogue()
								.equals("")) {
							if (dialogue.startsWith("http")
									|| dialogue.startsWith("https")) {
								isDownloaded = false;
								downloadList.add(new DownloadListDTO(dialogue,
										lessonName, lessonLevel,
										lessonpublicationDate, lessonJson,
										imgPath, lessonIntroduction, 3,
										lessonV3_id));
							}
						}
					} else {
						if (dialogue.startsWith("http")
								|| dialogue.startsWith("https")) {
							isDownloaded = true;
							downloadList.add(new DownloadListDTO(dialogue,
									lessonName, lessonLevel,
									lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 3, lessonV3_id));
						}
					}
				} else {
					if (deleteDownloadList.size() > 0) {
						if (!deleteDownloadList.get(0).getLesson_dialogue()
								.equals("")) {
							deleteOnlyAudioFile(deleteDownloadList.get(0)
									.getLesson_dialogue());
							registerAdapter1.update("", "lesson_dialogue",
									deleteDownloadList.get(0).getLesson_name());
							dialogue_d = "";
						}
					}
				}

				if (flag_VocRev) {
					if (deleteDownloadList.size() > 0) {
						if (deleteDownloadList.get(0).getLesson_review()
								.equals("")) {
							if (vocabularyReview.startsWith("http")
									|| vocabularyReview.startsWith("https")) {
								isDownloaded = false;
								downloadList
										.add(new DownloadListDTO(
												vocabularyReview, lessonName,
												lessonLevel,
												lessonpublicationDate,
												lessonJson, imgPath,
												lessonIntroduction, 4,
												lessonV3_id));
							}
						}
					} else {
						if (vocabularyReview.startsWith("http")
								|| vocabularyReview.startsWith("https")) {
							isDownloaded = true;
							downloadList.add(new DownloadListDTO(
									vocabularyReview, lessonName, lessonLevel,
									lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 4, lessonV3_id));
						}
					}
				} else {
					if (deleteDownloadList.size() > 0) {
						if (!deleteDownloadList.get(0).getLesson_review()
								.equals("")) {
							deleteOnlyAudioFile(deleteDownloadList.get(0)
									.getLesson_review());
							registerAdapter1.update("", "lesson_review",
									deleteDownloadList.get(0).getLesson_name());
							vocabularyReview_d = "";
						}
					}
				}

				// A lesson that already has a row only needs audio, so the queue starts at once. A
				// new lesson saves its image first, and TaskForDownloadImage starts the queue
				// after that. Removals above have already happened, whether or not a network is
				// present. Without a network the dialog stays open.
				if (downloadList.size() > 0) {
					if (new Utilities(context).isNetworkAvailable()) {
						dialog.cancel();
						if (deleteDownloadList.size() > 0) {
							IntentFilter intentFilter = new IntentFilter(
									DownloadManager.ACTION_DOWNLOAD_COMPLETE);
							registerReceiver(receiverDownloadComplete,
									intentFilter);
							downloadFile(context);
						} else {
							new TaskForDownloadImage().execute();
						}

					} else {
						Toast.makeText(
								context,
								""
										+ Html.fromHtml(context.getResources()
												.getString(
														R.string.network_error)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					dialog.cancel();
				}
				// The database is closed on every path except an exception thrown inside this
				// case.
				registerAdapter1.close();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks loading as finished, stores the chosen source in the session, and shows the player.
	 * The tab strip turns red with a white indicator, the colours that musicIsPlaying uses for a
	 * player showing this lesson.
	 */
	private void resetForTabLayout() {
		appSession.setIsLoading("0");
		appSession.setAudioPath(urlAudio);
		floatingActionsMenu.close(true);
		musicPlayerLayout.setVisibility(View.VISIBLE);
		floatingActionsMenu.setVisibility(View.VISIBLE);
		slidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.app_red));
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.app_white));
	}

	/**
	 * Returns the text after the last slash, or the whole string when there is no slash. For
	 * example, "x/y/b.mp3" gives "b.mp3". Used both for download file names and for the image file
	 * name.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Shows the lesson introduction as HTML with links made clickable. The ScrollingMovementMethod
	 * set last replaces the LinkMovementMethod set first, so long text can scroll. Tapping OK or
	 * outside the dialog closes it.
	 */
	public void dialogDetails(Context context, String message) {

		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_details);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		tvMessage.setText(Html.fromHtml("" + message));
		Linkify.addLinks(tvMessage, Linkify.ALL);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		BaseActivity.setClickableText(context, tvMessage);
		TextView ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Last position reported by the seek bar. The player is only moved when the thumb is released,
	 * not on every change.
	 */
	int progressSeek = 0;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		progressSeek = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking is refused while the player spinner is showing. Otherwise the raw progress value
		// goes to seekTo, which takes milliseconds.
		if (pb_playerLoading != null
				&& pb_playerLoading.getVisibility() == View.VISIBLE) {
			Toast.makeText(context,
					getResources().getString(R.string.please_wait_data_loading),
					Toast.LENGTH_SHORT).show();
		} else {
			if (MusicService.mPlayer != null)
				MusicService.mPlayer.seekTo(progressSeek);
		}
	}

	/**
	 * Brings the screen in line with the shared player when it opens. With no player, or with a
	 * player that is stopped and not loading, the screen looks idle. While something plays or
	 * loads, the player controls are only shown if the session's lesson name equals this lesson's
	 * name. Another lesson playing still sets isPlaying, so in downloaded mode a play button then
	 * calls playNextSong.
	 */
	private void musicIsPlaying() {
		if (MusicService.mPlayer != null) {
			// A fresh AppSession reads the session values again before they are compared.
			appSession = new AppSession(context);
			if (!MusicService.mPlayer.isPlaying()
					&& !appSession.getIsLoading().equals("1")) {
				isPlaying = false;
				ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
				musicPlayerLayout.setVisibility(View.GONE);
				floatingActionsMenu.setVisibility(View.VISIBLE);
				slidingTabLayout.setBackgroundColor(getResources().getColor(
						R.color.app_gray_dark));
				slidingTabLayout.setSelectedIndicatorColors(getResources()
						.getColor(R.color.app_red));
			} else {
				if (appSession.getLessonName().equals(lessonNameBefore)) {

					ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					isPlaying = true;
					musicPlayerLayout.setVisibility(View.VISIBLE);
					floatingActionsMenu.setVisibility(View.VISIBLE);
					slidingTabLayout.setBackgroundColor(getResources()
							.getColor(R.color.app_red));
					slidingTabLayout.setSelectedIndicatorColors(getResources()
							.getColor(R.color.app_white));
				} else {
					ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					isPlaying = true;
					musicPlayerLayout.setVisibility(View.GONE);
					floatingActionsMenu.setVisibility(View.VISIBLE);
					slidingTabLayout.setBackgroundColor(getResources()
							.getColor(R.color.app_gray_dark));
					slidingTabLayout.setSelectedIndicatorColors(getResources()
							.getColor(R.color.app_red));
				}
			}
		} else {
			isPlaying = false;
			ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
			musicPlayerLayout.setVisibility(View.GONE);
			floatingActionsMenu.setVisibility(View.VISIBLE);
			slidingTabLayout.setBackgroundColor(getResources().getColor(
					R.color.app_gray_dark));
			slidingTabLayout.setSelectedIndicatorColors(getResources()
					.getColor(R.color.app_red));
		}

	}

	/**
	 * Returns the player area to its idle state: zero times and progress, both flags false,
	 * loading "0", player hidden and gray tab strip. Callers then show the player again through
	 * resetForTabLayout before starting a new track.
	 */
	private void reSetLayout() {
		tvCurrentTime.setText("00:00:00");
		tvTotalTime.setText("00:00:00");
		seekBarMedia.setProgress(0);
		isPlaying = false;
		isPause = false;
		appSession.setIsLoading("0");
		ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
		musicPlayerLayout.setVisibility(View.GONE);
		floatingActionsMenu.setVisibility(View.VISIBLE);
		slidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.app_gray_dark));
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.app_red));
		pb_playerLoading.setVisibility(View.GONE);
	}

	/**
	 * Takes the header image for the player, so the ImageView must already hold a bitmap drawable.
	 * An empty source shows the idle state and a toast, and stops the service if it is playing.
	 * Otherwise it toggles the same way as the play button. The start branch also stores the
	 * current-playing record, so the notification can reopen this lesson. It also saves the name,
	 * category and image URL the notification uses.
	 */
	private void playMusic() {
		bitmap = ((BitmapDrawable) ivLessonImage.getDrawable()).getBitmap();
		if (urlAudio.equals("")) {
			isPlaying = false;
			ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
			musicPlayerLayout.setVisibility(View.GONE);
			floatingActionsMenu.setVisibility(View.VISIBLE);
			slidingTabLayout.setBackgroundColor(getResources().getColor(
					R.color.app_gray_dark));
			slidingTabLayout.setSelectedIndicatorColors(getResources()
					.getColor(R.color.app_red));
			Toast.makeText(
					context,
					""
							+ Html.fromHtml(context.getResources().getString(
									R.string.urlnotfound)), Toast.LENGTH_LONG)
					.show();
			if (MusicService.mPlayer != null) {
				if (MusicService.mPlayer.isPlaying() || isPlaying) {
					Intent intent = new Intent(
							"com.galderen.app.musicplayer.action.STOP");
					intent.setPackage("com.galderen.app");
					startService(intent);
				}
				musicPlayerLayout.setVisibility(View.GONE);
				floatingActionsMenu.setVisibility(View.VISIBLE);
				isPlaying = false;
				isPause = false;
				pb_playerLoading.setVisibility(View.GONE);
			} else {
				musicPlayerLayout.setVisibility(View.GONE);
				floatingActionsMenu.setVisibility(View.VISIBLE);
				isPlaying = false;
				isPause = false;
				pb_playerLoading.setVisibility(View.GONE);
			}
		} else {
			if (isPlaying) {
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPause, View.GONE);
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPlay, View.VISIBLE);
				MusicService.notificationManager.notify(1,
						MusicService.notification);

				isPause = true;
				ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
				isPlaying = false;
				Intent intent = new Intent(
						"com.galderen.app.musicplayer.action.PAUSE");
				intent.setPackage("com.galderen.app");
				startService(intent);
			} else if (isPause) {
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPause, View.VISIBLE);
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPlay, View.GONE);
				MusicService.notificationManager.notify(1,
						MusicService.notification);

				isPause = false;
				Intent intent = new Intent(
						"com.galderen.app.musicplayer.action.PLAY");
				intent.setPackage("com.galderen.app");
				startService(intent);
				ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
				isPlaying = true;
			} else {
				if (appSession.isDownloadedOnly()) {
					appSession.setAudioFileTitle(downloadLessonDTO
							.getLesson_name());
				} else {
					appSession.setAudioFileTitle(lessonDTO.getTitle());
				}
				appSession.resetCurrentPlayingLesson();
				appSession.storeCurrentPlayingLesson(lessonData,lessonJson,lessonV3_id);
				appSession.setlessonJson(lessonJson);
				pb_playerLoading.setVisibility(View.VISIBLE);
				appSession.setIsLoading("1");
				appSession.setLessonName(lessonNameSession);
				appSession.setCategory(notiLevel);
				appSession.setImageUrl(notiUrl);
				ivPlay.setVisibility(View.GONE);

				// A downloaded file plays at once, so the spinner is hidden straight away. For a
				// URL, the spinner stays up and the session loading flag stays "1" until the
				// service reports back.
				if (appSession.isDownloadedOnly()) {
					pb_playerLoading.setVisibility(View.GONE);
					appSession.setIsLoading("0");
					ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					isPlaying = true;
					ivPlay.setVisibility(View.VISIBLE);
					Intent intent = new Intent(
							"com.galderen.app.musicplayer.action.PLAY");
					intent.setPackage("com.galderen.app");
					startService(intent);
				} else {
					Intent i = new Intent(
							"com.galderen.app.musicplayer.action.URL");
					Uri uri = Uri.parse(urlAudio);
					i.setData(uri);
					i.setPackage("com.galderen.app");
					startService(i);
				}

				ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
				isPlaying = true;
			}
		}
	}

	/**
	 * Switches the player to this lesson while another track is loaded. It records this lesson as
	 * current, just like playMusic's start branch. Then downloaded mode sends SKIP and online mode
	 * sends URL with the new source. The title is lessonNameSession in both modes.
	 */
	private void playNextSong() {
		appSession.setAudioPath(urlAudio);
		if (appSession.isDownloadedOnly()) {
			appSession.setAudioFileTitle(lessonNameSession);
		} else {
			appSession.setAudioFileTitle(lessonNameSession);
		}
		bitmap = ((BitmapDrawable) ivLessonImage.getDrawable()).getBitmap();
		appSession.resetCurrentPlayingLesson();
		appSession.storeCurrentPlayingLesson(lessonData,lessonJson,lessonV3_id);
		appSession.setlessonJson(lessonJson);
		pb_playerLoading.setVisibility(View.VISIBLE);
		appSession.setLessonName(lessonNameSession);
		appSession.setCategory(notiLevel);
		Log.i(getClass().getName(), "notiUrl : " + notiUrl);
		appSession.setImageUrl(notiUrl);
		ivPlay.setVisibility(View.GONE);

		if (appSession.isDownloadedOnly()) {
			Intent i = new Intent("com.galderen.app.musicplayer.action.SKIP");
			i.setPackage("com.galderen.app");
			startService(i);
		} else {
			Intent i = new Intent(
					"com.galderen.app.musicplayer.action.URL");
			Uri uri = Uri.parse(urlAudio);
			i.setData(uri);
			i.setPackage("com.galderen.app");
			startService(i);
		}

		ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
		isPlaying = true;
	}

	/**
	 * Builds the lesson's menu, addressing items by position. Item 1 is download or manage, 2 is
	 * delete, 3 is bookmark and 4 is studied, so these positions must match the menu resource.
	 * Delete shows only when the lesson is stored. Online, a bookmarks list shows only item 3, a
	 * studied list only item 4, and other lists both. This code only makes items visible and never
	 * hides 3 or 4.
	 */
	void popupMenu(View v, final LessonDTO lesson) {
		try {
			PopupMenu popup = new PopupMenu(context, v);
			popup.inflate(R.menu.popup_menu);

			RegisterAdapter registerAdapter = new RegisterAdapter(context);
			registerAdapter.open();
			if (registerAdapter.isLessonExist(lessonName)) {
				popup.getMenu().getItem(2).setVisible(true);
				popup.getMenu().getItem(1)
						.setTitle(R.string.manage_download_lesson);
			} else {
				popup.getMenu().getItem(2).setVisible(false);
				popup.getMenu().getItem(1).setTitle(R.string.download_lesson);
			}
			registerAdapter.close();
			if (!appSession.isDownloadedOnly()) {
				if (appSession.isBookmarks()) {
					popup.getMenu().getItem(3).setVisible(true);
				} else if (appSession.isStudiedLesson()) {
					popup.getMenu().getItem(4).setVisible(true);
				} else {
					popup.getMenu().getItem(3).setVisible(true);
					popup.getMenu().getItem(4).setVisible(true);
				}
			}

			// A value of "1" means set, so the title offers the opposite action.
			if (lesson.getBook_marked().equals("1")) {
				popup.getMenu().getItem(3).setTitle(R.string.unbookmark);
			} else {
				popup.getMenu().getItem(3).setTitle(R.string.bookmark);
			}

			if (lesson.getMark_as_studied().equals("1")) {
				popup.getMenu().getItem(4).setTitle(R.string.mark_unstudied);
			} else {
				popup.getMenu().getItem(4).setTitle(R.string.mark_studied);
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						switch (item.getItemId()) {
						case R.id.lesson_introduction: {
							String htmlString = "";
							if (appSession.isDownloadedOnly()) {
								htmlString = "<b>" + "<h5>"
										+ downloadLessonDTO.getLesson_name()
										+ "</h5></b>"
										+ "<font color='#727272'>"
										+ downloadLessonDTO
												.getLesson_introduction()
										+ "</font>";
							} else {
								htmlString = "<b>" + "<h5>" + lesson.getTitle()
										+ "</h5></b>" + "<font color='#727272'>"
										+ lesson.getIntroduction() + "</font>";
							}
							dialogDetails(context, htmlString);
							break;
						}
						// Loads this lesson's stored rows before the dialog opens, because
						// dialogDownload sets its boxes from them. With all the metadata that a
						// download record needs present, or with isExist set, the premium gate
						// decides. Otherwise the detail has not arrived yet and a wait toast is
						// shown.
						case R.id.download_lesson: {
							RegisterAdapter registerAdapter = new RegisterAdapter(
									context);
							registerAdapter.open();
							deleteDownloadList = new ArrayList<DownloadLessonDTO>();
							deleteDownloadList = registerAdapter
									.getSingleLessonList(lessonName);
							registerAdapter.close();
							if (!lessonName.equals("")
									&& !lessonLevel.equals("")
									&& !lessonpublicationDate.equals("")
									&& !lessonJson.equals("")
									&& !lessonIntroduction.equals("")) {
								if (accessLevel == null
										|| accessLevel
												.equalsIgnoreCase("Premium")) {
									dialogDownload();
								} else {
									BaseActivity
											.dialogPremiumSubscription(
													context,
													getResources()
															.getString(
																	R.string.message_premium_subscription));
								}
							} else {
								if (isExist) {
									if (accessLevel == null
											|| accessLevel
													.equalsIgnoreCase("Premium")) {
										dialogDownload();
									} else {
										BaseActivity
												.dialogPremiumSubscription(
														context,
														getResources()
																.getString(
																		R.string.message_premium_subscription));
									}
								} else {
									Toast.makeText(
											context,
											""
													+ Html.fromHtml("PLEASE WAIT DATA IS LOADING"),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
						}
						// Removes every stored part and the row, using the lesson name to find
						// them.
						case R.id.delete_lesson: {
							RegisterAdapter registerAdapterDelete = new RegisterAdapter(
									context);
							registerAdapterDelete.open();
							deleteDownloadList = new ArrayList<DownloadLessonDTO>();
							deleteDownloadList = registerAdapterDelete
									.getSingleLessonList(lessonName);
							registerAdapterDelete.close();
							deleteLesson(deleteDownloadList);
							break;
						}
						// The status text sent to the server, together with the "1" or "0" applied
						// locally when the server succeeds.
						case R.id.bookmark_unbookmark: {
							if (lesson.getBook_marked().equals("1")) {
								dialogConfirm(
										context.getResources().getString(
												R.string.unbookmark_confirm),
										lesson.getV3_id(), "Removed", "0");
							} else {
								dialogConfirm(
										context.getResources().getString(
												R.string.bookmark_confirm),
										lesson.getV3_id(), "Bookmark", "1");
							}
							break;
						}
						case R.id.studied_unstudied: {
							if (lesson.getMark_as_studied().equals("1")) {
								dialogConfirm(
										context.getResources().getString(
												R.string.unstudied_confirm),
										lesson.getV3_id(), "Unstudied", "0");
							} else {
								dialogConfirm(
										context.getResources().getString(
												R.string.studied_confirm),
										lesson.getV3_id(), "Studied", "1");
							}

							break;
						}
						default:
							break;
						}

					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					return true;
				}
			});
			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the access level first, even when there is no content. Tabs are built only when at
	 * least one of the five content lists is non-empty. The lesson is serialised twice: into the
	 * fragment's static field and into the new adapter. With no content, non-premium users see the
	 * subscription message; otherwise the result text is shown as it already was.
	 */
	void updateViewPager(LessonDTO lesson) {
		try {
			accessLevel = lesson.getAccess_level();
			if ((lesson.getVocabularyList1() != null && lesson
					.getVocabularyList1().size() != 0)
					|| (lesson.getVocabularyList2() != null && lesson
							.getVocabularyList2().size() != 0)
					|| (lesson.getDialogList() != null && lesson
							.getDialogList().size() != 0)
					|| (lesson.getExpansionList() != null && lesson
							.getExpansionList().size() != 0)
					|| (lesson.getGrammarList() != null && lesson
							.getGrammarList().size() != 0)) {
				tvResult.setVisibility(View.GONE);
				LessonDetailsFragment1.lessonData = new Gson().toJson(lesson);
				viewPager = (ViewPager) findViewById(R.id.viewpager);
				lessonDetailsFragmentPagerAdapter1 = new LessonDetailsFragmentPagerAdapter1(
						getSupportFragmentManager(), new Gson().toJson(lesson),
						getTab(lesson));
				lessonDetailsFragmentPagerAdapter1
						.setTabHolderScrollingContent(this);
				viewPager.setAdapter(lessonDetailsFragmentPagerAdapter1);
				lessonDetailsFragmentPagerAdapter1.notifyDataSetChanged();
				slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
				slidingTabLayout.setDistributeEvenly(true);
				slidingTabLayout.setViewPager(viewPager);
				// The indicator is white whenever the player exists and is playing, is loading, or
				// has this lesson's name in the session. In every other case it is red.
				slidingTabLayout
						.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
							@Override
							public int getIndicatorColor(int position) {
								appSession = new AppSession(context);
								// White indicator while the player is active for this lesson
								if (MusicService.mPlayer != null
										&& (MusicService.mPlayer.isPlaying()
												|| appSession.getIsLoading()
														.equals("1") || appSession
												.getLessonName().equals(
														lessonNameBefore))) {
									return getResources().getColor(
											R.color.app_white);
								}
								return getResources().getColor(R.color.app_red);
							}
						});
				// Tab changes come back to onPageSelected, which lines the new tab up with the
				// header.
				slidingTabLayout.setOnPageChangeListener(this);
			} else {
				if (!accessLevel.equalsIgnoreCase("Premium")) {
					tvResult.setText(getResources().getString(
							R.string.message_premium_subscription));
				}
				tvResult.setVisibility(View.VISIBLE);
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ***************************************DOWNLOAD
	// LESSON******************************************************

	Utilities utilities;

	/**
	 * Builds the download dialog and keeps it in the shared dialog field, so Cancel and confirm
	 * can close it. Rows are hidden for parts whose remote URL is empty. deleteDownloadList must
	 * already be loaded, as the download menu item does before calling this.
	 */
	private void dialogDownload() {
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download_select);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		rlFullLq = (RelativeLayout) window.findViewById(R.id.rl_full_lq);
		rlFullHq = (RelativeLayout) window.findViewById(R.id.rl_full_hq);
		rlDialogueAudio = (RelativeLayout) window
				.findViewById(R.id.rl_dia_audio);
		rlVocabRev = (RelativeLayout) window.findViewById(R.id.rl_voc_rev);

		rlFullLq.setOnClickListener(this);
		rlFullHq.setOnClickListener(this);
		rlDialogueAudio.setOnClickListener(this);
		rlVocabRev.setOnClickListener(this);

		if (vocabularyReview.equals("")) {
			rlVocabRev.setVisibility(View.GONE);
		}
		if (dialogue.equals("")) {
			rlDialogueAudio.setVisibility(View.GONE);
		}
		if (fullLesson.equals("")) {
			rlFullLq.setVisibility(View.GONE);
		}
		if (fullLesson_hq.equals("")) {
			rlFullHq.setVisibility(View.GONE);
		}

		cbLq = (CheckBox) window.findViewById(R.id.cb_lq);
		cbHq = (CheckBox) window.findViewById(R.id.cb_hq);
		cbDiaAud = (CheckBox) window.findViewById(R.id.cb_dia_aud);
		cbVocRev = (CheckBox) window.findViewById(R.id.cb_voc_rev);

		cbLq.setOnClickListener(this);
		cbHq.setOnClickListener(this);
		cbDiaAud.setOnClickListener(this);
		cbVocRev.setOnClickListener(this);

		tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		tvCancel.setText(context.getResources().getString(R.string.cancel)
				.toUpperCase(Locale.getDefault()));
		tvDownloadRemove = (TextView) window.findViewById(R.id.tv_down_remo);

		tvCancel.setOnClickListener(this);
		tvDownloadRemove.setOnClickListener(this);

		// Boxes start checked, and flags true, for parts already stored, so unchecking a box means
		// removing that part on confirm. Every other flag starts false, as its box does.
		flag_Lq = flag_Hq = flag_DiaAu = flag_VocRev = false;
		if (deleteDownloadList.size() > 0) {
			if (!deleteDownloadList.get(0).getLesson_lq().equals("")) {

				cbLq.setChecked(true);
				flag_Lq = true;
			}
			if (!deleteDownloadList.get(0).getLesson_hq().equals("")) {
				cbHq.setChecked(true);
				flag_Hq = true;
			}
			if (!deleteDownloadList.get(0).getLesson_dialogue().equals("")) {
				cbDiaAud.setChecked(true);
				flag_DiaAu = true;
			}
			if (!deleteDownloadList.get(0).getLesson_review().equals("")) {
				cbVocRev.setChecked(true);
				flag_VocRev = true;
			}
		}

		dialog.show();
	}

	/**
	 * Set by the confirm action, and public so code outside this class can read it.
	 */
	public static boolean isDownloaded = false;

	/**
	 * Enqueues one item only, the one at index count, and never advances count itself. The name in
	 * the notification ends with the part type. The file is saved in the public external directory
	 * when media is mounted, or in the app's external files directory otherwise. Either Wi-Fi or
	 * mobile data is allowed.
	 */
	public void downloadFile(Context context) {
		if (downloadList.size() > 0) {
			// A file name that already appears among pending, running, paused or finished
			// downloads is reported as already downloading, and nothing is queued.
			if (isDuplicateDownload(getFileName(downloadList.get(count)
					.getDownloadUrl()))) {
				Toast.makeText(context, "Lesson already downloading.",
						Toast.LENGTH_LONG).show();
			} else {
				String notiTitle = "";
				if (downloadList.get(count).getAudioPart() == 1) {
					notiTitle = downloadList.get(count).getLessonName()
							+ "-Full Lesson-LQ";
				} else if (downloadList.get(count).getAudioPart() == 2) {
					notiTitle = downloadList.get(count).getLessonName()
							+ "-Full Lesson-HQ";
				} else if (downloadList.get(count).getAudioPart() == 3) {
					notiTitle = downloadList.get(count).getLessonName()
							+ "-Dialogue";
				} else if (downloadList.get(count).getAudioPart() == 4) {
					notiTitle = downloadList.get(count).getLessonName()
							+ "-Vocabulary Review";
				}
				Uri uri = Uri.parse(downloadList.get(count).getDownloadUrl());

				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				request.setDescription("Download in progress..").setTitle(
						notiTitle);

				if (utilities == null) {
					utilities = new Utilities(context);
				}

				final String dir = utilities
						.getFileDirectory("/GaldeRen/Media/Audio");
				String name = getFileName(downloadList.get(count)
						.getDownloadUrl());
				audioPath = dir + "/" + name;

				if (utilities.isMediaMounted()) {
					request.setDestinationInExternalPublicDir(
							"/GaldeRen/Media/Audio", name);
				} else {
					request.setDestinationInExternalFilesDir(context,
							"/GaldeRen/Media/Audio", name);
				}

				request.setVisibleInDownloadsUi(true);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				myDownloadReference = downloadManager.enqueue(request);
			}
		} else {
			// An empty list resets the queue state: a new list, index 0 and no target path.
			downloadList = new ArrayList<DownloadListDTO>();
			count = 0;
			audioPath = "";
		}
	}

	/**
	 * Compares only the last path segment of each download's local file name, so two URLs ending
	 * in the same file name count as the same file. Finished downloads count too. An empty cursor
	 * skips the loop and returns false.
	 */
	private boolean isDuplicateDownload(String filename) {
		boolean isDuplicateDownload = false;
		// Query the pending, running, paused and finished downloads
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = downloadManager.query(query);
		int col = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

		// Loop through the downloads to check if it is the same file
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String localFilename = cur.getString(col);
			if (localFilename == null || localFilename.equals("null")) {
				// No local file name known yet
				cur.moveToNext();
				continue;
			}
			// Compare the file names
			String result = localFilename.substring(localFilename
					.lastIndexOf("/") + 1);

			System.out.println("Image name " + result);
			if (filename.equals(result)) {
				isDuplicateDownload = true;
				break;
			}
			cur.moveToNext();
		}
		cur.close();

		return isDuplicateDownload;
	}

	/**
	 * Returns true when the file existed before the delete call, whether or not the delete
	 * succeeded. Also used for the lesson image.
	 */
	public boolean deleteOnlyAudioFile(String filePath) {
		boolean flag = false;
		File f = new File(filePath);
		if (f == null) {
			flag = false;
		} else {
			if (f.exists()) {
				f.delete();
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Expects at least one row and works on element 0 only. It deletes each stored part and the
	 * image, then the database row found by lesson name. In downloaded mode, a lesson that is
	 * playing or paused here is checked against the v3 id stored at index 2 of the current-playing
	 * record. On a match the player jumps to its end and the record is cleared, before the list
	 * refreshes and this screen closes.
	 */
	public void deleteLesson(List<DownloadLessonDTO> deleteDownloadList) {
		if (!deleteDownloadList.get(0).getLesson_lq().equals("")) {
			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_lq());
		}
		if (!deleteDownloadList.get(0).getLesson_hq().equals("")) {
			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_hq());
		}
		if (!deleteDownloadList.get(0).getLesson_dialogue().equals("")) {
			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_dialogue());
		}
		if (!deleteDownloadList.get(0).getLesson_review().equals("")) {
			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_review());
		}

		if (!deleteDownloadList.get(0).getLesson_image().equals("")) {
			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_image());
		}
		RegisterAdapter adapter = new RegisterAdapter(context);
		adapter.open();
		adapter.deleteSingleLesson(deleteDownloadList.get(0).getLesson_name());
		adapter.close();
		if (appSession.isDownloadedOnly()) {
			if (isPlaying || isPause) {
				String[] lessonArr = appSession.getCurrentPlayingLesson();
				if (lessonArr != null && lessonArr.length >= 3 &&
		        		lessonArr[2].equals(lessonV3_id)) {
					if (MusicService.mPlayer != null) {
						MusicService.mPlayer
								.seekTo(MusicService.mPlayer.getDuration());
						appSession.resetCurrentPlayingLesson();
					}
				}
			}
			refreshLessonAll();
			finish();
		}
	}

	// ***************************************END
	// DOWNLOAD******************************************************
	private class TaskForDownloadImage extends AsyncTask<Void, String, Boolean> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = ProgressDialog.show(context, null, null);
			pd.getWindow().setBackgroundDrawableResource(R.color.Transparent);
			pd.setContentView(R.layout.progress_loader);
			if (pd != null) {
				pd.setCancelable(false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean b = false;
			int count = 0;

			URL url;
			try {
				String Fullurl = imageUrl;
				url = new URL(Fullurl);
				// One connection supplies the content length, and a second stream from openStream
				// supplies the bytes.
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				File newFile = new File(context.getFilesDir(),
						getFileName(Fullurl) + ".jpg");

				imgPath = newFile.getPath();

				// Output stream to write file
				FileOutputStream output = context.openFileOutput(
						newFile.getName(), MODE_PRIVATE);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				b = true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				b = false;
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Audio downloads start only after the image is saved; if the image fails, nothing is
			// queued and the user is told.
			if (result) {
				IntentFilter intentFilter = new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				registerReceiver(receiverDownloadComplete, intentFilter);
				downloadFile(context);
			} else {
				Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Sets the lesson list fragment's own adapter again, which makes its pages reload, and keeps
	 * the page the user was on. It depends on that fragment's static pager, adapter and tab layout
	 * being set.
	 */
	void refreshLessonAll() {
		int iii = LessonAllFragment.viewPager.getCurrentItem();
		LessonAllFragment.viewPager
				.setAdapter(LessonAllFragment.adapterFragmentPager);
		LessonAllFragment.slidingTabLayout
				.setViewPager(LessonAllFragment.viewPager);
		LessonAllFragment.adapterFragmentPager.notifyDataSetChanged();
		LessonAllFragment.viewPager.setCurrentItem(iii);
	}

	/**
	 * Tab ids follow a fixed order: 1 vocabulary, 2 dialogue, 3 expansion and 4 grammar. A tab is
	 * left out when its lists are empty. For example, a lesson with only dialog and grammar gets
	 * ids 2 and 4 at positions 0 and 1.
	 */
	List<TabItemDTO> getTab(LessonDTO lesson) {
		List<TabItemDTO> tabItems = new ArrayList<TabItemDTO>();
		if ((lesson.getVocabularyList1() != null && lesson
				.getVocabularyList1().size() != 0)
				|| (lesson.getVocabularyList2() != null && lesson
						.getVocabularyList2().size() != 0)) {
			TabItemDTO tabItem = new TabItemDTO();
			tabItem.setId("1");
			tabItem.setName(context.getResources().getString(
					R.string.vocabulary));
			tabItems.add(tabItem);
		}
		if (lesson.getDialogList() != null && lesson.getDialogList().size() != 0) {
			TabItemDTO tabItem = new TabItemDTO();
			tabItem.setId("2");
			tabItem.setName(context.getResources().getString(R.string.dialogue));
			tabItems.add(tabItem);
		}
		if (lesson.getExpansionList() != null && lesson.getExpansionList().size() != 0) {
			TabItemDTO tabItem = new TabItemDTO();
			tabItem.setId("3");
			tabItem.setName(context.getResources().getString(
					R.string.expansion));
			tabItems.add(tabItem);
		}
		if (lesson.getGrammarList() != null && lesson.getGrammarList().size() != 0) {
			TabItemDTO tabItem = new TabItemDTO();
			tabItem.setId("4");
			tabItem.setName(context.getResources().getString(R.string.grammar));
			tabItems.add(tabItem);
		}
		return tabItems;
	}

	/**
	 * Loader shown by changeLessonStatus from the start of the request until a response arrives.
	 */
	ProgressDialog pd;

	/**
	 * Sends a bookmark or studied change with a GET that carries the status text. statusValue is
	 * not sent. It is only written into lessonDTO after the server answers "ok", ignoring case.
	 * Any other success value is ignored without a message. Failures show the server's message, or
	 * a generic error when there is none.
	 */
	void changeLessonStatus(String v3id, final String statusType,
			final String statusValue) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		appSession = new AppSession(context);
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("v3id", v3id);
		params.put("status", statusType);
		client.get("https://api.example/api/0.6/lesson/change-status", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						try {
							pd = ProgressDialog.show(context, null, null);
							pd.getWindow().setBackgroundDrawableResource(
									R.color.Transparent);
							pd.setContentView(R.layout.progress_loader);
							if (pd != null) {
								pd.setCancelable(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (errorResponse != null && statusCode != 0) {
								ResultDTO result = new ParsingDAO()
										.parseFailure(new String(errorResponse));
								if (result == null) {
									Toast.makeText(
											context,
											""
													+ Html.fromHtml(context
															.getResources()
															.getString(
																	R.string.server_error)),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											context,
											""
													+ Html.fromHtml(result
															.getMessage()),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										context,
										""
												+ Html.fromHtml(context
														.getResources()
														.getString(
																R.string.server_error)),
										Toast.LENGTH_LONG).show();
							}
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						} catch (Error er) {
							er.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (response != null) {
								ResultDTO result = new ParsingDAO()
										.parseSuccess(new String(response));
								if (result == null) {
									Toast.makeText(
											context,
											""
													+ Html.fromHtml(context
															.getResources()
															.getString(
																	R.string.server_error)),
											Toast.LENGTH_LONG).show();
								} else {
									if (result.getSuccess()
											.equalsIgnoreCase("ok")) {
										if (statusType
												.equalsIgnoreCase("Removed")
												|| statusType
														.equalsIgnoreCase("Bookmark")) {
											lessonDTO.setBook_marked(statusValue);
											// A screen opened from the bookmarks or studied list
											// refreshes that list and then closes. Otherwise the
											// main lesson list is refreshed and this screen stays
											// open.
											if (appSession.isBookmarks()) {
												refreshLessonAll1();
											} else {
												refreshLessonAll();
											}
										} else if (statusType
												.equalsIgnoreCase("Studied")
												|| statusType
														.equalsIgnoreCase("Unstudied")) {
											lessonDTO.setMark_as_studied(statusValue);
											if (appSession.isStudiedLesson()) {
												refreshLessonAll1();
											} else {
												refreshLessonAll();
											}
										}
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} catch (Error er) {
							er.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same refresh as refreshLessonAll, but for the bookmark and studied fragment's static pager.
	 * It then finishes this activity.
	 */
	void refreshLessonAll1() {
		int iii = BookmarkStudiedFragment.viewPager.getCurrentItem();
		BookmarkStudiedFragment.viewPager
				.setAdapter(BookmarkStudiedFragment.adapterFragmentPager);
		BookmarkStudiedFragment.slidingTabLayout
				.setViewPager(BookmarkStudiedFragment.viewPager);
		BookmarkStudiedFragment.adapterFragmentPager.notifyDataSetChanged();
		BookmarkStudiedFragment.viewPager.setCurrentItem(iii);
		finish();
	}

	/**
	 * Reads one column of the download table, such as "lesson_review", for the given v3 id.
	 */
	String getAudioFile(String v3Id, String audioType) {
		RegisterAdapter registerAdapter = new RegisterAdapter(context);
		registerAdapter.open();
		String audioFile = registerAdapter.getColumnValue(v3Id, audioType);
		registerAdapter.close();
		return audioFile;
	}

	/**
	 * Yes closes the dialog and then sends the status change. No only closes it. The dialog is
	 * stored in the shared dialog field, replacing any earlier one.
	 */
	private void dialogConfirm(String message, final String v3id,
			final String statusType, final String statusValue) {
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(message);

		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				changeLessonStatus(v3id, statusType, statusValue);
			}
		});
		dialog.show();
	}

	/**
	 * Logs long text in 2048-character chunks through recursion. Full chunks use one tag and the
	 * final piece another. For example, 5000 characters log as 2048, 2048 and 904.
	 */
	public static void longInfo(String str) {
		if (str.length() > 2048) {
			Log.i("LessonDetail Res : ", str.substring(0, 2048));
			longInfo(str.substring(2048));
		} else
			Log.i("LessonDetail : ", str);
	}
}
