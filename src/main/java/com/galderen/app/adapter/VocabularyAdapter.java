/*
 * Renders vocabulary rows from a list of CommonDTO records and plays each row's audio on request.
 * getView binds the headword, pinyin and target text, then wires two buttons: the show toggle,
 * drawn only on the first row, flips one adapter-wide flag that hides or shows pinyin and target
 * on every row; the play button toggles one shared MediaPlayer. Starting playback runs
 * TaskForPlayVocab, which builds the player on the main thread, loads the row's URL in the
 * background and starts sound once buffering reaches 100 percent. A tap while any player exists
 * releases it instead, and so does completion.
 */
package com.galderen.app.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.BaseActivity;
import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;
import com.galderen.app.dto.CommonDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.Utilities;

import java.io.IOException;
import java.util.List;

/**
 * Vocabulary Adapter for display vocabulary data
 */
public class VocabularyAdapter extends ArrayAdapter<CommonDTO> {

    private LayoutInflater layoutInflater;
    int layoutResourceId;
    Context context;
    /**
     * The one player shared by all rows; null means nothing is loading or playing, and the play
     * handler uses that to choose between starting and stopping.
     */
    MediaPlayer mPlayer = null;
    /**
     * Adapter-wide, not per row: one tap on the toggle changes pinyin and target visibility for
     * every row at the next redraw.
     */
    private boolean isVisible = false;
    public static class ViewHolder {
        TextView tv1, tv2,tv3;
        ProgressBar progressBar;
        ImageView ivPlay, ivShow;
    }
    List<CommonDTO> list;
    CommonDTO dto;
    /**
     * Reassigned on each getView call, so after binding it points at the last row drawn; click
     * handlers read their own row's holder from the view tag instead.
     */
    ViewHolder holder;
    /**
     * Set just before a task starts and read by that task in the background, so it carries the URL
     * of the most recently tapped row.
     */
    String url = "";
    AppSession appSession;

    public VocabularyAdapter(Context context, int layoutResourceId,
                             List<CommonDTO> list) {
        super(context, layoutResourceId, list);
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = layoutResourceId;
        this.list = list;
        this.context = context;
        appSession = new AppSession(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(layoutResourceId, null);

                holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first row carries the toggle; the else branch matters because a recycled
            // first-row view would otherwise keep it visible at another position.
            if(position == 0){
                holder.ivShow.setVisibility(View.VISIBLE);
            }else {
                holder.ivShow.setVisibility(View.GONE);
            }

            // Recycled views keep their old visibility, so the flag is applied on every bind, not
            // only when a view is inflated.
            if(isVisible) {
                holder.tv2.setVisibility(View.VISIBLE);
                holder.tv3.setVisibility(View.VISIBLE);
            } else {
                holder.tv2.setVisibility(View.GONE);
                holder.tv3.setVisibility(View.GONE);
            }

            dto = list.get(position);

            holder.tv1.setTextSize(appSession.getFontSize());
            holder.tv2.setTextSize(appSession.getFontSize());
            holder.tv3.setTextSize(appSession.getFontSize());
            // The session setting picks the traditional-character field source_t over source; all
            // three texts are HTML and pass through Html.fromHtml.
            if(appSession.isTraditionalCharacters())
                holder.tv1.setText(Html.fromHtml(dto.getSource_t()));
            else
                holder.tv1.setText(Html.fromHtml(dto.getSource()));
            holder.tv2.setText(Html.fromHtml(dto.getPinyin()));
            holder.tv3.setText(Html.fromHtml(dto.getTarget()));


            // Tagging the holder lets the click handler recover this row's views, since the holder
            // field will have moved on to later rows by the time of the tap.
            holder.progressBar.setTag(holder);
            holder.ivPlay.setTag(holder);


            holder.ivPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A null access level lets playback through; only a non-null level other than
                    // Premium, compared ignoring case, shows the subscription dialog.
                    if(LessonDetailsActivity1.accessLevel != null && !LessonDetailsActivity1.accessLevel.equalsIgnoreCase("Premium")){
                        BaseActivity.dialogPremiumSubscription(context, context.getResources().getString(R.string.message_premium_subscription));
                    } else {
                        ViewHolder vh1 = (ViewHolder) v.getTag();

                        Utilities utilities = new Utilities(context);

                        if (utilities.isNetworkAvailable()) {
                            // Toggle on the shared player: with none, this row's audio URL is
                            // stored and a task started; with one from any row, that player is
                            // released and this row's icon reset to play.
                            if (mPlayer == null) {
                                url = list.get(position).getAudio();
                                new TaskForPlayVocab(vh1).execute();
                            } else {
                                mPlayer.release();
                                vh1.ivPlay.setImageResource(R.drawable.ic_play_circle_filled_gray_24dp);
                                mPlayer = null;
                            }
                        } else {
                            Toast.makeText(context, "" + Html.fromHtml(context.getResources().getString(R.string.network_error)), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            holder.ivShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isVisible){
                        isVisible = false;
                    } else {
                        isVisible = true;
                    }
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Task for playing a vocabulary audio file until playback is completed
     */
    public class TaskForPlayVocab extends AsyncTask<Void, Void, Void> {

        /*This TaskForPlayVocab is using when we playing vocabulary audio file ...
            it will call when we click on play button in vocabulary item*/


        ViewHolder vh;

        /**
         * This task's own player; comparing it with mPlayer later tells whether a tap released the
         * shared player while this one was loading.
         */
        MediaPlayer player;
        /**
         * Set when setDataSource or prepare throws one of the caught types; an IOException from
         * setDataSource is only printed.
         */
        boolean failed;

        public TaskForPlayVocab(ViewHolder vh2) {
            this.vh = vh2;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            vh.progressBar.setVisibility(View.VISIBLE);
            // The player is made here, on the main thread, so a second tap sees it and releases it.
            player = mPlayer = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }


        /**
         * Runs off the main thread; prepare blocks here until the source is ready or fails.
         */
        protected Void doInBackground(Void... params) {

            try {
                //Set the audio URL to MediaPlayer .....
                player.setDataSource(url);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                failed = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                /*First it will prepared to play next it will play
                   MediaPlayer when MediaPlayer is ready to play ....*/
                player.prepare();
            } catch (IllegalStateException | IOException e) {
                failed = true;
            }
            // Playback waits for buffering to report 100 percent; the listener then works through
            // mPlayer, the shared field, and registers a completion listener that releases it and
            // restores the play icon.
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    if(percent == 100) {
                        vh.progressBar.setVisibility(View.GONE);
                        mPlayer.start();
                        vh.ivPlay.setImageResource(R.drawable.ic_action_pause_over_video);

                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mPlayer.release();
                                vh.ivPlay.setImageResource(R.drawable.ic_play_circle_filled_gray_24dp);
                                mPlayer = null;
                            }
                        });
                    }
                }
            });

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A load that failed, or that a tap stopped meanwhile, ends here on the main thread.
            if (failed || mPlayer != player) {
                vh.progressBar.setVisibility(View.GONE);
                player.release();
                // Only while this task still owns the shared field is it cleared and the error
                // toast shown; after a user stop the tap handler has already nulled it.
                if (mPlayer == player) {
                    mPlayer = null;
                    Toast.makeText(context, "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
