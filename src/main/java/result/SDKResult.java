/*
 * Holds an int result code beside a value of type T; the code stays mutable after construction,
 * the value stays fixed.
 */
package result;

/**
 * A value with its result code, as the SDK reports it to the game.
 */
public class SDKResult<T> {

    public int code;
    private final T value;

    public SDKResult(int code, T value) {
        this.code = code;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
