/*
 * Single-method callback that receives an SDKResult carrying a value of type T.
 */
package notifications;

import result.SDKResult;

public interface TokenCallback<T> {

    void onResult(SDKResult<T> result);
}
