/*
 * Holds JSON-mapped feedback data: the title, an optional title resource name, and a non-null list
 * of FeedBackOption entries, each possibly nesting further options.
 */
package com.raltator.sendfeedbacklibrary.data.local

import json.JsonName
import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class SendFeedBackObj (

    @JsonName("send_feed_back_options")
    val feedBackOptionList : ArrayList<FeedBackOption>,

    /* Send feed back title */
    @JsonName("title")
    val title : String,

    @JsonName("title_res_name")
    val titleResName: String? = null

)
