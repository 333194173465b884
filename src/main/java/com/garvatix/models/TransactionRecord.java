package com.garvatix.models;

import io.realm.af;
import io.realm.internal.m;
import io.realm.w;

/**
 * Stored transaction. A getter and setter sharing a letter often touch different fields; p() reads
 * opname while p(String) writes curbal, and l() reads id while l(String) writes
 * transid. Check the pairing before calling any letter accessor directly.
 */
public class TransactionRecord extends w implements af {
    private String id;
    private String userid;
    private String authnumber;
    private String opcode;
    private String opname;
    private String opurl;
    private String number;
    private String amount;
    private String transid;
    private int intamt;
    private String type;
    private String status;
    private String balance;
    private String curbal;
    private String message;
    private String sourceref;
    private String date;
    private String time;

    /**
     * Starts every text field as "" and intamt as 0, so getters on a new record return no
     * null. id alone starts as "0".
     */
    public TransactionRecord() {
        if (this instanceof m) {
            ((m) this).n_();
        }
        d("0");
        e("");
        f("");
        g("");
        h("");
        i("");
        j("");
        k("");
        l("");
        a(0);
        m("");
        n("");
        o("");
        p("");
        q("");
        r("");
        s("");
        t("");
    }

    /**
     * Applies the same defaults, then overwrites every field with the arguments. A null argument
     * therefore replaces the default with null.
     */
    public TransactionRecord(String customerRef, String phone, String operatorName, String accountNumber, String sourceRef, String amount, String gateway, String remark, String transId, int retryCount, String receiver, String status, String bankRef, String balance, String errorMessage, String mobile, String description, String createdAt) {
        if (this instanceof m) {
            ((m) this).n_();
        }
        d("0");
        e("");
        f("");
        g("");
        h("");
        i("");
        j("");
        k("");
        l("");
        a(0);
        m("");
        n("");
        o("");
        p("");
        q("");
        r("");
        s("");
        t("");
        // Order follows the parameters: d sets id, and e through t set userid up to
        // time, with a(int) for intamt.
        d(customerRef);
        e(phone);
        f(operatorName);
        g(accountNumber);
        h(sourceRef);
        i(amount);
        j(gateway);
        k(remark);
        l(transId);
        a(retryCount);
        m(receiver);
        n(status);
        o(bankRef);
        p(balance);
        q(errorMessage);
        r(mobile);
        s(description);
        t(createdAt);
    }


    public String getSourceRef() {
        return p();
    }

    public String getAmount() {
        return q();
    }

    public String getGateway() {
        return r();
    }

    public String getRemark() {
        return s();
    }

    public String getTransId() {
        return t();
    }

    public void setTransId(String transId) {
        l(transId);
    }

    public String getStatus() {
        return w();
    }

    public void setStatus(String status) {
        n(status);
    }

    public String getBankRef() {
        return x();
    }

    /**
     * p(String) writes curbal; opname is read through p() and has no public setter.
     */
    public void setBalance(String balance) {
        p(balance);
    }

    public String getBalance() {
        return y();
    }

    public String getMobile() {
        return A();
    }

    public String getDescription() {
        return B();
    }

    public String getCreatedAt() {
        return C();
    }

    @Override
    public String A() {
        return sourceref;
    }

    @Override
    public String B() {
        return date;
    }

    @Override
    public String C() {
        return time;
    }

    @Override
    public void a(int i) {
        this.intamt = i;
    }

    @Override
    public void d(String s) {
        this.id = s;
    }

    @Override
    public void e(String s) {
        this.userid = s;
    }


    @Override
    public void f(String s) {
        this.authnumber = s;
    }

    @Override
    public void g(String s) {
        this.opcode = s;
    }

    @Override
    public void h(String s) {
        this.opname = s;
    }

    @Override
    public void i(String s) {
        this.opurl = s;
    }

    @Override
    public void j(String s) {
        this.number = s;
    }


    @Override
    public void k(String s) {
        this.amount = s;
    }

    @Override
    public String l() {
        return id;
    }

    @Override
    public void l(String s) {
        this.transid = s;
    }


    @Override
    public String m() {
        return userid;
    }

    @Override
    public void m(String s) {
        this.type = s;
    }

    @Override
    public String n() {
        return authnumber;
    }

    @Override
    public void n(String s) {
        this.status = s;
    }

    @Override
    public String o() {
        return opcode;
    }

    @Override
    public void o(String s) {
        this.balance = s;
    }

    @Override
    public String p() {
        return opname;
    }

    @Override
    public void p(String s) {
        this.curbal = s;
    }

    @Override
    public String q() {
        return opurl;
    }

    @Override
    public void q(String s) {
        this.message = s;
    }

    @Override
    public String r() {
        return number;
    }

    @Override
    public void r(String s) {
        this.sourceref = s;
    }

    @Override
    public String s() {
        return amount;
    }

    @Override
    public void s(String s) {
        this.date = s;
    }

    @Override
    public String t() {
        return transid;
    }

    @Override
    public void t(String s) {
        this.time = s;
    }

    @Override
    public int u() {
        return intamt;
    }

    @Override
    public String v() {
        return type;
    }

    @Override
    public String w() {
        return status;
    }

    @Override
    public String x() {
        return balance;
    }

    @Override
    public String y() {
        return curbal;
    }

    @Override
    public String z() {
        return message;
    }
}
