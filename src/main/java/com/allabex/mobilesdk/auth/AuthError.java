/*
 * Error kinds that each carry a readable message for reporting a failed authentication step.
 */
package com.allabex.mobilesdk.auth;

public enum AuthError {
    BAD_REQUEST_URL("The request URL is malformed"),
    JAGEX_ACCESS_ERROR("The web service could not be reached"),
    ACTION_AUTH_ERROR("The session could not be authorised"),
    PENDING_TRANSACTION_ERROR("A store transaction is pending"),
    /**
     * The message ends with a space after "status", ready for text to be appended to it.
     */
    HTTP_RESPONSE_NOT_OK("The web service answered with status "),
    NOT_AUTHORIZED("No signed-in session");

    private final String message;

    AuthError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
