/*
 * Shows the subscribed lessons as swipeable tabs, with a header that switches between a menu bar
 * and a search bar, and a floating menu that controls the current playback. onCreateView unlocks
 * the drawer and inflates the layout; onViewCreated hides the action bar, clears the static
 * searchString, wires the views in initView and records an analytics screen view. A submitted
 * query is stored in searchString, and the same adapter is set on the pager again so it rebuilds
 * its pages while the current tab is kept. The floating menu reads and flips the static
 * isPlaying/isPause flags of LessonDetailsActivity1, updates the MusicService notification and
 * sends PLAY or PAUSE intents to the service.
 */
package com.galderen.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galderen.app.adapter.AdapterFragmentPager;
import com.galderen.app.musicplayer.MusicService;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.SlidingTabLayout;
import com.galderen.app.utils.Utilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Section view for display subscribed lesson/Podcasts.
 */

public class LessonAllFragment extends Fragment implements View.OnClickListener,
		BaseInterface, TextView.OnEditorActionListener,
		FloatingActionMenu.OnMenuToggleListener, TextWatcher {

	/**
	 * Root view saved in onViewCreated; initView looks up the fragment's own widgets through it,
	 * so it must be set first.
	 */
	View view;
	/**
	 * Static, so all instances share one pager, tab strip and adapter, and each call to initView
	 * overwrites them.
	 */
	public static ViewPager viewPager;
	public static SlidingTabLayout slidingTabLayout;
	public static AdapterFragmentPager adapterFragmentPager;

	// In layout
	ImageView ivBack, ivCross, ivSearch, ivMenuOption;
	EditText etSearch;
	View vTransparent;
	/**
	 * onClick toggles these two so that exactly one of the menu bar and the search bar is visible.
	 */
	public static LinearLayout llSearch, llMenu;

	ActionBar actionBar;
	AppSession appSession;
	Utilities utilities;
	// For hidden keypad
	InputMethodManager mgr;

	/**
	 * Found in the activity layout rather than this fragment's view; rocketAnimation is the menu
	 * icon's animated background and is reassigned in onResume and onMenuToggle.
	 */
	public static FloatingActionButton fabReset, fabPlay, fabDetail;
	public static FloatingActionMenu menuDown;
	public static AnimationDrawable rocketAnimation;

	// Hold the value pass to search filter
	public static String searchString = "";

	FragmentTransaction fragmentTransaction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		View rootView = inflater.inflate(R.layout.lesson_all, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		initActionBarHome();
		appSession = new AppSession(getActivity());
		utilities = new Utilities(getActivity());
		// The field is static and outlives earlier instances, so it is cleared here before the
		// pager is built.
		searchString = "";
		initView();
		// For hidden key pad
		mgr = (InputMethodManager) getActivity().getSystemService(
				Service.INPUT_METHOD_SERVICE);

		// Get tracker.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the screen name parameter so the app view sent next is recorded as "Lesson List".
		easyTracker.set("&cd", "Lesson List");
		easyTracker.send(MapBuilder.createAppView().build());
		easyTracker.activityStart(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Initialize menu icon animation according to player state
		menuDown.setVisibility(View.GONE);
		// The menu starts hidden and is shown only when a lesson is playing or paused; with
		// neither flag set it stays gone.
		menuDown.getMenuIconView().setBackgroundResource(R.drawable.anim);
		menuDown.getMenuIconView().setBackgroundResource(R.drawable.anim);
		// The cast requires R.drawable.anim to be an animation drawable; any other drawable type
		// throws ClassCastException.
		rocketAnimation = (AnimationDrawable) menuDown.getMenuIconView()
				.getBackground();
		if (LessonDetailsActivity1.isPlaying) {
			menuDown.setVisibility(View.VISIBLE);
			rocketAnimation.start();
		} else if (LessonDetailsActivity1.isPause) {
			menuDown.setVisibility(View.VISIBLE);
			rocketAnimation.stop();
			// When paused, the animation is stopped and swapped for the static frame eq_001.
			menuDown.getMenuIconView().setBackgroundResource(R.drawable.eq_001);
		}

	}

	/**
	 * Go to support action bar
	 */
	private void initActionBarHome() {
		actionBar = getActionBar();
		// The fragment draws its own header from ll_menu and ll_search, so the activity's bar is
		// hidden.
		actionBar.hide();
	}

	/**
	 * @return actionBar
	 */
	private ActionBar getActionBar() {
		// The cast requires the host activity to be an ActionBarActivity.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Initialize or get reference of view objects.
	 */
	public void initView() {
		// This icon lives in the activity layout, not in the fragment's view.
		ivMenuOption = (ImageView) getActivity().findViewById(
				R.id.iv_menu_option);
		ivMenuOption.setOnClickListener(this);

		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		ivSearch = (ImageView) view.findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);

		ivCross = (ImageView) view.findViewById(R.id.iv_cross);
		ivCross.setOnClickListener(this);

		etSearch = (EditText) view.findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(this);
		etSearch.addTextChangedListener(this);

		llMenu = (LinearLayout) view.findViewById(R.id.ll_menu);
		llMenu.setVisibility(View.VISIBLE);

		llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
		llSearch.setVisibility(View.GONE);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager nests the tab pages inside this fragment.
		adapterFragmentPager = new AdapterFragmentPager(getChildFragmentManager(), getActivity()); 
		viewPager.setAdapter(adapterFragmentPager);
		
		// Give the SlidingTabLayout the ViewPager.
		slidingTabLayout = (SlidingTabLayout) view
				.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.app_gray_dark));

		slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		slidingTabLayout.setViewPager(viewPager);
		// Set a TabColorizer that uses the same indicator color for every tab.
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.app_red);
			}
		});

		// Initialize menu fab buttons
		menuDown = (FloatingActionMenu) getActivity().findViewById(
				R.id.fAMButton);
		fabReset = (FloatingActionButton) getActivity().findViewById(
				R.id.fab_reset);
		fabPlay = (FloatingActionButton) getActivity().findViewById(
				R.id.fab_play);
		fabDetail = (FloatingActionButton) getActivity().findViewById(
				R.id.fab_detail);

		fabReset.setOnClickListener(this);
		fabPlay.setOnClickListener(this);
		fabDetail.setOnClickListener(this);

		menuDown.setOnMenuToggleListener(this);

		vTransparent = view.findViewById(R.id.v_transparent);
		vTransparent.setVisibility(View.GONE);

		// The overlay is visible only while the floating menu is open; a touch on it hides it,
		// closes the menu and is consumed by returning true.
		vTransparent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				vTransparent.setVisibility(View.GONE);
				if (menuDown != null)
					menuDown.close(true);
				return true;
			}
		});
	}

	// Handle actionbar icon click code
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu_option:
			MainActivity.mDrawerLayout.openDrawer(MainActivity.mDrawerList);
			break;

		case R.id.iv_search:
			// Both branches show the search bar in place of the menu bar and ask for the soft
			// keyboard; the downloaded-only branch returns instead of breaking, with the same
			// effect.
			if (appSession.isDownloadedOnly()) {
				etSearch.requestFocus();
				llMenu.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
				mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
				return;
			} else {
				etSearch.requestFocus();
				llMenu.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
				mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}

			break;

		case R.id.iv_back:
			// Clears the field, restores the menu bar and hides the keyboard; the pager is rebuilt
			// only if a search was active.
			etSearch.setText("");
			llMenu.setVisibility(View.VISIBLE);
			llSearch.setVisibility(View.GONE);
			mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			if (searchString != null && !searchString.equals("")) {
				searchString = "";
				int currentPage = viewPager.getCurrentItem();
				// Setting the adapter again resets the pager to its first page, which is why the
				// index is saved and restored. For example, on tab 2 with search "abc",
				// searchString is cleared, the pager drops to page 0, and setCurrentItem(2)
				// returns it to tab 2.
				viewPager.setAdapter(adapterFragmentPager);
				slidingTabLayout.setViewPager(viewPager);
				viewPager.setCurrentItem(currentPage);
			}
			break;
		case R.id.iv_cross:
			etSearch.setText("");
			break;

		case R.id.fab_detail:
			// The first entry of the current playing lesson is handed to LessonDetailsActivity1
			// through the session before that activity is started.
			String[] lessonArr = appSession.getCurrentPlayingLesson();
			String lessonData = lessonArr[0];
			appSession.setLessonData(lessonData);
			menuDown.close(true);
			startActivity(new Intent(getActivity(),
					LessonDetailsActivity1.class));
			break;

		case R.id.fab_play:
				// Toggles between playing and paused by updating the notification buttons, the
				// detail screen's play icon, the flags and this button, then sending the matching
				// action to the service; if neither flag is set, nothing happens.
				if (LessonDetailsActivity1.isPlaying) {
					// Call service to pause
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
					// Posting again under id 1 replaces the existing notification so its changed
					// button visibility is shown.
					MusicService.notificationManager.notify(1, MusicService.notification);
					LessonDetailsActivity1.isPause = true;
					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
					LessonDetailsActivity1.isPlaying = false;
					fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					Intent intent = new Intent("com.galderen.app.musicplayer.action.PAUSE");
					// Restricting the intent to this app's package makes it explicit, which
					// startService needs on newer platforms.
					intent.setPackage("com.galderen.app");
					getActivity().startService(intent);
				} else if (LessonDetailsActivity1.isPause) {
					// Call service to play
					MusicService.notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
					MusicService.notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
					MusicService.notificationManager.notify(1, MusicService.notification);
					LessonDetailsActivity1.isPause = false;
					LessonDetailsActivity1.ivPlay.setBackgroundResource(R.drawable.ic_pause_white_24dp);
					fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
					LessonDetailsActivity1.isPlaying = true;
					Intent intent = new Intent("com.galderen.app.musicplayer.action.PLAY");
					intent.setPackage("com.galderen.app");
					getActivity().startService(intent);
				}
			break;
		case R.id.fab_reset:
			// restart
			if (MusicService.mPlayer != null) {
				// The seek is made only when the player reports a positive duration.
				if (MusicService.mPlayer.getDuration() > 0) {
					MusicService.mPlayer.seekTo(0);
				}

			}
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The query is trimmed, so whitespace-only input counts as empty. Returning false then
		// leaves the editor action to the default handling, and the current search stays set.
		String query = etSearch.getText().toString().trim();
		if (query != null && !query.equals("")) {
			searchString = query;
			mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			int currentPage = viewPager.getCurrentItem();
			// Same rebuild as on back: setting the adapter again resets to page 0, so the saved
			// tab index is restored afterwards.
			viewPager.setAdapter(adapterFragmentPager);
			slidingTabLayout.setViewPager(viewPager);
			viewPager.setCurrentItem(currentPage);
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onMenuToggle(boolean opened) {
		// On opening: the overlay is shown, the play button icon is matched to the flags, and the
		// menu icon becomes a close icon.
		if (opened) {
			vTransparent.setVisibility(View.VISIBLE);

			// Sync play button icon with player state
			if (LessonDetailsActivity1.isPlaying) {
				fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
			} else if (LessonDetailsActivity1.isPause) {
				fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
			}

			menuDown.getMenuIconView().setBackgroundResource(
					menuDown.isOpened() ? R.drawable.ic_close
							: R.drawable.eq_001);

			// Set lesson cover bitmap to fabDetail
			if (LessonDetailsActivity1.bitmap != null) {
				// The cover side is the smaller of fabPlay's width and height, minus 15. For
				// example, 168 by 168 gives 153; before layout both are 0, giving -15, so 90 is
				// used instead.
				int height = 0;
				if (fabPlay.getHeight() > fabPlay.getWidth()) {
					height = fabPlay.getWidth();
				} else {
					height = fabPlay.getHeight();
				}
				height = height - 15;
				if (height<=0)
				 height = 90;
					fabDetail.setImageBitmap(getCircleBorderBitmap(
						LessonDetailsActivity1.bitmap, height,
							2, getResources().getColor(R.color.app_red)));
			}

		} else {
			vTransparent.setVisibility(View.GONE);

			// On closing: a fresh animation is started if playing, or the static frame is shown if
			// paused.
			if (LessonDetailsActivity1.isPlaying) {
				menuDown.getMenuIconView().setBackgroundResource(R.drawable.anim);
				rocketAnimation = (AnimationDrawable) menuDown.getMenuIconView().getBackground();
				rocketAnimation.start();
			} else if (LessonDetailsActivity1.isPause) {
				// Stops whichever animation was last stored in rocketAnimation.
				rocketAnimation.stop();
				menuDown.getMenuIconView().setBackgroundResource(R.drawable.eq_001);

			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The cross shows only when there is text; INVISIBLE keeps its space in the layout.
		if (s.length() < 1) {
			ivCross.setVisibility(View.INVISIBLE);
		} else {
			ivCross.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * @param bitmap
	 * @param side
	 * @param borderSize
	 * @param borderColor
	 * @return A bitmap
	 */
	public static Bitmap getCircleBorderBitmap(Bitmap bitmap, int side,
			int borderSize, int borderColor) {
		try {
			bitmap = Bitmap.createScaledBitmap(
					LessonDetailsActivity1.bitmap, side, side, false);
			Bitmap cBitmap = Bitmap.createBitmap(side, side,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cBitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, side, side);
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, side / 2, side / 2, paint);

			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderSize);
			canvas.drawRoundRect(rectF, side / 2, side / 2, paint);
			return cBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}
		catch(Error e) {
			e.printStackTrace();
			return bitmap;
		}
		catch(Exception e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the floating menu so it is not left open when the fragment returns.
		if (menuDown != null)
			menuDown.close(true);
	}

}
