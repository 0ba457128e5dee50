package cn.lm.sdk.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's own activities. A FragmentActivity, so the screens can host fragments with any
 * theme; onCreate sets no content, subclasses still request window features after it.
 */
public class BaseActivity extends FragmentActivity {
}
