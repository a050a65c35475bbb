/*
 * Builds, once at class initialization, a fixed catalog of analytics event definitions and a short
 * set of event names kept outside that catalog. The static block creates one EventSlots per event
 * from a list of EventParam entries and, for some events, a set of plain names. It wraps each
 * EventSlots with its event name into a Kotlin Pair through TuplesKt.to and passes every pair to a
 * single MapsKt.mapOf call, whose result becomes eventSpecs. The class has no methods, so nothing
 * here adds to or removes from either table afterwards, and callers need no call order beyond
 * touching the class, which runs the static initializer.
 */
package app.analytics;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Holds two static tables, both built once when the class is initialized: a set of event names in
 * ignoredEventNames, and eventSpecs, which maps each event name to an EventSlots. Each EventSlots
 * pairs an ordered list of typed EventParam entries with an optional set of plain names.
 * eventSpecs is declared as Object, so readers must cast it to whatever MapsKt.mapOf returns.
 * Because the field is static final, the static block must assign it exactly once; a second
 * assignment, or a path that skips it, will not compile.
 */
public abstract class EventCatalog {
   /**
    * Static initializers run in textual order, so this set exists before the static block starts.
    * Kotlin's setOf keeps these names in the order given and would collapse a repeated name into
    * one element. Neither name is a key of eventSpecs, so looking either one up in that map finds
    * no entry. The field uses the raw Set type, so its elements come back typed as Object and need
    * a cast to String.
    */
   public static final Set ignoredEventNames = SetsKt.setOf(new String[]{"dynamic_link_open", "install_referral"});
   // Event name to its parameter spec.
   public static final Object eventSpecs;

