/*
 * Shows one tab of a lesson's details. The fragment is built with a tab position, a content type
 * and the lesson's JSON, which it parses with Gson into a LessonDTO. It then fills either a plain
 * ListView (vocabulary, dialogue) or an ExpandableListView (expansion, grammar) with the matching
 * adapter. Both lists get a placeholder header as row 0, and adjustScroll and onScroll use that
 * row to keep this tab's scroll in step with mScrollTabHolder. When the lesson has no items of the
 * chosen type, a message header chosen by the lesson's access level is shown instead.
 */
package com.galderen.app;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.adapter.DialogueAdapter;
import com.galderen.app.adapter.ExpansionAdapter;
import com.galderen.app.adapter.GrammarAdapter;
import com.galderen.app.adapter.VocabularyAdapter;
import com.galderen.app.dto.CommonDTO;
import com.galderen.app.dto.GrammarDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.parallaxview.ScrollTabHolderFragment;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Create instances through newInstance. onCreate reads the type, data and position only from the
 * arguments bundle, so without it typeValue stays empty and position stays 0.
 */
public class LessonDetailsFragment1 extends ScrollTabHolderFragment implements BaseInterface, AbsListView.OnScrollListener, View.OnClickListener {

    private static final String ARG_POSITION = "position";

    /**
     * Tab index passed with every scroll event so the holder can tell which tab moved.
     */
    private int mPosition;
    AppSession appSession;
    Utilities utilities;
    /**
     * Views 1
     */
    TextView tvResult;
    ListView lvLessonDetails;
    View view;


    /**
     * Views 2
     */
    ExpandableListView elvLessonDetails;

    /**
     * Picks the list and adapter in setValues and adjustScroll. It is compared case-insensitively
     * with the vocabulary, dialogue, expansion and grammar string resources.
     */
    String typeValue = "";
    /**
     * Static, so every instance shares one value, and each onCreate that finds the key overwrites
     * it before setValues reads it.
     */
    public static String lessonData = "";


    /**
     * Packs the three values into the arguments bundle, which the framework keeps with the
     * fragment, so they are read back in onCreate rather than held in fields here.
     */
    public static LessonDetailsFragment1 newInstance(int position, String typeValue, String lessonData) {
        Bundle bundle = new Bundle();
        bundle.putString("typeValue", typeValue);
        bundle.putString("lessonData", lessonData);
        bundle.putInt(ARG_POSITION, position);
        LessonDetailsFragment1 f = new LessonDetailsFragment1();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            // A key is read only when present, so a missing key keeps the field's current value.
            // For the static lessonData, that is whatever an earlier instance stored.
            if (b.containsKey("typeValue")) {
                typeValue = b.getString("typeValue");
            }
            if (b.containsKey("lessonData")) {
                lessonData = b.getString("lessonData");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lesson_details_part, container, false);
        appSession = new AppSession(getActivity());
        utilities = new Utilities(getActivity());
        initView();

        // The placeholder becomes row 0 of each list and reserves space under the shared parallax
        // header; adjustScroll relies on the first real row being at position 1.
        View placeHolderViewLV = inflater.inflate(R.layout.view_header_placeholder, lvLessonDetails, false);
        lvLessonDetails.addHeaderView(placeHolderViewLV);
        View placeHolderViewELV = inflater.inflate(R.layout.view_header_placeholder, elvLessonDetails, false);
        elvLessonDetails.addHeaderView(placeHolderViewELV);

        // Runs after the placeholders are added, so any message header that setValues adds lands
        // at position 1, below the placeholder.
        setValues();

        return view;
    }

    void initView() {
        lvLessonDetails = (ListView) view.findViewById(R.id.lv_lesson_details);
        // Both lists start hidden; setValues makes visible only the one the type needs.
        lvLessonDetails.setVisibility(View.GONE);
        tvResult = (TextView) view.findViewById(R.id.tv_result);
        // Lets tvResult scroll its text when the message is longer than the view.
        tvResult.setMovementMethod(new ScrollingMovementMethod());
        elvLessonDetails = (ExpandableListView) view.findViewById(R.id.elv_lesson_details);
        elvLessonDetails.setVisibility(View.GONE);
        // Both lists report scrolling to this fragment, which forwards it to the holder.
        lvLessonDetails.setOnScrollListener(this);
        elvLessonDetails.setOnScrollListener(this);
    }

