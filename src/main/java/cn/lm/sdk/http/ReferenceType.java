package cn.lm.sdk.http;

/**
 * Mutable holder that a blocking request fills with its result or its exception.
 */
public class ReferenceType<T> {

    public T value;

    public Exception exception;

    public ReferenceType(T value) {
        this.value = value;
    }
}
