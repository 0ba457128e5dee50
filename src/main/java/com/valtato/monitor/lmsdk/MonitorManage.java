/*
 * Keeps one shared instance that fans each tracking call out to monitor modules listed in the app
 * manifest. collectInit reads a comma-separated list of class names from manifest meta-data,
 * builds each class by reflection, keeps the ones that load and then initialises them, so it must
 * run before the other calls or they reach no one. Each collect and lifecycle method loops over
 * that list in manifest order and passes its arguments on unchanged. The one state shared across
 * calls is the userId saved by collectLogin, which collectLevel adds to its arguments. Two
 * separate single-slot callbacks let a caller's map of key/value data be handed to whoever
 * registered last.
 */
package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import java.util.ArrayList;
import java.util.Map;

public class MonitorManage {
    private static final String DEFAULT_PKG_NAME = "com.valtato.monitor.lmsdk";

    private static final String TAG = "motitor_sdk";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile MonitorManage instance;

    /**
     * Holds at most one callback; registering again replaces it, and null stops setMapData from
     * delivering.
     */
    private uploadMonitorLogListener monitorLogListener;

    private uploadMonitorChannelListener monitorChannelListener;

    /**
     * Holds the userId from the last collectLogin and stays null until then. collectLevel reads
     * it.
     */
    private String account = null;

    /**
     * Filled only by collectInit; until then every forwarding method loops over nothing and does
     * nothing.
     */
    private ArrayList<MonitorListener> listenerArrayList = new ArrayList<>();

    public interface uploadMonitorLogListener {
        void uploadData(Map<String, String> kv);
    }

    public interface uploadMonitorChannelListener {
        void uploadData(Map<String, String> kv);
    }

    private MonitorManage() {
    }

