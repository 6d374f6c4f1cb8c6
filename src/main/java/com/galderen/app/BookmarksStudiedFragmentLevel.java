/*
 * Shows one level's bookmarked or studied lessons as a paged list loaded over HTTP. It uses a
 * lesson listing request, or a search request when BookmarkStudiedFragment.searchString is
 * non-empty. onCreateView resets paging state, wires the views and calls setValues(), which sends
 * the first request; the retry button, pull-to-refresh and scrolling to the end of the list send
 * later ones. Each response handler parses the body through ParsingDAO and passes successes to
 * setValues(ResultDTO), which replaces the list on page 1 or appends to it otherwise. The shared
 * fields page, bLoadMore and isPullRefresh decide when and how the next page is requested.
 */
package com.galderen.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.adapter.AdapterLesson;
import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BookmarksStudiedFragmentLevel extends Fragment implements BaseInterface,
		View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	TextView tvResult;
	Button btnRetry;
	LinearLayout llLoadMore;
	SwipeRefreshLayout swipeRefreshLayout;

	ListView lvLesson;
	AdapterLesson adapterLesson;

	Utilities utilities;
	AppSession appSession;
	/**
	 * page is the next page to request and starts at 1. count is the page size and also the
	 * threshold: a page that returns at least count lessons is taken to mean more may follow.
	 */
	int page = 1, count = 20;
	/**
	 * bLoadMore lets onScroll fetch the next page; it is cleared as each request is sent and set
	 * again when a response arrives. isPullRefresh hides the load-more footer for the one request
	 * started by a swipe.
	 */
	boolean bLoadMore = false, isPullRefresh = false;

	List<LessonDTO> lessonList = new ArrayList<LessonDTO>();

	AsyncHttpClient client = new AsyncHttpClient();

	View view;

	private String level = "", levelName = "";

	/**
	 * Stores level and levelName in the arguments bundle, which onCreate reads back, so they
	 * survive recreation of the fragment.
	 */
	public static BookmarksStudiedFragmentLevel newInstance(String level,
															String levelName) {
		Bundle args = new Bundle();
		args.putString("level", level);
		args.putString("levelName", levelName);
		BookmarksStudiedFragmentLevel fragment = new BookmarksStudiedFragmentLevel();
		fragment.setArguments(args);
		return fragment;
	}

	public BookmarksStudiedFragmentLevel() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments leave both fields at their empty defaults, which setValues() reports
		// as missing level information.
		if (args != null) {
			if (args.containsKey("level")) {
				level = args.getString("level");
			}
			if (args.containsKey("levelName")) {
				levelName = args.getString("levelName");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.lesson_level, container, false);

		appSession = new AppSession(getActivity());
		utilities = new Utilities(getActivity());

		// Paging state is reset each time the view is created, so a new view starts from page 1
		// with an empty list instead of continuing the old one.
		page = 1;
		count = 20;
		bLoadMore = false;
		lessonList = new ArrayList<LessonDTO>();

		initView();
		setValues();

		return view;
	}

	void initView() {

		lvLesson = (ListView) view.findViewById(R.id.lv_lesson);
		// The list and the refresh layout stay hidden until setValues(ResultDTO) receives a
		// non-empty first page.
		lvLesson.setVisibility(View.GONE);

		lvLesson.setOnScrollListener(this);

		llLoadMore = (LinearLayout) view.findViewById(R.id.ll_load_more);
		llLoadMore.setVisibility(View.GONE);

		tvResult = (TextView) view.findViewById(R.id.tv_result);
		// A scrolling movement method lets long server messages in tvResult be scrolled.
		tvResult.setMovementMethod(new ScrollingMovementMethod());

		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(
				R.array.progress_colors));
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Entry point after view setup. A non-empty search string with a level name sends the search
	 * request.
	 */
	void setValues() {
		if (BookmarkStudiedFragment.searchString != null
				&& !BookmarkStudiedFragment.searchString.equals("")) {
			if (levelName != null && !levelName.equals("")) {
				getLessonList(levelName, BookmarkStudiedFragment.searchString);
			} else {
				tvResult.setVisibility(View.VISIBLE);
				tvResult.setText(getResources().getString(
						R.string.level_information_missing));
			}
		} else {
			if (level != null && !level.equals("")) {
				getLessonList(levelName);
			} else {
				tvResult.setVisibility(View.VISIBLE);
				tvResult.setText(getResources().getString(
						R.string.level_information_missing));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_retry:
				if (utilities.isNetworkAvailable()) {
					// Retry starts again from page 1 and picks search or listing by the same test
					// as setValues().
					page = 1;
					if (BookmarkStudiedFragment.searchString != null
							&& !BookmarkStudiedFragment.searchString.equals("")) {
						getLessonList(levelName,
								BookmarkStudiedFragment.searchString);
					} else {
						getLessonList(levelName);
					}
					bLoadMore = false;
				} else {
					BaseActivity.dialogOK(
							getActivity(),
							getResources().getString(R.string.network_error),
							false);
				}
				break;
		}
	}

	/**
	 * Requests one page of the user's lessons, filtered as bookmarked or as studied according to
	 * AppSession. Bookmarks take precedence, and if neither flag is set no request is sent.
	 */
	void getLessonList(String levelName) {

		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("page", "" + page);
		params.put("count", "" + count);
		if (appSession.isBookmarks()) {
			params.put("bookmarked", "1");
		}
		else if (appSession.isStudiedLesson()) {
			params.put("studied", "1");
		}
		else {
			tvResult.setText("Invalid selection type");
			tvResult.setVisibility(View.VISIBLE);
			return;
		}
		// The level names Latest and Qing Wen, in any letter case, send no level parameter, so the
		// listing is not filtered by level.
		if (!levelName.equalsIgnoreCase("Latest")
				&& !levelName.equalsIgnoreCase("Qing Wen")) {
			params.put("level", levelName);
		}
		// Log the request without the access token
		Log.i(getClass().getName(), "level=" + levelName + " page=" + page + " count=" + count);
		client.get("https://lessons.example/api/0.6/lesson/get-lessons-by", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// The load-more footer shows for initial and scroll loads but not for
						// pull-to-refresh, which has its own spinner. The flag is consumed here,
						// so it covers only one request.
						if (!isPullRefresh)
							llLoadMore.setVisibility(View.VISIBLE);
						isPullRefresh = false;
						tvResult.setVisibility(View.GONE);
						btnRetry.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] response) {
						try {
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							tvResult.setVisibility(View.GONE);
							btnRetry.setVisibility(View.GONE);

							// Set before parsing so a later scroll can fetch again;
							// setValues(ResultDTO) clears it when the page comes back short.
							bLoadMore = true;

							// A null body on the first page is shown as no data available.
							if (page == 1 && response == null) {
								tvResult.setText(Html
										.fromHtml(getResources().getString(
												R.string.lesson_data_not_available)));
								tvResult.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);
							} else {
								// The full body is logged in 2048-character pieces through
								// longInfo.
								longInfo(new String(response));
								ResultDTO result = new ParsingDAO()
										.parseResponse(new String(response),
												appSession.isBookmarks(), appSession.isStudiedLesson());

								// Result handling: "1" fills the list. "-1" or an unparsed result
								// shows no data only on page 1, so an empty later page leaves the
								// shown list in place. Any other code shows no data whatever the
								// page.
								if (result != null
										&& !result.getSuccess().equals("-1")) {
									if (result.getSuccess().equals("1")) {
										setValues(result);
									} else {
										tvResult.setText(Html
												.fromHtml(getResources()
														.getString(
																R.string.lesson_data_not_available)));
										tvResult.setVisibility(View.VISIBLE);
										lvLesson.setVisibility(View.GONE);
										swipeRefreshLayout
												.setVisibility(View.GONE);
									}
								} else {
									if (page == 1) {
										tvResult.setText(Html
												.fromHtml(getResources()
														.getString(
																R.string.lesson_data_not_available)));
										tvResult.setVisibility(View.VISIBLE);
										lvLesson.setVisibility(View.GONE);
										swipeRefreshLayout
												.setVisibility(View.GONE);
									}
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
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
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);

							// Errors are shown only for the first page. A failed later page only
							// re-enables load more, with page unchanged, so the next scroll asks
							// for the same page again.
							if (page == 1) {
								tvResult.setVisibility(View.VISIBLE);
								btnRetry.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);

								// A status of 0 or no body means the server sent no reply, and a
								// generic server error is shown with retry. A parsed server
								// message is shown instead and hides retry.
								if (errorResponse != null
										&& statusCode != 0) {

									ResultDTO result = new ParsingDAO()
											.parseFailure(new String(
													errorResponse));
									if (result == null) {
										tvResult.setText(Html
												.fromHtml(getString(R.string.server_error)));
									} else {
										tvResult.setText(Html.fromHtml(result
												.getMessage()));
										btnRetry.setVisibility(View.GONE);
									}

								} else {
									tvResult.setText(Html
											.fromHtml(getString(R.string.server_error)));
								}
							} else {
								bLoadMore = true;
							}
							e.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						} catch (Error e2) {
							e2.printStackTrace();
						}
					}
				});
	}

	/**
	 * Follows the same flow as the listing request but calls the search endpoint, with identical
	 * failure handling. On success the body is parsed with the zero-based page and count rather
	 * than the bookmark flags.
	 */
	void getLessonList(String levelName, String searchString) {
		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		// The search endpoint counts pages from 0, where this list counts them from 1.
		params.put("page", "" + (page - 1));
		params.put("num_results", "" + count);
		params.put("search", searchString);
		// Only Latest skips the level filter here; unlike the listing request, Qing Wen is sent as
		// search_level.
		if (!levelName.equalsIgnoreCase("Latest")) {
			params.put("search_level", levelName);
		}
		client.get("https://lessons.example/api/0.6/library/search-lessons", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						if (!isPullRefresh)
							llLoadMore.setVisibility(View.VISIBLE);
						isPullRefresh = false;
						tvResult.setVisibility(View.GONE);
						btnRetry.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] response) {
						try {
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							tvResult.setVisibility(View.GONE);
							btnRetry.setVisibility(View.GONE);

							bLoadMore = true;

							if (page == 1 && response == null) {
								tvResult.setText(Html
										.fromHtml(getResources().getString(
												R.string.lesson_data_not_available)));
								tvResult.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);
							} else {
								ResultDTO result = new ParsingDAO()
										.parseResponse(new String(response),
												page - 1, count);
								if (result != null
										&& !result.getSuccess().equals("-1")) {
									if (result.getSuccess().equals("1")) {
										setValues(result);
									} else {
										tvResult.setText(Html
												.fromHtml(getResources()
														.getString(
																R.string.lesson_data_not_available)));
										tvResult.setVisibility(View.VISIBLE);
										lvLesson.setVisibility(View.GONE);
										swipeRefreshLayout
												.setVisibility(View.GONE);
									}
								} else {
									if (page == 1) {
										tvResult.setText(Html
												.fromHtml(getResources()
														.getString(
																R.string.lesson_data_not_available)));
										tvResult.setVisibility(View.VISIBLE);
										lvLesson.setVisibility(View.GONE);
										swipeRefreshLayout
												.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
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
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);

							if (page == 1) {
								tvResult.setVisibility(View.VISIBLE);
								btnRetry.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);

								if (errorResponse != null
										&& statusCode != 0) {

									ResultDTO result = new ParsingDAO()
											.parseFailure(new String(
													errorResponse));
									if (result == null) {
										tvResult.setText(Html
												.fromHtml(getString(R.string.server_error)));
									} else {
										tvResult.setText(Html.fromHtml(result
												.getMessage()));
										btnRetry.setVisibility(View.GONE);
									}

								} else {
									tvResult.setText(Html
											.fromHtml(getString(R.string.server_error)));
								}
							} else {
								bLoadMore = true;
							}
							e.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						} catch (Error e2) {
							e2.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// No further pages are fetched while the session is set to downloaded-only.
		if (!appSession.isDownloadedOnly()) {
			if (view.getId() == R.id.lv_lesson) {
				// Fires once the last row is visible. For example, with 20 rows loaded, a first
				// visible row of 12 and 8 visible rows, 12 + 8 = 20 >= 20. bLoadMore is cleared
				// right after, so repeated scroll events during the request send nothing.
				if (bLoadMore && visibleItemCount + firstVisibleItem >= totalItemCount) {
					if (BookmarkStudiedFragment.searchString != null
							&& !BookmarkStudiedFragment.searchString.equals("")) {
						getLessonList(levelName,
								BookmarkStudiedFragment.searchString);
					} else {
						getLessonList(levelName);
					}
					bLoadMore = false;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Applies a successful page. Page 1 builds a new list and adapter; later pages append to
	 * lessonList, which the existing adapter holds, and then notify the adapter.
	 */
	void setValues(ResultDTO result) {
		try {
			if (page == 1) {
				if (result.getLessonList() != null
						&& result.getLessonList().size() > 0) {
					lessonList = new ArrayList<LessonDTO>();
					lessonList.addAll(result.getLessonList());
					lvLesson.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					adapterLesson = new AdapterLesson(getActivity(),
							R.layout.listitem_lesson, lessonList);
					lvLesson.setAdapter(adapterLesson);
					// A full page (20 of 20) suggests more data, so page advances for the next
					// request. A short page (for example 7) stops load more and keeps page as it
					// is.
					if (result.getLessonList().size() >= count) {
						bLoadMore = true;
						page++;
					} else {
						bLoadMore = false;
					}
				} else {
					tvResult.setText(getResources().getString(
							R.string.lesson_data_not_available));
					tvResult.setVisibility(View.VISIBLE);
					lvLesson.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
				}
			} else {
				// An empty later page appends nothing, and because it is shorter than count it
				// also stops load more.
				if (result.getLessonList() != null) {
					lessonList.addAll(result.getLessonList());
					lvLesson.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					adapterLesson.notifyDataSetChanged();
					if (result.getLessonList().size() >= count) {
						bLoadMore = true;
						page++;
					} else {
						bLoadMore = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		if (utilities.isNetworkAvailable()) {
			// Set before the request so that onStart skips the load-more footer.
			isPullRefresh = true;
			// A later page still loading would arrive after page 1 and be taken for it.
			client.cancelAllRequests(true);
			page = 1;
			if (BookmarkStudiedFragment.searchString != null
					&& !BookmarkStudiedFragment.searchString.equals("")) {
				getLessonList(levelName,
						BookmarkStudiedFragment.searchString);
			} else {
				getLessonList(levelName);
			}
			bLoadMore = false;
		} else {
			swipeRefreshLayout.setRefreshing(false);
			BaseActivity.dialogOK(getActivity(), getResources()
					.getString(R.string.network_error), false);
		}
	}

	/**
	 * Logs text in pieces of at most 2048 characters and recurses on the remainder; for example,
	 * 5000 characters are logged as 2048, 2048 and 904.
	 */
	public static void longInfo(String str) {
		if (str.length() > 2048) {
			Log.i("VKS : ", str.substring(0, 2048));
			longInfo(str.substring(2048));
		} else
			Log.i("VKS : ", str);
	}
}
