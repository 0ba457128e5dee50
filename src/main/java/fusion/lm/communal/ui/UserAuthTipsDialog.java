/*
 * Uses the same layout and text setup as the policy dialog, but labels the buttons agree and
 * disagree. Both buttons only dismiss the dialog.
 */
package fusion.lm.communal.ui;

import android.content.Context;
import android.widget.TextView;

import fusion.lm.communal.ui.view.AuthBaseDialog;
import fusion.lm.communal.utils.various.ResUtils;

/**
 * Asks the player to agree to the user agreement and privacy policy (both linked); the
 * ClickCallback decides what agreeing or declining leads to.
 */
public class UserAuthTipsDialog extends AuthBaseDialog {

    public UserAuthTipsDialog(Context context) {
        super(context);
    }

    @Override
    public void doEngine() {
        TextView tvContent = findViewById(findId("tv_content"));
        // The content is resolved to text before setLink receives it, so setLink works on the
        // final string and not on a resource id.
        setLink(tvContent, mContext.getString(ResUtils.getInstance().getStringResByName("fusion_auth_tips_content")));
        tvOk.setText(ResUtils.getInstance().getStringResByName("fusion_auth_agree"));
        tvCancel.setText(ResUtils.getInstance().getStringResByName("fusion_auth_disagree"));
    }

    @Override
    public String getContainerLayout() {
        return "fusion_auth_content";
    }

    @Override
    public String getTitle() {
        return mContext.getString(ResUtils.getInstance().getStringResByName("fusion_auth_tips_title"));
    }

    @Override
    public void onClickOk() {
        // Neither handler records consent or exits; whatever agreeing leads to has to come from
        // outside this class.
        dismiss();
    }

    @Override
    public void onClickCancel() {
        // Declining also just closes the dialog, so the caller decides whether to show the policy
        // explanation next.
        dismiss();
    }
}
