/*
 * Shows the lessons of one level, either from the device's downloaded store or from a paged
 * lessons web service, filtered by the shared search text in LessonAllFragment when that text is
 * set. setValues() picks the source. Each network path sends one page of page/count, and its
 * handler shows the footer spinner, an error or the list. A successful page goes to
 * setValues(ResultDTO), which replaces or extends lessonList and advances page. The fields page,
 * bLoadMore, isPullRefresh and client are shared by the scroll, retry and refresh handlers: each
 * of these resets or advances the paging before calling getLessonList.
 */
package com.galderen.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.adapter.AdapterLesson;
import com.galderen.app.adapter.DownloadAdapterLesson;
import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.RegisterAdapter;
import com.galderen.app.utils.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own click, scroll and swipe-refresh listener; initView wires these.
 */
public class FragmentLessonLevel extends Fragment implements
		BaseInterface, View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Root view inflated in onCreateView; initView looks every widget up through it, so initView
	 * must run after the inflate.
	 */
	View view;
	Utilities utilities;
	ListView lvLesson;
	AdapterLesson adapterLesson;
	DownloadAdapterLesson downloadAdapterLesson;
	TextView tvResult;
	LinearLayout llLoadMore;
	Button btnRetry;
	AppSession appSession;

	/**
	 * level is the id sent as level_id to the latest-lessons call. levelName is used for search
	 * and for the local store. Both start empty so the equals checks in setValues do not meet null
	 * when no arguments were given.
	 */
	private String level = "", levelName = "";

	/**
	 * The values go into the fragment arguments rather than fields, so onCreate can read them back
	 * whenever the framework recreates the fragment.
	 */
	public static FragmentLessonLevel newInstance(String level, String levelName) {
		Bundle b = new Bundle();
		b.putString("level", level);
		b.putString("levelName", levelName);
		FragmentLessonLevel f = new FragmentLessonLevel();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			// Each key is read only if present, so a missing key leaves the empty default in
			// place.
			if (b.containsKey("level")) {
				level = b.getString("level");
			}
			if (b.containsKey("levelName")) {
				levelName = b.getString("levelName");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.lesson_level, container, false);

		appSession = new AppSession(getActivity());
		utilities = new Utilities(getActivity());
		// The paging state is reset every time the view is created, so a rebuilt view starts again
		// from page 0 with an empty list.
		page = 0;
		count = 20;
		bLoadMore = false;
		lessonList = new ArrayList<LessonDTO>();

		initView();
		setValues();

		return view;
	}

	/**
	 * Initialize Views
	 */
	void initView() {
		lvLesson = (ListView) view.findViewById(R.id.lv_lesson);
		// The list and the swipe layout stay hidden until some data is available; tvResult shows
		// messages in their place.
		lvLesson.setVisibility(View.GONE);
		lvLesson.setOnScrollListener(this);

		llLoadMore = (LinearLayout) view.findViewById(R.id.ll_load_more);
		llLoadMore.setVisibility(View.GONE);

		tvResult = (TextView) view.findViewById(R.id.tv_result);
		// Makes long server messages scrollable inside the result text.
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
	 * With a search text set, downloaded-only mode searches the local store by levelName;
	 * otherwise it calls the search service, which needs levelName. Without search text,
	 * downloaded-only mode lists the local lessons; otherwise the latest-lessons call runs, which
	 * needs level. A missing name or id shows the level-missing message instead.
	 */
	void setValues() {
		if (LessonAllFragment.searchString != null
				&& !LessonAllFragment.searchString.equals("")) {
			if (appSession.isDownloadedOnly()) {
				RegisterAdapter registerAdapter = new RegisterAdapter(
						getActivity());
				downloadLessonList = registerAdapter.getSearchLessonList(
						LessonAllFragment.searchString, levelName);

				if (downloadLessonList.size() > 0) {
					lvLesson.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					downloadAdapterLesson = new DownloadAdapterLesson(
							getActivity(), R.layout.listitem_lesson,
							downloadLessonList);
					lvLesson.setAdapter(downloadAdapterLesson);
				} else {
					tvResult.setText(Html.fromHtml(getResources().getString(
							R.string.lesson_data_not_available)));
					tvResult.setVisibility(View.VISIBLE);
					lvLesson.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
				}
			} else {
				if (levelName != null && !levelName.equals(""))
					getLessonList(levelName, LessonAllFragment.searchString);
				else {
					tvResult.setVisibility(View.VISIBLE);
					tvResult.setText(getResources().getString(
							R.string.level_information_missing));
				}
			}
		} else {
			if (appSession.isDownloadedOnly())
				setDownloadOnly();
			else if (level != null && !level.equals("")) {
				getLessonList(level);
			} else {
				tvResult.setVisibility(View.VISIBLE);
				tvResult.setText(getResources().getString(
						R.string.level_information_missing));
			}
		}
	}

	private void setDownloadOnly() {
		// The request held in the client field, latest lessons or search, is cancelled.
		if (client != null) {
			client.cancelAllRequests(true);
		}
		// Lists the locally stored lessons for levelName. An empty result shows the no-data
		// message and hides the list.
		RegisterAdapter registerAdapter = new RegisterAdapter(getActivity());
		downloadLessonList = registerAdapter.getLessonList(levelName);

		if (downloadLessonList.size() > 0) {
			lvLesson.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			downloadAdapterLesson = new DownloadAdapterLesson(getActivity(),
					R.layout.listitem_lesson, downloadLessonList);
			lvLesson.setAdapter(downloadAdapterLesson);
		} else {
			tvResult.setText(Html.fromHtml(getResources().getString(
					R.string.lesson_data_not_available)));
			tvResult.setVisibility(View.VISIBLE);
			lvLesson.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry button is shown only after a first-page failure that has no server message.
		// Retry restarts from page 0 with the same search-or-latest choice that setValues made.
		case R.id.btn_retry:
			if (utilities.isNetworkAvailable()) {
				page = 0;
				if (LessonAllFragment.searchString != null
						&& !LessonAllFragment.searchString.equals("")) {
					getLessonList(levelName, LessonAllFragment.searchString);
				} else {
					getLessonList(level);
				}
				// Cleared so that scrolling cannot start a second request while the retried page
				// is loading; the response sets it again.
				bLoadMore = false;
			} else
				BaseActivity.dialogOK(getActivity(), getResources()
						.getString(R.string.network_error), false);
			break;
		}
	}

	/**
	 * Get latest lesson list for specific level
	 */
	void getLessonList(String level) {
		// Each call replaces the client field, so a later cancelAllRequests reaches only the
		// newest request.
		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("page", page + "");
		params.put("count", count + "");
		// A level of "0" sends no level_id filter at all.
		if (!level.equals("0"))
			params.put("level_id", level);

		client.get("https://lessons.example/api/0.6/library/get-latest-lessons", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// A pull-to-refresh already shows the swipe spinner, so the footer spinner
						// is skipped for that one request, and the flag is cleared at once.
						if (!isPullRefresh)
							llLoadMore.setVisibility(View.VISIBLE);
						isPullRefresh = false;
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
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							// A failure on the first page replaces the list with an error. A
							// failure on a later page keeps the list and sets bLoadMore again, and
							// page was not advanced, so the next scroll to the end asks for the
							// same page again.
							if (page == 0) {
								tvResult.setVisibility(View.VISIBLE);
								btnRetry.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);

								// A status of 0 or no body means no server reply, so the generic
								// server error is shown. Otherwise parseFailure extracts the
								// server's message, and the retry button is hidden because the
								// server gave a reason.
								if (errorResponse != null && statusCode != 0) {
									ParsingDAO parsingDAO = new ParsingDAO();
									ResultDTO mResultDTO = parsingDAO
											.parseFailure(new String(
													errorResponse));

									if (mResultDTO == null)
										tvResult.setText(Html
												.fromHtml(getString(R.string.server_error)));
									else {
										tvResult.setText(Html
												.fromHtml(mResultDTO
														.getMessage()));
										btnRetry.setVisibility(View.GONE);
									}
								} else
									tvResult.setText(Html.fromHtml(getString(R.string.server_error)));
							} else {
								bLoadMore = true;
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
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							tvResult.setVisibility(View.GONE);
							btnRetry.setVisibility(View.GONE);
							// Set before parsing. setValues(ResultDTO) clears it again when the
							// page came back short.
							bLoadMore = true;

							// An empty body on the first page means there is nothing to list.
							if (page == 0 && response == null) {
								tvResult.setText(Html.fromHtml(getResources()
										.getString(
												R.string.lesson_data_not_available)));
								tvResult.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);
							} else {
								ParsingDAO parsingDAO = new ParsingDAO();
								ResultDTO mResultDTO = parsingDAO
										.parseResponse(new String(response),
												page, count);

								// A result that fails to parse, or has success "-1", counts as no
								// data, but only on page 0. Any success value other than "1"
								// changes nothing.
								if (mResultDTO != null
										&& !mResultDTO.getSuccess()
												.equals("-1")) {
									if (mResultDTO.getSuccess().equals("1")) {
										// If downloaded-only mode was switched on while the
										// request was running, the local list is shown in place of
										// the response.
										if (!appSession.isDownloadedOnly())
											setValues(mResultDTO);
										else
											setDownloadOnly();
									}
								} else if (page == 0) {
									tvResult.setText(Html.fromHtml(getResources()
											.getString(
													R.string.lesson_data_not_available)));
									tvResult.setVisibility(View.VISIBLE);
									lvLesson.setVisibility(View.GONE);
									swipeRefreshLayout
											.setVisibility(View.GONE);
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
	 * Get lesson list based on Search query
	 */
	void getLessonList(String levelName, String searchString) {
		// The client is kept in the field, so it can be cancelled as the latest-lessons one is.
		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("page", page + "");
		// The search service takes the page size as num_results where the latest call uses count.
		params.put("num_results", count + "");
		params.put("search", searchString);
		// "Latest", in any letter case, searches across all levels, so no search_level is sent.
		if (!levelName.equalsIgnoreCase("Latest"))
			params.put("search_level", levelName);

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
					public void onRetry(int retryNo) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						try {
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							if (page == 0) {
								tvResult.setVisibility(View.VISIBLE);
								btnRetry.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);

								if (errorResponse != null && statusCode != 0) {
									ParsingDAO parsingDAO = new ParsingDAO();
									ResultDTO mResultDTO = parsingDAO
											.parseFailure(new String(
													errorResponse));

									if (mResultDTO == null)
										tvResult.setText(Html
												.fromHtml(getString(R.string.server_error)));
									else {
										tvResult.setText(Html
												.fromHtml(mResultDTO
														.getMessage()));
										btnRetry.setVisibility(View.GONE);
									}
								} else
									tvResult.setText(Html.fromHtml(getString(R.string.server_error)));
							} else {
								bLoadMore = true;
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
							swipeRefreshLayout.setRefreshing(false);
							llLoadMore.setVisibility(View.GONE);
							tvResult.setVisibility(View.GONE);
							btnRetry.setVisibility(View.GONE);
							bLoadMore = true;

							if (page == 0 && response == null) {
								tvResult.setText(Html.fromHtml(getResources()
										.getString(
												R.string.lesson_data_not_available)));
								tvResult.setVisibility(View.VISIBLE);
								lvLesson.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);
							} else {
								ParsingDAO parsingDAO = new ParsingDAO();
								ResultDTO mResultDTO = parsingDAO
										.parseResponse(new String(response),
												page, count);

								if (mResultDTO != null
										&& !mResultDTO.getSuccess()
												.equals("-1")) {
									// Unlike the latest-lessons handler, this one does not check
									// downloaded-only mode.
									if (mResultDTO.getSuccess().equals("1"))
										setValues(mResultDTO);
								} else if (page == 0) {
									tvResult.setText(Html.fromHtml(getResources()
											.getString(
													R.string.lesson_data_not_available)));
									tvResult.setVisibility(View.VISIBLE);
									lvLesson.setVisibility(View.GONE);
									swipeRefreshLayout
											.setVisibility(View.GONE);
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Zero-based page index of the next request. setValues(ResultDTO) advances it after each full
	 * page, and retry and refresh reset it.
	 */
	int page;
	/**
	 * Page size, used both as the request size and as the "full page" threshold in
	 * setValues(ResultDTO).
	 */
	int count = 20;
	/**
	 * True only while another page may exist and no request for it is running; onScroll loads a
	 * page only when it is set.
	 */
	boolean bLoadMore = false;
	/**
	 * Created at field initialisation so that onRefresh can cancel on it before any request was
	 * made.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	SwipeRefreshLayout swipeRefreshLayout;
	boolean isPullRefresh = false;
	List<LessonDTO> lessonList = new ArrayList<LessonDTO>();
	List<DownloadLessonDTO> downloadLessonList = new ArrayList<DownloadLessonDTO>();

	/**
	 * Loads the next page when the ListView is scrolled to its end
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Local lists are shown whole, so downloaded-only mode never pages.
		if (!appSession.isDownloadedOnly()) {
			if (view.getId() == R.id.lv_lesson) {
				// The end is reached when the last visible row is the last item. For example,
				// firstVisibleItem 12 plus visibleItemCount 8 equals totalItemCount 20, so the
				// next page loads.
				if (bLoadMore
						&& (visibleItemCount + firstVisibleItem >= totalItemCount)) {
					if (LessonAllFragment.searchString != null
							&& !LessonAllFragment.searchString.equals("")) {
						getLessonList(levelName, LessonAllFragment.searchString);
					} else {
						getLessonList(level);
					}
					// Cleared right after the call, so further scroll callbacks during the request
					// do not send duplicates.
					bLoadMore = false;
				}
			}
		}
	}

	/**
	 * Page 0 builds a new list and adapter. Later pages append to lessonList and notify the
	 * existing adapter, so page 0 must have succeeded before any later page arrives.
	 */
	void setValues(ResultDTO mResultDTO) {
		try {
			if (page == 0) { // Reload the page
				if (mResultDTO.getLessonList() != null
						&& mResultDTO.getLessonList().size() > 0) {
					lessonList = new ArrayList<LessonDTO>();
					lessonList.addAll(mResultDTO.getLessonList());
					lvLesson.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					adapterLesson = new AdapterLesson(getActivity(),
							R.layout.listitem_lesson, lessonList);
					lvLesson.setAdapter(adapterLesson);

					// A full page suggests that more exist. With count 20, a page 0 of 20 items
					// sets page to 1 and allows loading more, while a page of 7 items stops
					// paging.
					if (mResultDTO.getLessonList().size() >= count) {
						bLoadMore = true;
						page++;
					} else
						bLoadMore = false;

				} else {
					tvResult.setText(getResources().getString(
							R.string.lesson_data_not_available));
					tvResult.setVisibility(View.VISIBLE);
					lvLesson.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
				}
			} else { // Pagination for List
				// A null list on a later page leaves page unchanged, and bLoadMore keeps the true
				// set in onSuccess, so the same page is requested on the next scroll.
				if (mResultDTO.getLessonList() != null) {
					lessonList.addAll(mResultDTO.getLessonList());
					lvLesson.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					adapterLesson.notifyDataSetChanged();
					if (mResultDTO.getLessonList().size() >= count) {
						bLoadMore = true;
						page++;
					} else
						bLoadMore = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Local data cannot be refreshed from the network, so the spinner is only stopped.
		if (appSession.isDownloadedOnly())
			swipeRefreshLayout.setRefreshing(false);
		else {
			if (utilities.isNetworkAvailable()) {
				isPullRefresh = true;
				// A later page still loading would arrive after page 0 and be taken for it.
				client.cancelAllRequests(true);
				page = 0;
				if (LessonAllFragment.searchString != null
						&& !LessonAllFragment.searchString.equals("")) {
					getLessonList(levelName, LessonAllFragment.searchString);
				} else {
					getLessonList(level);
				}
				// Paging stays off until the page-0 response arrives and sets it again.
				bLoadMore = false;
			} else {
				swipeRefreshLayout.setRefreshing(false);
				BaseActivity.dialogOK(getActivity(), getResources()
						.getString(R.string.network_error), false);
			}
		}
	}
}
