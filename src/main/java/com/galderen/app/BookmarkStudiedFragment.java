/*
 * Lesson list screen: it inflates a ViewPager of tabbed pages under a SlidingTabLayout, a menu bar
 * that can be swapped for a search bar, and wires up a floating action menu from the host Activity
 * that controls audio playback. Searching stores the query in the static searchString and re-sets
 * the adapter on the pager so the pages are rebuilt. Playback state is shared through the static
 * flags LessonDetailsActivity1.isPlaying and isPause. onResume, onMenuToggle and the play button
 * read or flip these flags, and keep the MusicService notification and the menu icon animation in
 * step with them. Views are bound in onViewCreated via initView, so onResume and the click
 * handlers depend on that having run first.
 */
package com.galderen.app;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.galderen.app.adapter.BookmarksStudiedFragmentPagerAdapter;
import com.galderen.app.musicplayer.MusicService;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.SlidingTabLayout;
import com.galderen.app.utils.Utilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class BookmarkStudiedFragment extends Fragment implements
		View.OnClickListener, BaseInterface, TextView.OnEditorActionListener,
		FloatingActionMenu.OnMenuToggleListener, TextWatcher {

	View view;
	ImageView ivMenuOption, ivBack, ivSearch, ivCross;
	EditText etSearch;
	InputMethodManager mgr;
	ActionBar actionBar;
	AppSession appSession;
	Utilities utilities;
	LinearLayout llSearch, llMenu;
	/**
	 * The current search query, shared statically; reset on each view creation, set by
	 * onEditorAction and cleared by the back button.
	 */
	public static String searchString = "";
	/**
	 * These public static fields hold the views of the most recently created instance and outlive
	 * it.
	 */
	public static BookmarksStudiedFragmentPagerAdapter adapterFragmentPager;
	public static SlidingTabLayout slidingTabLayout;
	public static ViewPager viewPager;
	FragmentTransaction fragmentTransaction;
	public static FloatingActionMenu menuDown;
	public static FloatingActionButton fabPlay, fabDetail, fabReset;
	View vTransparent;
	public static AnimationDrawable rocketAnimation;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlocking the drawer lets the menu icon and edge swipes open it on this screen.
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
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
		// Clears any query left in the static field by an earlier instance, so pages start
		// unfiltered.
		searchString = "";
		initView();
		mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		// Reports an app-view hit under the screen name "Lesson List" to the analytics tracker.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Lesson List");
		easyTracker.send(MapBuilder.createAppView().build());
		easyTracker.activityStart(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The menu stays hidden unless a lesson is playing or paused.
		menuDown.setVisibility(View.GONE);
		ImageView icon = menuDown.getMenuIconView();
		icon.setBackgroundResource(menuDown.isOpened() ? R.drawable.anim
				: R.drawable.anim);
		// The icon background must be an animation drawable for the cast below to succeed.
		menuDown.getMenuIconView().setBackgroundResource(R.drawable.anim);
		rocketAnimation = (AnimationDrawable) menuDown.getMenuIconView()
				.getBackground();

		// Playing runs the animation; paused stops it and shows the static frame eq_001; with
		// neither flag set the menu stays hidden.
		if (LessonDetailsActivity1.isPlaying) {
			menuDown.setVisibility(View.VISIBLE);
			rocketAnimation.start();
		} else if (LessonDetailsActivity1.isPause) {
			menuDown.setVisibility(View.VISIBLE);
			rocketAnimation.stop();
			ImageView icon1 = menuDown.getMenuIconView();
			icon1.setBackgroundResource(menuDown.isOpened() ? R.drawable.eq_001
					: R.drawable.eq_001);
		}
		
		
	}

	/**
	 * Hides the support action bar; the host must be an ActionBarActivity, or the cast in
	 * getActionBar throws.
	 */
	private void initActionBarHome() {
		actionBar = getActionBar();
		actionBar.hide();

	}

	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	public void initView() {
		// The menu icon and floating action views are looked up in the host Activity's layout, not
		// in this fragment's view.
		ivMenuOption = (ImageView) getActivity().findViewById(
				R.id.iv_menu_option);
		ivMenuOption.setOnClickListener(this);

		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivSearch = (ImageView) view.findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);
		ivSearch.setVisibility(View.GONE);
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
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		adapterFragmentPager = new BookmarksStudiedFragmentPagerAdapter(
				getChildFragmentManager(), getActivity());
		viewPager.setAdapter(adapterFragmentPager);
		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the
		// ViewPager has had it's PagerAdapter set.

		slidingTabLayout = (SlidingTabLayout) view
				.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.app_gray_dark));
		slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		slidingTabLayout.setViewPager(viewPager);

		// Customize tab color
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			// Every tab gets the same indicator color, whatever its position.
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.app_red);
			}

		});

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
		// The overlay is shown while the floating menu is open; any touch on it closes the menu,
		// and returning true keeps the touch from reaching the pages underneath.
		vTransparent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				vTransparent.setVisibility(View.GONE);
				if (menuDown != null) {
					menuDown.close(true);
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_menu_option:
			MainActivity.mDrawerLayout.openDrawer(MainActivity.mDrawerList);
			break;

		case R.id.iv_search:
			if (appSession.isDownloadedOnly()) {
				etSearch.requestFocus();
				llMenu.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
				mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			} else {
				etSearch.requestFocus();
				llMenu.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
				mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			break;

		case R.id.iv_back:

			etSearch.setText("");
			llMenu.setVisibility(View.VISIBLE);
			llSearch.setVisibility(View.GONE);
			mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

			// Only rebuilds when a search was active. Setting the adapter again resets the pager
			// to the first page, so the current index is saved and then restored.
			if (null != searchString && !searchString.equals("")) {
				searchString = "";
				int currentIndex = viewPager.getCurrentItem();
				viewPager.setAdapter(adapterFragmentPager);
				slidingTabLayout.setViewPager(viewPager);
				viewPager.setCurrentItem(currentIndex);

			}
			break;
		case R.id.iv_cross:
			etSearch.setText("");
			break;

		case R.id.fab_detail:
			// The first element of the current playing lesson becomes the lesson data that the
			// details screen opens with.
			String[] currentLesson = appSession.getCurrentPlayingLesson();
			String lessonData = currentLesson[0];
			appSession.setLessonData(lessonData);
			menuDown.close(true);
			startActivity(new Intent(getActivity(), LessonDetailsActivity1.class));
			break;

		case R.id.fab_play:
			// Playing switches to paused: the notification shows Play, it is re-posted under id 1,
			// both flags and icons flip, and a PAUSE intent limited to this package goes to the
			// service. Paused does the reverse with PLAY; with neither flag set nothing happens.
			if (LessonDetailsActivity1.isPlaying) {
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPause, View.GONE);
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPlay, View.VISIBLE);
				MusicService.notificationManager.notify(1,
						MusicService.notification);
				LessonDetailsActivity1.isPause = true;
				LessonDetailsActivity1.ivPlay
						.setBackgroundResource(R.drawable.ic_play_arrow_white_24dp);
				LessonDetailsActivity1.isPlaying = false;
				fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);

				Intent i = new Intent(
						"com.galderen.app.musicplayer.action.PAUSE");
				i.setPackage("com.galderen.app");
				getActivity().startService(i);
			} else if (LessonDetailsActivity1.isPause) {
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPause, View.VISIBLE);
				MusicService.notification.contentView.setViewVisibility(
						R.id.btnPlay, View.GONE);
				MusicService.notificationManager.notify(1,
						MusicService.notification);
				LessonDetailsActivity1.isPause = false;
				LessonDetailsActivity1.ivPlay
						.setBackgroundResource(R.drawable.ic_pause_white_24dp);
				fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
				LessonDetailsActivity1.isPlaying = true;

				Intent i = new Intent(
						"com.galderen.app.musicplayer.action.PLAY");
				i.setPackage("com.galderen.app");
				getActivity().startService(i);
			}
			break;
		case R.id.fab_reset:
			// Seeks the shared player to 0 ms, restarting the current track.
			MusicService.mPlayer.seekTo(00);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Any editor action runs the search. A blank or whitespace-only query returns false, so
		// default handling continues, and the current search stays set.
		String query = etSearch.getText().toString().trim();
		if (null != query && !query.equals("")) {
			searchString = query;
			mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			// Same rebuild as the back button: re-set the adapter, re-link the tabs, and restore
			// the page index.
			int currentIndex = viewPager.getCurrentItem();
			viewPager.setAdapter(adapterFragmentPager);
			slidingTabLayout.setViewPager(viewPager);
			viewPager.setCurrentItem(currentIndex);
			handled = true;
		}
		return handled;
	}

	@SuppressLint("NewApi")
	@Override
	public void onMenuToggle(boolean opened) {
		// Opening shows the overlay, sets the play button icon from the playback flags, and shows
		// the close icon if the menu reports itself open.
		if (opened) {
			vTransparent.setVisibility(View.VISIBLE);
			if (LessonDetailsActivity1.isPlaying) {
				fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
			} else if (LessonDetailsActivity1.isPause) {
				fabPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
			}
			ImageView icon1 = menuDown.getMenuIconView();
			icon1.setBackgroundResource(menuDown.isOpened() ? R.drawable.ic_close
					: R.drawable.eq_001);

			// The artwork size is the smaller side of the play button minus 15, for example 56 by
			// 56 gives 41. Before layout the sides are 0, giving -15, so the size falls back to
			// 90.
			if (LessonDetailsActivity1.bitmap != null) {
				int radius;
				if (fabPlay.getHeight() > fabPlay.getWidth()) {
					radius = fabPlay.getWidth();
				} else {
					radius = fabPlay.getHeight();
				}
				radius = radius - 15;
				if (radius <= 0) {
					radius = 90;
				}

				fabDetail.setImageBitmap(getCircleBorderBitmap(
						LessonDetailsActivity1.bitmap, radius, 2, getResources()
								.getColor(R.color.app_red)));
			}

		} else {
			// Closing hides the overlay, then restarts the icon animation if playing, or stops it
			// and shows the frame eq_001 if paused.
			vTransparent.setVisibility(View.GONE);
			if (LessonDetailsActivity1.isPlaying) {
				menuDown.getMenuIconView().setBackgroundResource(R.drawable.anim);
				rocketAnimation = (AnimationDrawable) menuDown.getMenuIconView()
						.getBackground();
				rocketAnimation.start();
			} else if (LessonDetailsActivity1.isPause) {
				// Relies on rocketAnimation already being set by onResume or an earlier close.
				rocketAnimation.stop();
				ImageView icon1 = menuDown.getMenuIconView();
				icon1.setBackgroundResource(menuDown.isOpened() ? R.drawable.eq_001
						: R.drawable.eq_001);
			}

		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while there is text; INVISIBLE keeps its space so the layout
		// does not shift.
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
	 * Scales LessonDetailsActivity1.bitmap to a radius-by-radius square and crops it to a circle
	 * with a border. radius is used as the diameter: 41 gives a 41x41 output with corner radius
	 * 20. On any throwable it returns smallbitmap, which is the scaled square if scaling
	 * succeeded, else the bitmap argument.
	 */
	public static Bitmap getCircleBorderBitmap(Bitmap bitmap, int radius,
			int borderSize, int borderColor) {
		Bitmap smallbitmap = bitmap;
		try {

			smallbitmap = Bitmap.createScaledBitmap(
					LessonDetailsActivity1.bitmap, radius, radius, false);
			Bitmap output = Bitmap.createBitmap(radius, radius,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect srcRect = new Rect(0, 0, radius, radius);
			final RectF rectF = new RectF(srcRect);

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			// Clearing to fully transparent keeps the corners outside the circle see-through.
			canvas.drawARGB(0, 0, 0, 0);
			// A rounded rect with corner radius of half the side is a filled circle, which serves
			// as the mask.
			canvas.drawRoundRect(rectF, radius / 2, radius / 2, paint);

			// SRC_IN keeps image pixels only where the white circle was drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(smallbitmap, srcRect, srcRect, paint);

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderSize);
			// The stroke is centered on the circle's edge, so about half of borderSize falls
			// outside the bitmap and is clipped.
			canvas.drawRoundRect(rectF, radius / 2, radius / 2, paint);
			return output;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return smallbitmap;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the floating menu when leaving, so it is not still open when the screen returns.
		if (menuDown != null) {
			menuDown.close(true);
		}
	};

}
