package com.zallazo.sdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Stand-in for the OnlySDK framework's main-activity lifecycle callback. */
public interface IActivityCallback {
    void onCreate();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onStart();

    void onStop();

    void onRestart();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
