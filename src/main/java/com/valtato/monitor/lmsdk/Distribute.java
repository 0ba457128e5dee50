/*
 * Process-wide holder, reached through getInstance, for values that AppsFlyerCollect produces
 * asynchronously: the AppsFlyer ID, which is empty until stored, and the conversion parameter map,
 * which is null until the first conversion callback. It also carries a finishCallBack flag with
 * plain accessors.
 */
package com.valtato.monitor.lmsdk;

import java.util.HashMap;

public class Distribute {
    private static volatile Distribute instance = null;
    public Distribute() {
    }

    private String appsFlyerId = "";
    private HashMap<String, String> paramsMap;

    public boolean isFinishCallBack() {
        return finishCallBack;
    }

    public void setFinishCallBack(boolean finishCallBack) {
        this.finishCallBack = finishCallBack;
    }

    private boolean finishCallBack;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built object, and the second check inside the lock stops two threads from both creating one.
     */
    public static Distribute getInstance() {
        if (instance == null) {
            synchronized (Distribute.class) {
                if (instance == null) {
                    instance = new Distribute();
                }
            }
        }
        return instance;
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(HashMap<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }
}
