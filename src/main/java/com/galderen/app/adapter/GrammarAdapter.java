/*
 * Fills an ExpandableListView from a list of GrammarDTO groups: each group row shows an
 * introduction line and the grammar name, and each child row shows the source text, pinyin and
 * target text of one GrammarSubDTO from the group's sentence list. One adapter-wide flag, flipped
 * by the icon shown only on the first group row, controls whether pinyin and target lines are
 * visible for every child, and the list is redrawn after each flip. A tap on a child's play icon
 * checks access level and network, then either starts a TaskForPlayGrammar that loads the
 * sentence's audio into a new MediaPlayer or releases the one already held. The field mPlayer is
 * read and written by the click handler, the task and the player callbacks, and whether it is null
 * decides what the next tap does.
 */
package com.galderen.app.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.app.BaseActivity;
import com.galderen.app.LessonDetailsActivity1;
import com.galderen.app.R;
import com.galderen.app.dto.GrammarDTO;
import com.galderen.app.dto.GrammarSubDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.Utilities;

import java.io.IOException;
import java.util.List;

/**
 * Group positions index list, and child positions index that group's getSentencesList(), so both
 * must be in range of the list passed in.
 */
public class GrammarAdapter extends BaseExpandableListAdapter {

    private Context context;

    private List<GrammarDTO> list;

    private ExpandableListView mExpandableListView;

    /**
     * Per group index, 1 after expand and 0 after collapse, set only by the listeners from
     * setListEvent; the array length is taken from the list size once, at construction.
     */
    private int[] groupStatus;

    /**
     * When null, a play tap starts a load; when set, a clip is loading or playing and a play tap
     * releases it.
     */
    MediaPlayer mPlayer = null;
    /**
     * Set by the click handler right before the task starts and read in doInBackground, so it
     * carries the last requested sentence's audio URL.
     */
    String url = "";

    AppSession appSession;
    /**
     * One flag for the whole adapter, so the pinyin and target lines of all children are shown or
     * hidden together.
     */
    private boolean isVisible = false;

    public GrammarAdapter(Context context, ExpandableListView expandableListView, List<GrammarDTO> list) {

        this.context = context;
        appSession = new AppSession(context);
        this.list = list;
        mExpandableListView = expandableListView;

        groupStatus = new int[list.size()];
        // Replaces any group expand and collapse listeners the view already had.
        setListEvent();
    }

