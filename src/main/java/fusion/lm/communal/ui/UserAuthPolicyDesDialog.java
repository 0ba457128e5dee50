/*
 * Fills the shared auth layout with the policy explanation, passed through setLink, and labels the
 * two buttons agree and exit.
 */
package fusion.lm.communal.ui;

import android.content.Context;
import android.widget.TextView;

import fusion.lm.communal.ui.view.AuthBaseDialog;
import fusion.lm.communal.utils.various.ResUtils;

/**
 * Shown after the player declined: explains why the agreement is needed; agree closes it,
 * declining again exits the game.
 */
public class UserAuthPolicyDesDialog extends AuthBaseDialog {

    public UserAuthPolicyDesDialog(Context context) {
        super(context);
    }

    @Override
    public void doEngine() {
        TextView tvContent = findViewById(findId("tv_content"));
        // The string is resolved through mContext before setLink gets it, while the button labels
        // below are set straight from resource ids.
        setLink(tvContent, mContext.getString(ResUtils.getInstance().getStringResByName("fusion_auth_policy_content")));
        tvOk.setText(ResUtils.getInstance().getStringResByName("fusion_auth_agree"));
        tvCancel.setText(ResUtils.getInstance().getStringResByName("fusion_auth_exit"));
    }

    @Override
    public String getContainerLayout() {
        return "fusion_auth_content";
    }

    @Override
    public String getTitle() {
        return mContext.getString(ResUtils.getInstance().getStringResByName("fusion_auth_policy_title"));
    }

    @Override
    public void onClickOk() {
        // Agreeing only closes the dialog; anything that follows is up to the code that showed it.
        dismiss();
    }

    @Override
    public void onClickCancel() {
        // Unlike agreeing, declining calls the base dialog's exit() after dismissing.
        dismiss();
        exit();
    }
}
