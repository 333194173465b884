/*
 * Holds two public static lists, empty at start, that any class can read and change.
 */
package com.garvatix.image;

import com.garvatix.models.ContactRecord;

import java.util.ArrayList;
import java.util.List;

public class ProviderRegistry {

    public static List<ContactRecord> providers = new ArrayList<ContactRecord>();
    public static List<Object> items =  new ArrayList<Object>();
}
