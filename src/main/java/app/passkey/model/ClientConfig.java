package app.passkey.model;

import app.net.Url;
import app.session.AppViewModel;
import app.session.Tokens;
import app.session.User;

/**
 * Getters only; this interface offers no way to change these values.
 */
public interface ClientConfig {
    Tokens getTokens();
    User getUser();
    AppViewModel getProfile();
    Url getUrl();
}