   static {
      // If any call in this block throws, class initialization fails with
      // ExceptionInInitializerError, and every later use of the class in that process fails with
      // NoClassDefFoundError, so one bad constructor argument here cuts off readers of both
      // fields. stringType and intType are cached in locals and reused throughout, while
      // ParamType.BOOLEAN and ParamType.DOUBLE are named at each use; both forms read the same
      // static values.
      ParamType stringType = ParamType.STRING;
      // EventParam takes five arguments: a position, the parameter name, its ParamType, a dotted
      // four-part string and an int. In every list in this block the position starts at 1 and
      // rises by one in list order. For example, rate_prompt_response runs from 1 to 9. An entry
      // inserted mid-list would leave the entries after it out of that pattern unless they are
      // renumbered.
      EventParam themeParam = new EventParam(1, "theme", stringType, "2.3.1.0", 48);
      // themeParam and adsStatusParam are held in locals only because they are built before the
      // list that uses them. No other event refers to them, and the third parameter of the same
      // list, day_, is built inline instead.
      EventParam adsStatusParam = new EventParam(2, "ads_status", stringType, "2.3.1.0", 48);
      ParamType intType = ParamType.INT;
      // home_activity_viewed uses the two-argument EventSlots constructor: three typed parameters,
      // theme and ads_status as STRING and day_ as INT, plus seven plain names. Several of those
      // names recur in other events' sets, such as ads_started and send_feedback. Each setOf call
      // still builds its own set, so editing this event's names leaves the other events' sets
      // unchanged.
      EventSlots homeActivityViewedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{themeParam, adsStatusParam, new EventParam(3, "day_", intType, "2.3.1.0", 48)}
         ),
         SetsKt.setOf(
            new String[]{"app_open_count", "videos_count", "current_version_code", "total_played_minutes", "total_videos_played", "device_locale", "device_name"}
         )
      );
      // TuplesKt.to is the Java-visible form of Kotlin's infix to and builds a Pair of event name
      // and slots. The map key is this string, not the Java variable name, so renaming a local
      // changes nothing in eventSpecs. Each Pair local is only read in the final mapOf call.
      Pair homeActivityViewed = TuplesKt.to("home_activity_viewed", homeActivityViewedSlots);
      // This is the only event with no typed parameters. It passes CollectionsKt.emptyList() as the
      // list, and everything it records sits in the one-name set.
      EventSlots searchActivityViewedSlots = new EventSlots(CollectionsKt.emptyList(), SetsKt.setOf("query_text"));
      Pair searchActivityViewed = TuplesKt.to("search_activity_viewed", searchActivityViewedSlots);
      // The single-argument EventSlots constructor takes only the typed list; what it uses for the
      // plain-name set is left to that constructor. The one-argument listOf form is used here to
      // build a one-element list instead of wrapping an array.
      EventSlots playActivityViewedSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "launched_from_other_app", ParamType.BOOLEAN, "2.3.1.0", 48))
      );
      Pair playActivityViewed = TuplesKt.to("play_activity_viewed", playActivityViewedSlots);
      // play, share and delete are given identical content: a STRING origin at position 1 and
      // item_count as the only plain name. Each event still gets its own EventSlots, list and set,
      // so changing one of the three leaves the other two as they are.
      EventSlots playSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "origin", stringType, "2.3.1.0", 48)),
         SetsKt.setOf("item_count")
      );
      Pair play = TuplesKt.to("play", playSlots);
      EventSlots shareSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "origin", stringType, "2.3.1.0", 48)),
         SetsKt.setOf("item_count")
      );
      Pair share = TuplesKt.to("share", shareSlots);
      EventSlots deleteSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "origin", stringType, "2.3.1.0", 48)),
         SetsKt.setOf("item_count")
      );
      Pair delete = TuplesKt.to("delete", deleteSlots);
      // video_played holds three STRING parameters and hour as INT. video_duration is typed STRING
      // here, and again under bg_playback_started and pip_session_started, rather than as a
      // number. Its two plain names also appear in the home_activity_viewed and ads_started sets.
      EventSlots videoPlayedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "video_duration", stringType, "2.3.1.0", 48),
               new EventParam(2, "orientation", stringType, "2.3.1.0", 48),
               new EventParam(3, "repeat_status", stringType, "2.3.1.0", 48),
               new EventParam(4, "hour", intType, "2.3.1.0", 48)
            }
         ),
         SetsKt.setOf(new String[]{"total_played_minutes", "total_videos_played"})
      );
      Pair videoPlayed = TuplesKt.to("video_played", videoPlayedSlots);
      EventSlots drawerUsedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "action_type", stringType, "2.3.1.0", 48),
               new EventParam(2, "launch_outcome", stringType, "2.3.1.0", 48)
            }
         )
      );
      // The key home_navigation_drawer_used is longer than the local's name suggests. Lookups must
      // use the string passed to TuplesKt.to exactly as written.
      Pair drawerUsed = TuplesKt.to("home_navigation_drawer_used", drawerUsedSlots);
      // app_rating is the first entry with a DOUBLE parameter. rating is DOUBLE again as the
      // fourth parameter of rate_prompt_response.
      EventSlots appRatingSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "rating", ParamType.DOUBLE, "2.3.1.0", 48))
      );
      Pair appRating = TuplesKt.to("app_rating", appRatingSlots);
      // Wherever both appear in this block, is_internet_available is passed as BOOLEAN and
      // is_internet_validated as STRING, so the two names differ in type. Here the last entry's
      // dotted string differs from the first three. That kind of mix inside one list recurs in
      // several events below, with is_internet_validated each time carrying the later string.
      EventSlots ratePromptShownSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "auto_attempt", intType, "2.3.1.0", 48),
               new EventParam(3, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(4, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair ratePromptShown = TuplesKt.to("rate_prompt_shown", ratePromptShownSlots);
      // rate_prompt_response repeats source, auto_attempt and is_internet_available from
      // rate_prompt_shown at different positions: 1, 2 and 6 here against 1, 2 and 3 there.
      // Position belongs to each list, not to the name.
      EventSlots ratePromptResponseSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "auto_attempt", intType, "2.3.1.0", 48),
               new EventParam(3, "action_type", stringType, "2.3.1.0", 48),
               new EventParam(4, "rating", ParamType.DOUBLE, "2.3.1.0", 48),
               new EventParam(5, "is_repeat", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(6, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(7, "installed_from_play", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(8, "store_redirect", stringType, "2.3.1.0", 48),
               new EventParam(9, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair ratePromptResponse = TuplesKt.to("rate_prompt_response", ratePromptResponseSlots);
      // rate_prompt_suppressed and rate_prompt_ad_suppressed are separate keys with no parameter
      // names in common. The first records reason and auto_attempt, the second ad_placement and
      // ad_type.
      EventSlots ratePromptSuppressedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "reason", stringType, "2.3.1.0", 48), new EventParam(2, "auto_attempt", intType, "2.3.1.0", 48)
            }
         )
      );
      Pair ratePromptSuppressed = TuplesKt.to("rate_prompt_suppressed", ratePromptSuppressedSlots);
      // rate_prompt_ad_suppressed has the same two names, types and positions as
      // bg_playback_ad_suppressed and pip_ad_suppressed. Its fourth argument is a different dotted
      // string from theirs, so the three specs are not equal in content.
      EventSlots ratePromptAdSuppressedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.2.0", 48), new EventParam(2, "ad_type", stringType, "2.3.2.0", 48)
            }
         )
      );
      Pair ratePromptAdSuppressed = TuplesKt.to("rate_prompt_ad_suppressed", ratePromptAdSuppressedSlots);
      // video_click records sort as STRING at position 4. list_sort_changed, the last entry in the
      // map, records sort as STRING at position 2.
      EventSlots videoClickSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "position_bucket", stringType, "2.4.1.0", 48),
               new EventParam(3, "list_size_bucket", stringType, "2.4.1.0", 48),
               new EventParam(4, "sort", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair videoClick = TuplesKt.to("video_click", videoClickSlots);
      // new_video_notification_shown and new_video_notification_dismissed are equal in content but
      // built as separate objects. Each holds STRING new_videos_count and manufacturer and the
      // plain name path; new_videos_count is typed STRING, not INT.
      EventSlots notificationShownSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "new_videos_count", stringType, "2.3.1.0", 48),
               new EventParam(2, "manufacturer", stringType, "2.3.1.0", 48)
            }
         ),
         SetsKt.setOf("path")
      );
      Pair notificationShown = TuplesKt.to("new_video_notification_shown", notificationShownSlots);
      EventSlots notificationDismissedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "new_videos_count", stringType, "2.3.1.0", 48),
               new EventParam(2, "manufacturer", stringType, "2.3.1.0", 48)
            }
         ),
         SetsKt.setOf("path")
      );
      Pair notificationDismissed = TuplesKt.to("new_video_notification_dismissed", notificationDismissedSlots);
      // player_action, bg_playback_notification_action and pip_remote_action each hold only a
      // STRING action_type through the one-argument constructor. action_type also sits among other
      // parameters in home_navigation_drawer_used, rate_prompt_response and
      // playback_error_dialog_action.
      EventSlots playerActionSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "action_type", stringType, "2.3.1.0", 48))
      );
      Pair playerAction = TuplesKt.to("player_action", playerActionSlots);
      // file_ext is STRING in stale_media_prune, unplayable_media, playback_error_dialog_action
      // and playback_error. It is at position 2 in three of them and at position 3 in the dialog
      // event, so a reader must find a parameter by name, not by a fixed index, across events.
      EventSlots staleMediaPruneSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "prune_result", stringType, "2.3.1.0", 48), new EventParam(2, "file_ext", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair staleMediaPrune = TuplesKt.to("stale_media_prune", staleMediaPruneSlots);
      // In unplayable_media the last two entries, start_reason and stage, carry a different dotted
      // string from the first four. stage is also the first parameter of update_nudge, and it is
      // STRING in both places.
      EventSlots unplayableMediaSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "reason", stringType, "2.3.1.0", 48),
               new EventParam(2, "file_ext", stringType, "2.3.1.0", 48),
               new EventParam(3, "playback_mode", stringType, "2.3.1.0", 48),
               new EventParam(4, "uri_scheme", stringType, "2.3.1.0", 48),
               new EventParam(5, "start_reason", stringType, "2.4.1.0", 48),
               new EventParam(6, "stage", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair unplayableMedia = TuplesKt.to("unplayable_media", unplayableMediaSlots);
      EventSlots errorDialogActionSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "reason", stringType, "2.3.1.0", 48),
               new EventParam(2, "error_code", stringType, "2.3.1.0", 48),
               new EventParam(3, "file_ext", stringType, "2.3.1.0", 48),
               new EventParam(4, "action_type", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair errorDialogAction = TuplesKt.to("playback_error_dialog_action", errorDialogActionSlots);
      // damaged_media_playback gives all four entries the same dotted string. It mixes two INT
      // counts, a BOOLEAN and a STRING.
      EventSlots damagedPlaybackSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "damaged_spots", intType, "2.4.1.0", 48),
               new EventParam(2, "affected_seconds", intType, "2.4.1.0", 48),
               new EventParam(3, "watched_past_damage", ParamType.BOOLEAN, "2.4.1.0", 48),
               new EventParam(4, "end_error", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair damagedPlayback = TuplesKt.to("damaged_media_playback", damagedPlaybackSlots);
      // audio_track_changed and subtitle_track_changed have the same shape: one STRING type
      // parameter at position 1 and one plain name, each under its own prefix.
      EventSlots audioTrackChangedSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "audio_type", stringType, "2.3.1.0", 48)),
         SetsKt.setOf("audio_name")
      );
      Pair audioTrackChanged = TuplesKt.to("audio_track_changed", audioTrackChangedSlots);
      EventSlots subtitleTrackChangedSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "subtitle_type", stringType, "2.3.1.0", 48)),
         SetsKt.setOf("subtitle_name")
      );
      Pair subtitleTrackChanged = TuplesKt.to("subtitle_track_changed", subtitleTrackChangedSlots);
      // playback_error has ten typed parameters, more than any other event here, with sdk_int as
      // its only INT; sdk_int is INT in pip_feature_unavailable too. playback_mode is a plain name
      // here but a STRING parameter in unplayable_media, so one name can be typed in one event and
      // plain in another.
      EventSlots playbackErrorSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "error_code", stringType, "2.3.1.0", 48),
               new EventParam(2, "file_ext", stringType, "2.3.1.0", 48),
               new EventParam(3, "uri_scheme", stringType, "2.3.1.0", 48),
               new EventParam(4, "video_mime", stringType, "2.3.1.0", 48),
               new EventParam(5, "audio_mime", stringType, "2.3.1.0", 48),
               new EventParam(6, "sdk_int", intType, "2.3.1.0", 48),
               new EventParam(7, "cause_class", stringType, "2.3.1.0", 48),
               new EventParam(8, "failed_mime", stringType, "2.3.1.0", 48),
               new EventParam(9, "failed_track_type", stringType, "2.3.1.0", 48),
               new EventParam(10, "format_support", stringType, "2.3.1.0", 48)
            }
         ),
         SetsKt.setOf(new String[]{"device_model", "resolution_bucket", "hdr", "playback_mode"})
      );
      Pair playbackError = TuplesKt.to("playback_error", playbackErrorSlots);
      EventSlots formatNotSupportedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{new EventParam(1, "track_type", stringType, "2.3.1.0", 48), new EventParam(2, "format", stringType, "2.3.1.0", 48)}
         )
      );
      Pair formatNotSupported = TuplesKt.to("track_format_not_supported", formatNotSupportedSlots);
      // ad_request_event is the only ad event here with a plain name, impression_count. The
      // impression, click and load-failure events that follow use the one-argument constructor.
      EventSlots adRequestSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(3, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         ),
         SetsKt.setOf("impression_count")
      );
      Pair adRequest = TuplesKt.to("ad_request_event", adRequestSlots);
      // ad_impression_event and ad_clicked_event share their first six names, types and positions.
      // They differ from position 7 on, where only the impression event has eight entries. Both
      // timing parameters are STRING rather than INT.
      EventSlots adImpressionSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "ad_type", stringType, "2.3.1.0", 48),
               new EventParam(3, "ad_network_name", stringType, "2.3.1.0", 48),
               new EventParam(4, "waterfall_name", stringType, "2.3.1.0", 48),
               new EventParam(5, "mediated_network_name", stringType, "2.3.1.0", 48),
               new EventParam(6, "ad_unit_id", stringType, "2.3.1.0", 48),
               new EventParam(7, "is_first_activity_ad_impression", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(8, "time_from_ad_load_start_to_impression", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair adImpression = TuplesKt.to("ad_impression_event", adImpressionSlots);
      EventSlots adClickedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "ad_type", stringType, "2.3.1.0", 48),
               new EventParam(3, "ad_network_name", stringType, "2.3.1.0", 48),
               new EventParam(4, "waterfall_name", stringType, "2.3.1.0", 48),
               new EventParam(5, "mediated_network_name", stringType, "2.3.1.0", 48),
               new EventParam(6, "ad_unit_id", stringType, "2.3.1.0", 48),
               new EventParam(7, "time_from_ad_impression_to_click", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair adClicked = TuplesKt.to("ad_clicked_event", adClickedSlots);
      // all_ads_load_failed records waterfall_size as INT. interstitial_show_failure records
      // attempt_index as INT, and interstitial_expiry_detected records ad_age_minutes as INT.
      // Their other parameters are STRING or BOOLEAN.
      EventSlots allAdsLoadFailedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(3, "waterfall_size", intType, "2.3.1.0", 48),
               new EventParam(4, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair allAdsLoadFailed = TuplesKt.to("all_ads_load_failed", allAdsLoadFailedSlots);
      EventSlots interstitialShowFailureSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "ad_network_name", stringType, "2.3.1.0", 48),
               new EventParam(3, "reason", stringType, "2.3.1.0", 48),
               new EventParam(4, "attempt_index", intType, "2.3.1.0", 48),
               new EventParam(5, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(6, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair interstitialShowFailure = TuplesKt.to("interstitial_show_failure", interstitialShowFailureSlots);
      // interstitial_waterfall_retry_exhausted has the same three names, types and positions as
      // ad_request_event, but without its plain-name set.
      EventSlots retryExhaustedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(3, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair retryExhausted = TuplesKt.to("interstitial_waterfall_retry_exhausted", retryExhaustedSlots);
      EventSlots expiryDetectedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48), new EventParam(2, "ad_age_minutes", intType, "2.3.1.0", 48)
            }
         )
      );
      Pair expiryDetected = TuplesKt.to("interstitial_expiry_detected", expiryDetectedSlots);
      // ads_started reuses day_ as INT at position 1. It also reuses five of
      // home_activity_viewed's seven plain names, leaving out device_locale and device_name.
      EventSlots adsStartedSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "day_", intType, "2.3.1.0", 48)),
         SetsKt.setOf(new String[]{"app_open_count", "videos_count", "current_version_code", "total_played_minutes", "total_videos_played"})
      );
      Pair adsStarted = TuplesKt.to("ads_started", adsStartedSlots);
      // pi_campaign_impression and pi_campaign_click are equal in content, three STRING parameters
      // each, and are built as separate objects.
      EventSlots campaignImpressionSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "ad_shape", stringType, "2.3.1.0", 48),
               new EventParam(3, "campaign_name", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair campaignImpression = TuplesKt.to("pi_campaign_impression", campaignImpressionSlots);
      EventSlots campaignClickSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48),
               new EventParam(2, "ad_shape", stringType, "2.3.1.0", 48),
               new EventParam(3, "campaign_name", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair campaignClick = TuplesKt.to("pi_campaign_click", campaignClickSlots);
      // This os_version entry is the only one in the catalog whose fifth argument is 32 instead of
      // 48. The os_version entry under send_feedback passes 48, so the two entries with that name
      // are not equal.
      EventSlots storagePermissionSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "os_version", intType, "2.3.1.0", 32),
               new EventParam(2, "permission_type", stringType, "2.3.1.0", 48),
               new EventParam(3, "source", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair storagePermission = TuplesKt.to("storage_access_permission", storagePermissionSlots);
      EventSlots storagePromptSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "surface", stringType, "2.4.1.0", 48),
               new EventParam(2, "action", stringType, "2.4.1.0", 48),
               new EventParam(3, "source_screen", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair storagePrompt = TuplesKt.to("storage_access_prompt", storagePromptSlots);
      EventSlots storagePermissionChangedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{new EventParam(1, "from", stringType, "2.4.1.0", 48), new EventParam(2, "to", stringType, "2.4.1.0", 48)}
         )
      );
      Pair storagePermissionChanged = TuplesKt.to("storage_permission_changed", storagePermissionChangedSlots);
      // send_feedback mixes the camelCase names firstOption and secondOption with snake_case ones.
      // Each name is stored exactly as written, so a match on the name must use the same case. Its
      // three plain names also appear in home_activity_viewed.
      EventSlots sendFeedbackSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "firstOption", stringType, "2.3.1.0", 48),
               new EventParam(2, "secondOption", stringType, "2.3.1.0", 48),
               new EventParam(3, "os_version", intType, "2.3.1.0", 48),
               new EventParam(4, "source", stringType, "2.3.1.0", 48),
               new EventParam(5, "handoff_path", stringType, "2.3.1.0", 48),
               new EventParam(6, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(7, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         ),
         SetsKt.setOf(new String[]{"current_version_code", "device_locale", "device_name"})
      );
      Pair sendFeedback = TuplesKt.to("send_feedback", sendFeedbackSlots);
      // The feedback_* events grow in steps that keep the positions of shared names. source is
      // always 1, feedback_category_id is 2 and feedback_suboption_id is 3. has_message, the
      // failure pair or the exit pair then fill positions 4 and 5.
      EventSlots feedbackOpenedSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "source", stringType, "2.3.1.0", 48))
      );
      Pair feedbackOpened = TuplesKt.to("feedback_flow_opened", feedbackOpenedSlots);
      EventSlots categorySelectedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48), new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair categorySelected = TuplesKt.to("feedback_category_selected", categorySelectedSlots);
      EventSlots suboptionSelectedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48),
               new EventParam(3, "feedback_suboption_id", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair suboptionSelected = TuplesKt.to("feedback_suboption_selected", suboptionSelectedSlots);
      // feedback_message_shown is equal in content to feedback_suboption_selected; only the key
      // differs.
      EventSlots messageShownSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48),
               new EventParam(3, "feedback_suboption_id", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair messageShown = TuplesKt.to("feedback_message_shown", messageShownSlots);
      EventSlots submitClickedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48),
               new EventParam(3, "feedback_suboption_id", stringType, "2.3.1.0", 48),
               new EventParam(4, "has_message", ParamType.BOOLEAN, "2.3.1.0", 48)
            }
         )
      );
      Pair submitClicked = TuplesKt.to("feedback_submit_clicked", submitClickedSlots);
      EventSlots submitFailedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48),
               new EventParam(3, "feedback_suboption_id", stringType, "2.3.1.0", 48),
               new EventParam(4, "failure_stage", stringType, "2.3.1.0", 48),
               new EventParam(5, "failure_reason", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair submitFailed = TuplesKt.to("feedback_submit_failed", submitFailedSlots);
      EventSlots flowAbandonedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "source", stringType, "2.3.1.0", 48),
               new EventParam(2, "feedback_category_id", stringType, "2.3.1.0", 48),
               new EventParam(3, "feedback_suboption_id", stringType, "2.3.1.0", 48),
               new EventParam(4, "exit_step", stringType, "2.3.1.0", 48),
               new EventParam(5, "exit_reason", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair flowAbandoned = TuplesKt.to("feedback_flow_abandoned", flowAbandonedSlots);
      // store_page_load_failed and store_continue_click each put one STRING first and then
      // is_internet_available and is_internet_validated. store_purchase_failure puts two STRINGs
      // before that pair. store_restore_click holds just the pair, at positions 1 and 2.
      EventSlots storePageLoadFailedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "failure_reason", stringType, "2.3.1.0", 48),
               new EventParam(2, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(3, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair storePageLoadFailed = TuplesKt.to("store_page_load_failed", storePageLoadFailedSlots);
      EventSlots storeContinueSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "product_id", stringType, "2.3.1.0", 48),
               new EventParam(2, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(3, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair storeContinue = TuplesKt.to("store_continue_click", storeContinueSlots);
      EventSlots storeRestoreSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(2, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair storeRestore = TuplesKt.to("store_restore_click", storeRestoreSlots);
      EventSlots purchaseSuccessSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "product_id", stringType, "2.3.1.0", 48))
      );
      Pair purchaseSuccess = TuplesKt.to("store_purchase_success", purchaseSuccessSlots);
      EventSlots purchaseFailureSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "product_id", stringType, "2.3.1.0", 48),
               new EventParam(2, "failure_reason", stringType, "2.3.1.0", 48),
               new EventParam(3, "is_internet_available", ParamType.BOOLEAN, "2.3.1.0", 48),
               new EventParam(4, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair purchaseFailure = TuplesKt.to("store_purchase_failure", purchaseFailureSlots);
      // settings_bg_play_toggle and settings_auto_pip_toggle each hold a single toggle_state typed
      // STRING, not BOOLEAN.
      EventSlots bgPlayToggleSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "toggle_state", stringType, "2.3.1.0", 48))
      );
      Pair bgPlayToggle = TuplesKt.to("settings_bg_play_toggle", bgPlayToggleSlots);
      EventSlots bannerInteractionSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "interaction_item", stringType, "2.3.1.0", 48), new EventParam(2, "source_screen", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair bannerInteraction = TuplesKt.to("bg_playback_banner_interaction", bannerInteractionSlots);
      // bg_playback_started and pip_session_started are equal in content, as are bg_playback_ended
      // and pip_session_ended. Each event still gets its own objects, so they can be edited
      // independently.
      EventSlots bgPlaybackStartedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "activation_source", stringType, "2.3.1.0", 48),
               new EventParam(2, "video_duration", stringType, "2.3.1.0", 48),
               new EventParam(3, "elapsed_bucket", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair bgPlaybackStarted = TuplesKt.to("bg_playback_started", bgPlaybackStartedSlots);
      EventSlots bgPlaybackEndedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "end_reason", stringType, "2.3.1.0", 48),
               new EventParam(2, "session_duration_bucket", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair bgPlaybackEnded = TuplesKt.to("bg_playback_ended", bgPlaybackEndedSlots);
      EventSlots bgAdSuppressedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48), new EventParam(2, "ad_type", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair bgAdSuppressed = TuplesKt.to("bg_playback_ad_suppressed", bgAdSuppressedSlots);
      EventSlots bgNotificationActionSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "action_type", stringType, "2.3.1.0", 48))
      );
      Pair bgNotificationAction = TuplesKt.to("bg_playback_notification_action", bgNotificationActionSlots);
      EventSlots pipStartedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "activation_source", stringType, "2.3.1.0", 48),
               new EventParam(2, "video_duration", stringType, "2.3.1.0", 48),
               new EventParam(3, "elapsed_bucket", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair pipStarted = TuplesKt.to("pip_session_started", pipStartedSlots);
      EventSlots pipEndedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "end_reason", stringType, "2.3.1.0", 48),
               new EventParam(2, "session_duration_bucket", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair pipEnded = TuplesKt.to("pip_session_ended", pipEndedSlots);
      EventSlots pipAdSuppressedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "ad_placement", stringType, "2.3.1.0", 48), new EventParam(2, "ad_type", stringType, "2.3.1.0", 48)
            }
         )
      );
      Pair pipAdSuppressed = TuplesKt.to("pip_ad_suppressed", pipAdSuppressedSlots);
      EventSlots pipRemoteActionSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "action_type", stringType, "2.3.1.0", 48))
      );
      Pair pipRemoteAction = TuplesKt.to("pip_remote_action", pipRemoteActionSlots);
      // pip_feature_unavailable pairs an INT sdk_int with device_name as its only plain name.
      EventSlots pipUnavailableSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "sdk_int", intType, "2.3.1.0", 48)),
         SetsKt.setOf("device_name")
      );
      Pair pipUnavailable = TuplesKt.to("pip_feature_unavailable", pipUnavailableSlots);
      EventSlots autoPipToggleSlots = new EventSlots(
         CollectionsKt.listOf(new EventParam(1, "toggle_state", stringType, "2.3.1.0", 48))
      );
      Pair autoPipToggle = TuplesKt.to("settings_auto_pip_toggle", autoPipToggleSlots);
      // update_nudge records available_version_code and staleness_days as INT. It keeps
      // current_version_code as a plain name, which home_activity_viewed, ads_started and
      // send_feedback also list.
      EventSlots updateNudgeSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "stage", stringType, "2.3.2.0", 48),
               new EventParam(2, "available_version_code", intType, "2.3.2.0", 48),
               new EventParam(3, "trigger", stringType, "2.3.2.0", 48),
               new EventParam(4, "staleness_days", intType, "2.3.2.0", 48),
               new EventParam(5, "reason", stringType, "2.3.2.0", 48)
            }
         ),
         SetsKt.setOf("current_version_code")
      );
      Pair updateNudge = TuplesKt.to("update_nudge", updateNudgeSlots);
      // app_launch numbers nine parameters, with INT entries at positions 4 and 7 and
      // is_internet_available as BOOLEAN at 8. All nine share one dotted string.
      EventSlots appLaunchSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "launch_type", stringType, "2.4.1.0", 48),
               new EventParam(2, "process_age", stringType, "2.4.1.0", 48),
               new EventParam(3, "entry", stringType, "2.4.1.0", 48),
               new EventParam(4, "foreground_index", intType, "2.4.1.0", 48),
               new EventParam(5, "process_start_reason", stringType, "2.4.1.0", 48),
               new EventParam(6, "sys_start_component", stringType, "2.4.1.0", 48),
               new EventParam(7, "bg_starts_since_fg", intType, "2.4.1.0", 48),
               new EventParam(8, "is_internet_available", ParamType.BOOLEAN, "2.4.1.0", 48),
               new EventParam(9, "is_internet_validated", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair appLaunch = TuplesKt.to("app_launch", appLaunchSlots);
      // media_sweep types its six *_bucket parameters as STRING, not INT, and changed as BOOLEAN.
      // outcome and duration_bucket are at positions 2 and 6 here but at 2 and 3 in media_rescan.
      EventSlots mediaSweepSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "trigger", stringType, "2.4.1.0", 48),
               new EventParam(2, "outcome", stringType, "2.4.1.0", 48),
               new EventParam(3, "scanned_bucket", stringType, "2.4.1.0", 48),
               new EventParam(4, "stale_bucket", stringType, "2.4.1.0", 48),
               new EventParam(5, "unavailable_bucket", stringType, "2.4.1.0", 48),
               new EventParam(6, "duration_bucket", stringType, "2.4.1.0", 48),
               new EventParam(7, "denied_bucket", stringType, "2.4.1.0", 48),
               new EventParam(8, "unknown_bucket", stringType, "2.4.1.0", 48),
               new EventParam(9, "changed", ParamType.BOOLEAN, "2.4.1.0", 48)
            }
         )
      );
      Pair mediaSweep = TuplesKt.to("media_sweep", mediaSweepSlots);
      EventSlots mediaRepairSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "result", stringType, "2.4.1.0", 48), new EventParam(2, "paths_bucket", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair mediaRepair = TuplesKt.to("media_repair", mediaRepairSlots);
      // storage_volume_event types videos_bucket as STRING and was_playing as BOOLEAN.
      EventSlots storageVolumeSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "action", stringType, "2.4.1.0", 48),
               new EventParam(2, "volume_type", stringType, "2.4.1.0", 48),
               new EventParam(3, "videos_bucket", stringType, "2.4.1.0", 48),
               new EventParam(4, "was_playing", ParamType.BOOLEAN, "2.4.1.0", 48)
            }
         )
      );
      Pair storageVolume = TuplesKt.to("storage_volume_event", storageVolumeSlots);
      EventSlots mediaRescanSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "mode", stringType, "2.4.1.0", 48),
               new EventParam(2, "outcome", stringType, "2.4.1.0", 48),
               new EventParam(3, "duration_bucket", stringType, "2.4.1.0", 48),
               new EventParam(4, "new_bucket", stringType, "2.4.1.0", 48),
               new EventParam(5, "removed_bucket", stringType, "2.4.1.0", 48)
            }
         )
      );
      Pair mediaRescan = TuplesKt.to("media_rescan", mediaRescanSlots);
      // Unlike every other event, this one gets no Pair local. Its pair is built inline as
      // the final argument to MapsKt.mapOf.
      EventSlots sortChangedSlots = new EventSlots(
         CollectionsKt.listOf(
            new EventParam[]{
               new EventParam(1, "screen", stringType, "2.4.1.0", 48),
               new EventParam(2, "sort", stringType, "2.4.1.0", 48),
               new EventParam(3, "previous_sort", stringType, "2.4.1.0", 48)
            }
         )
      );
      // Kotlin's mapOf over vararg pairs returns a map that iterates in the order the pairs are
      // given. If two pairs share a key, it keeps the last one's value without raising an error.
      // Every key passed here is distinct, so each event name maps to its own EventSlots. A new
      // event needs its Pair added to this call; a Pair local left out of this list is built and
      // then discarded. The map goes into an Object-typed field, so its map type is not part of
      // the field's declared type.
      eventSpecs = MapsKt.mapOf(
         homeActivityViewed,
         searchActivityViewed,
         playActivityViewed,
         play,
         share,
         delete,
         videoPlayed,
         drawerUsed,
         appRating,
         ratePromptShown,
         ratePromptResponse,
         ratePromptSuppressed,
         ratePromptAdSuppressed,
         videoClick,
         notificationShown,
         notificationDismissed,
         playerAction,
         staleMediaPrune,
         unplayableMedia,
         errorDialogAction,
         damagedPlayback,
         audioTrackChanged,
         subtitleTrackChanged,
         playbackError,
         formatNotSupported,
         adRequest,
         adImpression,
         adClicked,
         allAdsLoadFailed,
         interstitialShowFailure,
         retryExhausted,
         expiryDetected,
         adsStarted,
         campaignImpression,
         campaignClick,
         storagePermission,
         storagePrompt,
         storagePermissionChanged,
         sendFeedback,
         feedbackOpened,
         categorySelected,
         suboptionSelected,
         messageShown,
         submitClicked,
         submitFailed,
         flowAbandoned,
         storePageLoadFailed,
         storeContinue,
         storeRestore,
         purchaseSuccess,
         purchaseFailure,
         bgPlayToggle,
         bannerInteraction,
         bgPlaybackStarted,
         bgPlaybackEnded,
         bgAdSuppressed,
         bgNotificationAction,
         pipStarted,
         pipEnded,
         pipAdSuppressed,
         pipRemoteAction,
         pipUnavailable,
         autoPipToggle,
         updateNudge,
         appLaunch,
         mediaSweep,
         mediaRepair,
         storageVolume,
         mediaRescan,
         TuplesKt.to("list_sort_changed", sortChangedSlots)
      );
   }
}
