package app.i18n

/**
 * Every field is a required String, so each instance must supply all thirty-one texts.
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
    val allManagers: String,
    // The client form's labels.
    val name: String,
    val phone: String,
    val email: String,
    val company: String,
    val address: String,
    val source: String,
    val notes: String,
    val save: String,
    val saving: String,
    val share: String,
) {
    /**
     * Overrides the data-class default so the text starts with ClientsT. All thirty-one fields appear
     * in constructor order.
     */
    override fun toString(): String =
        "ClientsT(title=$title, newClient=$newClient, searchPlaceholder=$searchPlaceholder, " +
            "allStatuses=$allStatuses, allServices=$allServices, allCities=$allCities, " +
            "allTypes=$allTypes, typeCafe=$typeCafe, typeHotel=$typeHotel, overdueOnly=$overdueOnly, " +
            "colName=$colName, colStatus=$colStatus, colCity=$colCity, colContacts=$colContacts, " +
            "colServices=$colServices, colNextContact=$colNextContact, noClients=$noClients, " +
            "errorLoading=$errorLoading, confirmDelete=$confirmDelete, errorDelete=$errorDelete, " +
            "allManagers=$allManagers, name=$name, phone=$phone, email=$email, company=$company, " +
            "address=$address, source=$source, notes=$notes, save=$save, saving=$saving, share=$share)"
}
