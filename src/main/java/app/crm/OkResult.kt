package app.crm

/** Successful [Sync] result carrying [data]. */
data class Ok(val data: SessionPayload) : Sync
