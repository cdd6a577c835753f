/*
 * Contract for reading and setting a relying party ID, with a shared companion constant.
 */
package app.passkey;

public interface PasskeyRepository {
    PasskeyCompanionHolder Companion = PasskeyCompanionHolder.INSTANCE;

    String getRelyingPartyId();
    void setRelyingPartyId(String str);
}
