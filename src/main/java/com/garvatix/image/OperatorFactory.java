/*
 * Builds a new list of fifteen fixed ContactRecord entries on each call. Each entry pairs an
 * upper-case code, a one-letter code and an M or D group with an icon path read from the session.
 * Letters repeat across the groups (V, B and C each appear under both M and D), so only the letter
 * and the group together tell entries apart.
 */
package com.garvatix.image;

import com.garvatix.models.ContactRecord;
import com.garvatix.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class OperatorFactory {

    public static List<ContactRecord> buildOperators(SessionManager sessionManager){

        List<ContactRecord> operators = new ArrayList<ContactRecord>();
        // Each icon path is getIconPath(), then a display name, then getDeviceItem27(), and both
        // getters are called again for every entry; if they return p and s, AIRTEL gets p +
        // "Airtel" + s.
        operators.add(new ContactRecord("AIRTEL", "A", "M", sessionManager.getIconPath() + "Airtel" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("AIRCEL", "C", "M", sessionManager.getIconPath() + "Aircel" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("BSNL", "B", "M", sessionManager.getIconPath() + "BSNL " + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("IDEA", "I", "M", sessionManager.getIconPath() + "Idea" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("VODAFONE", "V", "M", sessionManager.getIconPath() + "Vodafone" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("AIRTELDTH", "L", "M", sessionManager.getIconPath() + "Airtel DTH" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("DOCOMO", "N", "M", sessionManager.getIconPath() + "Docomo" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("TATASKY", "T", "D", sessionManager.getIconPath() + "Tata Sky" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("VIDEOCOND2H", "V", "D", sessionManager.getIconPath() + "Videocon D2h" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("DISHTV", "D", "D", sessionManager.getIconPath() + "Dish TV " + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("BIGTV", "B", "D", sessionManager.getIconPath() + "Big TV " + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("SUNDIRECT", "S", "D", sessionManager.getIconPath() + "Sun Direct" + sessionManager.getDeviceItem27()));
        // CESC and WBSEDCL have an empty name, so their path is just getIconPath() followed by
        // getDeviceItem27(); the names for BSNL, Dish TV and Big TV keep a trailing space.
        operators.add(new ContactRecord("CESC", "C", "D", sessionManager.getIconPath() + "" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("WBSEDCL", "W", "D", sessionManager.getIconPath() + "" + sessionManager.getDeviceItem27()));
        operators.add(new ContactRecord("JIO", "J", "D", sessionManager.getIconPath() + "Jio" + sessionManager.getDeviceItem27()));

        return operators;
    }
}
