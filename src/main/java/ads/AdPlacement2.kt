package ads

data class AdPlacement2(@JvmField val key: String, @JvmField val type: AdSize2){
    /** The placement key as the campaign-click event sends it under ad_placement. */
    val placementName: String get() = key

    /**
     * Returns only the key, so logs and string templates print just the placement key.
     */
    override fun toString(): String {
        return key
    }
}
