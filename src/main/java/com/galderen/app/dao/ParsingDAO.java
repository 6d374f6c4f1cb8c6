/*
 * Turns JSON reply text from the server into DTOs. Each DTO carries a status string: "1" for
 * success, "-1" for a local parse failure, or a value the server supplied. Lesson lists come in
 * through the paged parseResponse or the lessons-array parseResponse and are built by parseLesson.
 * parseLesson hands its nested sections to the type-based parseResponse, to parseCommonInfoList
 * and to parseGrammer. Those in turn call parseCommonInfo, parseGrammerInfo and
 * parseGrammerSubInfo, which can call back into the list parsers. Nested values are read out as
 * text and tokenized again at each level. A failing child's status and message are copied upward
 * with an early return, except that the two array parsers quietly drop bad elements. Exceptions
 * thrown while parsing are caught, printed and turned into status "-1".
 */
package com.galderen.app.dao;

import com.galderen.app.dto.CommonDTO;
import com.galderen.app.dto.GrammarDTO;
import com.galderen.app.dto.GrammarSubDTO;
import com.galderen.app.dto.LessonDTO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.dto.UserDTO;
import com.galderen.app.utils.BaseInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The class has no fields, so calls share no state and one instance can serve any number of
 * parses; every method builds and returns fresh DTOs.
 */
public class ParsingDAO implements BaseInterface {

