/*
 * Hosts the main lesson screen: it reparents the window's view tree under a slide-out drawer,
 * fills the drawer with a fixed list of nine rows, and puts a lesson fragment into
 * R.id.main_content. The fragment shown depends on the bookmark and studied flags in AppSession.
 * onItemClick dispatches drawer taps by row index to dialogs, to logout, or to flag toggles. The
 * toggles keep the checked state of each row in step with the matching AppSession flag, and may
 * swap the fragment through onDataLoad. The drawer layout, list, adapter and toggle are kept in
 * static fields. onBackPressed and the delete dialog reach into LessonAllFragment's static search
 * and pager fields.
 */
package com.galderen.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.adapter.DrawerAdapter;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.MenuDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.RegisterAdapter;
import com.galderen.app.utils.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class MainActivity extends ActionBarActivity implements ListView.OnItemClickListener, BaseInterface {

	private ActionBar actionBar;
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	/**
	 * Drawer rows in a fixed order that onItemClick addresses by index: 0 is a blank placeholder,
	 * 1 font size, 2 delete downloads, 3 traditional characters, 4 downloaded only, 5 bookmarks, 6
	 * studied, 7 about, 8 logout.
	 */
	public static ArrayList<MenuDTO> list = null;
	public static DrawerAdapter drawerAdapter;
	Context context = this;
	static String name = "";

	public static ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set by CustomActionBarDrawerToggle's open and close callbacks; onBackPressed reads it to
	 * decide whether Back closes the drawer.
	 */
	boolean isMenuOpen = false;

	AppSession appSession;
	ProgressDialog progressDialog = null;
	Utilities utilities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appSession = new AppSession(context);
		utilities = new Utilities(context);

		// Must run before initDrawer, because R.id.drawer lives in the layout inflated here and
		// findViewById only reaches it once this method has added that layout to the decor view.
		moveDrawerToTop();
		initActionBar();
		initDrawer();

		// If either the bookmarks flag or the studied flag is set, the bookmark/studied fragment
		// opens; all other states, including downloaded-only, open LessonAllFragment.
		if ((appSession.isBookmarks() || appSession.isStudiedLesson())) {
			onDataLoad(new BookmarkStudiedFragment(), "BookmarkStudiedFragment");
		} else {
			onDataLoad(new LessonAllFragment(), "LessonAllFragment");
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the toggle's indicator in line with the drawer's restored open or closed state;
		// mDrawerToggle is assigned by initDrawer during onCreate, so it exists by now.
		mDrawerToggle.syncState();
	}

	/**
	 * Takes the decor view's first child, the whole tree the window built for this activity, and
	 * nests it inside the drawer layout's container. It then makes the drawer layout the decor's
	 * child, so the drawer slides over that entire tree rather than only over main_content.
	 */
	private void moveDrawerToTop() {
		// Inflate the drawer layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup parent = (ViewGroup) findViewById(R.id.main_content);
		// attachToRoot is false because the drawer is attached to the decor view further down, not
		// to main_content; the parent only supplies layout params.
		DrawerLayout drawer = (DrawerLayout) inflater.inflate(R.layout.drawer, parent, false);
		// Get our current main view from the decor view
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		// The child must be removed from the decor before it is added to the container, because a
		// view may have only one parent.
		View child = decor.getChildAt(0);
		// Remove the current view from the decor view
		decor.removeView(child);
		// Index 0 places the old tree first in the container.
		LinearLayout container = (LinearLayout) drawer.findViewById(R.id.drawer_content);
		// Move our old tree to the new container
		container.addView(child, 0);

		// Manually offset the drawer list by the status bar height
		drawer.findViewById(R.id.drawer).setPadding(0, getStatusBarHeight(), 0, 0);
		// Finally add the drawer to the decor view
		decor.addView(drawer);
	}

	/**
	 * Reads the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
	 * such resource exists, and in that case the method returns 0, so the drawer gets no top
	 * padding.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * When the drawer toggle claims the item, the method returns false. Otherwise a home press
	 * pops one back-stack entry, and the result comes from the superclass.
	 */
	@Override
	// The action bar home/up action should open or close the drawer.
	// ActionBarDrawerToggle will take care of this.
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		mDrawerToggle.syncState();
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			ret = false;
		} else {
			int id = item.getItemId();
			switch (id) {
			case android.R.id.home:
				android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
				// Skips the pop when the back stack is empty. Fragments loaded through onDataLoad
				// never add entries to it.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				}
				break;
			}

			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Builds each row with an icon picked by R.bool.isTablet, using the _tab drawable on tablets.
	 * Rows 3 to 6 start checked from the stored AppSession flags, and the others start unchecked.
	 */
	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer);
		mDrawerLayout.setDrawerListener(createDrawerToggle());

		list = new ArrayList<>();

		// Placeholder row with no icon and empty text; onItemClick ignores position 0.
		MenuDTO menuDTO = new MenuDTO();
		menuDTO.setChecked(false);
		menuDTO.setImage(0);
		menuDTO.setMenu("");
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(false);
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.font_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.font_icon);
		}
		menuDTO.setMenu(getString(R.string.font_size));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(false);
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.delete_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.delete_icon);
		}
		menuDTO.setMenu(getString(R.string.delete_all_downloaded_material));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(appSession.isTraditionalCharacters());
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.traditional_char_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.traditional_char_icon);
		}
		menuDTO.setMenu(getString(R.string.traditional_characters));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(appSession.isDownloadedOnly());
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.downloaded_only_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.downloaded_only_icon);
		}
		menuDTO.setMenu(getString(R.string.downloaded_only));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(appSession.isBookmarks());
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.bookmark_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.bookmark_icon);
		}
		menuDTO.setMenu(getString(R.string.bookmarks));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(appSession.isStudiedLesson());
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.studied_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.studied_icon);
		}
		menuDTO.setMenu(getString(R.string.studied_lessons));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(false);
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.about_icon_menu_tab);
		} else {
			menuDTO.setImage(R.drawable.about_icon_menu);
		}
		menuDTO.setMenu(getString(R.string.about_us));
		list.add(menuDTO);

		menuDTO = new MenuDTO();
		menuDTO.setChecked(false);
		if (getResources().getBoolean(R.bool.isTablet)) {
			menuDTO.setImage(R.drawable.logout_icon_tab);
		} else {
			menuDTO.setImage(R.drawable.logout_icon);
		}
		menuDTO.setMenu(getString(R.string.logout));
		list.add(menuDTO);

		// The adapter is given the static list itself, so onItemClick edits entries in place and
		// then calls notifyDataSetChanged to redraw them.
		drawerAdapter = new DrawerAdapter(MainActivity.this, R.layout.drawer_item2, list);
		mDrawerList.setAdapter(drawerAdapter);

		mDrawerList.setOnItemClickListener(this);
	}

	/**
	 * Keeps the toggle in a static field, so that onPostCreate and onOptionsItemSelected can call
	 * it, and returns it to serve as the drawer listener.
	 */
	private DrawerLayout.DrawerListener createDrawerToggle() {
		mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout);

		return mDrawerToggle;
	}

	/**
	 * Both accessibility strings for open and close are app_name. Each callback records the new
	 * state in isMenuOpen and invalidates the options menu, so onCreateOptionsMenu runs again.
	 */
	class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {
		public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout) {
			super(mActivity, mDrawerLayout, R.string.app_name, R.string.app_name);
		}

		@Override
		public void onDrawerClosed(View view) {
			isMenuOpen = false;
			invalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isMenuOpen = true;
			invalidateOptionsMenu();
		}
	}

	/**
	 * Replaces whatever fragment is in main_content, using the given tag. No addToBackStack call
	 * is made, so Back does not bring back the replaced fragment.
	 */
	void onDataLoad(Fragment f, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.replace(R.id.main_content, f, tag);
		ftx.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any Exception or Error raised by a row action is printed and swallowed, so a failing
		// action leaves the activity running.
		try {
			if (position != 0) {
				if (position == 1) {
					new FontSizeDialog(context).show();
				} else if (position == 2) {// Delete all downloaded material
					RegisterAdapter registerAdapter = new RegisterAdapter(context);
					registerAdapter.open();
					// The delete dialog's mode follows the lesson count. With one or more lessons
					// stored under the latest key it asks for confirmation; with none it shows an
					// information message with a single OK button.
					List<DownloadLessonDTO> downloadLessons = registerAdapter.getLessonList(context.getString(R.string.latest));
					registerAdapter.close();
					if (downloadLessons.size() > 0) {
						dialogDownload(context.getString(R.string.delete_all));
					} else {
						dialogDownload(context.getString(R.string.you_dont_have_any));
					}
				} else if (position == 3) {
					// Row 3 only flips the flag and its checkmark; the current fragment is not
					// reloaded.
					if (list.get(position).isChecked()) {
						list.get(position).setChecked(false);
						appSession.setTraditionalCharacters(false);
					} else {
						list.get(position).setChecked(true);
						appSession.setTraditionalCharacters(true);
					}
					drawerAdapter.notifyDataSetChanged();
				} else if (position == 4) {
					// Rows 4, 5 and 6 are mutually exclusive: whichever is acted on, the other two
					// are cleared in both the list and AppSession. Turning row 4 on needs no
					// network. Turning it off, or turning row 5 or 6 on, needs a connection;
					// offline, a toast appears and nothing changes. For example, with
					// downloaded-only checked and offline, tapping row 5 leaves row 4 checked.
					if (!list.get(position).isChecked()) {
						appSession.setDownloadedOnly(true);
						list.get(position).setChecked(true);
						appSession.setBookmarks(false);
						list.get(5).setChecked(false);
						appSession.setStudiedLesons(false);
						list.get(6).setChecked(false);
						drawerAdapter.notifyDataSetChanged();
						onDataLoad(new LessonAllFragment(), "LessonAllFragment");
					} else {
						boolean isNetwork = new Utilities(context).isNetworkAvailable();
						if (isNetwork) {
							list.get(position).setChecked(false);
							appSession.setDownloadedOnly(false);
							appSession.setBookmarks(false);
							list.get(5).setChecked(false);
							appSession.setStudiedLesons(false);
							list.get(6).setChecked(false);
							drawerAdapter.notifyDataSetChanged();
							onDataLoad(new LessonAllFragment(), "LessonAllFragment");
						} else {
							Toast.makeText(context,
									context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}
					}
				} else if (position == 5) {
					// Unchecking bookmarks clears all three filters without a network check and
					// shows LessonAllFragment.
					if(list.get(position).isChecked()){
						appSession.setDownloadedOnly(false);
						list.get(4).setChecked(false);
						appSession.setBookmarks(false);
						list.get(position).setChecked(false);
						appSession.setStudiedLesons(false);
						list.get(6).setChecked(false);
						drawerAdapter.notifyDataSetChanged();
						onDataLoad(new LessonAllFragment(), "LessonAllFragment");
					}else {
						boolean isNetwork = new Utilities(context).isNetworkAvailable();
						if (isNetwork) {
							appSession.setDownloadedOnly(false);
							list.get(4).setChecked(false);
							appSession.setBookmarks(true);
							list.get(position).setChecked(true);
							appSession.setStudiedLesons(false);
							list.get(6).setChecked(false);
							drawerAdapter.notifyDataSetChanged();
							onDataLoad(new BookmarkStudiedFragment(), "BookmarkStudiedFragment");
						} else {
							Toast.makeText(context,
									context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}
					}
				} else if (position == 6) {
					// Mirrors row 5's handling for the studied flag.
					if(list.get(position).isChecked()){
						appSession.setDownloadedOnly(false);
						list.get(4).setChecked(false);
						appSession.setBookmarks(false);
						list.get(5).setChecked(false);
						appSession.setStudiedLesons(false);
						list.get(position).setChecked(false);
						drawerAdapter.notifyDataSetChanged();
						onDataLoad(new LessonAllFragment(), "LessonAllFragment");
					}else {
						boolean isNetwork = new Utilities(context).isNetworkAvailable();
						if (isNetwork) {
							appSession.setDownloadedOnly(false);
							list.get(4).setChecked(false);
							appSession.setBookmarks(false);
							list.get(5).setChecked(false);
							appSession.setStudiedLesons(true);
							list.get(position).setChecked(true);
							drawerAdapter.notifyDataSetChanged();
							onDataLoad(new BookmarkStudiedFragment(), "BookmarkStudiedFragment");
						} else {
							Toast.makeText(context,
									context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}
					}
				} else if (position == 7) {
					dialogAboutUs();
				} else if (position == 8) {
					// The server logout runs only when a user exists whose id and access token are
					// both non-null and non-empty. Otherwise only the local session is cleared.
					if (appSession.getUser() != null && appSession.getUser().getUser_id() != null && !appSession.getUser().getUser_id().equals("") && appSession.getUser().getAccess_token() != null && !appSession.getUser().getAccess_token().equals("")) {
						logout(appSession.getUser().getUser_id(), appSession.getUser().getAccess_token());
					} else {
						logout();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back is handled in order of priority. An open drawer is closed first. Otherwise, if
	 * LessonAllFragment's search bar is showing, it is swapped back for the menu bar. Otherwise
	 * the default Back runs.
	 */
	@Override
	public void onBackPressed() {
		if (isMenuOpen) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// The fragment's views are static fields, so they are null-checked before use.
			if (LessonAllFragment.llSearch != null && LessonAllFragment.llMenu != null && LessonAllFragment.llSearch.getVisibility() == View.VISIBLE) {
				LessonAllFragment.llMenu.setVisibility(View.VISIBLE);
				LessonAllFragment.llSearch.setVisibility(View.GONE);
				// The pager is rebuilt only when a search string was entered, so the pages show
				// unfiltered results again.
				if (LessonAllFragment.searchString != null && !LessonAllFragment.searchString.equals("")) {
					LessonAllFragment.searchString = "";
					// ViewPager.setAdapter resets the current page to 0, so the tab index is saved
					// first and restored afterwards. For example, the user stays on tab 2 instead
					// of jumping to tab 0.
					int currentItem = LessonAllFragment.viewPager.getCurrentItem();
					LessonAllFragment.viewPager.setAdapter(LessonAllFragment.adapterFragmentPager);
					LessonAllFragment.slidingTabLayout.setViewPager(LessonAllFragment.viewPager);
					LessonAllFragment.viewPager.setCurrentItem(currentItem);
				}
			} else {
				super.onBackPressed();
			}

		}
	}

	/**
	 * Posts the user id and token for the asynchronous logout request. On success, or on failure
	 * with a response body and a nonzero status, the local session is cleared: an HTTP 401 with a
	 * body still logs out. A failure with status 0 or no body shows a server-error dialog, and the
	 * user stays logged in.
	 */
	void logout(String user_id, String access_token) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.put("access_token", access_token);
			requestParams.put("user_id", user_id);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		client.post("https://lessons.example/api/0.6/account/logout", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is stored in a field so that both callbacks can dismiss it. It is
				// cancelable, and cancelling it has no effect on the request.
				progressDialog = ProgressDialog.show(context, null, null);
				progressDialog.setContentView(R.layout.progressloader);
				progressDialog.setCancelable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					logout();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (responseBody != null && statusCode != 0) {
						logout();
					} else {
						BaseActivity.dialogOK(context, getString(R.string.server_error), false);
					}
					error.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

	/**
	 * Resets every AppSession filter flag and the stored user, then opens LoginActivity. finish
	 * removes this activity, so Back cannot return to it.
	 */
	void logout() {
		appSession.setDownloadedOnly(false);
		appSession.setTraditionalCharacters(false);
		appSession.setUser(null);
		appSession.setBookmarks(false);
		appSession.setStudiedLesons(false);

		startActivity(new Intent(context, LoginActivity.class));
		finish();
	}

	/**
	 * Shared by dialogDownload and dialogAboutUs; the click listeners dismiss whichever dialog was
	 * built last.
	 */
	private Dialog dialog;

	/**
	 * Switches mode on the message text. Only a message equal to the delete_all string keeps both
	 * Cancel and Delete. Any other message hides Delete and relabels Cancel as OK, which turns the
	 * dialog into a notice.
	 */
	private void dialogDownload(String msg) {
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// requestWindowFeature has to come before setContentView, or Android throws a runtime
		// exception.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);

		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		// The default locale is used to uppercase the label.
		tv_cancel.setText(context.getResources().getString(R.string.cancel).toUpperCase(Locale.getDefault()));
		TextView tv_delete = (TextView) window.findViewById(R.id.tv_delete);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		if (!msg.equals(context.getString(R.string.delete_all))) {
			tv_cancel.setText("OK");
			tv_delete.setVisibility(View.GONE);
		}
		tv_content.setText(msg);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every row through RegisterAdapter, opening it before the delete and
				// closing it after.
				RegisterAdapter registerAdapter = new RegisterAdapter(context);
				registerAdapter.open();
				registerAdapter.deleteAll();
				registerAdapter.close();
				// Setting the same adapter again makes the pager destroy and recreate its pages,
				// so the deleted lessons disappear from view; the tabs are then rebound to the
				// pager.
				LessonAllFragment.viewPager.setAdapter(LessonAllFragment.adapterFragmentPager);
				LessonAllFragment.slidingTabLayout.setViewPager(LessonAllFragment.viewPager);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows the app version and the build date and time that Utilities reports. It recreates
	 * utilities if the field is null, since this method does not depend on onCreate having set it.
	 */
	private void dialogAboutUs() {
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_about_us);

		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tv_version = (TextView) window.findViewById(R.id.tv_version);
		TextView tv_date_time = (TextView) window.findViewById(R.id.tv_date_time);
		if (utilities == null) {
			utilities = new Utilities(context);
		}

		tv_version.setText(utilities.getAppVersion());
		tv_date_time.setText(utilities.getBuildDateTime());

		dialog.show();
	}
}
