package app.crm.viewmodel

/** Whether the app is still checking the stored session, or is signed in or out. */
enum class LoadStateValue { Loading, SignedIn, SignedOut }
