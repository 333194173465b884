/*
 * Bare BaseRecord subtype, the record type that TransactionCallback passes to its result method.
 */
package com.garvatix.models;

public class DefaultRecord extends BaseRecord {
}