    public static MonitorManage getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (MonitorManage.class) {
                if (instance == null) {
                    instance = new MonitorManage();
                }
            }
        }
        return instance;
    }

    /**
     * Despite the name this sets rather than adds, so the last listener passed wins.
     */
    public void addMonitorListener(uploadMonitorLogListener listener) {
        this.monitorLogListener = listener;
    }

    public void addMonitorChannelListener(uploadMonitorChannelListener listener) {
        this.monitorChannelListener = listener;
    }

    /**
     * With no listener registered the map is dropped without notice.
     */
    public void setMapData(Map<String, String> kv) {
        if (monitorLogListener != null) {
            monitorLogListener.uploadData(kv);
        }
    }

    public void setChannelMapData(Map<String, String> kv) {
        if (monitorChannelListener != null) {
            monitorChannelListener.uploadData(kv);
        }
    }

    public void onLaunchApp(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.onLaunchApp(context);
        }
    }

    public void collectInit(Application application, String channelName, String channelVersion, boolean delayInit) {
        // Clearing first means calling collectInit again rebuilds the list instead of adding
        // duplicate modules.
        listenerArrayList.clear();

            // A missing key, an app without meta-data, or a failed lookup all come back as "",
            // which ends init with an empty list.
            String classNames = ManifestUtil.getMetaString(application, "lm_module_collect_name");
            if (TextUtils.isEmpty(classNames)) {
                return;
            }
            // Entries are not trimmed, so "a, b" gives " b", which will not resolve and is
            // skipped; an empty entry from ",," is skipped below.
            for (String className : classNames.split(",")) {
                if (!TextUtils.isEmpty(className)) {
                    Log.d(TAG, "add a monitor listener:" + className);
                    MonitorListener monitor = newMonitorInstance(className);
                    // A class that cannot be found or built is left out without a log line, so
                    // only the "add" message shows it was tried.
                    if (monitor != null) {
                        listenerArrayList.add(monitor);
                    }
                }
            }
            // Init runs only after every module has been built, in the order the manifest lists
            // them.
            for (MonitorListener listener : listenerArrayList) {
                Log.d(TAG, "load class:" + listener.getClass());
                listener.initMonitor(application, channelName, channelVersion, delayInit);
            }

    }

    public void collectLogin(String accountType, String userId) {
        // Saved before dispatch so that later collectLevel calls can pass it along.
        // collectRegister does not store its userId.
        this.account = userId;
        for (MonitorListener listener : listenerArrayList) {
            listener.collectLogin(accountType, userId);
        }
    }

    /**
     * Unlike collectLogin, this leaves the stored account unchanged.
     */
    public void collectRegister(String accountType, String userId) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectRegister(accountType, userId);
        }
    }

    public void onResume(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.onResume(context);
        }
    }

    public void onPause(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.onPause(context);
        }
    }

    public void collectPay(Context context, String contentType, String contentName, String contentId, int contentNumber, String transactionId,
                           String paymentType, String currencyType, float currencyAmount) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectPay(context, contentType, contentName, contentId, contentNumber, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void collectVerifyBuy(Context context, String publicKey, String signature, String purchaseData, float currencyAmount, String currency) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectVerifyBuy(context, publicKey, signature, purchaseData, currencyAmount, currency);
        }
    }

    public void collectOrderId(Context context, String transactionId, String paymentType, String currencyType, float currencyAmount) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectOrderId(context, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void onExit(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.onExit(context);
        }
    }

    /** Forwards role data together with the account stored at the last login. */
    public void collectLevel(Context context, int type, String roleId, String roleName, String serverId, String serverName, int level, long roleCreateTime, String score) {
        for (MonitorListener listener : listenerArrayList) {
            // Account goes third; it is null if collectLogin has not been called, and is the
            // latest login's userId otherwise.
            listener.collectLevel(context, type, account, roleId, roleName, serverId, serverName, level, roleCreateTime, score);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (MonitorListener listener : listenerArrayList) {
            listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void collectFirstOpen(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectFirstOpen(context);
        }
    }

    // Class names starting with '.' are resolved relative to the SDK package.
    private MonitorListener newMonitorInstance(String className) {
        if (className == null || TextUtils.isEmpty(className)) {
            return null;
        }
        // With ".impl.FooMonitor" the name becomes "com.valtato.monitor.lmsdk.impl.FooMonitor"; a
        // fully qualified name is used as given.
        if (className.startsWith(".")) {
            className = DEFAULT_PKG_NAME + className;
        }
        try {
            // Class.forName also runs the class's static initialisers the first time it loads.
            Class<?> clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; only the three checked
            // exceptions below turn into a null result.
            return (MonitorListener) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    public void collectFirstTimeDeposit(Context context, String contentType, String contentName, String contentId, int contentNumber, String transactionId, String paymentType, String currencyType, float currencyAmount) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectFirstTimeDeposit(context, contentType, contentName, contentId, contentNumber, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void collectDeposit(Context context, String contentType, String contentName, String contentId, int contentNumber, String transactionId, String paymentType, String currencyType, float currencyAmount) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectDeposit(context, contentType, contentName, contentId, contentNumber, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void collectTutorialCompletion(Context context, boolean isSuccess, String tutorialId, String content) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectTutorialCompletion(context, isSuccess, tutorialId, content);
        }
    }

    public void collectAddPayment(Context context, String contentType, String contentName, String contentId, int contentNumber, String transactionId, String paymentType, String currencyType, float currencyAmount) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectAddPayment(context, contentType, contentName, contentId, contentNumber, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void collectVipLevel(Context context, String serverId, String roleName, String roleId, String serverName, int roleLevel, int balance, int vipLevel, int fighting, String guild_name, int guild_id) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectVipLevel(context, serverId, roleName, roleId, serverName, roleLevel, balance, vipLevel, fighting, guild_name, guild_id);
        }
    }

    public void collectJoinAlliance(Context context, String serverId, String roleName, String roleId, String serverName, int roleLevel, int balance, int vipLevel, int fighting, String guild_name, int guild_id) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectJoinAlliance(context, serverId, roleName, roleId, serverName, roleLevel, balance, vipLevel, fighting, guild_name, guild_id);
        }
    }

    public void collectGetMarried(Context context, String serverId, String roleName, String roleId, String serverName, int roleLevel, int balance, int vipLevel, int fighting, String guild_name, int guild_id) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectGetMarried(context, serverId, roleName, roleId, serverName, roleLevel, balance, vipLevel, fighting, guild_name, guild_id);
        }
    }

    public void collectDepositPurchase2(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.collectDepositPurchase2(context);
        }
    }

    public void createRole(Context context) {
        for (MonitorListener listener : listenerArrayList) {
            listener.createRole(context);
        }
    }
}
