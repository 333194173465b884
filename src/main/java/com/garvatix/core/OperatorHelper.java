/*
 * Translates operator codes into display names and short recharge codes. It uses exact,
 * case-sensitive string comparisons checked top to bottom and returns at the first match. Both
 * methods are static and need no instance.
 */
package com.garvatix.core;

import android.app.Activity;

public class OperatorHelper extends Activity {

    /*
     * Change operator full name
     * */
    public static String toDisplayName(String opcode) {
        // Unknown codes return an empty string, and a null code throws NullPointerException. Some
        // codes share one display name, and some names end with a space.
        if (opcode.equals("AIRCEL")) return "AirCel";
        if (opcode.equals("AIRTEL")) return "AirTel";
        if (opcode.equals("BSNL")) return "BSNL";
        if (opcode.equals("IDEA")) return "Idea";
        if (opcode.equals("IDEA-1")) return "Idea";
        if (opcode.equals("VODAFONE")) return "Vodafone";
        if (opcode.equals("AIRTELDTH")) return "Airtel DTH";
        if (opcode.equals("DOCOMO")) return "Docomo";
        if (opcode.equals("TATASKY")) return "Tata Sky";
        if (opcode.equals("VIDEOCOND2H")) return "Videocon D2h";
        if (opcode.equals("DISHTV")) return "Dish TV ";
        if (opcode.equals("BIGTV")) return "Big TV ";
        if (opcode.equals("SUNDIRECT")) return "Sun Direct";
        if (opcode.equals("JIO")) return "Jio";
        if (opcode.equals("JIO DIGITAL")) return "Jio";
        if (opcode.equals("UNINOR")) return "Uninor";
        if (opcode.equals("RELIANCEBIGTV")) return "Big TV ";
        if (opcode.equals("TELENOR")) return "Uninor";

        return "";
    }

    /*
     * Change operator code
     * */
    public static String toOperatorCode(String opcode) {
        // Only five codes have a short code; any other input, including codes known to
        // toDisplayName, returns "0".
        if (opcode.equals("AIRTEL")) return "RA";
        if (opcode.equals("IDEA")) return "RI";
        if (opcode.equals("VODAFONE")) return "RV";
        if (opcode.equals("DOCOMO")) return "RN";
        if (opcode.equals("TELENOR")) return "RT";
        return "0";
    }
}
