package app.crm.viewmodel

import app.crm.CrmClient

/** Orders clients by name, ignoring case. */
internal class ClientComparator : Comparator<CrmClient> {
    override fun compare(a: CrmClient, b: CrmClient): Int = String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name)
}
