// Stand-in for the Realm-generated accessor interface of com.garvatix.models.ContactRecord
// (Realm database): the methods the model overrides.
package io.realm;

public interface com_garvatix_models_ContactRecordRealmProxyInterface {
    String realmGet$phoneNumber();

    void realmSet$phoneNumber(String value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$email();

    void realmSet$email(String value);

    String realmGet$address();

    void realmSet$address(String value);
}
