/*
 * Reports how one asynchronous store request ended: success, or failure with a numeric code.
 */
package billing;

/**
 * Reports the end of one store operation.
 */
public interface BillingCallback {

    void onSuccess();

    void onFailure(int errorCode);
}
