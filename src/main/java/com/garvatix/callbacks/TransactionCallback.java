/*
 * Callback that gets a transaction outcome with session, record, source reference and reply text.
 */
package com.garvatix.callbacks;

import com.garvatix.models.DefaultRecord;
import com.garvatix.session.SessionManager;

public interface TransactionCallback {
    public void onTransactionResult(SessionManager session, DefaultRecord record, String srcRef, String oR);
}
