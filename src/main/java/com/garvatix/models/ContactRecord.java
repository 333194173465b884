package com.garvatix.models;

import io.realm.internal.m;
import io.realm.k;
import io.realm.w;

/**
 * Stored contact. Public getters and setters route through e/f/g/h, which pair in order with phone
 * number, name, email and address.
 */
public class ContactRecord extends w implements k {
    private String phoneNumber;
    private String name;
    private String email;
    private String address;

    public ContactRecord() {
        if (this instanceof m) {
            ((m) this).n_();
        }
    }

    /**
     * Values go through the same accessors as the setters, so null arguments are stored as null.
     */
    public ContactRecord(String number, String name, String email, String address) {
        if (this instanceof m) {
            ((m) this).n_();
        }
        e(number);
        f(name);
        g(email);
        h(address);
    }

    public String getPhoneNumber() {
        return e();
    }

    public void setPhoneNumber(String phoneNumber) {
        e(phoneNumber);
    }

    public String getName() {
        return f();
    }

    public void setName(String name) {
        f(name);
    }

    public String getEmail() {
        return g();
    }

    public void setEmail(String email) {
        g(email);
    }

    public String getAddress() {
        return h();
    }

    public void setAddress(String address) {
        h(address);
    }

    @Override
    public String e() {
        return phoneNumber;
    }

    @Override
    public void e(String s) {
        this.phoneNumber = s;
    }

    @Override
    public String f() {
        return name;
    }

    @Override
    public void f(String s) {
        this.name = s;
    }

    @Override
    public String g() {
        return email;
    }

    @Override
    public void g(String s) {
        this.email = s;
    }

    @Override
    public String h() {
        return address;
    }

    @Override
    public void h(String s) {
        this.address = s;
    }
}
