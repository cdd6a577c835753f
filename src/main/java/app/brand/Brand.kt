package app.brand

/** The cloud that signs a user in and stores their data; [wireName] is its stored form. */
enum class AuthProvider(val wireName: String) {
    AWS("aws"),
    YC("yc");

    companion object {
        fun fromWire(name: String?): AuthProvider? = entries.firstOrNull { it.wireName == name }
    }
}

/** What a backend client needs to know about a brand. */
interface BrandHolder {
    val id: String
    val name: String
    val baseUrl: String
}

data class Brand(
    override val id: String,
    val brandKey: String,
    override val name: String,
    val title: String,
    val provider: AuthProvider,
    override val baseUrl: String,
) : BrandHolder

object Brands {
    /** Settable, so that a test can put a stand-in backend's base URL in its place. */
    @Volatile
    var DEFAULT = Brand("default", "default", "default", "Lanmevia", AuthProvider.AWS, "https://api.backend.example")

    private val all get() = listOf(DEFAULT)

    fun byKey(key: String): Brand? = all.firstOrNull { it.brandKey == key }

    /** The brand whose backend is at [host]. */
    fun byHost(host: String): Brand? = all.firstOrNull { it.baseUrl.substringAfter("://").substringBefore('/') == host }
}

/** The brand of the current session, for code that has no repository at hand. */
object ActiveBrand {
    @Volatile
    var current: Brand = Brands.DEFAULT

    @Volatile
    var isSignedIn: Boolean = false
}
