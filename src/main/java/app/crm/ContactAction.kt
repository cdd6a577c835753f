/*
 * Plain value holder pairing a contact action's type and value with its link target.
 */
package app.crm

data class ContactAction(val type: String, val value: String, val href: String)
