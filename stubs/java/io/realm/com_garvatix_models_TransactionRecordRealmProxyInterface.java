// Stand-in for the Realm-generated accessor interface of com.garvatix.models.TransactionRecord
// (Realm database): the methods the model overrides.
package io.realm;

public interface com_garvatix_models_TransactionRecordRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$userid();

    void realmSet$userid(String value);

    String realmGet$authnumber();

    void realmSet$authnumber(String value);

    String realmGet$opcode();

    void realmSet$opcode(String value);

    String realmGet$opname();

    void realmSet$opname(String value);

    String realmGet$opurl();

    void realmSet$opurl(String value);

    String realmGet$number();

    void realmSet$number(String value);

    String realmGet$amount();

    void realmSet$amount(String value);

    String realmGet$transid();

    void realmSet$transid(String value);

    int realmGet$intamt();

    void realmSet$intamt(int value);

    String realmGet$type();

    void realmSet$type(String value);

    String realmGet$status();

    void realmSet$status(String value);

    String realmGet$balance();

    void realmSet$balance(String value);

    String realmGet$curbal();

    void realmSet$curbal(String value);

    String realmGet$message();

    void realmSet$message(String value);

    String realmGet$sourceref();

    void realmSet$sourceref(String value);

    String realmGet$date();

    void realmSet$date(String value);

    String realmGet$time();

    void realmSet$time(String value);
}
