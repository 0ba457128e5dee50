/*
 * Account client that only passes the context to ApiClient and stores it in mContext.
 */
package cn.lm.sdk.apiAndCallback;

import android.content.Context;

public class ApiClientAccount extends ApiClient {
    static ApiClientAccount apiClientAccount;
    private static String uid;

    public ApiClientAccount(Context context) {
        super(context);
        mContext=context;
    }
}
