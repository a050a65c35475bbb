/*
 * Gson model of a campaign, each property filled from the JSON key of the same name.
 */
package ads

import com.google.gson.annotations.SerializedName

data class PiCampaignInfo(
    @field:SerializedName("campaignName") val campaignName: String,
    @field:SerializedName("imgUrl") val imgUrl: String,
    @field:SerializedName("clickUrl") val clickUrl: String
)
