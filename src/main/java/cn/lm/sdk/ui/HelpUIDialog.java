/*
 * Contact-support dialog with two buttons: one opens a QQ chat or a QQ group join page, and the
 * other copies the number or group key to the clipboard. The layout is set in onCreate, so
 * initView runs when the dialog is first shown. initView parses the help string from
 * CallbackResultService.initResult into qq and, in group form, qqGroup, and onClick then reads
 * both fields.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.lm.sdk.CallbackResultService;

/**
 * 联系客服
 */
public class HelpUIDialog extends AlertDialog implements
        android.view.View.OnClickListener {

    private Activity context;
    private String qq;
    private String qqGroup;
    private boolean isQqGroup = false;
    private Button connectQQ;
    private Button copyQQ;

    /**
     * onCreate and the click handlers use context, which every constructor sets to the Activity.
     */
    protected HelpUIDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected HelpUIDialog(Activity context, boolean canCancel,
            DialogInterface.OnCancelListener listener) {
        super(context, canCancel, listener);
        this.context = context;
    }

    public HelpUIDialog(Context context) {
        super(context);
        this.context = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(context.getResources().getIdentifier(
                "lmsdk_dialog_help", "layout", context.getPackageName()));
        initView();
    }

    public void initView(){
        // An empty help string returns before the buttons get listeners, so both buttons then do
        // nothing.
        String help = CallbackResultService.initResult.getHelpUrl();
        if(TextUtils.isEmpty(help)){
            return;
        }

        // A help string containing 群 is read in group form: for "111_222_群:333", split gives
        // ["111", "222", "群:333"], qqGroup becomes "333" (the text after the colon in the third
        // part) and qq becomes "111_222"; otherwise qq is the part before the first underscore.
        String[]  split = help.split("_");
        if(help.contains("群")){
            isQqGroup = true;
            qqGroup = split[2].split(":")[1];
            qq = String.format("%s_%s", split[0], split[1]);
        }else {
            qq = split[0];
        }

        connectQQ = findViewById(context.getResources().getIdentifier(
                "pb_connectqq", "id", context.getPackageName()));
        copyQQ = findViewById(context.getResources().getIdentifier(
                "pb_copy_qq", "id", context.getPackageName()));
        connectQQ.setOnClickListener(this);
        copyQQ.setOnClickListener(this);

        TextView view = findViewById(context.getResources().getIdentifier(
                "tv_title", "id", context.getPackageName()));

        // In group mode only the title and the copy label change; the connect button keeps its
        // layout text.
        if(view != null && isQqGroup){
            view.setText("是否通过QQ群联系客服");
            copyQQ.setText("复制QQ群号");

        }
    }

    @Override
    public void onClick(View view) {
        if (view == connectQQ) {
            // Group mode joins by the group key, the same qqGroup the copy button uses.
            if(isQqGroup){
                joinQQGroup(context, qqGroup);
            }else {
                joinQQ(qq);
            }
        } else if (view == copyQQ) {
            // Copies the group key in group mode and qq otherwise; a failure from the clipboard
            // service shows an error toast instead of crashing.
            final String content = isQqGroup ? qqGroup:qq;
            try {
                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", content);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean joinQQ(String qq) {
        try {
            // The QQ number goes in as the uin parameter of a mqqwpa chat URI; if no app handles
            // it, startActivity throws, and the catch shows a toast and returns false.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "程序异常，或者安装的QQ版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Copies code to the clipboard, then launches the com.tencent.mm launcher activity in a new
     * task; a failure to start it shows the not-installed toast and returns false.
     */
    private boolean joinWx(String code){
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", code);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(context, "已复制微信号",Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
            return true;

        }catch (Exception e){
            Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /****************
     *
     * 发起添加群流程
     *
     * @param key 由用户申请加入群相关方法生成的下发给手Q的参数
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(Activity activity, String key) {
        Intent intent = new Intent();
        // The key is appended to the end of a fixed mqqopensdkapi URI; unlike joinQQ, a failure
        // here shows no toast and only returns false.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
                        + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
