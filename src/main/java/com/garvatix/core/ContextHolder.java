/*
 * Keeps the Context passed to its constructor in a package-private field.
 */
package com.garvatix.core;

import android.content.Context;

public class ContextHolder {
     Context appContext;

    public ContextHolder(Context appContext) {
       this.appContext= appContext;
    }
}
