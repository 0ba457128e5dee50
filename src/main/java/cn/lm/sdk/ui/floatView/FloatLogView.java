/*
 * Shows a draggable floating window over an activity and streams filtered logcat output into a
 * text view inside it. show() posts a message to the handler, which starts one background thread
 * that reads a logcat process line by line and sends each line back as a message. On the handler's
 * thread each line is checked against mSearchTag and searchContent, stored in mContentList and
 * appended, with error and warning lines coloured. Touches drag the window and snap it to the left
 * or right edge on release, and the buttons close it, save the shown text to a file, or re-filter
 * the stored lines. closeTask() must run to stop the reader, which otherwise starts logcat again
 * whenever its output ends.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lm.sdk.util.FileIOUtils;
import cn.lm.sdk.util.ResourceUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志显示控件
 */
public class FloatLogView implements View.OnTouchListener, View.OnClickListener{

    /** 上下文对象 */
    private Activity mContext;
    /** 屏幕宽度 */
    private int screenWidth;
    /** 屏幕高度 */
    private int screenHeight;
    /** 窗口管理者 */
    private WindowManager wm;
    /** 布局管理者 */
    private WindowManager.LayoutParams wlp;
    /** 控件对象 */
    private View floatView;
    /** 控件触摸 屏幕的X坐标 */
    private float rawX, rawY;
    /** 控件内部触摸点的坐标 */
    private float xInView, yInView;
    /** DOWN的时候的 屏幕坐标 */
    private float xDownRaw, yDownRaw;
    /** MOVE的时候判定是否在移动的距离，如果小于mTouchSlop，说明手指没有移动 */
    private int mTouchSlop;
    /** 是否已经被移出过，没有 */
    private boolean isMoved = false;
    private TextView mLogTv;
    /**
     * Shared view; getInstance() replaces it when a different activity asks for it.
     */
    private static FloatLogView instance = null;
    private ImageView mCloseIv;
    private TextView mSaveTv;
    private EditText mSearchEt;
    /**
     * Holds only lines that passed the filters when they arrived, so searchContent() can never
     * bring back a line dropped at that point.
     */
    private List<String> mContentList;
    private ImageView mEnterIv;
    /**
     * When non-empty, incoming lines that lack this text are dropped; no method in this class
     * assigns it, so callers set it directly.
     */
    public String mSearchTag = "";
    /**
     * Second filter, set by the search button; it applies both to the stored lines and to every
     * line that arrives afterwards.
     */
    private String searchContent = "";
    private final int WHAT_SHOW_LOG = 100;
    private final int WHAT_NEXT_LOG = 101;
    /**
     * Loop condition of the reader thread; WHAT_SHOW_LOG sets it true again and closeTask() clears
     * it.
     */
    private boolean isRunning = true;
    /** The running logcat process and the thread reading it; closeTask() ends both. */
    private volatile Process logcatProcess;
    private Thread logReader;
    /**
     * Logcat filter arguments: the listed tags pass, and *:S silences every other tag.
     */
    private String mCommand = "logcat qinaxi_sdk naf_sdk TeaLog DAQIAN_plugin naf_http bqi_sdk pb_sdk fusion_sdk motitor_sdk *:S";
    /**
     * Time of the last save click, used to ignore saves that come less than 10 seconds apart.
     */
    private long currClickTime = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and the
     * WHAT_NEXT_LOG branch edits views, so FloatLogView has to be created on the main thread.
     */
    private Handler mLogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case WHAT_SHOW_LOG:
                    // One reader per view: a show() while it still runs starts no other.
                    isRunning = true;
                    if (logReader != null && logReader.isAlive()) {
                        break;
                    }
                    logReader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // isRunning is checked only after a logcat process's output ends
                                // (closeTask() ends it); then logcat is started again while the
                                // flag is still true.
                                while (isRunning) {
                                    // Kept in the volatile field before reading starts, so
                                    // closeTask() on another thread can destroy the current
                                    // process.
                                    logcatProcess = Runtime.getRuntime().exec(mCommand);
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
                                    String line;
                                    while ((line = bufferedReader.readLine()) != null) {
                                        // The line is not shown here because this is a background
                                        // thread; the handler appends it on its own thread.
                                        Message message =mLogHandler.obtainMessage();
                                        message.what = WHAT_NEXT_LOG;
                                        message.obj = line;
                                        mLogHandler.sendMessage(message);
                                    }
                                    bufferedReader.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    logReader.start();
                    break;
                case WHAT_NEXT_LOG:
                    // A line is kept only if it contains mSearchTag when that is set and
                    // searchContent when that is set; e.g. with tag "pb_sdk" and search "pay", "D
                    // pb_sdk: pay ok" is kept and "D pb_sdk: init" is dropped.
                    String logMsg = (String)msg.obj;
                    if(!TextUtils.isEmpty(mSearchTag)){
                        if(logMsg.contains(mSearchTag)){
                            if(!TextUtils.isEmpty(searchContent)){
                                if(logMsg.contains(searchContent)){
                                    mContentList.add(logMsg);
                                    append(logMsg);
                                }
                            }else{
                                mContentList.add(logMsg);
                                append(logMsg);
                            }
                        }
                    }else{
                        if(!TextUtils.isEmpty(searchContent)){
                            if(logMsg.contains(searchContent)){
                                mContentList.add(logMsg);
                                append(logMsg);
                            }
                        }else {
                            mContentList.add(logMsg);
                            append(logMsg);
                        }
                    }
                    break;
            }
        }
    };

    public FloatLogView(Activity context) {
        this.mContext = context;
        createWM();
    }

    /**
     * Creates the view on first use; when a different activity asks, the old view's logcat is
     * stopped and its window removed before a new view is built for the new activity.
     */
    public static FloatLogView getInstance(Activity mActivity){
        if(instance == null){
            instance = new FloatLogView(mActivity);
        }
        if(instance.mContext != mActivity){
            instance.closeTask();
            instance.hide();
            instance = new FloatLogView(mActivity);
        }
        return instance;
    }

    /**
     * Reads screen size and touch slop and sets up an application window anchored at the top left,
     * then inflates and attaches the view unless the activity is finishing, in which case
     * floatView stays null and show() does nothing.
     */
    private void createWM() {
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 设置能够识别的最小滑动距离
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        wlp = new WindowManager.LayoutParams();
        // 设置window type
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 设置图片格式，效果为背景透明
        wlp.format = PixelFormat.RGBA_8888;
        // 窗口外的触摸事件交给其他窗口处理，全屏布局
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 设置悬浮窗的对齐方式
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置窗口初始停靠位置.
        wlp.x = 0;
        // Gravity LEFT|TOP makes x and y pixel offsets from the top-left corner; e.g. a
        // 1920-pixel-high screen starts the window at y = 960.
        wlp.y = screenHeight / 2;

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if(mContext == null || mContext.isFinishing()){
            return;
        }
        initView();
    }

    void initView(){
        // Layout and view ids are looked up by resource name at run time through ResourceUtil.
        floatView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "lmsdk_float_view"),null);
        mLogTv = floatView.findViewById(ResourceUtil.getId(mContext, "pb_float_log_tv"));
        mCloseIv = floatView.findViewById(ResourceUtil.getId(mContext, "pb_flaot_log_close_iv"));
        mSaveTv = floatView.findViewById(ResourceUtil.getId(mContext, "pb_float_log_save_tv"));
        mEnterIv = floatView.findViewById(ResourceUtil.getId(mContext, "pb_search_enter_iv"));
        mSearchEt = floatView.findViewById(ResourceUtil.getId(mContext, "pb_search_content_et"));
        mCloseIv.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mEnterIv.setOnClickListener(this);
        mLogTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        floatView.setOnTouchListener(this);
        mContentList = new ArrayList<String>();
        try{
            // The window is attached here, so building the object already displays it; show() then
            // mostly refreshes the layout and starts the reader.
            wm.addView(floatView,wlp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-adds the window if hide() removed it, otherwise refreshes its layout, then asks the
     * handler to start the reader; window manager exceptions are printed and ignored.
     */
    public void show() {
        try {
            if (floatView == null) {
                return;
            }
            if (floatView.getParent() != null) {
                wm.updateViewLayout(floatView, wlp);
            } else {
                wm.addView(floatView, wlp);
            }
            mLogHandler.sendEmptyMessage(WHAT_SHOW_LOG);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes only the window; the logcat reader keeps running until closeTask().
     */
    public void hide() {
        if(floatView != null){
            if (floatView.getParent() != null && wm != null) {
                wm.removeViewImmediate(floatView);
            }
        }

    }

    /**
     * Unlike hide(), this stops logcat but leaves the window attached.
     */
    public void destroy() {
        closeTask();
        if(mLogHandler != null){
            mLogHandler = null;
        }
    }


    /**
     * The priority is recognised by " E " or " W " with spaces on both sides, so a line such as
     * "12:00 123 456 E tag: msg" is shown through showError; every line is preceded by a blank
     * line.
     */
    private void append(String logStr){
        if (logStr.contains(" E ")) {
            mLogTv.append("\n\n");
            showError(logStr);
        } else if (logStr.contains(" W ")) {
            mLogTv.append("\n\n");
            showWarning(logStr);
        } else {
            mLogTv.append("\n\n" + logStr);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                rawX = event.getRawX();
                // The status bar height is subtracted from every raw Y, on DOWN and MOVE alike, so
                // the drag offset computed in updateViewPosition stays consistent.
                rawY = event.getRawY() - getStatusBarHeight();
                xDownRaw = event.getRawX();
                yDownRaw = event.getRawY() - getStatusBarHeight();
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoved && !isClick(xDownRaw - event.getRawX(), yDownRaw - (event.getRawY() - getStatusBarHeight()))) {
                    isMoved = true;
                }
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 松手后贴靠到屏幕左右边缘
                if (wlp.x >= screenWidth / 2) {
                    wlp.x = screenWidth;
                } else if (wlp.x < screenWidth / 2) {
                    wlp.x = 0;
                }
                wm.updateViewLayout(floatView, wlp);
                break;
        }
        return false;
    }


    /**
     * Keeps the finger at the same point inside the view as on DOWN; e.g. finger at (500, 800)
     * after the status bar adjustment, touched at (40, 20) in the view, gives x = 460 and y = 780.
     */
    private void updateViewPosition() {
        int yLocInScreen = (int) (rawY - yInView);
        wlp.x = (int) (rawX - xInView);
        wlp.y = yLocInScreen;
        wm.updateViewLayout(floatView, wlp);
    }

    private boolean isClick(float dx, float dy) {
        // With a slop of 8, a movement of (5, -7) still counts as a click, while (9, 0) does not.
        if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
            return false;
        }
        return true;
    }

    /**
     * 返回状态栏/通知栏的高度
     */
    private int getStatusBarHeight() {
        // Uses the top of this window's visible display frame; floatView must be non-null, and
        // this runs on every DOWN and MOVE event.
        View rootView = floatView.getRootView();
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        return r.top;
    }

    private int dip2Px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; e.g. 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * scale + 0.5f);
    }

    private void showWarning(String logLine){
        showLine(logLine, "#ba8a27");
    }

    private void showError(String logLine){
        showLine(logLine, "red");
    }

    /**
     * Splits the line at its first URL: the text before it gets the given colour, and everything
     * from the URL to the end of the line becomes a link.
     */
    private void showLine(String logContent, String textColor){
        if(logContent.contains("http://") || logContent.contains("https://")){
            // 取最先出现的链接起点，避免匹配到标签中的 "http"
            int urlStart = logContent.indexOf("http://");
            int httpsStart = logContent.indexOf("https://");
            if (urlStart < 0 || (httpsStart >= 0 && httpsStart < urlStart)) {
                urlStart = httpsStart;
            }
            String httpContent = logContent.substring(urlStart);
            // The log text is escaped before it goes into the HTML string, so markup characters in
            // it are shown as they are.
            mLogTv.append(Html.fromHtml("<font color='"+textColor+"'>"+TextUtils.htmlEncode(logContent.substring(0, urlStart))+"</font>"));
            mLogTv.append(Html.fromHtml("<a href='"+TextUtils.htmlEncode(httpContent)+"'>"+TextUtils.htmlEncode(httpContent)+"</a>"));
        }else{
            mLogTv.append(Html.fromHtml("<font color='"+textColor+"'>"+TextUtils.htmlEncode(logContent)+"</font>"));
        }
    }

    /**
     * Clears the view and re-appends only stored lines containing the text; an empty string
     * matches every line and restores the whole stored log.
     */
    private void searchContent(String content){
        searchContent = content;
        mLogTv.setText("--------------search info------------\n");
        for (String str : mContentList) {
            if(!str.contains(content)){
                continue;
            }
            append(str);
        }

    }

    public void closeTask(){
        // The flag is cleared before the process is destroyed, because the ending process makes
        // readLine return null and the loop then re-checks the flag before deciding whether to
        // start logcat again.
        isRunning = false;
        if (logcatProcess != null) {
            logcatProcess.destroy();
        }
    }

    void refreshLogView(){
        // Scrolls so the last line reaches the bottom; e.g. 120 lines of 40 px in a 2000 px view
        // give an offset of 4800 and a scroll of 2800.
        int offset = mLogTv.getLineCount() * mLogTv.getLineHeight();
        if (offset > mLogTv.getHeight()) {
            mLogTv.scrollTo(0, offset - mLogTv.getHeight());
        }
    }

    @Override
    public void onClick(View view) {
        if(mCloseIv == view){
            closeTask();
            hide();
        }else if(mSaveTv == view){
            long nowTime = System.currentTimeMillis();
            // A click within 10 seconds of the previous one is ignored and also restarts the
            // 10-second wait, so repeated tapping keeps saving blocked.
            if((nowTime - currClickTime) < 10000){
                currClickTime = nowTime;
                return;
            }
            currClickTime = nowTime;
            try{
                StringBuilder builder = new StringBuilder();
                // Builds <external storage>/Android/data/<package>/files/log/<millis>_log.txt;
                // only the text currently in the view is saved, not mContentList.
                builder.append(Environment.getExternalStorageDirectory()).append(File.separator);
                builder.append("Android").append(File.separator);
                builder.append("data").append(File.separator);
                builder.append(mContext.getPackageName()).append(File.separator);
                builder.append("files").append(File.separator);
                builder.append("log/");
                String basePath = builder.toString();
                basePath += System.currentTimeMillis() + "_log.txt";
                boolean isSaveSuccess = FileIOUtils.writeFileFromString(basePath, mLogTv.getText().toString());
                // A failed save shows no toast; the result is only logged.
                if(isSaveSuccess){
                    Toast.makeText(mContext,"保存日志成功", Toast.LENGTH_LONG).show();
                }
                LmGameLogger.d("save log is:"+isSaveSuccess);
            }catch(Exception e){
                LmGameLogger.d("save log err:"+ e.getMessage());
            }

        }else if(mEnterIv == view){
            searchContent(mSearchEt.getText().toString().trim());
        }
    }
}
