/*
 * Single-method callback through which login results arrive, wrapped in an SDKResult.
 */
package login;

import result.SDKResult;

public interface LoginCallback<T> {

    void onResult(SDKResult<T> result);
}
