package fusion.lm.communal.utils.toastutil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class LmToastUtil {
    /**
     * Restyles the default toast with the "shape_bg_black" drawable from the app package and white
     * text, using the platform "message" id. Where toast.getView() returns no view (text toasts
     * from Android 11 on), the toast is shown as the system draws it.
     */
    public static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg,
                Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundResource(context.getResources()
                    .getIdentifier("shape_bg_black","drawable",context.getPackageName()));
            TextView message = toast.getView().findViewById(
                    context.getResources()
                            .getIdentifier("message","id","android"));
            message.setTextColor(Color.WHITE);
        }
        toast.show();
    }
}
