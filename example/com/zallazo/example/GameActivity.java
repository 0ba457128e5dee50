/*
 * The activity the game runs in: onCreate gives OnlySDK this activity as its context and result
 * listener, then builds the user and pay modules and forwards onCreate. Each later lifecycle or
 * system event goes to whatever activity callback OnlySDK holds at that moment. Start-up events
 * run the platform step first, while pause, stop and destroy forward first. submitRole and pay
 * fill the SDK's data objects with fixed server and role values and hand them to the modules.
 * Every result OnlySDK delivers is appended to results and printed.
 */
package com.zallazo.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zallazo.sdk.JiugongPay;
import com.zallazo.sdk.JiugongUser;
import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;
import com.zallazo.sdk.base.IActivityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's main activity: registers with OnlySDK, creates the plug-in's user and pay
 * modules, forwards its lifecycle to the callback the plug-in registered, calls the plug-in's jobs
 * and prints every result OnlySDK receives.
 */
public class GameActivity extends Activity implements OnlySDK.ResultListener {

    /** Every result OnlySDK received, in order, as printed. */
    public final List<String> results = new ArrayList<>();
    /**
     * Set in onCreate; null until then, like pay below.
     */
    public JiugongUser user;
    public JiugongPay pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The context and listener are set before the modules exist, so any result OnlySDK
        // delivers from here on reaches print.
        OnlySDK.getInstance().setContext(this);
        OnlySDK.getInstance().setResultListener(this);
        user = new JiugongUser(this);
        pay = new JiugongPay(this);
        // Read after the modules are built, so a callback registered while they were being
        // constructed is the one that gets onCreate; when none is registered, nothing is
        // forwarded.
        IActivityCallback callback = callback();
        if (callback != null) {
            callback.onCreate();
        }
    }

    public void submitRole(int dataType, String roleId, String roleName, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setServerID("1");
        data.setServerName("S1");
        data.setRoleID(roleId);
        data.setRoleName(roleName);
        data.setRoleLevel(level);
        data.setVip("0");
        // Creation time in whole seconds: 12345 ms becomes 12.
        data.setRoleCreateTime(System.currentTimeMillis() / 1000L);
        user.submitExtraData(data);
    }

    public void pay(String productId, int price, String roleId, String roleName) {
        PayParams params = new PayParams();
        params.setBuyNum(1);
        // The order id is "cp" followed by the current time in milliseconds, for example cp12345.
        params.setOrderID("cp" + System.currentTimeMillis());
        params.setPrice(price);
        params.setProductId(productId);
        params.setProductName(productId);
        params.setProductDesc(productId);
        params.setRatio(10);
        params.setRoleId(roleId);
        params.setRoleName(roleName);
        params.setRoleLevel(1);
        params.setServerId("1");
        params.setServerName("S1");
        params.setVip("0");
        pay.pay(params);
    }

    private void print(String line) {
        // The line is stored before it is printed, so the list and the output keep the same order;
        // Device polls this list after launch until it is non-empty.
        results.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    public void onResult(int code, String msg) {
        print("onResult(" + code + ", " + msg + ")");
    }

    @Override
    public void onLoginResult(String json) {
        print("onLoginResult(" + json + ")");
    }

    @Override
    public void onLogout() {
        print("onLogout()");
    }

    /**
     * Looked up on every call rather than cached, so a callback registered or replaced after
     * onCreate still receives later events.
     */
    private IActivityCallback callback() {
        return OnlySDK.getInstance().getActivityCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callback() != null) callback().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (callback() != null) callback().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback() != null) callback().onResume();
    }

    @Override
    protected void onPause() {
        // Teardown events go to the plug-in before the platform step, the reverse of the order
        // used for start-up events.
        if (callback() != null) callback().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (callback() != null) callback().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (callback() != null) callback().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the platform's default back action does not run; back is left to
        // the callback alone, and it does nothing when there is none.
        if (callback() != null) callback().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (callback() != null) callback().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback() != null) callback().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (callback() != null) callback().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Device calls this with a zero-filled array, which means every permission was granted.
        if (callback() != null) callback().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (callback() != null) callback().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callback() != null) callback().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (callback() != null) callback().onRestoreInstanceState(savedInstanceState);
    }
}