    @Override
    public void adjustScroll(int scrollHeight) {

        // Expansion and grammar use the expandable list, and every other type uses the plain list,
        // matching the choice made in setValues.
        if (typeValue.equalsIgnoreCase(getResources().getString(R.string.expansion)) || typeValue.equalsIgnoreCase(getResources().getString(R.string.grammar))) {
            // With a zero height and the placeholder already scrolled off, the list is left where
            // it is rather than jumped back.
            if (scrollHeight == 0 && elvLessonDetails.getFirstVisiblePosition() >= 1) {
                return;
            }
            // Places row 1 scrollHeight pixels from the top; with 300, the first real row sits 300
            // px down and the placeholder fills the space above.
            elvLessonDetails.setSelectionFromTop(1, scrollHeight);
        } else {

            if (scrollHeight == 0 && lvLessonDetails.getFirstVisiblePosition() >= 1) {
                return;
            }
            lvLessonDetails.setSelectionFromTop(1, scrollHeight);
        }

    }



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Scroll events are forwarded only while a holder is attached, tagged with this tab's
		// position.
		if (mScrollTabHolder != null) {
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


    void setValues() {
        // Null, the text "null" and an empty string all show the not-available message, and no
        // list is made visible.
        if (lessonData == null || lessonData.equals(null) || lessonData.equals("null") || lessonData.equals("")) {
            tvResult.setText(getResources().getString(R.string.lesson_data_not_available));
            tvResult.setVisibility(View.VISIBLE);
            return;
        }
        Type type = new TypeToken<LessonDTO>() {
        }.getType();
        // fromJson returns null when the input holds no JSON value, which the next check handles;
        // malformed JSON throws instead of returning.
        LessonDTO lessonDTO = new Gson().fromJson(lessonData, type);

        if (lessonDTO == null) {
            tvResult.setText(getResources().getString(R.string.lesson_data_not_available));
            tvResult.setVisibility(View.VISIBLE);
            return;
        }

        // Stored in a static field on the activity, and each branch below reads it back to choose
        // its empty-list message.
        LessonDetailsActivity1.accessLevel = lessonDTO.getAccess_level();

        if (typeValue.equalsIgnoreCase(getResources().getString(R.string.vocabulary))) {
            // Only a success of "1" fills a list; any other value leaves both lists hidden and
            // tvResult unchanged.
            if (lessonDTO.getSuccess().equals("1")) {
                // Shown when either list has items; a null list counts as empty.
                if ((lessonDTO.getVocabularyList1() != null && lessonDTO.getVocabularyList1().size() != 0)
                        || (lessonDTO.getVocabularyList2() != null && lessonDTO.getVocabularyList2().size() != 0)
                        ) {
                    lvLessonDetails.setVisibility(View.VISIBLE);
                    // Items are merged in order, first list then second, so lists of 3 and 2 give
                    // 5 rows.
                    List<CommonDTO> vocabularyList = new ArrayList<>();
                    if (lessonDTO.getVocabularyList1() != null) {
                        vocabularyList.addAll(lessonDTO.getVocabularyList1());
                    }
                    if (lessonDTO.getVocabularyList2() != null) {
                        vocabularyList.addAll(lessonDTO.getVocabularyList2());
                    }

                    VocabularyAdapter vocabularyAdapter = new VocabularyAdapter(getActivity(), R.layout.listitem_vocabulary, vocabularyList);
                    lvLessonDetails.setAdapter(vocabularyAdapter);
                } else {
                    // Empty case: a message row is shown as a list header instead of item rows.
                    View header = View.inflate(getActivity(), R.layout.textview_message, null);
                    TextView tvMessage = (TextView) header.findViewById(R.id.tv_message);

                    // A "Premium" level in any letter case gets the no-data text; null or any
                    // other level gets the subscription prompt.
                    if (LessonDetailsActivity1.accessLevel != null && LessonDetailsActivity1.accessLevel.equalsIgnoreCase("Premium")) {
                        tvMessage.setText(getResources().getString(R.string.lesson_vocabulary_data_not_available));
                    } else {
                        tvMessage.setText(getResources().getString(R.string.message_premium_subscription));
                    }
                    tvResult.setVisibility(View.GONE);

                    BaseActivity.setClickableText(getActivity(), tvMessage);

                    // Added before setAdapter, the order older Android versions require for header
                    // views.
                    lvLessonDetails.addHeaderView(header);
                    lvLessonDetails.setVisibility(View.VISIBLE);

                    List<CommonDTO> list = new ArrayList<>();
                    // An empty adapter is still set, because a ListView displays its header views
                    // only once it has an adapter.
                    VocabularyAdapter vocabularyAdapter = new VocabularyAdapter(getActivity(), R.layout.listitem_vocabulary, list);
                    lvLessonDetails.setAdapter(vocabularyAdapter);


                }
            }
        } else if (typeValue.equalsIgnoreCase(getResources().getString(R.string.dialogue))) {
            // Same flow as vocabulary, but with a single dialogue list and no merging.
            if (lessonDTO.getSuccess().equals("1")) {
                if (lessonDTO.getDialogList() != null && lessonDTO.getDialogList().size() != 0) {
                    lvLessonDetails.setVisibility(View.VISIBLE);
                    DialogueAdapter dialogueAdapter = new DialogueAdapter(getActivity(), R.layout.listitem_dialogue, lessonDTO.getDialogList());
                    lvLessonDetails.setAdapter(dialogueAdapter);
                } else {
                    View header = View.inflate(getActivity(), R.layout.textview_message, null);
                    TextView tvMessage = (TextView) header.findViewById(R.id.tv_message);

                    if (LessonDetailsActivity1.accessLevel != null && LessonDetailsActivity1.accessLevel.equalsIgnoreCase("Premium")) {
                        tvMessage.setText(getResources().getString(R.string.lesson_dialogue_data_not_available));
                    } else {
                        tvMessage.setText(getResources().getString(R.string.message_premium_subscription));
                    }
                    tvResult.setVisibility(View.GONE);

                    BaseActivity.setClickableText(getActivity(), tvMessage);

                    lvLessonDetails.addHeaderView(header);
                    lvLessonDetails.setVisibility(View.VISIBLE);

                    List<CommonDTO> list = new ArrayList<>();
                    DialogueAdapter dialogueAdapter = new DialogueAdapter(getActivity(), R.layout.listitem_dialogue, list);
                    lvLessonDetails.setAdapter(dialogueAdapter);
                }
            }
        } else if (typeValue.equalsIgnoreCase(getResources().getString(R.string.expansion))) {
            if (lessonDTO.getSuccess().equals("1")) {
                // Inflated before the size check, but used only in the empty branch below.
                View header = View.inflate(getActivity(), R.layout.textview_message, null);
                TextView tvMessage = (TextView) header.findViewById(R.id.tv_message);

                if (lessonDTO.getExpansionList() != null && lessonDTO.getExpansionList().size() != 0) {
                    elvLessonDetails.setVisibility(View.VISIBLE);
                    ExpansionAdapter expansionAdapter = new ExpansionAdapter(getActivity(), elvLessonDetails, lessonDTO.getExpansionList());
                    elvLessonDetails.setAdapter(expansionAdapter);
                } else {

                    if (LessonDetailsActivity1.accessLevel != null && LessonDetailsActivity1.accessLevel.equalsIgnoreCase("Premium")) {
                        tvMessage.setText(getResources().getString(R.string.lesson_expansion_data_not_available));
                    } else {
                        tvMessage.setText(getResources().getString(R.string.message_premium_subscription));
                    }
                    tvResult.setVisibility(View.GONE);

                    BaseActivity.setClickableText(getActivity(), tvMessage);
                    // Added after the placeholder, so the message is at position 1, where
                    // adjustScroll aligns the list.
                    elvLessonDetails.addHeaderView(header);
                    elvLessonDetails.setVisibility(View.VISIBLE);
                    List<CommonDTO> list = new ArrayList<>();
                    ExpansionAdapter expansionAdapter = new ExpansionAdapter(getActivity(), elvLessonDetails, list);
                    elvLessonDetails.setAdapter(expansionAdapter);
                }
            }
        } else if (typeValue.equalsIgnoreCase(getResources().getString(R.string.grammar))) {
            if (lessonDTO.getSuccess().equals("1")) {
                View header = View.inflate(getActivity(), R.layout.textview_message, null);
                TextView tvMessage = (TextView) header.findViewById(R.id.tv_message);

                if (lessonDTO.getGrammarList() != null && lessonDTO.getGrammarList().size() != 0) {
                    elvLessonDetails.setVisibility(View.VISIBLE);
                    GrammarAdapter grammarAdapter = new GrammarAdapter(getActivity(), elvLessonDetails, lessonDTO.getGrammarList());
                    elvLessonDetails.setAdapter(grammarAdapter);
                } else {
                    if (LessonDetailsActivity1.accessLevel != null && LessonDetailsActivity1.accessLevel.equalsIgnoreCase("Premium")) {
                        tvMessage.setText(getResources().getString(R.string.lesson_grammar_data_not_available));
                    } else {
                        tvMessage.setText(getResources().getString(R.string.message_premium_subscription));
                    }
                    tvResult.setVisibility(View.GONE);

                    BaseActivity.setClickableText(getActivity(), tvMessage);
                    elvLessonDetails.addHeaderView(header);

                    elvLessonDetails.setVisibility(View.VISIBLE);
                    // Grammar's empty adapter takes GrammarDTO items, unlike the CommonDTO lists
                    // of the other types.
                    List<GrammarDTO> list = new ArrayList<>();
                    GrammarAdapter grammarAdapter = new GrammarAdapter(getActivity(), elvLessonDetails, list);
                    elvLessonDetails.setAdapter(grammarAdapter);
                }
            }
        } else {
            // Reached when typeValue matches none of the four type resources.
            tvResult.setText("INVALID TYPE");
            tvResult.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Only logs the click; no view state changes.
        Log.i("LessonDetail", "LessonDetail clicked");
    }
}
