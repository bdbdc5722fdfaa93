/*
 * Names of the extras that carry config, tokens, flags and results between the app and the sign-in
 * activity; each is prefixed with the package name so it cannot clash with other extras in the
 * same intent.
 */
package com.allabex.mobilesdk.auth;

public class IntentKeys {
    public static final String EXTRA_CONFIG = "com.allabex.mobilesdk.auth.EXTRA_CONFIG";
    public static final String EXTRA_TOKENS = "com.allabex.mobilesdk.auth.EXTRA_TOKENS";
    public static final String EXTRA_IGNORE_PENDING_TRANSACTIONS = "com.allabex.mobilesdk.auth.EXTRA_IGNORE_PENDING_TRANSACTIONS";
    public static final String RESULT_DATA = "com.allabex.mobilesdk.auth.RESULT_DATA";
    public static final String EXCEPTION_CLASS = "com.allabex.mobilesdk.auth.EXCEPTION_CLASS";
    public static final String EXCEPTION_MESSAGE = "com.allabex.mobilesdk.auth.EXCEPTION_MESSAGE";
    public static final String ERROR_MESSAGE = "com.allabex.mobilesdk.auth.ERROR_MESSAGE";
    /** The result code, added to the data where the app hands a sign-in result on. */
    public static final String RESULT_CODE = "com.allabex.mobilesdk.auth.RESULT_CODE";
}
