/*
 * Backs a lesson list whose rows show the title, a colour-coded level, the date, a thumbnail and a
 * bookmark mark, and gives each row a popup menu for the introduction, downloading, deleting,
 * bookmarking and marking as studied. Opening a row's menu copies that lesson's fields into
 * instance fields, and the later steps read them. The download item loads the stored download
 * record, fetches the full lesson details over HTTP, parses them on a background task and then
 * opens a dialog for choosing audio parts. Confirming that dialog deletes deselected stored parts
 * and queues selected new ones in a static list handed to the system DownloadManager; a lesson
 * with no stored record has its image downloaded first. Bookmark and studied changes go through a
 * confirm dialog and a status request, and on success the list is updated in place.
 */
package com.galderen.app.adapter;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.BaseActivity;
import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;
import com.galderen.app.audiodownload.ReceiverForAdapter;
import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.DownloadListDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.rciv.RoundedImageView;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.RegisterAdapter;
import com.galderen.app.utils.Utilities;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * The adapter is also the download dialog's click and check listener: dialogDownload registers it
 * on the four part rows, the four check boxes and the two buttons, so onClick and onCheckedChanged
 * serve that dialog.
 */
public class AdapterLesson extends ArrayAdapter<LessonDTO> implements BaseInterface, OnClickListener, OnCheckedChangeListener {
	Context context;
	private int layoutResourceId;
	private List<LessonDTO> list;
	private LayoutInflater inflater = null;
	/**
	 * Raw body of the last lesson-details response, stored with each queued download entry.
	 */
	private String lessonJson = "";
	/**
	 * Snapshot of the lesson whose option menu was opened last. The option click handler fills it,
	 * and the popup, the details request and the download dialog read it, so opening another row's
	 * menu replaces every value.
	 */
	private String lessonName = "", lessonpublicationDate = "", imgPath = "", imageUrl = "", lessonLevel = "", lessonIntroduction = "", lessonV3_id = "";

	// for download
	public static DownloadManager downloadManager;
	/**
	 * These static fields are shared by every adapter instance: downloadList is the queue of parts
	 * to fetch, count is the index of the entry downloadFile works on, myDownloadReference is the
	 * id of the last enqueued request and audioPath is that request's target path.
	 */
	public static List<DownloadListDTO> downloadList;
	public static long myDownloadReference;
	public static int count = 0;
	public static String audioPath = "";
	private Dialog dialog;
	private RelativeLayout rlFullLq, rlFullHq, rlDialogueAudio, rlVocabRev;
	/**
	 * Audio URLs for the four parts. They are seeded from the row and then overwritten with the
	 * fetched details before the dialog opens; an empty string hides that part's row.
	 */
	private String vocabularyReview = "", dialogue = "", fullLesson = "", fullLesson_hq = "";
	/**
	 * Set true when parts are queued for a lesson with no stored record, and false when parts are
	 * added to a stored one.
	 */
	public static boolean isDownloaded = false;
	private CheckBox cbLq, cbHq, cbDiaAud, cbVocRev;
	private TextView tvCancel, tvDownloadRemove;
	/**
	 * Mirror the four check boxes of the download dialog; onClick reads these flags rather than
	 * the boxes.
	 */
	private boolean flag_Lq = false, flag_Hq = false, flag_DiaAu = false, flag_VocRev = false;
	/**
	 * Stored download record for the current lesson, looked up by lesson name. Only its first
	 * entry is read, and each path column is empty when that part is not stored on the device.
	 */
	private List<DownloadLessonDTO> deleteDownloadList;
	ProgressDialog pd;
	AppSession appSession;
	Utilities utilities;
	private ReceiverForAdapter receiverDownloadComplete;

