/*
 * Request methods with codes 1 and 2. toString gives "GET" for Get and "POST" otherwise.
 */
package fusion.lm.communal.utils.http;

/**
 * Http 请求类型
 */
public enum HttpMode {
    Get(1),
    Post(2);
    private int code;

    HttpMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return (getCode() == Get.getCode()) ? "GET" : "POST";
    }
}
