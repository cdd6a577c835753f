package region

/** Backend cloud a client talks to. */
enum class Region { AWS, YC }

/** A forced region, or AUTO to decide from the saved choice and the country. */
enum class RegionMode { AUTO, FORCE_AWS, FORCE_YC }

/** One backend endpoint; a null baseUrl means the region's default URL. */
data class RegionEndpoint(val region: Region, val baseUrl: String?)

/** The region a user picked, with an optional custom base URL. */
data class RegionSelection(val region: Region, val baseUrl: String?)

/** The chosen region and the endpoints to try in order; fromCache is true for a cached endpoint. */
data class RegionResult(val region: Region, val endpoints: List<RegionEndpoint>, val fromCache: Boolean)

object RegionEndpoints {
    fun endpoint(region: Region, baseUrl: String?): RegionEndpoint = RegionEndpoint(region, baseUrl)

    /** A cached endpoint counts only when it has a base URL. */
    fun fromCache(cached: RegionEndpoint?): RegionEndpoint? = cached?.takeIf { it.baseUrl != null }
}

/** Where the region choice is stored. */
interface RegionSettings {
    fun cachedValue(): RegionEndpoint?
    fun savedSelection(): RegionSelection?
    fun mode(): RegionMode
}
