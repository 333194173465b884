/*
 * Creates one shared OperatorHelper and one NetworkChecker when the class is first loaded.
 */
package com.garvatix.core;

import com.garvatix.network.NetworkChecker;

public class Instances {
    public static OperatorHelper helper = new OperatorHelper();
    public static NetworkChecker networkChecker = new NetworkChecker();
}
