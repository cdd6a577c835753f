package app.ui

import app.crm.CrmClient
import app.crm.CrmDeal

/**
 * The client status that a closed deal asks for: WON or LOST, when the deal has that stage and its
 * client (if known) has another status; otherwise null.
 */
fun resolveClientCode(deal: CrmDeal, client: CrmClient?): String? =
    deal.stage.takeIf { (it == "WON" || it == "LOST") && client?.status != it }
