/*
 * Fans out each Activity lifecycle event to a list of registered ActivityCallback objects, so a
 * host that forwards its lifecycle to one instance of this class reaches every registered handler.
 * Handlers run in the order they were added, each inside its own try/catch, so an Exception from
 * one is logged under the lmgame_sdk tag and the remaining handlers still run. The list is the
 * only state. It only grows, since nothing here removes entries or clears it, and the dispatch
 * loops read it without any locking.
 */
package fusion.lm.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 管理所有ActivityCallback实现的管理类，
 * 在Activity的生命周期回调代理中统一执行各实现
 */
public class ActivityCallBacks implements ActivityCallback {
    /**
     * Registration order is dispatch order, and a handler that is equal to one already registered
     * is kept only once.
     */
    private List<ActivityCallback> activityCallbacks = new ArrayList<>();

    /**
     * 添加ActivityCallback实现实例
     */
    public void addActivityCallBack(ActivityCallback callback) {
        // Null handlers and handlers already present are ignored, so registering the same instance
        // again is harmless. contains runs before the null test, but ArrayList.contains accepts
        // null, so this order does not throw.
        if (activityCallbacks == null) {
            activityCallbacks = new ArrayList<>();
        }
        if (!activityCallbacks.contains(callback) && callback != null) {
            activityCallbacks.add(callback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            // The for-each uses the list's iterator, so adding a handler from inside a dispatched
            // callback makes the next step throw ConcurrentModificationException. That throw
            // happens in the loop header, outside the try, so it ends the dispatch.
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    // Only the message is logged, and it can be null. Errors are not caught; after
                    // an Exception the loop moves on to the next handler.
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // Every handler sees the back press, because the callback returns void and no
                    // handler can consume it to stop the others.
                    callback.onBackPressed(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // The same Configuration object is handed to each handler in turn.
                    callback.onConfigurationChanged(activity, newConfig);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStart(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onPause(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onResume(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onNewIntent(activity, intent);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // The permissions and grantResults arrays are passed by reference, so a
                    // handler that writes into them changes what later handlers see.
                    callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStop(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // Handlers stay registered after destroy, so a later activity dispatched
                    // through this instance reaches the same handlers.
                    callback.onDestroy(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRestart(activity);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onWindowFocusChanged(activity, hasFocus);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // All handlers write into the one outState Bundle, so if two use the same key,
                    // the value from the later-registered handler is the one kept.
                    callback.onSaveInstanceState(activity, outState);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // Every handler reads the same Bundle, which may hold keys written by any of
                    // them during onSaveInstanceState.
                    callback.onRestoreInstanceState(activity, savedInstanceState);
                } catch (Exception e) {
                    LmGameLogger.e("lmgame_sdk", e.getMessage());
                }
            }
        }
    }


}
