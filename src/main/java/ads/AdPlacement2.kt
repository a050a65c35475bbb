package ads

data class AdPlacement2(val key: String,val type: AdSize2){
    /**
     * Returns only the key, so logs and string templates print just the placement key.
     */
    override fun toString(): String {
        return key
    }
}
