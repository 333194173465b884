/*
 * Realm-persisted model with four text fields, each read and written through a realmGet$/realmSet$
 * pair that the public getters and setters call. Because every value passes through that pair, a
 * Realm proxy subclass that overrides it sees all reads and writes, while a plain instance just
 * uses the fields.
 */
package com.garvatix.models;

import io.realm.RealmObject;
import io.realm.com_garvatix_models_ContactRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Stored operator: phoneNumber holds the operator name, name its code, email the service type
 * ("M" or "D") and address the icon path. Public getters and setters route through the Realm
 * accessors.
 */
public class ContactRecord extends RealmObject implements com_garvatix_models_ContactRecordRealmProxyInterface {
    private String phoneNumber;
    private String name;
    private String email;
    private String address;

    public ContactRecord() {
        // A Realm proxy instance needs its object context injected before any accessor runs; plain
        // instances skip this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Arguments map by position: number goes to phoneNumber, the other three to the field of the
     * same name.
     */
    public ContactRecord(String number, String name, String email, String address) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values go through the realmSet$ methods, not the fields, so a proxy subclass receives
        // them too.
        realmSet$phoneNumber(number);
        realmSet$name(name);
        realmSet$email(email);
        realmSet$address(address);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    /**
     * On an unmanaged instance these overrides read or write the backing field directly.
     */
    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public void realmSet$phoneNumber(String s) {
        this.phoneNumber = s;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String s) {
        this.name = s;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String s) {
        this.email = s;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String s) {
        this.address = s;
    }
}
