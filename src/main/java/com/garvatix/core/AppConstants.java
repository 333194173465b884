/*
 * Holds app-wide values as public static fields: preference and API parameter keys, header and
 * action names, colors, user-facing messages, menu titles and timing numbers. None of the fields
 * is final, so any code can reassign them. A few fields (appContext, retryCount, initialized,
 * store) are shared runtime state rather than fixed values, and readers see whatever was last
 * written, with no synchronization.
 */
package com.garvatix.core;

import android.content.Context;

import com.garvatix.callbacks.TransactionCallback;

public class AppConstants {
    public static String PREFS_NAME = "garvatix";
    /**
     * Built by concatenation, so the value is "garvatix_close".
     */
    public static String CLOSE_KEY = "garvatix" + "_close";

    public static String ICON_PATH_KEY = "iconpath";
    public static String PARAMS_KEY = "parms";
    public static String OPERATORS_LOADED_MESSAGE = "Operators Loaded Successfully";
    public static String APP_VERSION_NAME = "1.5";
    public static String VERSION_KEY = "version";
    public static String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Colors are hex strings. The first three have eight digits with alpha first, while
     * COLOR_PURPLE has six and so carries no alpha part.
     */
    public static String COLOR_GREEN = "#ff43ba02";
    public static String COLOR_BLUE = "#ff33b5e5";
    public static String COLOR_PURPLE = "#9C27B0";
    public static String COLOR_RED = "#ffff4444";
    public static String UPLOAD_DIR_ERROR = "Oops! Failed create  Android File Upload directory";
    /**
     * Null until some code assigns it, so readers must expect null before then.
     */
    public static Context appContext;
    public static String LOGOUT_ACTION = "logout";
    public static String DEFAULT_CODE = "00";
    /**
     * Shared counter that starts at 0; every reader and writer sees the same value.
     */
    public static int retryCount = 0;
    public static String VERSION_PREFIX = "Version ";
    public static String VERSION_LETTER = "v";
    /**
     * Both store prefixes end with "id=", so the app's package name is appended to form the full
     * address, as RechargesFragment does.
     */
    public static String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";
    public static String MARKET_URL = "market://details?id=";
    /**
     * 3600 is one hour when counted in seconds.
     */
    public static long SESSION_TIMEOUT_SECONDS = 3600;
    /**
     * Read as milliseconds, 3000 is three seconds; LONG_TIMEOUT_MS below is 5000, or five seconds.
     */
    public static int SHORT_DELAY_MS = 3000;
    public static boolean FLAG_ENABLED = true;

    public static String CHANGE_PASSWORD_TITLE = "Change Password";
    /**
     * This and BALANCE_MESSAGE both end with the rupee sign and a space, so an amount appended
     * directly reads as the sign, a space, then for example 100.
     */
    public static String RUPEE_SYMBOL = "\u20B9 ";
    public static String BALANCE_MESSAGE = " Your account balance is \u20B9 ";

    public static boolean initialized = false;
    //api params key
    public static String TYPE_KEY = "type";
    public static String OPCODE_KEY = "OPCODE";
    public static String OPICON_KEY = "OPICON";
    public static String OPNAME_KEY = "OPNAME";
    public static String AMOUNT_KEY = "AMOUNT";
    public static String MOBILE_KEY = "MOB_NO";
    public static String OP_CODE_KEY = "OP_CODE";
    public static int LONG_TIMEOUT_MS = 5000;
    public static String PLEASE_WAIT_MESSAGE = "please wait...";
    /* TRANSATION CALLBACK */
    public static TransactionCallback store;

    //toast message

    public  static  String          RESOURCE_NOT_FOUND_MESSAGE     = "The requested resource could not be found but may be available in the future.";
    public  static  String          GENERIC_ERROR_MESSAGE          = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable" ;
    /**
     * Contains <br/> tags, so it needs HTML rendering such as Html.fromHtml; shown as plain text,
     * the tags appear literally.
     */
    public  static String MAINTENANCE_MESSAGE = "We’ll be back soon!<br/>Sorry for the inconvenience as we’re performing some maintenance at the moment. We’ll be back online shortly!<br/>— Dev Team<br/>";
    public  static  String          GATEWAY_TIMEOUT_MESSAGE        = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server." ;
    public static String INTERNAL_ERROR_TITLE = "Internal Server Error";
    public static String MOBILE_RECHARGE_TITLE = "Mobile Recharge";
    /**
     * The one-letter codes "M" and "D" equal the values RechargesFragment puts under TYPE_KEY for
     * its mobile and DTH menu items.
     */
    public static String MOBILE_TYPE_CODE = "M";
    public static String DTH_RECHARGE_TITLE = "DTH Recharge";
    public static String DTH_TYPE_CODE = "D";
    public static String RECHARGE_STATUS_TITLE = "Recharge Status";
    public static String RECHARGE_REPORT_TITLE = "Recharge Report";
    public static String PAYMENT_REPORT_TITLE = "Payment Report";
    public static String CREATE_USER_TITLE = "Create User";
    public static String TRANSFER_AMOUNT_TITLE = "Transfer Amount";
    public static String BALANCE_CHECK_TITLE = "Balance Check";
    public static String CONTACT_US_TITLE = "Contact Us";
    public static String UPDATE_APP_TITLE = "Update Application";
    public static String CHANGE_PASSWORD_LABEL = "Change Password";
    public static String LOGOUT_TITLE = "Logout";
    public static String BANK_REMITTANCE_TITLE = "Bank Remittence";
    public static String CONNECTION_ERROR_MESSAGE = "Unable To Connect Server Check Status Before Retrying.";
    public static String FETCH_ERROR_MESSAGE = "Fetch Failed";

}
