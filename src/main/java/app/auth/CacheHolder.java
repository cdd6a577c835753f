/*
 * Builds one SessionStore from the given repository and brand and exposes it as the public
 * delegate field.
 */
package app.auth;

import app.brand.BrandHolder;
import app.store.SessionStore;

public final class CacheHolder {
    public final SessionStore delegate;

    public CacheHolder(AuthRepository repository, BrandHolder brand) {
        this.delegate = new SessionStore(repository, brand);
    }

}
