package ads

/**
 * Each property carries its serialized key name as an annotation on the backing field.
 */
data class PiCampaignInfo(
    @field:W6.b_2("campaignName") val campaignName: String,
    @field:W6.b_2("imgUrl") val imgUrl: String,
    @field:W6.b_2("clickUrl") val clickUrl: String
)
