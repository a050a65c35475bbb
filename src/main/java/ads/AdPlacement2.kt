package ads

data class AdPlacement2(@JvmField val key: String, @JvmField val type: AdSize2){
    /**
     * Returns only the key, so logs and string templates print just the placement key.
     */
    override fun toString(): String {
        return key
    }
}
