package fusion.lm.communal.bean;

/**
 * Carries the reply class into a request and the parsed reply out of it.
 */
public class ServerResult<T extends IResponse> {
    private final Class<? extends IResponse> responseClassType;
    private T value;

    public ServerResult(Class<? extends IResponse> responseClassType) {
        this.responseClassType = responseClassType;
    }

    public Class<? extends IResponse> getResponseClassType() {
        return responseClassType;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
