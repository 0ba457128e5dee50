/*
 * Kinds of HTTP failure, each with an integer code from getCode. HTTP_ERR_NONE is -1, and the
 * others are 0 to 4.
 */
package fusion.lm.communal.utils.http;

public enum HttpErrorType {

    HTTP_ERR_NONE(-1),
    HTTP_ERR_OTHERS(0),
    HTTP_ERR_TIMEOUT(1),
    HTTP_ERR_IO(2),
    HTTP_ERR_URL(3),
    HTTP_ERR_SOCKET(4);

    private int mCode;

    private HttpErrorType(int c) {
        mCode = c;
    }

    public int getCode() {
        return mCode;
    }

}
