/*
 * Realm-persisted transaction model with eighteen fields, seventeen text and one int. Every field
 * has a realmGet$/realmSet$ pair holding the raw access, and the public accessors call through
 * those pairs. Public getters exist for only some fields, and public setters only for transid,
 * status and curbal, the three fields TransactionFragment writes from a status reply. Records are
 * found by the sourceref field, which TransactionFragment queries by that exact name.
 */
package com.garvatix.models;

import io.realm.RealmObject;
import io.realm.com_garvatix_models_TransactionRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Stored transaction. Public getters and setters route through the Realm accessors.
 */
public class TransactionRecord extends RealmObject implements com_garvatix_models_TransactionRecordRealmProxyInterface {
    private String id;
    private String userid;
    private String authnumber;
    private String opcode;
    private String opname;
    private String opurl;
    private String number;
    private String amount;
    /**
     * Filled from a status reply's transid, and only when that value is non-empty.
     */
    private String transid;
    /**
     * Integer amount kept beside the text amount; nothing in this class keeps the two in step.
     */
    private int intamt;
    private String type;
    /**
     * Compared against the session's status values; records whose status equals getDeviceItem20()
     * are the ones TransactionFragment sends status requests for.
     */
    private String status;
    private String balance;
    /**
     * Overwritten from a status reply's curbal when that value is non-empty; balance has no public
     * setter and keeps its constructed value.
     */
    private String curbal;
    private String message;
    /**
     * Lookup key for records: queries name it with the string "sourceref", so renaming this field
     * breaks those queries.
     */
    private String sourceref;
    private String date;
    private String time;

    /**
     * Starts every text field as "" and intamt as 0, so getters on a new record return no
     * null. id alone starts as "0".
     */
    public TransactionRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id("0");
        realmSet$userid("");
        realmSet$authnumber("");
        realmSet$opcode("");
        realmSet$opname("");
        realmSet$opurl("");
        realmSet$number("");
        realmSet$amount("");
        realmSet$transid("");
        realmSet$intamt(0);
        realmSet$type("");
        realmSet$status("");
        realmSet$balance("");
        realmSet$curbal("");
        realmSet$message("");
        realmSet$sourceref("");
        realmSet$date("");
        realmSet$time("");
    }

    /**
     * Writes the same defaults as the no-arg constructor, then overwrites every one of them with
     * its argument, so none of the defaults survive: passing null for status, for example, stores
     * null rather than "". Seventeen of the arguments are Strings taken by position, so two
     * swapped text arguments compile and are stored in the wrong fields.
     */
    public TransactionRecord(String id, String userid, String authnumber, String opcode, String opname, String opurl, String number, String amount, String transid, int intamt, String type, String status, String balance, String curbal, String message, String sourceref, String date, String time) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id("0");
        realmSet$userid("");
        realmSet$authnumber("");
        realmSet$opcode("");
        realmSet$opname("");
        realmSet$opurl("");
        realmSet$number("");
        realmSet$amount("");
        realmSet$transid("");
        realmSet$intamt(0);
        realmSet$type("");
        realmSet$status("");
        realmSet$balance("");
        realmSet$curbal("");
        realmSet$message("");
        realmSet$sourceref("");
        realmSet$date("");
        realmSet$time("");
        realmSet$id(id);
        realmSet$userid(userid);
        realmSet$authnumber(authnumber);
        realmSet$opcode(opcode);
        realmSet$opname(opname);
        realmSet$opurl(opurl);
        realmSet$number(number);
        realmSet$amount(amount);
        realmSet$transid(transid);
        realmSet$intamt(intamt);
        realmSet$type(type);
        realmSet$status(status);
        realmSet$balance(balance);
        realmSet$curbal(curbal);
        realmSet$message(message);
        realmSet$sourceref(sourceref);
        realmSet$date(date);
        realmSet$time(time);
    }


    public String getOpname() {
        return realmGet$opname();
    }

    public String getOpurl() {
        return realmGet$opurl();
    }

    public String getNumber() {
        return realmGet$number();
    }

    public String getAmount() {
        return realmGet$amount();
    }

    /**
     * The public name is TransId while the field and its Realm accessors use transid.
     */
    public String getTransId() {
        return realmGet$transid();
    }

    /**
     * Called inside a Realm write when a reply carries a non-empty transaction id.
     */
    public void setTransId(String transId) {
        realmSet$transid(transId);
    }

    public String getStatus() {
        return realmGet$status();
    }

    /**
     * Holds one of the session's status values, chosen in TransactionFragment.onStatus from the
     * reply status.
     */
    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getBalance() {
        return realmGet$balance();
    }

    /**
     * Called inside a Realm write when a reply carries a non-empty balance.
     */
    public void setCurbal(String curbal) {
        realmSet$curbal(curbal);
    }

    public String getCurbal() {
        return realmGet$curbal();
    }

    /**
     * Gives the key that TransactionFragment uses to send a status request for this record.
     */
    public String getSourceref() {
        return realmGet$sourceref();
    }

    public String getDate() {
        return realmGet$date();
    }

    public String getTime() {
        return realmGet$time();
    }

    /**
     * Each override below reads or writes its field directly, in no particular order; every field
     * has both a getter and a setter among them.
     */
    @Override
    public String realmGet$sourceref() {
        return sourceref;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    /**
     * Only the two constructors call this; no public setter for intamt exists.
     */
    @Override
    public void realmSet$intamt(int i) {
        this.intamt = i;
    }

    @Override
    public void realmSet$id(String s) {
        this.id = s;
    }

    @Override
    public void realmSet$userid(String s) {
        this.userid = s;
    }


    @Override
    public void realmSet$authnumber(String s) {
        this.authnumber = s;
    }

    @Override
    public void realmSet$opcode(String s) {
        this.opcode = s;
    }

    @Override
    public void realmSet$opname(String s) {
        this.opname = s;
    }

    @Override
    public void realmSet$opurl(String s) {
        this.opurl = s;
    }

    @Override
    public void realmSet$number(String s) {
        this.number = s;
    }


    @Override
    public void realmSet$amount(String s) {
        this.amount = s;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$transid(String s) {
        this.transid = s;
    }


    @Override
    public String realmGet$userid() {
        return userid;
    }

    @Override
    public void realmSet$type(String s) {
        this.type = s;
    }

    @Override
    public String realmGet$authnumber() {
        return authnumber;
    }

    @Override
    public void realmSet$status(String s) {
        this.status = s;
    }

    @Override
    public String realmGet$opcode() {
        return opcode;
    }

    @Override
    public void realmSet$balance(String s) {
        this.balance = s;
    }

    @Override
    public String realmGet$opname() {
        return opname;
    }

    @Override
    public void realmSet$curbal(String s) {
        this.curbal = s;
    }

    @Override
    public String realmGet$opurl() {
        return opurl;
    }

    @Override
    public void realmSet$message(String s) {
        this.message = s;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$sourceref(String s) {
        this.sourceref = s;
    }

    @Override
    public String realmGet$amount() {
        return amount;
    }

    @Override
    public void realmSet$date(String s) {
        this.date = s;
    }

    @Override
    public String realmGet$transid() {
        return transid;
    }

    @Override
    public void realmSet$time(String s) {
        this.time = s;
    }

    @Override
    public int realmGet$intamt() {
        return intamt;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$balance() {
        return balance;
    }

    @Override
    public String realmGet$curbal() {
        return curbal;
    }

    @Override
    public String realmGet$message() {
        return message;
    }
}
