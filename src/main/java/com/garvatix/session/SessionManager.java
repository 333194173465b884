/*
 * Wraps the app's default SharedPreferences as a store for login details, server settings parsed
 * from a JSON reply, numbered device entries and a few string flags. Every setter opens a new
 * editor, puts its keys and calls apply, so writes are queued to disk asynchronously while reads
 * through prefs in this process see the new value at once. Getters never throw for a missing key
 * and return fixed defaults such as "", "0" or "false" instead. saveServerConfig and saveDevice
 * must succeed before their getters return real data. hasAllDeviceItems reports whether saveDevice
 * has filled keys "0" to "31".
 */
package com.garvatix.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garvatix.config.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

public class SessionManager {
    Context context;
    SharedPreferences prefs;
    /**
     * Shared by all write methods and reassigned on every write, so it only ever holds the most
     * recently opened editor. Each write path calls prefs.edit() again before use rather than
     * relying on an earlier editor.
     */
    SharedPreferences.Editor editor;
    private static String TAG = "a";

    /**
     * Initialises the shared image loader if nothing has done so yet, then binds prefs to the
     * app's default preferences file. Every SessionManager therefore reads and writes the same
     * keys, whichever context of the app it was built with.
     */
    public SessionManager(Context context) {
        this.context = context;
        ImageLoader imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Stores the five login values under fixed keys, each with its own edit and apply. A null
     * argument is treated by SharedPreferences as removing that key, so the matching getter then
     * falls back to its default.
     */
    public void saveLoginSession(Context activity, String auto, String loginID, String userPass, String loginMob, String loginBal) {
        editor = prefs.edit();
        editor.putString("AUTO", auto);
        editor.apply();
        editor = prefs.edit();
        editor.putString("LOGIN_ID", loginID);
        editor.apply();
        editor = prefs.edit();
        editor.putString("USERPASS", userPass);
        editor.apply();
        editor = prefs.edit();
        editor.putString("LOGIN_MOB", loginMob);
        editor.apply();
        editor = prefs.edit();
        editor.putString("LOGIN_BAL", loginBal);
        editor.apply();

        // The write notice is logged only in debug builds.
        if(BuildConfig.DEBUG) {
            Log.d(TAG, "modified!");
        }
    }
    /**
     * Returns "logout" when saveLoginSession has never stored AUTO.
     */
    public String getAuto() {
        return prefs.getString("AUTO", "logout");
    }

    public String getLoginId() {
        return prefs.getString("LOGIN_ID", "");
    }
    /**
     * Defaults differ between keys: the password falls back to "0" and the balance to "0.0", while
     * the login ID and mobile fall back to "". A caller testing for "not set" has to compare with
     * the matching default.
     */
    public String getUserPass() {
        return prefs.getString("USERPASS", "0");
    }
    public String getLoginMobile() {
        return prefs.getString("LOGIN_MOB", "");
    }
    public String getLoginBalance() {return prefs.getString("LOGIN_BAL", "0.0"); }

    /**
     * LOGIN_OLD_ID is kept apart from LOGIN_ID, and saveLoginSession never writes it, so it keeps
     * its value across new login saves until this setter runs again.
     */
    public void setLoginOldId(String oldid) {
        editor = prefs.edit();
        editor.putString("LOGIN_OLD_ID", oldid);
        editor.apply();
    }
    public String getLoginOldId() {return prefs.getString("LOGIN_OLD_ID", "0"); }

    /**
     * Stores the icon path string as given; getIconPath returns "" until this has been called.
     */
    public void setIconPath(String path) {
        editor = prefs.edit();
        editor.putString("ICON", path);
        editor.apply();

        if(BuildConfig.DEBUG) {
            Log.d(TAG, "path set session modified!");
        }
    }
    public String getIconPath() {
        return prefs.getString("ICON", "");
    }

    /**
     * Parses the reply as a JSON object, reads a nested object stored as a string under a fixed
     * key, and copies its fields into flat preference keys, with the whole reply kept under
     * "response". Text that is not a JSON object throws at the first parse and ends in the catch.
     * Every field is read with getString or getInt before any write happens, so one missing field
     * throws early and leaves all previously stored server settings untouched.
     */
    public void saveServerConfig(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if ((!response.equals("null")) && (!response.equals("")) && (!response.equals("[]"))) {
                if(response.length() > 0) {
                    // The nested object is read as a string value and parsed a second time into
                    // its own JSONObject.
                    JSONObject childObjs = new JSONObject(jsonObject.getString("com.garvatix"));

                    String http = childObjs.getString("http");
                    String ip = childObjs.getString("ip");
                    String port = childObjs.getString("port");
                    // port is read twice, as raw text and as an int. getInt accepts a JSON number
                    // or numeric text such as "8080" and throws for other text, which sends the
                    // whole save to the catch.
                    int port_int = childObjs.getInt("port");
                    String notice = childObjs.getString("notice");
                    String enableoffers = childObjs.getString("enableoffers");
                    String offers = childObjs.getString("offers");
                    String enableoffersmob = childObjs.getString("enableoffersmob");
                    String offersmob = childObjs.getString("offersmob");
                    String enableoffersd2h = childObjs.getString("enableoffersd2h");
                    String offersd2h = childObjs.getString("offersd2h");
                    String enableofferstatasky = childObjs.getString("enableofferstatasky");
                    String offerstatasky = childObjs.getString("offerstatasky");
                    String enableoffersdishtv = childObjs.getString("enableoffersdishtv");
                    String offersdishtv = childObjs.getString("offersdishtv");
                    String version = childObjs.getString("version");
                    String forcestop = childObjs.getString("forcestop");
                    String dist = childObjs.getString("dist");

                    // Nothing is written unless both ip and port are non-empty, so a reply with a
                    // blank address keeps the previously stored server settings.
                    if(!ip.equals("")) {
                        if(!port.equals("")) {
                            if (jsonObject.has("com.garvatix")) {
                                // Values are stored exactly as the reply's strings. Flags such as
                                // enableoffers stay as text like "true", and their getters return
                                // that text unchanged, or "false" when the key is missing.
                                editor = prefs.edit();
                                editor.putString("http", http);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("ip", ip);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("port", port);
                                editor.apply();
                                editor = prefs.edit();
                                // Stored as an int under its own key next to the string port, so a
                                // reader can take either form.
                                editor.putInt("portint", port_int);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("enableoffers", enableoffers);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("offers", offers);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("enableoffersmob", enableoffersmob);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("offersmob", offersmob);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("enableoffersd2h", enableoffersd2h);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("offersd2h", offersd2h);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("enableofferstatasky", enableofferstatasky);
                                editor.apply();
                                editor = prefs.edit();

                                editor.putString("offerstatasky", offerstatasky);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("enableoffersdishtv", enableoffersdishtv);
                                editor.apply();
                                editor = prefs.edit();

                                editor.putString("offersdishtv", offersdishtv);
                                editor.apply();

                                editor = prefs.edit();
                                editor.putString("notice", notice);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("version", version);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("forcestop", forcestop);
                                editor.apply();
                                editor = prefs.edit();
                                editor.putString("dist", dist);
                                editor.apply();
                                editor = prefs.edit();
                                // The raw reply is written last, so getResponse only changes after
                                // every field above has been stored.
                                editor.putString("response", response);
                                editor.apply();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            // The report carries the received reply text as the exception message instead of e, so
            // the crash log shows what arrived. The parse error itself is logged only in debug
            // builds.
            Crashlytics.logException(new Exception(response));
            if(BuildConfig.DEBUG) Log.e(TAG, e.toString());
        }
    }

    /**
     * These defaults apply until saveServerConfig has succeeded: scheme "http", empty ip, port
     * "0", offer flags "false" and offer texts "".
     */
    public String getHttp(){return prefs.getString("http", "http");}
    public String getIp(){return prefs.getString("ip", "");}
    public String getPort(){return prefs.getString("port", "0");}
    public String getEnableOffersMob(){return prefs.getString("enableoffersmob", "false");}
    public String getOffersMob(){return prefs.getString("offersmob", "");}
    public String getEnableOffersD2h(){return prefs.getString("enableoffersd2h", "false");}
    public String getOffersD2h(){return prefs.getString("offersd2h", "");}
    public String getEnableOffersStatAsky(){return prefs.getString("enableofferstatasky", "false");}
    public String getOffersStatAsky(){return prefs.getString("offerstatasky", "");}
    public String getEnableOffersDishTv(){return prefs.getString("enableoffersdishtv", "false");}
    public String getOffersDishTv(){return prefs.getString("offersdishtv", "");}
    /**
     * version falls back to "0" and forcestop to "false" when no server config has been stored.
     */
    public String getVersion(){return prefs.getString("version", "0");}
    public String getForceStop(){return prefs.getString("forcestop", "false");}
    public String getNotice(){return prefs.getString("notice", "");}
    public String getResponse(){return prefs.getString("response", "");}

    /**
     * Stores the close flag as a string; getClose reads "false" until this has been called.
     */
    public void setClose(String close) {
        editor = prefs.edit();
        editor.putString("CLOSE", close);
        editor.apply();
    }
    public String getClose() {
        return prefs.getString("CLOSE", "false");
    }

    /**
     * distlogin is its own key, separate from the "dist" value written by saveServerConfig; its
     * default is "false".
     */
    public void setDistLogin(String distlogin) {
        editor = prefs.edit();
        editor.putString("distlogin", distlogin);
        editor.apply();
    }
    public String getDistLogin() {
        return prefs.getString("distlogin", "false");
    }


    //============================================================================================= DEV

    public void saveDevice(String json) {
        // Copies keys "0" to "35" of a JSON object into preferences under the same names, then
        // stores the whole text under DEV. Input equal to "null", "" or "{}" is ignored and
        // nothing is written. Keys are read and applied one at a time, so a missing key throws
        // after all lower keys were already stored. For example, an object holding only "0" to "9"
        // stores those ten and stops, leaving "10" onward and DEV at their old values.
        try {
            if ((!json.equals("null")) && (!json.equals("")) && (!json.equals("{}"))) {
               // Text that is not a JSON object, such as "[]", throws here before any write and
               // goes to the catch.
               JSONObject jsonObject = new JSONObject(json);

                editor = prefs.edit();
                editor.putString("0", jsonObject.getString("0"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("1", jsonObject.getString("1"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("2", jsonObject.getString("2"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("3", jsonObject.getString("3"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("4", jsonObject.getString("4"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("5", jsonObject.getString("5"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("6", jsonObject.getString("6"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("7", jsonObject.getString("7"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("8", jsonObject.getString("8"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("9", jsonObject.getString("9"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("10", jsonObject.getString("10"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("11", jsonObject.getString("11"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("12", jsonObject.getString("12"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("13", jsonObject.getString("13"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("14", jsonObject.getString("14"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("15", jsonObject.getString("15"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("16", jsonObject.getString("16"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("17", jsonObject.getString("17"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("18", jsonObject.getString("18"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("19", jsonObject.getString("19"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("20", jsonObject.getString("20"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("21", jsonObject.getString("21"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("22", jsonObject.getString("22"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("23", jsonObject.getString("23"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("24", jsonObject.getString("24"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("25", jsonObject.getString("25"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("26", jsonObject.getString("26"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("27", jsonObject.getString("27"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("28", jsonObject.getString("28"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("29", jsonObject.getString("29"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("30", jsonObject.getString("30"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("31", jsonObject.getString("31"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("32", jsonObject.getString("32"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("33", jsonObject.getString("33"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("34", jsonObject.getString("34"));
                editor.apply();
                editor = prefs.edit();
                editor.putString("35", jsonObject.getString("35"));
                editor.apply();

                //Save device as STRING
                editor = prefs.edit();
                // DEV is written last, so it only changes when all 36 numbered entries were
                // present and stored.
                editor.putString("DEV", json);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("SDH");
            Crashlytics.logException(e);
        }
    }

    /**
     * Item 0 falls back to "false" while the other item getters fall back to "". hasAllDeviceItems
     * reads "0" with a default of "", so an unset item 0 counts as missing there even though this
     * getter reports "false".
     */
    public String getDeviceItem0(){return prefs.getString("0", "false");}
    public String getDeviceItem1(){return prefs.getString("1", "");}
    public String getDeviceItem2(){return prefs.getString("2", "");}
    public String getDeviceItem4(){return prefs.getString("4", "");}
    public String getDeviceItem5(){return prefs.getString("5", "");}
    public String getDeviceItem6(){return prefs.getString("6", "");}
    public String getDeviceItem7(){return prefs.getString("7", "");}
    public String getDeviceItem9(){return prefs.getString("9", "");}
    public String getDeviceItem10(){return prefs.getString("10", "");}
    public String getDeviceItem11(){return prefs.getString("11", "");}
    public String getDeviceItem12(){return prefs.getString("12", "");}
    public String getDeviceItem13(){return prefs.getString("13", "");}
    public String getDeviceItem14(){return prefs.getString("14", "");}
    public String getDeviceItem15(){return prefs.getString("15", "");}
    public String getDeviceItem16(){return prefs.getString("16", "");}
    public String getDeviceItem17(){return prefs.getString("17", "");}
    public String getDeviceItem18(){return prefs.getString("18", "");}
    public String getDeviceItem19(){return prefs.getString("19", "");}
    public String getDeviceItem20(){return prefs.getString("20", "");}
    public String getDeviceItem21(){return prefs.getString("21", "");}
    public String getDeviceItem22(){return prefs.getString("22", "");}
    public String getDeviceItem23(){return prefs.getString("23", "");}
    public String getDeviceItem24(){return prefs.getString("24", "");}
    public String getDeviceItem25(){return prefs.getString("25", "");}
    public String getDeviceItem26(){return prefs.getString("26", "");}
    public String getDeviceItem27(){return prefs.getString("27", "");}
    public String getDeviceItem28(){return prefs.getString("28", "");}
    public String getDeviceItem31(){return prefs.getString("31", "");}
    public String getDeviceItem32(){return prefs.getString("32", "");}
    public String getDeviceItem33(){return prefs.getString("33", "");}
    public String getDeviceItem34(){return prefs.getString("34", "");}
    public String getDeviceItem35(){return prefs.getString("35", "");}

    /**
     * Returns false at the first key from "0" to "31" whose stored value is absent or empty, and
     * true otherwise. Keys "32" to "35" are not checked. For example, after a saveDevice call that
     * threw at key "33", keys "0" to "32" are set and this returns true. A value that saveDevice
     * stored as "" also counts as missing.
     */
    public boolean hasAllDeviceItems(){
        boolean hasAll = true;
        if (prefs.getString("0", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("1", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("2", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("3", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("4", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("5", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("6", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("7", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("8", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("9", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("10", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("11", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("12", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("13", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("14", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("15", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("16", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("17", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("18", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("19", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("20", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("21", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("22", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("23", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("24", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("25", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("26", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("27", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("28", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("29", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("30", "").equals("")){
            hasAll = false;
            return hasAll;
        }
        if (prefs.getString("31", "").equals("")){
            hasAll = false;
            return hasAll;
        }

        return hasAll;
    }
    //============================================================================================= REF

    public void setSignupRef(String signupref) {
        editor = prefs.edit();
        editor.putString("SREF", signupref);
        editor.apply();
    }
    public String getSignupRef() {
        return prefs.getString("SREF", "0");
    }



}
