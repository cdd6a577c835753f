package app.passkey

/** API client paired with the bearer token used for its requests. */
class ApiSession(val api: PasskeyClient, val bearer: String)
