/*
 * Lists lessons saved on the device and lets the user view a lesson's introduction, delete it, or
 * choose which of its four audio parts to keep. Tapping a row's option icon copies that lesson
 * into shared fields and opens a popup menu. Download/manage fetches the lesson's details over
 * HTTP, parses them on a background task and opens a checkbox dialog. The dialog's Download button
 * compares the checked parts with the stored database row: unchecked stored parts are deleted, and
 * missing checked parts go into the static downloadList. For a lesson with no stored row the image
 * is fetched first, and then DownloadManager is given the entry at the static index count.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.BaseActivity;
import com.galderen.app.LessonAllFragment;
import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;
import com.galderen.app.audiodownload.ReceiverForAdapter;
import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.DownloadLessonDTO;
import com.galderen.app.dto.DownloadListDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.musicplayer.MusicService;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * The Class DownloadAdapterLesson, this class is used to populate the list of
 * downloaded lessons and to manage their downloads.
 * 
 */
public class DownloadAdapterLesson extends ArrayAdapter<DownloadLessonDTO> implements
		BaseInterface, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Views of the download dialog. dialogDownload reassigns them each time it builds the dialog,
	 * so they always point at the latest one.
	 */
	private RelativeLayout rlFullLq, rlFullHq, rlDialogueAudio, rlVocabRev;
	private CheckBox cbLq, cbHq, cbDiaAud, cbVocRev;
	private TextView tvCancel, tvDownloadRemove;
	Context context;
	private List<DownloadLessonDTO> list;
	private int layoutResourceId;
	/**
	 * One flag per audio part, mirroring the checkboxes. onClick reads them to decide which parts
	 * to queue and which to delete.
	 */
	private boolean flag_Lq = false, flag_Hq = false, flag_DiaAu = false, flag_VocRev = false;
	private Dialog dialog;
	private LayoutInflater inflater = null;
	/**
	 * Stored database rows for the lesson last picked in the menu. Only index 0 is read, as that
	 * lesson's saved file paths. An empty list means nothing is stored for it yet.
	 */
	private List<DownloadLessonDTO> deleteDownloadList;
	/**
	 * Lesson state carried from the menu click through the HTTP reply, the parse task and the
	 * download dialog. Each new lesson overwrites what the previous one left here.
	 */
	private String lessonJson = "", lessonName = "", lessonpublicationDate = "", imgPath = "", imageUrl = "",
			lessonIntroduction = "", lessonLevel = "", lessonV3_id = "", vocabularyReview = "", dialogue = "",
			fullLesson = "", fullLesson_hq = "";

	/**
	 * Set in the constructor; because it is static, each new adapter replaces it for all users of
	 * the field.
	 */
	public static DownloadManager downloadManager;
	/**
	 * Parts waiting to be fetched, built by the Download button. downloadFile reads the entry at
	 * index count.
	 */
	public static List<DownloadListDTO> downloadList;
	private ReceiverForAdapter receiverDownloadComplete;
	/**
	 * Id that DownloadManager.enqueue returned for the last request made here.
	 */
	public static long myDownloadReference;
	/**
	 * Index into downloadList of the entry that downloadFile enqueues. This class only resets it
	 * to zero, when the list is empty.
	 */
	public static int count = 0;
	/**
	 * Expected destination path of the last enqueued part, built from the audio directory and the
	 * URL's file name.
	 */
	public static String audioPath = "";
	/**
	 * Set to true when parts are queued for a lesson with no stored row, and to false when they
	 * are added to a lesson that already has one.
	 */
	public static boolean isDownloaded = false;
	Utilities utilities;
	AppSession appSession;
	ProgressDialog pd;

	
	/**
	 * Keeps the list shared with ArrayAdapter and gets the inflater, the session, the utilities
	 * and the DownloadManager service from the given context.
	 */
	public DownloadAdapterLesson(final Context context, final int layoutResourceId, final List<DownloadLessonDTO> list) {
		super(context, layoutResourceId, list);
		this.context = context;
		this.list = list;
		this.layoutResourceId = layoutResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appSession = new AppSession(context);
		utilities =new Utilities(context);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Binds one row: title, colored category, local image, date and two click listeners. Any
	 * Exception or OutOfMemoryError is printed, and the view is returned bound as far as it got.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View vi = convertView;
		try {
			// A null convertView means no recycled row is available, so a new one is inflated
			// without attaching it to the parent. Otherwise the ViewHolder from the tag saves the
			// findViewById lookups.
			if (vi == null) {
				vi = inflater.inflate(layoutResourceId, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) vi.findViewById(R.id.tv_title);
				holder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				holder.tvLevel = (TextView) vi.findViewById(R.id.tv_level);
				holder.ivOption= (ImageView) vi.findViewById(R.id.iv_option);
				holder.ivImage = (RoundedImageView) vi.findViewById(R.id.iv_image);
				holder.llListItem = (LinearLayout) vi.findViewById(R.id.ll_list_item);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
	
			// A null entry leaves a recycled row showing the text of its previous lesson.
			final DownloadLessonDTO lesson = list.get(position);
			
			if (lesson != null) {
				holder.tvTitle.setText(Html.fromHtml(lesson.getLesson_name()));
					// The category is compared case-insensitively with string resources. For
					// example, a category equal to the newbie string gets the newbie color. Any
					// unmatched category gets light gray.
					if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.newbie))){
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.newbie));
					} else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.elementary))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.elementary));
					} else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.intermediate))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.intermediate));
					} else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.upper_intermediate))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.upper_intermediate));
					} else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.advanced))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.advanced));
					}else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.media))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.media));
					} else if (lesson.getLesson_category().equalsIgnoreCase(context.getResources().getString(R.string.qing_wen))) {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.qing_wen));
					} else {
						holder.tvLevel.setTextColor(context.getResources().getColor(R.color.app_gray_light));
					}

				holder.tvLevel.setText(Html.fromHtml(lesson.getLesson_category()));
				
				
	            // The image is loaded from a file path stored on the device, not from a URL.
	            Picasso
	            .with(context)
	            .load(Uri.fromFile(new File(lesson.getLesson_image())))
	            .into(holder.ivImage);
				
				
                // A null or empty publication date shows "N/A" instead.
                if (lesson.getPublication_date() != null && !lesson.getPublication_date().equals("")) {
					String date = lesson.getPublication_date();
					holder.tvDate.setText(Html.fromHtml(date));
                } else {
					holder.tvDate.setText("N/A");
				}

				// The listener captures this bind's position and lesson, so a recycled row gets a
				// new listener bound to its current item.
				holder.ivOption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row's name, id, level, date and introduction are copied into shared
						// fields when the menu opens.
						// The last row opened is the one every later step acts on.
						lessonName = list.get(position).getLesson_name();
						lessonV3_id = list.get(position).getLessonV3_id();
						lessonLevel = list.get(position).getLesson_category();
						lessonpublicationDate = list.get(position).getPublication_date();
						lessonIntroduction = list.get(position).getLesson_introduction();
						popupMenu(v, lesson);
					}
				});


				// A tap on the whole row stores the lesson as JSON in AppSession and starts the
				// detail screen without extras. The lesson reaches that screen only through the
				// session.
				holder.llListItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                Gson gson = new Gson();
		                String lessonData = gson.toJson(lesson);
		                appSession.setLessonData(lessonData);
		                context.startActivity(new Intent(context, LessonDetailsActivity1.class));
					}
				});	
			}

			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
	       } catch (final Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Child views of one row, cached on the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tvTitle , tvLevel ,tvDate;
		ImageView ivOption;
		RoundedImageView ivImage;
		LinearLayout llListItem; 
		
	}
	

	/**
	 * Menu items are picked by index, so this depends on the order in popup_menu. If the database
	 * holds a lesson with this name, item 2 (delete) is shown and item 1 reads as manage.
	 * Otherwise item 2 is hidden and item 1 reads as download. The database is opened and closed
	 * just for this check.
	 */
	void popupMenu(View v,final DownloadLessonDTO lesson) {
		try {
			PopupMenu popup = new PopupMenu(context, v);
			popup.inflate(R.menu.popup_menu);
			RegisterAdapter adapter = new RegisterAdapter(context);
			adapter.open();
			if (adapter.isLessonExist(lessonName)) {
				popup.getMenu().getItem(2).setVisible(true);
				popup.getMenu().getItem(1).setTitle(R.string.manage_download_lesson);
			} else {
				popup.getMenu().getItem(2).setVisible(false);
				popup.getMenu().getItem(1).setTitle(R.string.download_lesson);
			}
			adapter.close();

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					// The introduction uses the captured lesson directly. The download and delete
					// actions look up the stored row by the shared lessonName, which the row click
					// set.
					switch (item.getItemId()) {

					case R.id.lesson_introduction:
						// Builds the lesson name as a bold heading followed by the introduction in
						// gray, for dialogDetails to render as HTML.
						String htmlString = "<b><h5>" + lesson.getLesson_name() + "</h5></b>"+"<font color='#727272'>" + lesson.getLesson_introduction() + "</font>";
						dialogDetails(context, htmlString);
						break;
					case R.id.download_lesson:
						RegisterAdapter registerAdapter = new RegisterAdapter(context);
						registerAdapter.open();
						// The stored rows are kept in the field so that dialogDownload and onClick
						// can use them after the network reply arrives.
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
						// deleteLesson gets the freshly loaded rows and removes every stored file
						// along with the database row.
						deleteLesson(deleteDownloadList);
						break;

					default:
						break;
					}
					// Returns true for every item, so each click counts as handled.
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
	 * Shows a message as HTML in a dialog with no title, sized to its content, with a transparent
	 * background. It can be closed by touching outside, by back, or by the OK text. Links in the
	 * text become clickable, and long text scrolls.
	 */
	public void dialogDetails(Context context, String message) {

		final Dialog dialog = new Dialog(context);

		Window window = dialog.getWindow();

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_details);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		// Concatenating "" makes a null message show as the text "null" instead of passing null.
		tvMessage.setText(Html.fromHtml(message + ""));
		Linkify.addLinks(tvMessage, Linkify.ALL);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		TextView ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Requests the lesson's details by v3id, sending the user's access token and id from
	 * AppSession. A non-cancelable progress dialog is shown from onStart until a reply comes. On
	 * success the raw body is handed to ParseResponseTask.
	 */
	void getLessonDetails(final String v3id) {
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
				try{
					// Kept in pd so that onFailure and onSuccess can dismiss it. Any error while
					// building it is ignored.
					pd = ProgressDialog.show(context, null, null);
					pd.getWindow().setBackgroundDrawableResource(R.color.Transparent);
					pd.setContentView(R.layout.progress_loader);
					if (pd != null)
						pd.setCancelable(false);
				}catch (Exception e) {
				}
			}

			@Override
			public void onRetry(int retryNo) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				try {
					pd.dismiss();
					// With a body and a nonzero status, the server's failure message is shown, or
					// a generic server error if parsing gives null. With no body or status 0, the
					// generic server error is shown.
					if (errorResponse != null && statusCode != 0) {
					ResultDTO result = new ParsingDAO().parseFailure(new String(errorResponse));
					if (result == null){
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "" + Html.fromHtml(result.getMessage()), Toast.LENGTH_LONG).show();
					  }	
					} else {	
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.server_error)), Toast.LENGTH_LONG).show();
	                }
					e.printStackTrace();
	           } catch (final Exception ex) {
					ex.printStackTrace();
	       }catch (final Error er) {
				er.printStackTrace();
	         }
		   }

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					Log.i(getClass().getName(), "statusCode : " + statusCode);
					pd.dismiss();
					// A null body shows a "not available" message, and no dialog follows.
					if (response == null) {
						Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.lesson_details_data_not_available)), Toast.LENGTH_LONG).show();
					} else {
						// The raw JSON is kept in lessonJson and later copied into every
						// DownloadListDTO built in onClick.
						lessonJson = "" + new String(response).toString();
						new ParseResponseTask().execute(new String(response));
					 }
	           } catch (final Exception ex) {
					ex.printStackTrace();
	          }catch (final Error er) {
					er.printStackTrace();
	           }
		  }
	  });
	}
	
	
	  /**
	   * Parses the lesson JSON off the main thread behind its own progress dialog. When the reply
	   * succeeds, it stores the audio URLs and opens the download dialog.
	   */
	  class ParseResponseTask extends AsyncTask<String, Void, LessonDTO> {
			@Override
			protected void onPreExecute(){
				try{
					pd = ProgressDialog.show(context, null, null);
					pd.getWindow().setBackgroundDrawableResource(R.color.Transparent);
					pd.setContentView(R.layout.progress_loader);
					if (pd != null)
						pd.setCancelable(false);
					
				}catch (Exception e) {
				}
			}

			@Override
			protected LessonDTO doInBackground(String... params) {
				// Pre-built so that a parse exception still returns an object, flagged "-1" with
				// the exception's message. If parseLesson itself returns null, onPostExecute skips
				// everything except dismissing the dialog.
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
					pd.dismiss();
					if (lesson != null){
						// A "-1" here comes from a parse exception in doInBackground and shows
						// its message. Only "1" fills the audio URLs and opens the download dialog.
						if (lesson.getSuccess().equals("-1")) {
							Toast.makeText(context, "" + lesson.getMessage(), Toast.LENGTH_LONG).show();
						} else if (lesson.getSuccess().equals("1")) {
							vocabularyReview = lesson.getReview_mp3();
							dialogue = lesson.getDialogue_mp3();
							fullLesson = lesson.getRadio_quality_mp3();
							fullLesson_hq = lesson.getCd_quality_mp3();
							// The image URL later gives the image file name and is the source that
							// TaskForDownloadImage fetches.
							imageUrl = lesson.getImage();
							// The shared lesson id is replaced with the id from the reply, which
							// later tags each queued part.
							lessonV3_id = lesson.getLesson_id();
							String accessLevel = lesson.getAccess_level();
							// A non-null access level other than "Premium" (in any case) shows the
							// subscription dialog and stops. A null level or "Premium" goes on to
							// the download dialog.
							if (accessLevel != null && !accessLevel.equalsIgnoreCase("Premium")) {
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
	  

	/**
	 * Delete lesson.
	 * 
	 * @param deleteDownloadList
	 *            the delete download list
	 */
	public void deleteLesson(List<DownloadLessonDTO> deleteDownloadList) {
		// Only row 0 is used. Each non-empty stored path (low quality, high quality, dialogue,
		// review, image) is deleted from disk, then the row is removed by lesson name. With an
		// empty list, get(0) throws before anything is deleted.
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
		
		// If the session's playing-lesson record has at least three entries and the third equals
		// lessonV3_id, and a player exists, playback is moved to the end and the record is
		// cleared.
		String value[] = appSession.getCurrentPlayingLesson();
		if (value != null && value.length >= 3) {
			if (value[2].equals(lessonV3_id) && MusicService.mPlayer!=null) {
				MusicService.mPlayer.seekTo(MusicService.mPlayer.getDuration());
				appSession.resetCurrentPlayingLesson();
			}
		}
		
		  // Setting the pager adapter again rebuilds its pages so they reflect the deletion. The
		  // tab index is read first and set again afterwards, so the user stays on the same tab.
		  final int i = LessonAllFragment.viewPager.getCurrentItem();
		  LessonAllFragment.viewPager.setAdapter(LessonAllFragment.adapterFragmentPager);
		  LessonAllFragment.slidingTabLayout.setViewPager(LessonAllFragment.viewPager);
		  LessonAllFragment.adapterFragmentPager.notifyDataSetChanged();
		  LessonAllFragment.viewPager.setCurrentItem(i);
		
		// The backing list is not changed here, so this only redraws the rows.
		this.notifyDataSetChanged();	

	}

	/**
	 * Delete the file at the given path.
	 * 
	 * @param filePath
	 *            the file path
	 * @return true, if successful
	 */
	public boolean deleteOnlyAudioFile(final String filePath) {
		// Returns false when no file exists at the path, and true after delete has been called on
		// an existing file.
		boolean isDeleted = false;
		final File f = new File(filePath);
		if (f != null && f.exists()) {
			f.delete();
			isDeleted = true;
		}
		return isDeleted;
	}
	

	/**
	 * Builds the full-width part-selection dialog. Rows whose URL is empty in the reply are
	 * hidden. Boxes are pre-checked for parts already stored, and the flags are set to match.
	 */
	private void dialogDownload() {
		dialog = new Dialog(context);
		Window view = dialog.getWindow();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download_select);
		view.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		view.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		view.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		rlFullLq = (RelativeLayout) view.findViewById(R.id.rl_full_lq);
		rlFullHq = (RelativeLayout) view.findViewById(R.id.rl_full_hq);
		rlDialogueAudio = (RelativeLayout) view.findViewById(R.id.rl_dia_audio);
		rlVocabRev = (RelativeLayout) view.findViewById(R.id.rl_voc_rev);
		rlFullLq.setOnClickListener(this);
		rlFullHq.setOnClickListener(this);
		rlDialogueAudio.setOnClickListener(this);
		rlVocabRev.setOnClickListener(this);
		Log.i("vocabularyReview", "vocabularyReview--" + vocabularyReview);
		Log.i("dialogue", "dialogue--" + dialogue);
		Log.i("fullLesson", "fullLesson--" + fullLesson);
		// An empty URL means the server offers no such part, so its row is hidden and cannot be
		// chosen.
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
		
		cbLq = (CheckBox) view.findViewById(R.id.cb_lq);
		cbHq = (CheckBox) view.findViewById(R.id.cb_hq);
		cbDiaAud = (CheckBox) view.findViewById(R.id.cb_dia_aud);
		cbVocRev = (CheckBox) view.findViewById(R.id.cb_voc_rev);
		// The listeners are attached before the pre-checks below, so each setChecked also runs
		// onCheckedChanged. The flag assignments after them set the same value again.
		cbLq.setOnCheckedChangeListener(this);
		cbHq.setOnCheckedChangeListener(this);
		cbDiaAud.setOnCheckedChangeListener(this);
		cbVocRev.setOnCheckedChangeListener(this);
		
		
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setText(context.getResources().getString(R.string.cancel).toUpperCase(Locale.getDefault()));
		tvDownloadRemove = (TextView) view.findViewById(R.id.tv_down_remo);
		tvCancel.setOnClickListener(this);
		tvDownloadRemove.setOnClickListener(this);
		
		
		// The flags are reset first so that the previous dialog's choices do not carry over. For
		// example, a stored row with only a dialogue path checks only cbDiaAud and sets only
		// flag_DiaAu.
		flag_Lq = flag_Hq = flag_DiaAu = flag_VocRev = false;
		if(deleteDownloadList.size()>0){
			if(!deleteDownloadList.get(0).getLesson_lq().equals("")){
				cbLq.setChecked(true);
				flag_Lq=true;
			}
			
			if(!deleteDownloadList.get(0).getLesson_hq().equals("")){
				cbHq.setChecked(true);
				flag_Hq=true;
			}
	
			if(!deleteDownloadList.get(0).getLesson_dialogue().equals("")){
				cbDiaAud.setChecked(true);
				flag_DiaAu=true;
			}
	
			if(!deleteDownloadList.get(0).getLesson_review().equals("")){
				cbVocRev.setChecked(true);
				flag_VocRev=true;
			}
		}
		
		dialog.show();
	}

	/**
	 * Copies each checkbox's new state into its flag. Any other button is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView == cbLq) {
			if (isChecked) {
				flag_Lq = true;
			} else {
				flag_Lq = false;
			}
		} else if (buttonView == cbHq) {
			if (isChecked) {
				flag_Hq = true;
			} else {
				flag_Hq = false;
			}
		} else if (buttonView == cbDiaAud) {
			if (isChecked) {
				flag_DiaAu = true;
			} else {
				flag_DiaAu = false;
			}
		}  else if (buttonView == cbVocRev) {
			if (isChecked) {
				flag_VocRev = true;
			} else {
				flag_VocRev = false;
			}
		}
	} 

	/**
	 * Handles the two dialog buttons: cancel closes the dialog; Download/Remove applies the
	 * choices.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
       
      
        case R.id.tv_cancel:
        	dialog.cancel();
            break;
            
        case R.id.tv_down_remo:
        	
    		// The database stays open through this case for the update calls and is closed at its
    		// end.
    		RegisterAdapter registerAdapter = new RegisterAdapter(context);
    		registerAdapter.open();
    		
        	downloadList = new ArrayList<DownloadListDTO>();
        	// The image path is derived the same way TaskForDownloadImage names its file (the
        	// URL's last segment plus ".jpg" in the app files directory). Entries can therefore
        	// carry the path before the image exists.
        	File newFile = new File(context.getFilesDir(),getFileName(imageUrl) + ".jpg");
            imgPath = newFile.getPath();
            
            
        	
        	// Rule for each part (low quality here; the other three follow the same pattern).
        	// Checked with a stored row: queue only if that part's path is empty. Checked with no
        	// row: queue. Unchecked with a stored path: delete the file and blank its column. For
        	// example, a user who unchecks a stored low-quality part and checks dialogue gets the
        	// low-quality file removed and dialogue queued as part 3.
        	if (flag_Lq) {
        		if(deleteDownloadList.size()>0){ 
        			if(deleteDownloadList.get(0).getLesson_lq().equals("")) { 
        				isDownloaded = false;
        				downloadList.add(new DownloadListDTO(fullLesson, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 1,lessonV3_id));
        			}
        		}else{
            		isDownloaded = true;
            		downloadList.add(new DownloadListDTO(fullLesson, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 1,lessonV3_id));
            	}
        	} else {
        		if(deleteDownloadList.size()>0) { 
        			if(!deleteDownloadList.get(0).getLesson_lq().equals("")) { 
        			
        			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_lq());
        			registerAdapter.update("", "lesson_lq", deleteDownloadList.get(0).getLesson_name());
        			}
        		}
        	}
        	
        //full lesson hq	
        	if (flag_Hq) {
        		if(deleteDownloadList.size()>0){ 
        			if(deleteDownloadList.get(0).getLesson_hq().equals("")) { 
        				isDownloaded = false;
        				downloadList.add(new DownloadListDTO(fullLesson_hq, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 2,lessonV3_id));
        			}
        		}else{
            		isDownloaded = true;
            		downloadList.add(new DownloadListDTO(fullLesson_hq, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 2,lessonV3_id));
            	}
        	} else {
        		if(deleteDownloadList.size()>0){ 
        			if(!deleteDownloadList.get(0).getLesson_hq().equals("")) { 
        			
        			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_hq());
        			registerAdapter.update("", "lesson_hq", deleteDownloadList.get(0).getLesson_name());
        			}
        		}
        	}
        	
        	// Dialogue entries carry part number 3, which downloadFile turns into the notification
        	// title.
        	if (flag_DiaAu) {
        		if(deleteDownloadList.size()>0){ 
        			if(deleteDownloadList.get(0).getLesson_dialogue().equals("")) { 
        				isDownloaded = false;
        				downloadList.add(new DownloadListDTO(dialogue, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 3,lessonV3_id));
        			}
        		}else{
            		isDownloaded = true;
            		downloadList.add(new DownloadListDTO(dialogue, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 3,lessonV3_id));
            	}
        	} else {
        		if(deleteDownloadList.size()>0){ 
        			if(!deleteDownloadList.get(0).getLesson_dialogue().equals("")) { 
        			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_dialogue());
        			registerAdapter.update("", "lesson_dialogue", deleteDownloadList.get(0).getLesson_name());
        			}
        		}
        	}
        	
        	// Vocabulary review entries carry part number 4.
        	if (flag_VocRev) {
        		if(deleteDownloadList.size()>0) { 
        			if(deleteDownloadList.get(0).getLesson_review().equals("")) { 
        				isDownloaded = false;
        				downloadList.add(new DownloadListDTO(vocabularyReview, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 4,lessonV3_id));
        			}
        		}else{
            		isDownloaded = true;
            		downloadList.add(new DownloadListDTO(vocabularyReview, lessonName, lessonLevel, lessonpublicationDate, lessonJson, imgPath, lessonIntroduction, 4,lessonV3_id));
            	}
        		
        	} else {
        		if(deleteDownloadList.size()>0){ 
        			if(!deleteDownloadList.get(0).getLesson_review().equals("")) {        			
        			deleteOnlyAudioFile(deleteDownloadList.get(0).getLesson_review());
        			registerAdapter.update("", "lesson_review", deleteDownloadList.get(0).getLesson_name());
        			}
        		}
        	}
        	
        	// With nothing queued, the dialog just closes, and only the deletions above have taken
        	// effect. Otherwise a network is needed. A stored lesson starts its audio at once,
        	// while a new lesson fetches its image first. With no network, the dialog stays open
        	// and a toast is shown.
        	if (downloadList.size() > 0) {
        		if (new Utilities(context).isNetworkAvailable()) {
        			dialog.cancel();
        			if(deleteDownloadList.size()>0) {
        				IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        				context.registerReceiver(receiverDownloadComplete, intentFilter);
        				downloadFile(context);
        				
        			} else {
        				new TaskForDownloadImage().execute();
        			}
        		} else {
        			Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.network_error)), Toast.LENGTH_LONG).show();
        		}
        	} else {
        		dialog.cancel();
        	}
        	registerAdapter.close();
        	
            break;
        default:
        	break;
        }
    }
    
	/**
	 * Downloads imageUrl into a private app file named after the URL's last segment plus ".jpg".
	 * Returns true only when the whole stream has been written and closed.
	 */
	private class TaskForDownloadImage extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			final String Fullurl = imageUrl;
			int count;
			try {
				// The connection is opened only to read the content length. The data is read
				// through a second stream from url.openStream.
				final URL url = new URL(Fullurl);
				final URLConnection conection = url.openConnection();
				conection.connect();
				final int lenghtOfFile = conection.getContentLength();
				final InputStream input = new BufferedInputStream(url.openStream(), 8192);
	            final File newFile = new File(context.getFilesDir(),getFileName(imageUrl) + ".jpg");
	            imgPath = newFile.getPath();
				// openFileOutput writes into the app files directory, the same place as newFile,
				// so imgPath points at this file.
				final FileOutputStream output = context.openFileOutput(newFile.getName(), Context.MODE_PRIVATE);
				final byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The percentage is total times 100 over the length. For example, 512 of 2048
					// bytes gives "25".
					publishProgress("" + (int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				return true;
			} catch (final SocketTimeoutException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
	        // Audio downloads start only after the image is saved. A failed image download starts
	        // none and says so.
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

	/**
	 * Returns the text after the last "/", so "a/b/c.mp3" gives "c.mp3". A string without a slash
	 * is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String getFileName(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		return fileName;
	}

	/**
	 * Each call enqueues only the entry at index count and leaves count unchanged. With an empty
	 * list, the list, count and audioPath are reset instead.
	 */
	public void downloadFile(final Context context) {
		if (downloadList.size() > 0) {
			
			String filename = getFileName(downloadList.get(count).getDownloadUrl());
				// A URL whose file name matches a download DownloadManager already holds is not
				// enqueued, and a toast is shown instead.
				if (isDuplicateDownload(filename)) {
					Toast.makeText(context, "Lesson already downloading.", Toast.LENGTH_LONG).show();
				} else {
					String notiTitle = "";
					// The notification title is the lesson name plus a suffix for the part: 1 is
					// low quality, 2 high quality, 3 dialogue, 4 vocabulary review. Any other
					// number leaves the title empty.
					if (downloadList.get(count).getAudioPart() == 1) {
						notiTitle = downloadList.get(count).getLessonName() + "-" + "Full Lesson-LQ";
					} else if (downloadList.get(count).getAudioPart() == 2) {
						notiTitle = downloadList.get(count).getLessonName() + "-" + "Full Lesson-HQ";
					} else if (downloadList.get(count).getAudioPart() == 3) {
						notiTitle = downloadList.get(count).getLessonName() + "-" + "Dialogue";
					} else if (downloadList.get(count).getAudioPart() == 4) {
						notiTitle = downloadList.get(count).getLessonName() + "-" + "Vocabulary Review";
					}
					final Uri uri = Uri.parse(downloadList.get(count).getDownloadUrl());
					final DownloadManager.Request request = new DownloadManager.Request(uri);
					request.setDescription("Download in progress..").setTitle(notiTitle);
					
					// audioPath records the expected location. The actual destination depends on
					// the media state: the public external directory when mounted, otherwise the
					// app's own external files directory, under the same subpath and name.
					String dir = utilities.getFileDirectory("/GaldeRen/Media/Audio");
					String name = getFileName(downloadList.get(count).getDownloadUrl());
					audioPath = dir + "/" + name;
					Log.i("audioPath", "-------audioPath----" + audioPath);
					if(utilities.isMediaMounted()){
						request.setDestinationInExternalPublicDir("/GaldeRen/Media/Audio", name);
					}else{
						request.setDestinationInExternalFilesDir(context, "/GaldeRen/Media/Audio", name);
					}
					
					request.setVisibleInDownloadsUi(true);
					// Both Wi-Fi and mobile networks are allowed for the transfer.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
					// enqueue returns the new download's id, which is kept in the static field.
					myDownloadReference = downloadManager.enqueue(request);
				}
		} else {
			downloadList = new ArrayList<DownloadListDTO>();
			count = 0;
			audioPath = "";
		}
	}

	/**
	 * Scans DownloadManager's pending, running, paused and successful downloads; the status
	 * constants are separate bits, so OR-ing them selects all four. Failed downloads are not
	 * matched. The cursor is closed on both return paths.
	 */
	private boolean isDuplicateDownload(final String filename) {
		boolean flag = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = downloadManager.query(query);
		final int col = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Log.i("", "file name downloading-------" + cur.getString(col));
			// downloads without a local file yet are skipped
			if (cur.getString(col) == null || cur.getString(col).equals("null")) {
				cur.moveToNext();
			} else {
				// Takes the file name after the last slash of the local path, so a local file
				// ending in "/x.mp3" matches a filename of "x.mp3".
				String result = cur.getString(col).substring(cur.getString(col).lastIndexOf("/") + 1);
				System.out.println("Image name " + result);
				if (filename.equals(result)) {
					flag = true;
					cur.close();
					return flag;
				}
				cur.moveToNext();
			}

		}
		cur.close();
		return false;
	}
	
	
	

}
