package com.garvatix.models;

import io.realm.af;
import io.realm.internal.m;
import io.realm.w;

/**
 * Stored transaction. A getter and setter sharing a letter often touch different fields; p() reads
 * sourceRef while p(String) writes balance, and l() reads customerRef while l(String) writes
 * transId. Check the pairing before calling any letter accessor directly.
 */
public class TransactionRecord extends w implements af {
    private String customerRef;
    private String phone;
    private String operatorName;
    private String accountNumber;
    private String sourceRef;
    private String amount;
    private String gateway;
    private String remark;
    private String transId;
    private int retryCount;
    private String receiver;
    private String status;
    private String bankRef;
    private String balance;
    private String errorMessage;
    private String mobile;
    private String description;
    private String createdAt;

    /**
     * Starts every text field as "" and retryCount as 0, so getters on a new record return no
     * null. customerRef alone starts as "0".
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
        // Order follows the parameters: d sets customerRef, and e through t set phone up to
        // createdAt, with a(int) for retryCount.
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
     * p(String) writes balance; sourceRef is read through p() and has no public setter.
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
        return mobile;
    }

    @Override
    public String B() {
        return description;
    }

    @Override
    public String C() {
        return createdAt;
    }

    @Override
    public void a(int i) {
        this.retryCount = i;
    }

    @Override
    public void d(String s) {
        this.customerRef = s;
    }

    @Override
    public void e(String s) {
        this.phone = s;
    }


    @Override
    public void f(String s) {
        this.operatorName = s;
    }

    @Override
    public void g(String s) {
        this.accountNumber = s;
    }

    @Override
    public void h(String s) {
        this.sourceRef = s;
    }

    @Override
    public void i(String s) {
        this.amount = s;
    }

    @Override
    public void j(String s) {
        this.gateway = s;
    }


    @Override
    public void k(String s) {
        this.remark = s;
    }

    @Override
    public String l() {
        return customerRef;
    }

    @Override
    public void l(String s) {
        this.transId = s;
    }


    @Override
    public String m() {
        return phone;
    }

    @Override
    public void m(String s) {
        this.receiver = s;
    }

    @Override
    public String n() {
        return operatorName;
    }

    @Override
    public void n(String s) {
        this.status = s;
    }

    @Override
    public String o() {
        return accountNumber;
    }

    @Override
    public void o(String s) {
        this.bankRef = s;
    }

    @Override
    public String p() {
        return sourceRef;
    }

    @Override
    public void p(String s) {
        this.balance = s;
    }

    @Override
    public String q() {
        return amount;
    }

    @Override
    public void q(String s) {
        this.errorMessage = s;
    }

    @Override
    public String r() {
        return gateway;
    }

    @Override
    public void r(String s) {
        this.mobile = s;
    }

    @Override
    public String s() {
        return remark;
    }

    @Override
    public void s(String s) {
        this.description = s;
    }

    @Override
    public String t() {
        return transId;
    }

    @Override
    public void t(String s) {
        this.createdAt = s;
    }

    @Override
    public int u() {
        return retryCount;
    }

    @Override
    public String v() {
        return receiver;
    }

    @Override
    public String w() {
        return status;
    }

    @Override
    public String x() {
        return bankRef;
    }

    @Override
    public String y() {
        return balance;
    }

    @Override
    public String z() {
        return errorMessage;
    }
}
