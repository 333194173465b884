/*
 * Empty serializable base class extended by DefaultRecord and RechargeLimit.
 */
package com.garvatix.models;

import java.io.Serializable;

public class BaseRecord implements Serializable {
}