	public AdapterLesson(Context context, int layoutResourceId, List<LessonDTO> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.list = objects;
		this.layoutResourceId = layoutResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appSession = new AppSession(context);
		utilities = new Utilities(context);
		// Kept in a static field so the static download state and the static-style helpers below
		// all query and enqueue through one manager reference.
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		try {
			ViewHolder holder;
			// Recycles rows: a new row inflates the layout and caches its child views in a
			// ViewHolder set as the tag, and a recycled row reuses that holder, so findViewById
			// runs once per row view.
			if (convertView == null) {
				vi = inflater.inflate(layoutResourceId, parent, false);
				holder = new ViewHolder();

				holder.tvTitle = (TextView) vi.findViewById(R.id.tv_title);
				holder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				holder.tvLevel = (TextView) vi.findViewById(R.id.tv_level);
				holder.ivOption = (ImageView) vi.findViewById(R.id.iv_option);
				holder.ivImage = (RoundedImageView) vi.findViewById(R.id.iv_image);
				holder.llListItem = (LinearLayout) vi.findViewById(R.id.ll_list_item);
				holder.ivBookmarks = (ImageView) vi.findViewById(R.id.iv_bookmarks);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			final LessonDTO lesson = list.get(position);

			if (lesson != null) {
				holder.tvTitle.setText(Html.fromHtml(lesson.getTitle()));

				// The level text is matched case-insensitively against the level string resources
				// in this order; a level that matches none of them, for example an empty one, gets
				// the light gray colour.
				if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.newbie))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.newbie));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.elementary))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.elementary));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.intermediate))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.intermediate));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.upper_intermediate))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.upper_intermediate));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.advanced))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.advanced));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.media))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.media));
				} else if (lesson.getLevel().equalsIgnoreCase(context.getResources().getString(R.string.qing_wen))) {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.qing_wen));
				} else {
					holder.tvLevel.setTextColor(context.getResources().getColor(R.color.app_gray_light));
				}

				holder.tvLevel.setText(Html.fromHtml(lesson.getLevel()));

				// Book_marked is the string "1" for a bookmarked lesson. Any other value hides the
				// icon as INVISIBLE, so its space in the layout is kept.
				if (lesson.getBook_marked().equals("1")) {
					holder.ivBookmarks.setVisibility(View.VISIBLE);
				} else {
					holder.ivBookmarks.setVisibility(View.INVISIBLE);
				}

				Picasso.with(context).load("" + lesson.getImage()).into(holder.ivImage);

				// The timestamp is read with the YYYY_MM_DD_HH_MM_SS pattern and shown with
				// DD_MMM_YYYY; a null or empty value shows N/A. A value that fails to parse throws
				// into the outer catch, which skips the rest of this binding, including the two
				// listeners below.
				if (lesson.getPublication_timestamp() != null && !lesson.getPublication_timestamp().equals("")) {
					Date publicationDate = YYYY_MM_DD_HH_MM_SS.parse(lesson.getPublication_timestamp());
					holder.tvDate.setText(Html.fromHtml(DD_MMM_YYYY.format(publicationDate)));
				} else {
					holder.tvDate.setText("N/A");
				}

				holder.ivOption.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The timestamp is parsed last. If it is missing or does not parse,
							// the date stays empty and the other fields still name this row.
							lessonpublicationDate = "";
							// These values are read from the list at click time through the
							// captured position, not from the lesson bound when the row was drawn.
							lessonName = list.get(position).getTitle();
							lessonV3_id = list.get(position).getLesson_id();
							vocabularyReview = list.get(position).getReview_mp3();
							dialogue = list.get(position).getDialogue_mp3();
							fullLesson = list.get(position).getRadio_quality_mp3();
							fullLesson_hq = list.get(position).getCd_quality_mp3();
							imageUrl = list.get(position).getImage();
							lessonLevel = list.get(position).getLevel();
							// lessonV3_id is assigned twice in this block; this later V3 id is the
							// value that getLessonDetails receives.
							lessonV3_id = list.get(position).getV3_id();
							lessonIntroduction = list.get(position).getIntroduction();
							// The "" + prefix turns a null timestamp into the text null, which
							// fails to parse, so the date stays empty.
							Date newPublicationDate = YYYY_MM_DD_HH_MM_SS.parse("" + list.get(position).getPublication_timestamp());
							lessonpublicationDate = DD_MMM_YYYY.format(newPublicationDate);
						} catch (ParseException pe) {
							pe.printStackTrace();
						}
						// The popup opens whether or not the date parsed. getLessonDetails later
						// refuses to go on while any of these fields, the date included, is empty.
						popupMenu(v, position, lesson);
					}
				});

				holder.llListItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The whole lesson is serialised with Gson into the session instead of the
						// intent, so the details activity is started with no extras.
						Gson gson = new Gson();
						String jsonPrimitiveString = gson.toJson(lesson);
						appSession.setLessonData(jsonPrimitiveString);

						context.startActivity(new Intent(context, LessonDetailsActivity1.class));
					}
				});

			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The view is returned even after a caught error or exception, so a row may come back only
		// partly bound.
		return vi;
	}

	private static class ViewHolder {
		TextView tvTitle, tvDate, tvLevel;
		ImageView ivOption, ivBookmarks;
		LinearLayout llListItem;
		RoundedImageView ivImage;
	}

	// Listening to onclick events & creating dialog by popup menu
	void popupMenu(View v, final int position, final LessonDTO lesson) {
		// Menu items are adjusted by index, so the item order in popup_menu matters: index 1 is
		// download or manage, 2 is delete, 3 is bookmark and 4 is studied.
		try {
			PopupMenu popup = new PopupMenu(context, v);
			popup.inflate(R.menu.popup_menu);

			RegisterAdapter registerAdapter = new RegisterAdapter(context);
			registerAdapter.open();

			// Stored status is looked up by lesson title. A stored lesson shows delete and
			// relabels download as manage download, so the delete path is offered only when a
			// stored record exists for deleteLesson to index.
			if (registerAdapter.isLessonExist(lessonName)) {
				popup.getMenu().getItem(2).setVisible(true);
				popup.getMenu().getItem(1).setTitle(R.string.manage_download_lesson);
			} else {
				popup.getMenu().getItem(2).setVisible(false);
				popup.getMenu().getItem(1).setTitle(R.string.download_lesson);
			}

			// On the bookmarks screen only item 3 is forced visible, and on the studied screen
			// only item 4; on other screens both are shown. Items not touched here keep the
			// visibility set in the menu resource.
			if (appSession.isBookmarks()) {
				popup.getMenu().getItem(3).setVisible(true);
			} else {
				if (appSession.isStudiedLesson()) {
					popup.getMenu().getItem(4).setVisible(true);
				} else {
					popup.getMenu().getItem(3).setVisible(true);
					popup.getMenu().getItem(4).setVisible(true);
				}
			}

			// Titles flip on the string "1", matching the row icon rule, so the item offers the
			// opposite of the current state.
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

			registerAdapter.close();

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.lesson_introduction:
						// The introduction is shown as small HTML: the title as a bold heading,
						// followed by the introduction text in grey.
						String htmlString = "<b><h5>" + lesson.getTitle() + "</h5></b><font color='#727272'>" + lesson.getIntroduction() + "</font>";
						dialogDetails(context, htmlString);
						break;

					case R.id.download_lesson:
						// The stored record is loaded before the request because dialogDownload,
						// reached after the request and the parse, reads deleteDownloadList and
						// indexes its first entry.
						RegisterAdapter registerAdapter = new RegisterAdapter(context);
						registerAdapter.open();
						deleteDownloadList = new ArrayList<DownloadLessonDTO>();
						deleteDownloadList = registerAdapter.getSingleLessonList(lessonName);
						registerAdapter.close();
						getLessonDetails(lessonV3_id);
						break;

					case R.id.delete_lesson:
						RegisterAdapter registerAdapterDelete = new RegisterAdapter(context);
						registerAdapterDelete.open();
						deleteDownloadList = new ArrayList<DownloadLessonDTO>();
						deleteDownloadList = registerAdapterDelete.getSingleLessonList(lessonName);
						registerAdapterDelete.close();
						deleteLesson(deleteDownloadList);
						break;

					case R.id.bookmark_unbookmark:
						if (lesson.getBook_marked().equals("1")) {
							// The status word does two jobs: it is sent as the request's status
							// parameter, and it is matched in changeLessonStatus to pick the field
							// to change. The last argument is the new local value, "1" or "0".
							dialogConfirm(context.getResources().getString(R.string.unbookmark_confirm), position, lesson.getV3_id(), "Removed", "0");
						} else {
							dialogConfirm(context.getResources().getString(R.string.bookmark_confirm), position, lesson.getV3_id(), "Bookmark", "1");
						}
						break;

					case R.id.studied_unstudied:
						if (lesson.getMark_as_studied().equals("1")) {
							dialogConfirm(context.getResources().getString(R.string.unstudied_confirm), position, lesson.getV3_id(), "Unstudied", "0");
						} else {
							dialogConfirm(context.getResources().getString(R.string.studied_confirm), position, lesson.getV3_id(), "Studied", "1");
						}
						break;

					default:
						break;
					}

					// Every item, including unknown ones, is reported as handled.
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

	// to parse lesson all data
	class ParseResponseTask extends AsyncTask<String, Void, LessonDTO> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LessonDTO doInBackground(String... params) {
			// Any exception during parsing yields a LessonDTO with success "-1" and the exception
			// message, so onPostExecute gets a failure marker instead of an exception.
			LessonDTO lesson = new LessonDTO();
			try {
				lesson = new ParsingDAO().parseLesson(new String(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
				lesson.setSuccess("-1");
				lesson.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage());
			}
			return lesson;
		}

		@Override
		protected void onPostExecute(LessonDTO lesson) {
			try {
				// pd was opened in getLessonDetails' onStart and is left open through the parse;
				// it is dismissed here first, whatever the outcome.
				pd.dismiss();
				if (lesson == null || lesson.getSuccess().equals("-1")) {
					Toast.makeText(context, "" + lesson.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					// Only success "1" goes on. Any value other than "-1" and "1" shows nothing
					// and just ends the task.
					if (lesson.getSuccess().equals("1")) {

						// The fetched URLs replace the ones copied from the row, so the dialog's
						// part rows follow the details response.
						vocabularyReview = lesson.getReview_mp3();
						dialogue = lesson.getDialogue_mp3();
						fullLesson = lesson.getRadio_quality_mp3();
						fullLesson_hq = lesson.getCd_quality_mp3();

						String isItPremium = lesson.getAccess_level();
						// An access level that is present and is not Premium (compared
						// case-insensitively) stops here with the subscription dialog. A missing
						// access level goes on to the download dialog.
						if (isItPremium != null && !isItPremium.equalsIgnoreCase("Premium")) {
							BaseActivity.dialogPremiumSubscription(context, context.getResources().getString(R.string.message_premium_subscription));
							return;
						}
						dialogDownload();

					}
				}

				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void getLessonDetails(String v3id) {
		// Requests the details of one lesson with the user's access token and id, the V3 id and
		// type all. The progress dialog opened in onStart stays up until a failure, a refusal in
		// onSuccess or ParseResponseTask's onPostExecute dismisses it.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		AppSession appSession = new AppSession(context);
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("v3id", v3id);
		params.put("type", "all");

		client.get("https://lessons.example/api/0.6/lesson/get-lesson", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				try {
					// Uses the shared pd field so that ParseResponseTask can dismiss it later. It
					// shows the progress_loader layout on a transparent background and cannot be
					// cancelled, so the list can't be used while the request runs.
					pd = ProgressDialog.show(context, null, null);
					pd.getWindow().setBackgroundDrawableResource(R.color.Transparent);
					pd.setContentView(R.layout.progress_loader);
					if (pd != null) {
						pd.setCancelable(false);
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				try {
					pd.dismiss();

					// A status of 0 or a missing body means no server reply, so the generic server
					// error is shown. Otherwise the body is parsed as a failure result and its
					// message is shown, falling back to the generic error when parsing returns
					// null.
					if (errorResponse != null && statusCode != 0) {
						ParsingDAO parsingDAO = new ParsingDAO();
						ResultDTO resultDTO = parsingDAO.parseFailure(new String(errorResponse));
						if (resultDTO == null) {
							Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "" + Html.fromHtml(resultDTO.getMessage()), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
					}

					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (Error er) {
					er.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					Log.i(getClass().getName(), "statusCode : " + statusCode);
					if (response != null) {
						lessonJson = "" + new String(response).toString();
						// Stops with a wait toast when any field copied from the row, or the
						// response body, is empty. For example, a lesson whose timestamp did not
						// parse has an empty date, so its download never gets past this point.
						if (lessonName.equals("") || lessonLevel.equals("") || lessonpublicationDate.equals("") || lessonJson.equals("")
								|| lessonIntroduction.equals("")) {
							pd.dismiss();
							Toast.makeText(context, "" + Html.fromHtml("PLEASE WAIT DATA IS LOADING"), Toast.LENGTH_LONG).show();
						} else {
							// Parsing runs off the main thread in ParseResponseTask, which keeps
							// pd open until its onPostExecute.
							new ParseResponseTask().execute(new String(response));
						}
					} else {
						pd.dismiss();
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.lesson_details_data_not_available)),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (Error er) {
					er.printStackTrace();
				}
			}
		});
	}

	public static String getFileName(String audioUrl) {
		// Returns the last path segment: "x/y/lesson.mp3" gives "lesson.mp3". With no slash,
		// lastIndexOf gives -1, so substring(0) returns the whole string. The same name serves as
		// the local file name and as the key for the duplicate check.
		String audio = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
		return audio;
	}

	public void dialogDetails(Context context, String message) {
		// Shows the message in a dialog with no title, a transparent background, wrapped size and
		// cancelling on an outside touch. The text is rendered as HTML, links are made clickable
		// and long text scrolls; OK dismisses it.
		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_details);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));

		Linkify.addLinks(tvMessage, Linkify.ALL);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		TextView ok = (TextView) window.findViewById(R.id.tv_ok);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void downloadFile(Context context) {
		// Enqueues only the entry at index count. An empty queue instead resets the static
		// download state to an empty list, index 0 and no path.
		if (downloadList.size() > 0) {
			// A file name that DownloadManager already holds as running, paused, pending or
			// successful is not enqueued again, and the user is told it is already downloading.
			if (isDuplicateDownload(getFileName(downloadList.get(count).getDownloadUrl()))) {
				Toast.makeText(context, "Lesson already downloading.", Toast.LENGTH_LONG).show();
			} else {
				String notiTitle = "";
				// Part codes are set in onClick: 1 is the full lesson in LQ, 2 the full lesson in
				// HQ, 3 the dialogue and 4 the vocabulary review. Any other code leaves the
				// notification title empty.
				if (downloadList.get(count).getAudioPart() == 1) {
					notiTitle = downloadList.get(count).getLessonName() + "-Full Lesson-LQ";
				} else if (downloadList.get(count).getAudioPart() == 2) {
					notiTitle = downloadList.get(count).getLessonName() + "-Full Lesson-HQ";
				} else if (downloadList.get(count).getAudioPart() == 3) {
					notiTitle = downloadList.get(count).getLessonName() + "-Dialogue";
				} else if (downloadList.get(count).getAudioPart() == 4) {
					notiTitle = downloadList.get(count).getLessonName() + "-Vocabulary Review";
				}

				Uri uri = Uri.parse(downloadList.get(count).getDownloadUrl());
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setDescription("Download in progress..").setTitle(notiTitle);

				String dir = utilities.getFileDirectory("/GaldeRen/Media/Audio");
				String name = getFileName(downloadList.get(count).getDownloadUrl());

				// audioPath joins the utilities directory and the URL's last segment and is
				// recorded in the static field before enqueueing.
				audioPath = dir + "/" + name;
				Log.i("audioPath", "-------audioPath----" + audioPath);
				// With media mounted the file goes to the public external directory; otherwise it
				// goes to this app's external files directory. Both use the same relative path and
				// name.
				if (utilities.isMediaMounted()) {
					request.setDestinationInExternalPublicDir("/GaldeRen/Media/Audio", name);
				} else {
					request.setDestinationInExternalFilesDir(context, "/GaldeRen/Media/Audio", name);
				}

				request.setVisibleInDownloadsUi(true);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				// The returned id overwrites myDownloadReference, so only the latest request's id
				// is kept.
				myDownloadReference = downloadManager.enqueue(request);
			}
		} else {
			downloadList = new ArrayList<DownloadListDTO>();
			count = 0;
			audioPath = "";
		}
	}

	// ///////////for download//////////////////
	private void dialogDownload() {
		// Kept in the dialog field so that onClick can cancel it. The dialog opens only after
		// ParseResponseTask has refreshed the four URLs.
		dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download_select);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		rlFullLq = (RelativeLayout) window.findViewById(R.id.rl_full_lq);
		rlFullHq = (RelativeLayout) window.findViewById(R.id.rl_full_hq);
		rlDialogueAudio = (RelativeLayout) window.findViewById(R.id.rl_dia_audio);
		rlVocabRev = (RelativeLayout) window.findViewById(R.id.rl_voc_rev);

		rlFullLq.setOnClickListener(this);
		rlFullHq.setOnClickListener(this);
		rlDialogueAudio.setOnClickListener(this);
		rlVocabRev.setOnClickListener(this);

		Log.i("vocabularyReview", "vocabularyReview--" + vocabularyReview);
		Log.i("dialogue", "dialogue--" + dialogue);
		Log.i("fullLesson", "fullLesson--" + fullLesson);

		// Parts with an empty URL lose their row; for example, a lesson without dialogue audio
		// shows only the other three choices.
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

		cbLq.setOnCheckedChangeListener(this);
		cbHq.setOnCheckedChangeListener(this);
		cbDiaAud.setOnCheckedChangeListener(this);
		cbVocRev.setOnCheckedChangeListener(this);

		tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		tvCancel.setText(context.getResources().getString(R.string.cancel).toUpperCase(Locale.getDefault()));
		tvDownloadRemove = (TextView) window.findViewById(R.id.tv_down_remo);

		tvCancel.setOnClickListener(this);
		tvDownloadRemove.setOnClickListener(this);

		// for check the particular check box is selected or not
		flag_Lq = flag_Hq = flag_DiaAu = flag_VocRev = false;
		// The flags were reset just above so that an earlier dialog's choices don't carry over.
		// The boxes are then pre-checked for parts already stored. Because this adapter is already
		// the check listener, setChecked also sets the flags through onCheckedChanged. This needs
		// deleteDownloadList set, which the download menu item does.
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
	 * Keeps each flag equal to its box's checked state. Boxes are told apart by identity against
	 * the fields set in dialogDownload, so events from boxes of an earlier dialog match none of
	 * them and change nothing.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView == cbLq) {
			if (isChecked)
				flag_Lq = true;
			else
				flag_Lq = false;
		} else if (buttonView == cbHq) {
			if (isChecked)
				flag_Hq = true;
			else
				flag_Hq = false;
		} else if (buttonView == cbDiaAud) {
			if (isChecked)
				flag_DiaAu = true;
			else
				flag_DiaAu = false;
		} else if (buttonView == cbVocRev) {
			if (isChecked)
				flag_VocRev = true;
			else
				flag_VocRev = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids are handled; clicks on the part rows, which also reach this
		// method, fall through and do nothing.
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog.cancel();
			break;

		case R.id.tv_down_remo:
			// One database connection serves every column update in this case and is closed at its
			// end.
			RegisterAdapter registerAdapter = new RegisterAdapter(context);
			registerAdapter.open();

			// for download purpose
			downloadList = new ArrayList<DownloadListDTO>();
			// for image path download
			File newFile = new File(context.getFilesDir(), getFileName(imageUrl) + ".jpg");

			imgPath = newFile.getPath();

			// All four parts follow one rule. Checked with a stored record whose column is empty
			// queues the part; checked with no stored record queues it and sets isDownloaded true;
			// checked and already stored does nothing; unchecked and stored deletes the file and
			// clears its column. For example, with LQ stored, unchecking LQ and checking HQ
			// deletes the LQ file, clears lesson_lq and queues one HQ entry.
			if (flag_Lq) {
				if (deleteDownloadList.size() > 0) {
					if (deleteDownloadList.get(0).getLesson_lq().equals("")) {
						// Only URLs starting with http are queued; anything else, such as an empty
						// value, is skipped without a message.
						if (fullLesson.startsWith("http") || fullLesson.startsWith("https")) {
							isDownloaded = false;
							// Each entry carries the lesson's metadata, the raw details JSON and
							// the image path along with the URL and its part code.
							downloadList.add(new DownloadListDTO(fullLesson, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 1, lessonV3_id));
						}
					}
				} else {
					if (fullLesson.startsWith("http") || fullLesson.startsWith("https")) {
						isDownloaded = true;
						downloadList.add(new DownloadListDTO(fullLesson, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
								lessonIntroduction, 1, lessonV3_id));
					}
				}
			} else {// if not selected the checkbox then existing values should
					// be removed
				if (deleteDownloadList.size() > 0 && !deleteDownloadList.get(0).getLesson_lq().equals("")) {
					deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_lq()); // delete audio for lq file
					registerAdapter.update("", "lesson_lq", deleteDownloadList.get(0).getLesson_name());// deleting lesson_lq from database
				}
			}

			// Same rule for the full lesson in HQ: part code 2, column lesson_hq.
			if (flag_Hq) {
				if (deleteDownloadList.size() > 0) {
					if (deleteDownloadList.get(0).getLesson_hq().equals("")) {
						if (fullLesson_hq.startsWith("http") || fullLesson_hq.startsWith("https")) {
							isDownloaded = false;
							downloadList.add(new DownloadListDTO(fullLesson_hq, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 2, lessonV3_id));
						}
					}
				} else {
					if (fullLesson_hq.startsWith("http") || fullLesson_hq.startsWith("https")) {
						isDownloaded = true;
						downloadList.add(new DownloadListDTO(fullLesson_hq, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
								lessonIntroduction, 2, lessonV3_id));
					}
				}
			} else {
				if (deleteDownloadList.size() > 0 && !deleteDownloadList.get(0).getLesson_hq().equals("")) {
					deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_hq());
					registerAdapter.update("", "lesson_hq", deleteDownloadList.get(0).getLesson_name());// deleting lesson_hq from database
				}
			}

			// Same rule for the dialogue audio: part code 3, column lesson_dialogue.
			if (flag_DiaAu) {
				if (deleteDownloadList.size() > 0) {
					if (deleteDownloadList.get(0).getLesson_dialogue().equals("")) {
						if (dialogue.startsWith("http") || dialogue.startsWith("https")) {
							isDownloaded = false;
							downloadList.add(new DownloadListDTO(dialogue, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 3, lessonV3_id));
						}
					}
				} else {
					if (dialogue.startsWith("http") || dialogue.startsWith("https")) {
						isDownloaded = true;
						downloadList.add(new DownloadListDTO(dialogue, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
								lessonIntroduction, 3, lessonV3_id));
					}
				}
			} else {
				if (deleteDownloadList.size() > 0 && !deleteDownloadList.get(0).getLesson_dialogue().equals("")) {
					deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_dialogue());
					registerAdapter.update("", "lesson_dialogue", deleteDownloadList.get(0).getLesson_name());// deleting lesson_dialogue from database
				}
			}

			// Same rule for the vocabulary review: part code 4, column lesson_review.
			if (flag_VocRev) {
				if (deleteDownloadList.size() > 0) {
					if (deleteDownloadList.get(0).getLesson_review().equals("")) {
						if (vocabularyReview.startsWith("http") || vocabularyReview.startsWith("https")) {
							isDownloaded = false;
							downloadList.add(new DownloadListDTO(vocabularyReview, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
									lessonIntroduction, 4, lessonV3_id));
						}
					}
				} else {
					if (vocabularyReview.startsWith("http") || vocabularyReview.startsWith("https")) {
						isDownloaded = true;
						downloadList.add(new DownloadListDTO(vocabularyReview, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath,
								lessonIntroduction, 4, lessonV3_id));
					}
				}
			} else {
				if (deleteDownloadList.size() > 0 && !deleteDownloadList.get(0).getLesson_review().equals("")) {
					deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_review());
					registerAdapter.update("", "lesson_review", deleteDownloadList.get(0).getLesson_name());// deleting lesson_review from database
				}
			}

			// An empty queue means only removals, if any, took place, so the dialog just closes.
			if (downloadList.size() > 0) {// check if download list is empty or
											// not if empty then don't start
								// download service: Code will not be executed
								// if no changes occurs

				if (new Utilities(context).isNetworkAvailable()) {

					dialog.cancel();
					// A stored lesson already has its image, so audio starts at once. A new lesson
					// gets its image first through TaskForDownloadImage, and only that task's
					// success starts the audio.
					if (deleteDownloadList.size() > 0) {// first check if any
														// lesson is already in
														// the database
									// but some data is remains to be
									// downloaded to update and existing one
									// should be overwritten and rest of the one
									// should be downloaded
						IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						// The completion receiver is registered before enqueueing so that the
						// download-complete broadcast for this request can reach it.
						context.registerReceiver(receiverDownloadComplete, intentFilter);

						downloadFile(context);// for download
					} else {
						new TaskForDownloadImage().execute();// first download
																// image then
																// all data
					}
				} else {
					Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.network_error)), Toast.LENGTH_LONG).show();
				}

			} else {
				dialog.cancel();// if no data to download so just cancel the
								// dialog
			}

			registerAdapter.close();
			break;

		}
	}

	////////////// task for download image by asynk task////////////////////////
	private class TaskForDownloadImage extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int count;
			// Copies the lesson image into app-private storage, 1 KB at a time. Progress is
			// published as a percentage of the content length; for example, 512 of 2048 bytes
			// gives 25.
			String Fullurl = imageUrl;
			try {
				URL url = new URL(Fullurl);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				// The name is built exactly as in onClick, so imgPath in the queued entries points
				// at this file.
				File newFile = new File(context.getFilesDir(), getFileName(imageUrl) + ".jpg");

				imgPath = newFile.getPath();
				// output stream to write file
				FileOutputStream output = context.openFileOutput(newFile.getName(), Context.MODE_PRIVATE);

				byte data[] = new byte[1024];

				long total = 0;
				// writing data to file
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				return true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the completion receiver is registered and the first audio part is
			// enqueued. On failure nothing from the queue is started.
			if (result) {
				Log.e("Teg", "file download successfully");
				IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				context.registerReceiver(receiverDownloadComplete, intentFilter);

				downloadFile(context);
			} else {
				Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
			}
		}

	}

	public boolean deleteOnlyAudioFile(String filePath) {
		// The result is true only if the path existed when delete was called. It is also used for
		// the stored image path.
		boolean isDeleted = false;
		File f = new File(filePath);
		if (f != null && f.exists()) {
			f.delete();
			isDeleted = true;
		}
		return isDeleted;
	}

	public void deleteLesson(List<DownloadLessonDTO> deleteDownloadList) {
		// Expects a non-empty record list; the delete item is shown only for lessons with a stored
		// record. Every non-empty stored path, the image included, is removed from disk before the
		// database row is deleted by lesson name.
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
	}

	// to check if audio is already in download directory or not
	private boolean isDuplicateDownload(String filename) {
		// Compares the last segment of each known local file name with the given name. Failed
		// downloads are left out of the status filter, so an earlier failed attempt does not block
		// a retry.
		boolean isDuplicate = false;
		DownloadManager.Query query = new DownloadManager.Query();

		query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = downloadManager.query(query);
		int col = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			Log.i("", "file name downloading-------" + cur.getString(col));
			// Rows with no local file name, or with the text null, are skipped. The scan continues
			// past a match until the cursor is exhausted.
			if (cur.getString(col) != null && !cur.getString(col).equals("null")) {
				String result = cur.getString(col).substring((cur.getString(col)).lastIndexOf("/") + 1);
				System.out.println("Image name " + result);
				if (filename.equals(result))
					isDuplicate = true;
				cur.moveToNext();
			} else {
				cur.moveToNext();
			}
		}
		cur.close();

		return isDuplicate;
	}

	void changeLessonStatus(final int position, String v3id, final String statusType, final String statusValue) {
		// Only statusType goes to the server as status. statusValue is applied to the local list
		// once the server confirms.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		appSession = new AppSession(context);
		params.put("access_token", appSession.getUser().getAccess_token());
		params.put("user_id", appSession.getUser().getUser_id());
		params.put("v3id", v3id);
		params.put("status", statusType);

		client.get("https://lessons.example/api/0.6/lesson/change-status", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				try {
					pd = ProgressDialog.show(context, null, null);
					pd.getWindow().setBackgroundDrawableResource(R.color.Transparent);
					pd.setContentView(R.layout.progress_loader);
					if (pd != null) {
						pd.setCancelable(false);
					}

				}// closing try
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				try {
					// pd is checked before dismissing because onStart may have failed before it
					// was shown.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					if (errorResponse != null && statusCode != 0) {
						ParsingDAO parsingDAO = new ParsingDAO();
						ResultDTO resultDTO = parsingDAO.parseFailure(new String(errorResponse));
						if (resultDTO == null) {
							Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "" + Html.fromHtml(resultDTO.getMessage()), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
					}

					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (Error er) {
					er.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					if (response != null) {
						ParsingDAO parsingDAO = new ParsingDAO();
						ResultDTO resultDTO = parsingDAO.parseSuccess(new String(response));

						if (resultDTO == null) {
							Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
						} else {
							// Only a success value of ok, compared case-insensitively, applies the
							// change; any other value leaves the list as it is and shows nothing.
							if (resultDTO.getSuccess().equalsIgnoreCase("ok")) {
								if (statusType.equalsIgnoreCase("Removed") || statusType.equalsIgnoreCase("Bookmark")) {
									// The row's field takes the new value. On a filtered screen
									// the row is removed, because the change takes it out of that
									// filter; for example, unbookmarking from the bookmarks screen
									// drops the row.
									list.get(position).setBook_marked(statusValue);
									if (appSession.isBookmarks()) {
										list.remove(position);
									}
									notifyDataSetChanged();
								} else if (statusType.equalsIgnoreCase("Studied") || statusType.equalsIgnoreCase("Unstudied")) {
									list.get(position).setMark_as_studied(statusValue);
									if (appSession.isStudiedLesson()) {
										list.remove(position);
									}
									notifyDataSetChanged();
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

	private void dialogConfirm(String message, final int position, final String v3id, final String statusType, final String statusValue) {
		// Shares the dialog field with dialogDownload. No only closes the dialog, while Yes closes
		// it and then sends the status request with the position and V3 id captured here.
		dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(message);

		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);

		tvNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				changeLessonStatus(position, v3id, statusType, statusValue);
			}
		});

		dialog.show();
	}
}
