package ads

/**
 * The ad network (platform) an ad came from, for the reports. The app carries only the CSJ SDK
 * (with its mediation), so every source it is served from is reported as "csj".
 */
object AdSources {
    const val CSJ = "csj"
    const val UNKNOWN = "unknown"

    @JvmStatic
    fun platformOf(adSourceId: String?): String = if (adSourceId.isNullOrEmpty()) UNKNOWN else CSJ
}