    private void setListEvent() {

        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public void onGroupExpand(int groupPosition) {
                groupStatus[groupPosition] = 1;
            }

        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            public void onGroupCollapse(int groupPosition) {
                groupStatus[groupPosition] = 0;
            }
        });

    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns only the sentence's grammar id, not the GrammarSubDTO that getChildView reads
        // directly.
        return list.get(groupPosition).getSentencesList().get(childPosition).getGrammar_id();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder;

        // A new row is inflated and its subviews cached in a ChildHolder tag; a recycled row gets
        // that holder back from the tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_childitem, parent, false);

            childHolder = new ChildHolder();
            childHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
            childHolder.tv3 =(TextView) convertView.findViewById(R.id.tv_3);
            childHolder.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
            childHolder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            childHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // Visibility is reapplied on each bind because a recycled row carries the state from the
        // child it showed before.
        if(isVisible){
            childHolder.tv3.setVisibility(View.VISIBLE);
            childHolder.tv4.setVisibility(View.VISIBLE);
        }
        else{
            childHolder.tv3.setVisibility(View.GONE);
            childHolder.tv4.setVisibility(View.GONE);
        }

        final GrammarSubDTO list_data = list.get(groupPosition).getSentencesList().get(childPosition);

        childHolder.tv2.setTextSize(appSession.getFontSize());
        childHolder.tv3.setTextSize(appSession.getFontSize());
        childHolder.tv4.setTextSize(appSession.getFontSize());

        // Which source field is shown follows the session setting: getSource_t when
        // isTraditionalCharacters is true, otherwise getSource.
        if(appSession.isTraditionalCharacters())
            childHolder.tv2.setText(Html.fromHtml(list_data.getSource_t()));
        else
            childHolder.tv2.setText(Html.fromHtml(list_data.getSource()));

        childHolder.tv3.setText(Html.fromHtml(list_data.getPinyin()));
        childHolder.tv4.setText(Html.fromHtml(list_data.getTarget()));

        // The holder is attached to the play icon so onClick can reach this row's progress bar and
        // icon through v.
        childHolder.progressBar.setTag(childHolder);
        childHolder.ivPlay.setTag(childHolder);

        childHolder.ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null access level allows playback; a non-null level other than Premium,
                // ignoring case, opens the subscription dialog instead, so "PREMIUM" plays and
                // "Basic" does not.
                if(LessonDetailsActivity1.accessLevel != null && !LessonDetailsActivity1.
                        accessLevel.equalsIgnoreCase("Premium")){
                    BaseActivity.dialogPremiumSubscription(context, context.getResources().getString(R.string.message_premium_subscription));
                }else{
                    ChildHolder vh = (ChildHolder) v.getTag();

                    if(new Utilities(context).isNetworkAvailable()){

                        // While any sentence is loading or playing, a tap on any row stops that
                        // clip rather than starting the tapped sentence.
                        if (mPlayer == null) {
                            // Stored before execute because the task reads the url field, not a
                            // parameter.
                            url = list.get(groupPosition).getSentencesList().get(childPosition).getAudio();
                            new TaskForPlayGrammar(vh).execute();

                        } else {
                            mPlayer.release();
                            vh.ivPlay.setImageResource(R.drawable.ic_play_circle_filled_gray_24dp);
                            mPlayer = null;
                        }
                    }else{
                        Toast.makeText(context,""+Html.fromHtml(context.getResources().
                                getString(R.string.network_error)),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // measure(0, 0) uses MeasureSpec UNSPECIFIED to get the icon's natural width before
        // layout; that width is the left margin indenting the pinyin and target lines, and both
        // views share one LayoutParams object.
        childHolder.ivPlay.measure(0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(childHolder.ivPlay.getMeasuredWidth(), 0, 0, 0);
        childHolder.tv3.setLayoutParams(lp);
        childHolder.tv4.setLayoutParams(lp);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getSentencesList().size();
    }

    /**
     * Gets the data associated with the given group.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * Gets the number of groups.
     */
    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * Gets the ID for the group at the given position. This group ID must be
     * unique across groups. The combined ID (see getCombinedGroupId(long)) must
     * be unique across ALL items (groups and all children).
     */
    @Override
    public long getGroupId(int groupPosition) {
        // With hasStableIds returning true, these position ids hold only as long as the group
        // order does not change.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        try {
            GroupHolder groupHolder;

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expansion_grammar, parent, false);
                groupHolder = new GroupHolder();
                // The introduction view is made visible once, when the row is inflated, and
                // nothing here hides it again.
                groupHolder.tv0 = (TextView) convertView.findViewById(R.id.tv_0);
                groupHolder.tv0.setVisibility(View.VISIBLE);
                groupHolder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                groupHolder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Only the first group row shows the toggle icon.
            if(groupPosition == 0)
                groupHolder.ivShow.setVisibility(View.VISIBLE);
            else
                groupHolder.ivShow.setVisibility(View.GONE);

            groupHolder.tv0.setTextSize(appSession.getFontSize());
            // Introduction text uses the session font size and the group name that size plus 2.
            groupHolder.tv1.setTextSize(appSession.getFontSize() + 2);

            Log.i(this.getClass().getName(), "INTRO : " + list.get(groupPosition).getIntroduction());
            // The introduction is set as plain text, while the name goes through Html.fromHtml.
            groupHolder.tv0.setText(list.get(groupPosition).getIntroduction());
            groupHolder.tv1.setText(Html.fromHtml(list.get(groupPosition).getName()));

            // Each bind of a group row expands that group.
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            mExpandableListView.expandGroup(groupPosition);

            // Set anew on every bind; each listener flips the same adapter-wide flag.
            groupHolder.ivShow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(isVisible)
                        isVisible = false;
                    else
                        isVisible = true;

                    // The redraw rebinds visible children, which read the flipped flag.
                    notifyDataSetChanged();
                }
            });

        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Holds one child row's subviews so recycled rows skip findViewById.
     */
    class ChildHolder {
        TextView tv2, tv3, tv4;
        ProgressBar progressBar;
        ImageView ivPlay;
    }

    class GroupHolder {
        TextView tv0, tv1;
        ImageView ivShow;
    }

    /**
     * onPreExecute on the main thread creates the player and shows the progress bar,
     * doInBackground sets the source and runs the blocking prepare, and onPostExecute back on the
     * main thread cleans up when loading failed or the player was released in between.
     */
    public class TaskForPlayGrammar extends AsyncTask<Void, Void, Void> {

        ChildHolder vh;

        MediaPlayer player;
        /**
         * Set when setDataSource or prepare throws one of the caught exceptions; an IOException
         * from setDataSource is only printed.
         */
        boolean failed;

        public TaskForPlayGrammar(ChildHolder vh) {
            this.vh = vh;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            vh.progressBar.setVisibility(View.VISIBLE);
            // The player is made here, on the main thread, so a second tap sees it and releases it.
            player = mPlayer = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // use this method to setup the data source of the MediaPlayer object
                player.setDataSource(url);
            } catch (IllegalArgumentException e) {
                failed = true;
            } catch (SecurityException e) {
                failed = true;
            } catch (IllegalStateException e) {
                failed = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // prepare blocks until the media is ready, which is why this runs in the background.
            try {
                // use this method to prepare the MediaPlayer object. After calling this method, you can play the audio/video from that URL.
                player.prepare();
            } catch (IllegalStateException e) {
                failed = true;
            } catch (IOException e) {
                failed = true;
            }

            // The clip starts only once buffering reaches 100 percent; on completion the player is
            // released, the play icon restored and mPlayer cleared so a later tap starts a new
            // load.
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (percent == 100) {
                        vh.progressBar.setVisibility(View.GONE);
                        mPlayer.start();
                        vh.ivPlay.setImageResource(R.drawable.ic_action_pause_over_video);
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

        /**
         * A failed load that is still current releases the player, clears mPlayer and shows a
         * toast; if a tap already replaced or cleared mPlayer, only the bar is hidden and this
         * player released, with no toast.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A load that failed, or that a tap stopped meanwhile, ends here on the main thread.
            if (failed || mPlayer != player) {
                vh.progressBar.setVisibility(View.GONE);
                player.release();
                if (mPlayer == player) {
                    mPlayer = null;
                    Toast.makeText(context, "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