    /**
     * Status starts at -1 with a generic message. Any JSON object raises it to 1, then error_code,
     * if present, replaces that status and error, if present, replaces the message. Example:
     * {"error_code":"401","error":"Bad token"} gives status 401 and message Bad token, while
     * {"error":"Bad token"} gives status 1 and message Bad token.
     */
    public ResultDTO parseFailure(String response) {
        ResultDTO resultDTO = new ResultDTO();
        resultDTO.setSuccess("-1");
        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            // nextValue reads only the first JSON value, so this checks the top-level shape before
            // the full parse. An array or bare value goes to the else branch, and text that does
            // not tokenize goes to the catch.
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(response);
                // A JSON object counts as 1 unless an error_code key overrides it below.
                resultDTO.setSuccess("1");
                if (jsonObject.has("error_code"))
                    resultDTO.setSuccess(jsonObject.getString("error_code"));

                if (jsonObject.has("error"))
                    resultDTO.setMessage(jsonObject.getString("error"));

            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        } catch (Exception e) {
            // The message embeds the exception text and the whole raw response, so its length
            // grows with the input.
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
        }
        return resultDTO;
    }

    /**
     * Each field is optional: an absent key leaves the matching DTO field untouched rather than
     * setting it empty. No key is required, so even {} ends with status 1.
     */
    public UserDTO parseUser(String userInfo) {
        UserDTO userDTO = new UserDTO();
        userDTO.setSuccess("-1");
        userDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(userInfo).nextValue();

            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(userInfo);
                if (jsonObject.has("access_token"))
                    userDTO.setAccess_token(jsonObject.getString("access_token"));

                if (jsonObject.has("user_id"))
                    userDTO.setUser_id(jsonObject.getString("user_id"));

                if (jsonObject.has("username"))
                    userDTO.setUsername(jsonObject.getString("username"));

                if (jsonObject.has("name"))
                    userDTO.setName(jsonObject.getString("name"));

                if (jsonObject.has("email"))
                    userDTO.setEmail(jsonObject.getString("email"));

                if (jsonObject.has("assigned_lessons_total"))
                    userDTO.setAssigned_lessons_total(jsonObject.getString("assigned_lessons_total"));

                if (jsonObject.has("courses_count"))
                    userDTO.setCourses_count(jsonObject.getString("courses_count"));

                if (jsonObject.has("lang"))
                    userDTO.setLang(jsonObject.getString("lang"));

                if (jsonObject.has("bio"))
                    userDTO.setBio(jsonObject.getString("bio"));

                if (jsonObject.has("avatar_url"))
                    userDTO.setAvatar_url(jsonObject.getString("avatar_url"));

                if (jsonObject.has("new_lesson_notification"))
                    userDTO.setNew_lesson_notification(jsonObject.getString("new_lesson_notification"));

                if (jsonObject.has("new_show_notification"))
                    userDTO.setNew_show_notification(jsonObject.getString("new_show_notification"));

                if (jsonObject.has("newsletter_notification"))
                    userDTO.setNewsletter_notification(jsonObject.getString("newsletter_notification"));

                if (jsonObject.has("general_notification"))
                    userDTO.setGeneral_notification(jsonObject.getString("general_notification"));

                if (jsonObject.has("bookmarked_lessons"))
                    userDTO.setBookmarked_lessons(jsonObject.getString("bookmarked_lessons"));

                if (jsonObject.has("subscribed_lessons"))
                    userDTO.setSubscribed_lessons(jsonObject.getString("subscribed_lessons"));

                if (jsonObject.has("studied_lessons"))
                    userDTO.setStudied_lessons(jsonObject.getString("studied_lessons"));

                // If any getString above throws, control jumps to the catch before this line, so
                // status 1 is never reported for a half-read object.
                userDTO.setSuccess("1");

            } else {
                userDTO.setSuccess("-1");
                userDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            userDTO.setSuccess("-1");
            userDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + userInfo);
        }
        return userDTO;
    }

    /**
     * Reads one page of lessons from an object whose keys are absolute positions. With count 10,
     * page 2 and an object of 3 entries, the keys "20", "21" and "22" are looked up. Only keys
     * from count*page to count*page+length-1 are ever read, and a missing one is skipped. The
     * first lesson whose status is not 1 aborts the page with that lesson's status and message,
     * and lessons already parsed are discarded.
     */
    public ResultDTO parseResponse(String response, int page, int count) {
        ResultDTO resultDTO = new ResultDTO();
        resultDTO.setSuccess("-1");
        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                // lessons are keyed by their absolute position: count * page + index
                List<LessonDTO> lessonList = new ArrayList<LessonDTO>();
                JSONObject jsonObject = new JSONObject(response);
                for (int i = 0; i < jsonObject.length(); i++) {
                    // The loop runs once per entry in the object, and i only offsets the base
                    // position.
                    int value = count * page + i;

                    if (!jsonObject.has("" + value))
                        continue;

                    // The value is read as text and handed to parseLesson, which tokenizes it
                    // again.
                    String lessonInfo = jsonObject.getString("" + value);

                    LessonDTO lessonDTO = parseLesson(lessonInfo);
                    // parseLesson always sets a status before parsing, so getSuccess here has a
                    // value to compare.
                    if (!lessonDTO.getSuccess().equals("1")) {
                        resultDTO.setSuccess(lessonDTO.getSuccess());
                        resultDTO.setMessage(lessonDTO.getMessage());
                        return resultDTO;
                    }

                    lessonList.add(lessonDTO);
                }

                // An object with none of the expected keys still succeeds, with an empty lesson
                // list.
                resultDTO.setSuccess("1");
                resultDTO.setLessonList(lessonList);

            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
        }
        return resultDTO;
    }

    /**
     * Fills a lesson from its flat string fields, then from up to four nested sections in a fixed
     * order: vocabulary, dialogue, expansion, grammar. Each section copies its parser's status and
     * message onto the lesson. If that status is not 1, the method returns at once and the later
     * sections stay unparsed. Reaching the end sets status 1, while the message keeps whatever the
     * last section, or the default, left there.
     */
    public LessonDTO parseLesson(String lessonInfo) {
        LessonDTO lessonDTO = new LessonDTO();
        lessonDTO.setSuccess("-1");
        lessonDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(lessonInfo).nextValue();

            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(lessonInfo);

                longInfo(jsonObject.toString());

                if (jsonObject.has("v3_id"))
                    lessonDTO.setV3_id(jsonObject.getString("v3_id"));

                if (jsonObject.has("title"))
                    lessonDTO.setTitle(jsonObject.getString("title"));

                if (jsonObject.has("level"))
                    lessonDTO.setLevel(jsonObject.getString("level"));

                if (jsonObject.has("access_level"))
                    lessonDTO.setAccess_level(jsonObject.getString("access_level"));

                if (jsonObject.has("name"))
                    lessonDTO.setName(jsonObject.getString("name"));

                if (jsonObject.has("slug"))
                    lessonDTO.setSlug(jsonObject.getString("slug"));

                if (jsonObject.has("source"))
                    lessonDTO.setSource(jsonObject.getString("source"));

                if (jsonObject.has("status"))
                    lessonDTO.setStatus(jsonObject.getString("status"));

                if (jsonObject.has("lesson_id"))
                    lessonDTO.setLesson_id(jsonObject.getString("lesson_id"));

                // Any image value starting with http, which covers https, is used as it is;
                // otherwise img is the fallback. Example: image "/pics/a.png" with img present
                // takes img, and with no img the lesson image stays unset.
                if (jsonObject.has("image")) { // checking for image url
                    String image = jsonObject.getString("image");
                    if (image == null || !(image.startsWith("https") || image.startsWith("http"))) {
                        if (jsonObject.has("img"))
                            lessonDTO.setImage(jsonObject.getString("img"));
                    } else {
                        lessonDTO.setImage(image);
                    }
                } else {
                    if (jsonObject.has("img"))
                        lessonDTO.setImage(jsonObject.getString("img"));
                }

                if (jsonObject.has("introduction"))
                    lessonDTO.setIntroduction(jsonObject.getString("introduction"));

                if (jsonObject.has("radio_quality_mp3"))
                    lessonDTO.setRadio_quality_mp3(jsonObject.getString("radio_quality_mp3"));

                // cd_quality_mp3 wins when both keys exist. high_quality_mp3 fills the same field
                // only when cd_quality_mp3 is absent.
                if (jsonObject.has("cd_quality_mp3")) {
                    lessonDTO.setCd_quality_mp3(jsonObject.getString("cd_quality_mp3"));
                } else if (jsonObject.has("high_quality_mp3")) {
                    lessonDTO.setCd_quality_mp3(jsonObject.getString("high_quality_mp3"));
                }

                if (jsonObject.has("dialogue_mp3"))
                    lessonDTO.setDialogue_mp3(jsonObject.getString("dialogue_mp3"));

                if (jsonObject.has("review_mp3"))
                    lessonDTO.setReview_mp3(jsonObject.getString("review_mp3"));

                if (jsonObject.has("book_marked"))
                    lessonDTO.setBook_marked(jsonObject.getString("book_marked"));

                if (jsonObject.has("mark_as_studied"))
                    lessonDTO.setMark_as_studied(jsonObject.getString("mark_as_studied"));

                if (jsonObject.has("publication_timestamp"))
                    lessonDTO.setPublication_timestamp(jsonObject.getString("publication_timestamp"));

                if (jsonObject.has("vocabulary")) {
                    // check if it's found null or not
                    String vocabulary = jsonObject.getString("vocabulary");
                    // The text null in any case, an empty object or an empty array counts as no
                    // section. An empty vocabulary therefore leaves both lists unset instead of
                    // failing the lesson.
                    if (vocabulary != null && !vocabulary.equalsIgnoreCase("null") && !vocabulary.equals("{}") && !vocabulary.equals("[]")) {
                        // key_vocab becomes the first vocabulary list and sup_vocab the second.
                        ResultDTO resultDTO = parseResponse(vocabulary, "vocabulary");
                        lessonDTO.setMessage(resultDTO.getMessage());
                        lessonDTO.setSuccess(resultDTO.getSuccess());
                        lessonDTO.setVocabularyList1(resultDTO.getCommonList1());
                        lessonDTO.setVocabularyList2(resultDTO.getCommonList2());

                        if (!resultDTO.getSuccess().equals("1"))
                            return lessonDTO;
                    }
                }

                // check if it's found null or not
                if (jsonObject.has("dialogue")) {
                    String dialogue = jsonObject.getString("dialogue");
                    // Same emptiness rule as vocabulary. Dialogue must be a JSON array of lines
                    // and goes straight to parseCommonInfoList, whose first list holds the lines.
                    if (dialogue != null && !dialogue.equalsIgnoreCase("null") && !dialogue.equals("{}") && !dialogue.equals("[]")) {
                        ResultDTO resultDTO = parseCommonInfoList(dialogue);
                        lessonDTO.setMessage(resultDTO.getMessage());
                        lessonDTO.setSuccess(resultDTO.getSuccess());
                        lessonDTO.setDialogList(resultDTO.getCommonList1());

                        if (!resultDTO.getSuccess().equals("1"))
                            return lessonDTO;
                    }
                }

                // check if it's found null or not
                if (jsonObject.has("expansion")) {
                    String expansion = jsonObject.getString("expansion");
                    // Expansion is an object whose keys name words, each mapping to an array of
                    // entries. The result holds one CommonDTO per key.
                    if (expansion != null && !expansion.equalsIgnoreCase("null") && !expansion.equals("{}") && !expansion.equals("[]")) {
                        ResultDTO resultDTO = parseResponse(expansion, "expansion");
                        lessonDTO.setMessage(resultDTO.getMessage());
                        lessonDTO.setSuccess(resultDTO.getSuccess());
                        lessonDTO.setExpansionList(resultDTO.getCommonList1());

                        if (!resultDTO.getSuccess().equals("1"))
                            return lessonDTO;
                    }
                }

                // check if it's found null or not
                if (jsonObject.has("grammar")) {
                    String grammar = jsonObject.getString("grammar");
                    if (grammar != null && !grammar.equalsIgnoreCase("null") && !grammar.equals("{}") && !grammar.equals("[]")) {
                        // Type 1 asks parseGrammer for top-level GrammarDTO items;
                        // parseGrammerInfo then parses their sentences with type 2.
                        ResultDTO resultDTO = parseGrammer(grammar, "1");
                        lessonDTO.setMessage(resultDTO.getMessage());
                        lessonDTO.setSuccess(resultDTO.getSuccess());
                        lessonDTO.setGrammarList(resultDTO.getGrammerList());

                        if (!resultDTO.getSuccess().equals("1"))
                            return lessonDTO;
                    }
                }

                // Only reached when every section present returned status 1.
                lessonDTO.setSuccess("1");

            } else {
                lessonDTO.setSuccess("-1");
                lessonDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + lessonInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lessonDTO.setSuccess("-1");
            lessonDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + lessonInfo);
        }
        return lessonDTO;
    }

    // for vocabulary and expansion
    public ResultDTO parseResponse(String response, String type) {
        // Handles the vocabulary and expansion sections, chosen by type. For vocabulary, key_vocab
        // and sup_vocab must each be a JSON array of entries, and a failing one returns at once
        // with its status. For expansion, every key is parsed as an array and wrapped in a
        // CommonDTO that carries the key. Any other type, or a vocabulary object with neither key,
        // still ends with status 1 and no lists.
        ResultDTO resultDTO = new ResultDTO();
        resultDTO.setSuccess("-1");
        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(response);
                // Matched case-sensitively, unlike the expansion branch below, which ignores case.
                if (type.equals("vocabulary")) {
                    if (jsonObject.has("key_vocab")) {
                        String key_vocab = jsonObject.getString("key_vocab");
                        ResultDTO resultDTO1 = parseCommonInfoList(key_vocab);
                        resultDTO.setSuccess(resultDTO1.getSuccess());
                        resultDTO.setMessage(resultDTO1.getMessage());

                        // If key_vocab fails, sup_vocab is never examined and the first list stays
                        // unset.
                        if (!resultDTO1.getSuccess().equals("1"))
                            return resultDTO;

                        resultDTO.setCommonList1(resultDTO1.getCommonList1());
                    }

                    if (jsonObject.has("sup_vocab")) {
                        String sup_vocab = jsonObject.getString("sup_vocab");
                        ResultDTO resultDTO1 = parseCommonInfoList(sup_vocab);
                        resultDTO.setSuccess(resultDTO1.getSuccess());
                        resultDTO.setMessage(resultDTO1.getMessage());

                        if (!resultDTO1.getSuccess().equals("1"))
                            return resultDTO;

                        resultDTO.setCommonList2(resultDTO1.getCommonList1());
                    }
                }

                if (type.equalsIgnoreCase("expansion")) {
                    // The keys are not known in advance, so each is taken from the object itself,
                    // and the list follows the order keys() returns them.
                    Iterator<String> keys = jsonObject.keys();
                    List<CommonDTO> expansionList = new ArrayList<CommonDTO>();
                    while (keys.hasNext()) {
                        String currentDynamicKey = keys.next();
                        String expansionInfo = jsonObject.getString(currentDynamicKey);
                        ResultDTO resultDTO1 = parseCommonInfoList(expansionInfo);
                        resultDTO.setSuccess(resultDTO1.getSuccess());
                        resultDTO.setMessage(resultDTO1.getMessage());

                        // One failing key aborts the whole section and discards the keys already
                        // wrapped.
                        if (!resultDTO1.getSuccess().equals("1"))
                            return resultDTO;

                        CommonDTO expansion = new CommonDTO();
                        expansion.setKey(currentDynamicKey);
                        expansion.setCommonList(resultDTO1.getCommonList1());
                        expansionList.add(expansion);
                    }

                    // The explicit 1 replaces the status copied from the last key, and it also
                    // covers an expansion object with no keys, which yields an empty list.
                    resultDTO.setSuccess("1");
                    resultDTO.setCommonList1(expansionList);
                }

                // For vocabulary, the early returns above mean this is only reached when every
                // list present succeeded.
                resultDTO.setSuccess("1");
            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
        }
        return resultDTO;
    }

    /**
     * Parses a JSON array of entries; status is set only in the branches below. Elements that fail
     * are dropped rather than failing the list. For [{"id":"7"}, "x"] the second element is not a
     * JSON object, so the list holds one entry and status is 1. An empty array also gives status 1
     * with an empty list.
     */
    public ResultDTO parseCommonInfoList(String commonInfoList) {
        ResultDTO resultDTO = new ResultDTO();
        try {

            Object json = new JSONTokener(commonInfoList).nextValue();
            // An object or bare value here is a format failure, not an empty list.
            if (json instanceof JSONArray) { // You have proper JSONArray
                List<CommonDTO> commonList = new ArrayList<CommonDTO>();
                JSONArray jsonArray = new JSONArray(commonInfoList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is taken as text and tokenized again by parseCommonInfo.
                    String commonInfo = jsonArray.getString(i);
                    CommonDTO commonDTO = parseCommonInfo(commonInfo);
                    if (commonDTO != null && commonDTO.getSuccess().equals("1")) {
                        commonList.add(commonDTO);
                    }
                }
                resultDTO.setSuccess("1");
                resultDTO.setCommonList1(commonList);
            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + commonInfoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + commonInfoList);
        }
        return resultDTO;
    }

    /**
     * Fills one entry from its optional string fields, then recurses through parseCommonInfoList
     * for sentence_words and expansion_word. An entry can therefore hold nested entries as deep as
     * the data goes. Both nested keys write the same commonList, so when both are present
     * expansion_word's list replaces the one from sentence_words.
     */
    public CommonDTO parseCommonInfo(String commonInfo) {
        CommonDTO commonDTO = new CommonDTO();
        commonDTO.setSuccess("-1");
        commonDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(commonInfo).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(commonInfo);
                if (jsonObject.has("v3_id"))
                    commonDTO.setV3_id(jsonObject.getString("v3_id"));

                if (jsonObject.has("id"))
                    commonDTO.setId(jsonObject.getString("id"));

                if (jsonObject.has("source"))
                    commonDTO.setSource(jsonObject.getString("source"));

                if (jsonObject.has("audio"))
                    commonDTO.setAudio(jsonObject.getString("audio"));

                if (jsonObject.has("target"))
                    commonDTO.setTarget(jsonObject.getString("target"));

                if (jsonObject.has("source_t"))
                    commonDTO.setSource_t(jsonObject.getString("source_t"));

                if (jsonObject.has("vcid"))
                    commonDTO.setVcid(jsonObject.getString("vcid"));

                if (jsonObject.has("vocabulary_class"))
                    commonDTO.setVocabulary_class(jsonObject.getString("vocabulary_class"));

                if (jsonObject.has("image"))
                    commonDTO.setImage(jsonObject.getString("image"));

                if (jsonObject.has("pinyin"))
                    commonDTO.setPinyin(jsonObject.getString("pinyin"));

                if (jsonObject.has("display_order"))
                    commonDTO.setDisplay_order(jsonObject.getString("display_order"));

                if (jsonObject.has("speaker"))
                    commonDTO.setSpeaker(jsonObject.getString("speaker"));

                if (jsonObject.has("sentence_words")) {
                    String sentence_words = jsonObject.getString("sentence_words");
                    // A nested list that is not a JSON array sets status -1 here, and the early
                    // return below skips expansion_word.
                    ResultDTO resultDTO = parseCommonInfoList(sentence_words);
                    commonDTO.setSuccess(resultDTO.getSuccess());
                    commonDTO.setMessage(resultDTO.getMessage());
                    commonDTO.setCommonList(resultDTO.getCommonList1());

                    if (!resultDTO.getSuccess().equals("1"))
                        return commonDTO;
                }

                if (jsonObject.has("expansion_word")) {
                    String expansion_word = jsonObject.getString("expansion_word");
                    ResultDTO resultDTO = parseCommonInfoList(expansion_word);
                    commonDTO.setSuccess(resultDTO.getSuccess());
                    commonDTO.setMessage(resultDTO.getMessage());
                    commonDTO.setCommonList(resultDTO.getCommonList1());

                    if (!resultDTO.getSuccess().equals("1"))
                        return commonDTO;
                }

                // Reached only when each nested list present parsed with status 1; absent keys
                // leave commonList unset.
                commonDTO.setSuccess("1");
            } else {
                commonDTO.setSuccess("-1");
                commonDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + commonInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            commonDTO.setSuccess("-1");
            commonDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + commonInfo);
        }
        return commonDTO;
    }

    /**
     * Parses a JSON array whose elements depend on type: "1" parses each one as a GrammarDTO, "2"
     * as a GrammarSubDTO. Both lists are always set on the result, with the unused one empty. Any
     * other type gives two empty lists with status 1. Elements that fail to parse are dropped, not
     * reported.
     */
    public ResultDTO parseGrammer(String grammerInfo, String type) {
        ResultDTO resultDTO = new ResultDTO();
        try {
            Object json = new JSONTokener(grammerInfo).nextValue();
            if (json instanceof JSONArray) { // You have proper JSONArray
                List<GrammarDTO> grammarList = new ArrayList<GrammarDTO>();
                List<GrammarSubDTO> grammarSubList = new ArrayList<GrammarSubDTO>();
                JSONArray jsonArray = new JSONArray(grammerInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String info = jsonArray.getString(i);

                    // Type cannot equal both "1" and "2", so each element goes to at most one of
                    // the two parsers.
                    if (type.equals("1")) {
                        GrammarDTO grammarDTO = parseGrammerInfo(info);
                        if (grammarDTO != null && grammarDTO.getSuccess().equals("1")) {
                            grammarList.add(grammarDTO);
                        }
                    }

                    if (type.equals("2")) {
                        GrammarSubDTO grammarSubDTO = parseGrammerSubInfo(info);
                        if (grammarSubDTO != null && grammarSubDTO.getSuccess().equals("1")) {
                            grammarSubList.add(grammarSubDTO);
                        }
                    }

                }

                resultDTO.setGrammerList(grammarList);
                resultDTO.setGrammerSubList(grammarSubList);
                resultDTO.setSuccess("1");
            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + grammerInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + grammerInfo);
        }
        return resultDTO;
    }

    /**
     * Reads a grammar point. Summary and display_sort are read before sentences, and every other
     * field after them. If sentences is not a JSON array, the method returns with status -1:
     * summary and display_sort are kept, while image, level_id and every later field stay unset.
     */
    public GrammarDTO parseGrammerInfo(String grammerInfo) {
        GrammarDTO grammarDTO = new GrammarDTO();
        grammarDTO.setSuccess("-1");
        grammarDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(grammerInfo).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(grammerInfo);
                if (jsonObject.has("summary"))
                    grammarDTO.setSummary(jsonObject.getString("summary"));

                if (jsonObject.has("display_sort"))
                    grammarDTO.setDisplay_sort(jsonObject.getString("display_sort"));

                if (jsonObject.has("sentences")) {
                    String sentences = jsonObject.getString("sentences");
                    // Type "2" sends each sentence to parseGrammerSubInfo, and only the sub list
                    // of the result is used here.
                    ResultDTO resultDTO = parseGrammer(sentences, "2");

                    grammarDTO.setSuccess(resultDTO.getSuccess());
                    grammarDTO.setMessage(resultDTO.getMessage());
                    grammarDTO.setSentencesList(resultDTO.getGrammerSubList());

                    if (!resultDTO.getSuccess().equals("1"))
                        return grammarDTO;
                }

                if (jsonObject.has("image"))
                    grammarDTO.setImage(jsonObject.getString("image"));

                if (jsonObject.has("level_id"))
                    grammarDTO.setLevel_id(jsonObject.getString("level_id"));

                if (jsonObject.has("grammar_id"))
                    grammarDTO.setGrammar_id(jsonObject.getString("grammar_id"));

                if (jsonObject.has("level_name"))
                    grammarDTO.setLevel_name(jsonObject.getString("level_name"));

                if (jsonObject.has("display_layer"))
                    grammarDTO.setDisplay_layer(jsonObject.getString("display_layer"));

                if (jsonObject.has("update_time"))
                    grammarDTO.setUpdate_time(jsonObject.getString("update_time"));

                if (jsonObject.has("tree"))
                    grammarDTO.setTree(jsonObject.getString("tree"));

                if (jsonObject.has("related_grammar"))
                    grammarDTO.setRelated_grammar(jsonObject.getString("related_grammar"));

                if (jsonObject.has("name"))
                    grammarDTO.setName(jsonObject.getString("name"));

                if (jsonObject.has("path"))
                    grammarDTO.setPath(jsonObject.getString("path"));

                if (jsonObject.has("create_time"))
                    grammarDTO.setCreate_time(jsonObject.getString("create_time"));

                if (jsonObject.has("display_type"))
                    grammarDTO.setDisplay_type(jsonObject.getString("display_type"));

                if (jsonObject.has("production_id"))
                    grammarDTO.setProduction_id(jsonObject.getString("production_id"));

                if (jsonObject.has("introduction"))
                    grammarDTO.setIntroduction(jsonObject.getString("introduction"));

                if (jsonObject.has("parent_id"))
                    grammarDTO.setParent_id(jsonObject.getString("parent_id"));

                // Status 1 needs the object to be read through to the last field without an
                // exception.
                grammarDTO.setSuccess("1");
            } else {
                grammarDTO.setSuccess("-1");
                grammarDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + grammerInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            grammarDTO.setSuccess("-1");
            grammarDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + grammerInfo);
        }
        return grammarDTO;
    }

    /**
     * Reads one grammar sentence, whose words array is parsed as common entries. As with sentences
     * above, a failing words list returns early, so source and every field read after it stay
     * unset.
     */
    public GrammarSubDTO parseGrammerSubInfo(String grammerSubInfo) {
        GrammarSubDTO grammarSubDTO = new GrammarSubDTO();
        grammarSubDTO.setSuccess("-1");
        grammarSubDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
            Object json = new JSONTokener(grammerSubInfo).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(grammerSubInfo);

                if (jsonObject.has("summary"))
                    grammarSubDTO.setSummary(jsonObject.getString("summary"));

                if (jsonObject.has("audio"))
                    grammarSubDTO.setAudio(jsonObject.getString("audio"));

                if (jsonObject.has("grammar_sentence_id"))
                    grammarSubDTO.setGrammar_sentence_id(jsonObject.getString("grammar_sentence_id"));

                if (jsonObject.has("display_sort"))
                    grammarSubDTO.setDisplay_sort(jsonObject.getString("display_sort"));

                if (jsonObject.has("source_t"))
                    grammarSubDTO.setSource_t(jsonObject.getString("source_t"));

                if (jsonObject.has("grammar_block_id"))
                    grammarSubDTO.setGrammar_block_id(jsonObject.getString("grammar_block_id"));

                if (jsonObject.has("grammar_id"))
                    grammarSubDTO.setGrammar_id(jsonObject.getString("grammar_id"));

                if ((jsonObject.has("target_audio")))
                    grammarSubDTO.setTarget_audio(jsonObject.getString("target_audio"));

                if ((jsonObject.has("target_trad")))
                    grammarSubDTO.setTarget_trad(jsonObject.getString("target_trad"));

                // An empty words array still succeeds, with an empty list.
                if (jsonObject.has("words")) {
                    String words = jsonObject.getString("words");
                    ResultDTO resultDTO = parseCommonInfoList(words);
                    grammarSubDTO.setSuccess(resultDTO.getSuccess());
                    grammarSubDTO.setMessage(resultDTO.getMessage());
                    grammarSubDTO.setWordsList(resultDTO.getCommonList1());

                    if (!resultDTO.getSuccess().equals("1"))
                        return grammarSubDTO;
                }

                if (jsonObject.has("source"))
                    grammarSubDTO.setSource(jsonObject.getString("source"));

                if (jsonObject.has("update_time"))
                    grammarSubDTO.setUpdate_time(jsonObject.getString("update_time"));

                if (jsonObject.has("description"))
                    grammarSubDTO.setDescription(jsonObject.getString("description"));

                if (jsonObject.has("target_annotate"))
                    grammarSubDTO.setTarget_annotate(jsonObject.getString("target_annotate"));

                if (jsonObject.has("target"))
                    grammarSubDTO.setTarget(jsonObject.getString("target"));

                if (jsonObject.has("is_correct"))
                    grammarSubDTO.setIs_correct(jsonObject.getString("is_correct"));

                if (jsonObject.has("create_time"))
                    grammarSubDTO.setCreate_time(jsonObject.getString("create_time"));

                if (jsonObject.has("source_trad"))
                    grammarSubDTO.setSource_trad(jsonObject.getString("source_trad"));

                if (jsonObject.has("tips"))
                    grammarSubDTO.setTips(jsonObject.getString("tips"));

                if (jsonObject.has("pinyin"))
                    grammarSubDTO.setPinyin(jsonObject.getString("pinyin"));

                if (jsonObject.has("source_audio"))
                    grammarSubDTO.setSource_audio(jsonObject.getString("source_audio"));

                // Reached only after every present field has been read and the words list, if
                // present, parsed with status 1.
                grammarSubDTO.setSuccess("1");
            } else {
                grammarSubDTO.setSuccess("-1");
                grammarSubDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + grammerSubInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            grammarSubDTO.setSuccess("-1");
            grammarSubDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + grammerSubInfo);
        }
        return grammarSubDTO;
    }

    /**
     * Takes the server's result value, as it stands, as the status and clears the message for any
     * JSON object. Without a result key the status stays -1 but the message is still emptied; for
     * example, {} gives status -1 and an empty message.
     */
    public ResultDTO parseSuccess(String response) {
        ResultDTO resultDTO = new ResultDTO();
        resultDTO.setSuccess("-1");
        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(response);
                // The result value becomes the status directly, so a caller sees whatever the
                // server put there, not only 1 or -1.
                if (jsonObject.has("result"))
                    resultDTO.setSuccess(jsonObject.getString("result"));
                resultDTO.setMessage("");
            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
        }
        return resultDTO;
    }

    /**
     * Reads lessons from the lessons array of a wrapper object, passing each one through
     * parseLesson. The first failing lesson aborts the whole list with its status and message.
     * Each flag that is true forces book_marked or mark_as_studied to 1 on every lesson; a false
     * flag leaves the parsed value as it is. Without a lessons key, status stays -1 with the
     * default message.
     */
    public ResultDTO parseResponse(String response, boolean isBookmark, boolean isStudied) {
        ResultDTO resultDTO = new ResultDTO();
        resultDTO.setSuccess("-1");
        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) { // You have proper JSONObject
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("lessons")) {

                    String lessons = jsonObject.getString("lessons");

                    // lessons is read as text and tokenized again so its shape can be checked
                    // before the array is built.
                    Object json1 = new JSONTokener(lessons).nextValue();

                    if (json1 instanceof JSONArray) { // You have proper JSONArray
                        JSONArray jsonArray = new JSONArray(lessons);

                        List<LessonDTO> lessonList = new ArrayList<LessonDTO>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String lessonInfo = jsonArray.getString(i);

                            LessonDTO lessonDTO = parseLesson(lessonInfo);
                            if (!lessonDTO.getSuccess().equals("1")) {
                                resultDTO.setSuccess(lessonDTO.getSuccess());
                                resultDTO.setMessage(lessonDTO.getMessage());
                                return resultDTO;
                            }

                            // Set after parseLesson, so the forced value replaces whatever
                            // book_marked the entry held.
                            if (isBookmark)
                                lessonDTO.setBook_marked("1");

                            // Same rule for mark_as_studied: applied after parsing and only ever
                            // set to 1, never cleared.
                            if (isStudied)
                                lessonDTO.setMark_as_studied("1");

                            lessonList.add(lessonDTO);
                        }

                        resultDTO.setLessonList(lessonList);

                        // An empty lessons array succeeds with an empty list.
                        resultDTO.setSuccess("1");
                    } else {
                        resultDTO.setSuccess("-1");
                        // The message quotes the whole response, not only the lessons value.
                        resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
                    }
                }

            } else {
                resultDTO.setSuccess("-1");
                resultDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDTO.setSuccess("-1");
            resultDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
        }
        return resultDTO;
    }


    public static void longInfo(String str) {
    }
}
