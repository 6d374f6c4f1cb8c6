/*
 * Shows dialogue lines as list rows and plays each line's audio from its URL. getView binds the
 * speaker, the source text in simplified or traditional form, the pinyin and the translation,
 * sized by the AppSession font size. A single eye toggle on row 0 shows or hides the pinyin and
 * translation of every row. A tap on a row's play button either starts a TaskForPlayDialogue or,
 * when a player already exists, releases it. The task, the buffering callback and the completion
 * callback all share the adapter's mPlayer and url fields; both are read and written on the main
 * thread.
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
import android.widget.LinearLayout;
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

public class DialogueAdapter extends ArrayAdapter<CommonDTO> {

    Context context;
    int layoutResourceId;
    List<CommonDTO> list;
    private LayoutInflater layoutInflater;
    /**
     * Overwritten on every getView call, so after binding it points at the last row bound, not at
     * any particular row.
     */
    ViewHolder holder;
    /**
     * At most one player exists at a time; null means nothing is loading or playing. Both the play
     * tap and the task read it.
     */
    MediaPlayer mPlayer;
    /**
     * Set by the play tap just before the task starts, and read by the task's doInBackground.
     */
    String url = "";
    /**
     * Shared by all rows: one toggle shows or hides the pinyin and translation lines in the whole
     * list.
     */
    private boolean isVisible = false;
    AppSession appSession;

    public DialogueAdapter(Context context, int layoutResourceId, List<CommonDTO> list) {
        super(context, layoutResourceId, list);
        layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = layoutResourceId;
        this.list = list;
        this.context = context;
        this.appSession = new AppSession(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(layoutResourceId, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                holder.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the toggle, but it controls every row.
            if (position == 0) {
                holder.ivShow.setVisibility(View.VISIBLE);
            } else {
                holder.ivShow.setVisibility(View.GONE);
            }
            // Recycled rows keep the old visibility, so it is set on every bind in both branches.
            if (isVisible) {
                holder.tv3.setVisibility(View.VISIBLE);
                holder.tv4.setVisibility(View.VISIBLE);
            } else {
                holder.tv3.setVisibility(View.GONE);
                holder.tv4.setVisibility(View.GONE);
            }
            final CommonDTO dto = list.get(position);

            holder.tv1.setTextSize(appSession.getFontSize());
            holder.tv2.setTextSize(appSession.getFontSize());
            holder.tv3.setTextSize(appSession.getFontSize());
            holder.tv4.setTextSize(appSession.getFontSize());

            // A null or empty speaker is shown as "-", so the speaker column never collapses to
            // zero width and the indent below stays roughly aligned.
            if (dto.getSpeaker() != null && !dto.getSpeaker().equals("")) {
                holder.tv1.setText(Html.fromHtml(dto.getSpeaker()));
            } else {
                holder.tv1.setText(Html.fromHtml("-"));
            }
            if (appSession.isTraditionalCharacters()) {
                holder.tv2.setText(Html.fromHtml(dto.getSource_t()));
            } else {
                holder.tv2.setText(Html.fromHtml(dto.getSource()));
            }
            holder.tv3.setText(Html.fromHtml(dto.getPinyin()));
            holder.tv4.setText(Html.fromHtml(dto.getTarget()));

            holder.progressBar.setTag(holder);
            // Each play button carries its own row's holder, since the shared holder field may
            // point at another row by the time of the click.
            holder.ivPlay.setTag(holder);
            holder.ivPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Only a non-null access level other than Premium, compared ignoring case,
                    // opens the subscription dialog; a null level goes on to play.
                    if (LessonDetailsActivity1.accessLevel != null && !LessonDetailsActivity1.
                            accessLevel.equalsIgnoreCase("Premium")) {
                        BaseActivity.dialogPremiumSubscription(context, context.getResources().getString(R.string.message_premium_subscription));
                    } else {
                        ViewHolder vh = (ViewHolder) v.getTag();
                        if (new Utilities(context).isNetworkAvailable()) {
                            // With no player, a tap starts loading this row's audio. With any
                            // player, even one from another row, the tap stops and releases it
                            // instead, so two players never overlap.
                            if (mPlayer == null) {
                                url = list.get(position).getAudio();
                                new TaskForPlayDialogue(vh).execute();
                            } else {
                                // Setting mPlayer to null after release also tells a task still
                                // loading that it was stopped, which onPostExecute checks.
                                mPlayer.release();
                                vh.ivPlay.setImageResource(R.drawable.ic_play_circle_filled_gray_24dp);
                                mPlayer = null;
                            }
                        } else {
                            Toast.makeText(context,
                                    Html.fromHtml(context.getResources().getString(R.string.network_error)) + "",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
            holder.ivShow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isVisible) {
                        isVisible = false;
                    } else {
                        isVisible = true;
                    }
                    // notifyDataSetChanged rebinds all visible rows, so each one picks up the new
                    // isVisible.
                    notifyDataSetChanged();
                }
            });

            // A measure spec of 0 is UNSPECIFIED, so each view reports its natural width; for
            // example, 48 for the button plus 120 for the name gives a margin of 168.
            holder.ivPlay.measure(0, 0);
            holder.tv1.measure(0, 0);

            // Indent the pinyin and translation lines past the play button and speaker name
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(holder.ivPlay.getMeasuredWidth() + holder.tv1.getMeasuredWidth(), 0, 0, 0);
            holder.tv3.setLayoutParams(lp);
            holder.tv4.setLayoutParams(lp);
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {

        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        ImageView ivPlay;
        ImageView ivShow;
        ProgressBar progressBar;
    }

    /**
     * Loads one line's audio off the main thread and hands the UI updates back to callbacks and
     * onPostExecute. Use is one per tap, since an AsyncTask runs only once.
     */
    public class TaskForPlayDialogue extends AsyncTask<Void, Void, Void> {
        final ViewHolder vh;

        /**
         * This task's own player, kept so onPostExecute can tell whether mPlayer has since been
         * released or replaced.
         */
        MediaPlayer player;
        /**
         * Set when setting the data source or preparing fails; onPostExecute then releases the
         * player.
         */
        boolean failed;

        public TaskForPlayDialogue(ViewHolder vh) {
            this.vh = vh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vh.progressBar.setVisibility(View.VISIBLE);
            // The player is made here, on the main thread, so a second tap sees it and releases it.
            player = mPlayer = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // url is the field set by the tap that started this task.
                player.setDataSource(url);
            } catch (IllegalArgumentException | SecurityException |
                         IllegalStateException e) {
                failed = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // prepare() blocks until the stream is ready, which is why it runs in
                // doInBackground.
                player.prepare();

            } catch (IllegalStateException | IOException e) {
                failed = true;
            }

            // MediaPlayer delivers these events on the Looper of the thread that created it, which
            // is the main thread here, so the views can be changed inside.
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Playback starts only once buffering reports 100 percent; lower updates
                    // change nothing.
                    if (percent == 100) {
                        vh.progressBar.setVisibility(View.GONE);
                        mPlayer.start();
                        vh.ivPlay.setImageResource(R.drawable.ic_action_pause_over_video);
                        // When the line ends, the player is released and mPlayer cleared, so the
                        // next tap starts a new load.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A load that failed, or that a tap stopped meanwhile, ends here on the main thread.
            if (failed || mPlayer != player) {
                vh.progressBar.setVisibility(View.GONE);
                player.release();
                // If mPlayer is no longer this player, a tap already stopped it, so the toast is
                // shown only for a real load failure.
                if (mPlayer == player) {
                    mPlayer = null;
                    Toast.makeText(context, "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
