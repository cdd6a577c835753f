package app.i18n

/**
 * Every field is a required String, so each instance must supply all twenty texts.
 */
data class ClientsStrings(
    val title: String,
    val newClient: String,
    val searchPlaceholder: String,
    val allStatuses: String,
    val allServices: String,
    val allCities: String,
    val allTypes: String,
    val typeCafe: String,
    val typeHotel: String,
    val overdueOnly: String,
    val colName: String,
    val colStatus: String,
    val colCity: String,
    val colContacts: String,
    val colServices: String,
    val colNextContact: String,
    val noClients: String,
    val errorLoading: String,
    val confirmDelete: String,
    val errorDelete: String,
) {
    /**
     * Overrides the data-class default so the text starts with ClientsT. All twenty fields appear
     * in constructor order.
     */
    override fun toString(): String =
        "ClientsT(title=$title, newClient=$newClient, searchPlaceholder=$searchPlaceholder, " +
            "allStatuses=$allStatuses, allServices=$allServices, allCities=$allCities, " +
            "allTypes=$allTypes, typeCafe=$typeCafe, typeHotel=$typeHotel, overdueOnly=$overdueOnly, " +
            "colName=$colName, colStatus=$colStatus, colCity=$colCity, colContacts=$colContacts, " +
            "colServices=$colServices, colNextContact=$colNextContact, noClients=$noClients, " +
            "errorLoading=$errorLoading, confirmDelete=$confirmDelete, errorDelete=$errorDelete)"
}
