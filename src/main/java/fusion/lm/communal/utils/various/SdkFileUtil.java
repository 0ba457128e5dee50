/*
 * Records calls to a fixed set of SDK entry points in a text file, sdk.bin, under INFO_DIR, and
 * later reports which entry points never appear in it. Each record is an entry string such as
 * SDK_PAY, then "_", a time in "yyyy-MM-dd HH:mm:ss" form and ";". write(String, Context) formats
 * a record and appends it through the private write(String), or holds it in a static buffer while
 * storage permission is missing. The first append through the instance empties the file, guarded
 * by clearFlag. read splits the file back into records, and resortLostApi matches them by their
 * leading number against getAllSuperSdkInterFace to list the missing ones.
 */
package fusion.lm.communal.utils.various;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class SdkFileUtil {

    public static final String FILE_NAME = "sdk.bin";
    /**
     * Paths are built as INFO_DIR + FILE_NAME, so this absolute value must end with "/".
     */
    public static String INFO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/lm/";
    public static String TAG = "lm_http:"+SdkFileUtil.class.getSimpleName();
    /**
     * Shared instance created by getInstance; clearFlag and the cached interface list live on it.
     */
    public static SdkFileUtil superSdkFileUtils;
    /**
     * Separates a record's entry text from its timestamp; resortLostApi keeps only the text before
     * the first "_", so entry strings must not contain "_".
     */
    private static final String departTimeStr = "_";
    /**
     * Ends each record; read splits the whole file on it, so a message containing ";" would be
     * read back as several records.
     */
    private static final String departStr = ";";
    /**
     * Evaluated during class initialization, so it builds the singleton early; the SDK_* strings
     * are compile-time constants and are already set at that point. The list holds 25 entries, so
     * ApiMax is 25 and numbers 26 to 28 fall outside it.
     */
    public final static int ApiMax = getInstance().getAllSuperSdkInterFace().size();//所有的SDK接口个数
    public final static String SDK_INIT = "1.init    初始化动作";
    public final static String SDK_LOGIN = "2.login    登录动作";
    public final static String SDK_PAY = "3.pay    支付动作";
    public final static String SDK_LOGOUT = "4.logout    登出接口";
    public final static String SDK_COLLECT_DATA = "5.submitData    游戏数据采集";
    public final static String SDK_ON_ACTIVITY_RESULT = "6.onActivityResult    生命周期onActivityResult";
    public final static String SDK_ON_CONFIGURATION_CHANGED = "7.onConfigurationChanged    生命周期onConfigurationChanged";
    public final static String SDK_ON_RESUME = "8.onResume    生命周期onResume";
    public final static String SDK_ON_PAUSE = "9.onPause    生命周期onPause";
    public final static String SDK_ON_START = "10.onStart    生命周期onStart";
    public final static String SDK_ON_RESTART = "11.onRestart    生命周期onRestart";
    public final static String SDK_ON_STOP = "12.onStop    生命周期onStop";
    public final static String SDK_ON_DESTROY = "13.onDestroy    生命周期onDestroy";
    public final static String SDK_ON_NEW_INTENT = "14.onNewIntent    onNewIntent接口";
    public final static String SDK_ON_REQUEST_PERMISSIONS_RESULT = "15.onRequestPermissionsResult    onRequestPermissionsResult接口";
    public final static String SDK_ON_WINDOW_FOCUS_CHANGED = "16.onWindowFocusChanged    onWindowFocusChanged接口";
    public final static String SDK_ON_BACK_PRESSED = "17.onBackPressed    onBackPressed接口";
    public final static String SDK_ON_APPLICATION_ATTACH_BASE_CONTEXT = "18.onApplicationAttachBaseContext    onApplicationAttachBaseContext接口";
    public final static String SDK_ON_APPLICATION_ON_CREATE = "19.onApplicationCreate    onApplicationCreate接口";
    public final static String SDK_ON_APPLICATION_CONFIGURATION_CHANGED = "20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口";
    public final static String SDK_ON_APPLICATION_TERMINATE = "21.onApplicationTerminate    onApplicationTerminate接口";
    public final static String SDK_CHECK_REAL_NAME_INFO = "22.checkRealNameInfo    checkRealNameInfo接口";
    public final static String SDK_UPLOAD_ACCOUNT_TIMES = "23.uploadAccountTimes    uploadAccountTimes接口";
    public final static String SDK_ON_GET_REAL_NAME_INFO = "24.onGetRealNameInfo    onGetRealNameInfo接口";
    public final static String SDK_EXIT = "25.EXIT    退出接口";
    public final static String SDK_ON_SAVE_INSTANCE_STATE = "26.onSaveInstanceState    onSaveInstanceState接口";
    public final static String SDK_ON_RESTORE_INSTANCE_STATE = "27.onRestoreInstanceState    onRestoreInstanceState接口";
    public final static String SDK_UPLOAD_EVENT_TYPE = "28.uploadEvent    游戏数据事件上报";
    /**
     * Records formatted while WRITE_EXTERNAL_STORAGE is not granted. Being static, it is flushed,
     * after the current record, by the next write that is allowed to reach the file.
     */
    private static StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Stays true until the first append, which calls clear(); clear() sets it to false, and
     * setClearFlag(true) makes the next append empty the file again.
     */
    public Boolean clearFlag = true;//是否需要清空数据

    /**
     * Filled lazily by getAllSuperSdkInterFace; index i holds the entry numbered i + 1.
     */
    private ArrayList<String> supersdkAllInterface = null;//SDK中所有接口数组

    /**
     * Double-checked locking on the class object creates one instance; later calls return that
     * same object.
     */
    public static SdkFileUtil getInstance() {
        if (superSdkFileUtils == null) {
            synchronized (SdkFileUtil.class) {
                if (superSdkFileUtils == null) {
                    superSdkFileUtils = new SdkFileUtil();
                }
            }
        }
        return superSdkFileUtils;
    }
    /**
     * Points INFO_DIR at the directory from getCacheDirectory with no type, so sdk.bin moves
     * there; it must run before read or write to have effect. getCacheDirectory never returns
     * null, and the "/" is added because paths are built by plain concatenation.
     */
    public static void initCacheDirPath(Context context){
        File dirPath = getCacheDirectory(context,null);
            INFO_DIR = dirPath.getAbsolutePath().toString()+"/";
        LmGameLogger.d( "sdk埋点数据 INFO_DIR=" + INFO_DIR);
    }

    /**
     * 将需要的接口和本地jar包接口提取出来 并返回
     * @return
     */
    public static ArrayList<String> noAddSupersdkInterface(ArrayList<String> superSdkInterface,ArrayList<String> needInterface){
        // Returns the entries of superSdkInterface that are absent from needInterface, keeping
        // their order; removeAll drops every copy of a match, so [A, B, B, C] minus [B] gives [A,
        // C]. Either argument null gives null, not an empty list.
        ArrayList<String> noAddSupersdkInterface = new ArrayList<String>();
        ArrayList<String> noAddSupersdkInterfaceTemp = new ArrayList<String>();

        if(superSdkInterface == null || needInterface == null){
            return null;
        }

        noAddSupersdkInterface.addAll(superSdkInterface);

        noAddSupersdkInterfaceTemp.addAll(needInterface);

        noAddSupersdkInterface.removeAll(noAddSupersdkInterfaceTemp);
        return noAddSupersdkInterface;
    }

    /**
     * 调换集合中的缺失元素
     * @param allInterface
     */
    public static ArrayList<String> resortLostApi(ArrayList<String> allInterface){
        ArrayList<String> lostSdkInterface = new ArrayList<String>();
        // One slot per entry of the full list; a filled slot means a record with that number was
        // seen.
        String[] resultArray = new String[ApiMax];//api索引数组 排序用的

        String apiStr;
        String position;
        int positionNum;

        if(allInterface == null) {
            // With a null list every slot is filled from the full list, so the result is empty.
            resultArray = getInstance().getAllSuperSdkInterFace().toArray(new String[ApiMax]);//用现有所有的接口数组
        }

        int m=0;

        while (allInterface != null && m < allInterface.size()) {
            //从apiStr中取出序号
            apiStr = allInterface.get(m);
            // For "3.pay    支付动作_…", strs[0] is "3", so the entry goes into slot 2. strs1[0] is the
            // text before the timestamp's "_". Entries 26 to 28 have no slot.
            String[] strs = apiStr.split("\\.");
            String[] strs1 = apiStr.split("_");

            // A record whose text before the first "." is not a number makes parseInt throw
            // NumberFormatException, which this method does not catch.
            positionNum = Integer.parseInt(strs[0]);
            position = strs1[0];
            if (positionNum <= ApiMax) {
                // A repeated number just overwrites the same slot.
                resultArray[positionNum-1] = position;//将position放置于数组的指定位置
            }
            m = m + 1;
        }

        // Example: records for 1.init and 3.pay fill slots 0 and 2, so the result is SDK_LOGIN,
        // SDK_LOGOUT, then entries 5 to 25 in list order.
        for (m = 0; m < resultArray.length; m++) {
            apiStr = resultArray[m];//1.init    初始化动作

            if(apiStr == null || StringUtils.isEmpty(apiStr)){
                // Slot m maps back to the same index of the full list, which is why that list must
                // stay in numeric order.
                lostSdkInterface.add(getInstance().getAllSuperSdkInterFace().get(m));
            }
        }

        return lostSdkInterface;

    }


    public void setClearFlag(Boolean b){
        clearFlag = b;
    }


    /**
     * Builds a new list keeping the first occurrence of each element in its original order,
     * comparing with equals; each element is checked against all kept ones, so the cost grows with
     * the square of the size.
     */
    public static ArrayList singleElement(ArrayList list) {

        ArrayList listTemp = new ArrayList();
        Iterator its = list.iterator();
        while (its.hasNext()){
            Object o = its.next();
            if (listTemp.contains(o)){
                continue;
            }else{
                listTemp.add(o);
            }
        }

        return listTemp;

    }

    /**
     * Empties sdk.bin if it exists; a missing file is only logged, not created.
     */
    public void clear() {
        // The flag drops before any check, so even if storage is unavailable or the truncation
        // fails, later appends no longer empty the file.
        setClearFlag(false);


        FileWriter writer = null;
        try {

            if(sdcardAvailable() == false){
                return;
            }

            File f = new File(INFO_DIR, FILE_NAME);
            if(f.exists()) {
                // Opening with append set to false truncates the file; writing "" adds nothing to
                // it.
                writer = new FileWriter(f, false);
                writer.write("");
            }else{
                Log.d(TAG, "clear path is not exists" + f.getAbsolutePath());
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "clear IOException err:" + e.getMessage());
        } catch (Exception e1){
            Log.d(TAG, "clear Exception err:" + e1.getMessage());
        }finally {
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            } catch (IOException e) {
                Log.d(TAG, "clear IOException222 ex:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored records, or an empty list when external storage is not mounted, the file
     * is missing or reading fails; errors are only printed.
     */
    public static ArrayList<String> read(Activity act) {
        BufferedReader reader = null;
        ArrayList<String> data = new ArrayList<String>();

        if(sdcardAvailable() == false){
            return data;
        }

        try {
            reader = new BufferedReader(new FileReader(new File(INFO_DIR + FILE_NAME)));


            StringBuffer sb = new StringBuffer();
            String str;
            while ((str = reader.readLine()) != null) {
                // Lines are joined without separators, so only ";" splits records.
                sb.append(str);
                Log.d(TAG, "data ==" + str);
            }

            String tmp = sb.toString();

            // Guards the empty file, where split would yield one empty string; split also drops
            // trailing empty strings, so the final ";" adds no empty element.
            if(!TextUtils.isEmpty(tmp)) {
                String[] array = tmp.split(departStr);

                for (String buffer : array) {
                    data.add(buffer);
                    Log.d(TAG, "buffer ==" + buffer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Formats "message_time;" with the local time and appends it. A null Context means nothing is
     * written or buffered. For example SDK_PAY becomes "3.pay    支付动作_" plus the time and ";".
     */
    public void write(String message, Context act) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(new Timestamp(System.currentTimeMillis()));

        StringBuilder sb = new StringBuilder(message);
        sb.append(departTimeStr).append(strDate).append(departStr);

        if (act != null){
            // From API level 23 the storage permission is checked at run time; below that the
            // record is written without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上

                int writePermission = act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writePermission == PackageManager.PERMISSION_GRANTED) { //您已经拿到授权
                    if(mStringBuilder != null && mStringBuilder.length() > 0){
                        // Buffered records go after the new one, so the file is not in time order
                        // there; each record still carries its own timestamp.
                        sb.append(mStringBuilder);
                        mStringBuilder.delete(0,mStringBuilder.length());
                    }
                    write(sb.toString());
                } else { // 未获得权限，先缓存起来
                    // Nothing reaches the file until a later call runs with the permission
                    // granted.
                    mStringBuilder.append(sb);
                }

            } else {//6.0以下
                if(mStringBuilder != null && mStringBuilder.length() > 0){
                    sb.append(mStringBuilder);
                    mStringBuilder.delete(0,mStringBuilder.length());
                }
                write(sb.toString());
            }
        }
    }

    /**
     * Appends content to sdk.bin, creating the directory and file as needed, after emptying the
     * file if clearFlag is set. Failures are only logged and the content is dropped.
     */
    private void write(String content) {
        RandomAccessFile raf = null;
        try {
            if(sdcardAvailable() == false) {
                return;
            }
            File f = new File(INFO_DIR, FILE_NAME);

            // The result is ignored; if the directory cannot be made, opening the file below
            // throws FileNotFoundException, which is logged.
            isFolderExist();

            if(clearFlag){
                clear();
            }

            // Mode "rw" creates the file when it is absent, so the exists check below passes once
            // the open succeeds.
            raf = new RandomAccessFile(f, "rw");
            if(f.exists()){
                FileInputStream in = new FileInputStream(f);
                // Used as the file size: seek moves to the end so the write appends, and setLength
                // with the same value leaves the size as it is.
                long len = in.available(); // 文件大小
                in.close();
                raf.seek(len); // 滑到文件尾，也就是文件末尾，进行追加
                raf.setLength(len);

                // getBytes uses the default charset, the same one FileReader in read decodes with.
                raf.write((content).getBytes());
            }

            raf.close();

        } catch (FileNotFoundException e) {
            Log.d(TAG, "write FileNotFoundException err:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "write IOException err:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                    raf = null;
                }
            } catch (IOException e) {
                Log.d(TAG, "write IOException222 err:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates INFO_DIR with any missing parents; returns true if the directory exists or was made,
     * false if mkdirs fails or throws.
     */
    private static boolean isFolderExist(){
        boolean result = false;
        try {
            String filepath = INFO_DIR;

            File file = new File(filepath);
            if (!file.exists()) {
                // 创建目录
                if (file.mkdirs()) {
                    result = true;
                }
            }else{
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
    /**
     * Returns the app's display label, or null when the package lookup fails.
     */
    public static String getAppName(Context context){
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * True when the package manager resolves packageName with the GET_UNINSTALLED_PACKAGES flag
     * set; a failed lookup gives false.
     */
    public static boolean isAppInstalled(Context act,String packageName) {
        PackageManager pm = act.getPackageManager() ;
        boolean installed =false;
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed =true;
        } catch(PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only storage counts as unavailable and any
     * exception gives false. read, clear and the private write return early on false, whatever
     * directory INFO_DIR names.
     */
    private static boolean sdcardAvailable() {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d(TAG,"SDCard无法正常使用...");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取SDK的所有接口
     */
    public ArrayList<String> getAllSuperSdkInterFace(){
        // Builds the list once and returns the same mutable list on every call, so a caller's
        // changes persist. It holds the 25 entries SDK_INIT to SDK_EXIT in numeric order; entries
        // 26 to 28 are left out, so ApiMax and resortLostApi ignore them.
        if(supersdkAllInterface == null){
            supersdkAllInterface = new ArrayList<String>();
            supersdkAllInterface.add(SDK_INIT);
            supersdkAllInterface.add(SDK_LOGIN);
            supersdkAllInterface.add(SDK_PAY);
            supersdkAllInterface.add(SDK_LOGOUT);
            supersdkAllInterface.add(SDK_COLLECT_DATA);
            supersdkAllInterface.add(SDK_ON_ACTIVITY_RESULT);
            supersdkAllInterface.add(SDK_ON_CONFIGURATION_CHANGED);
            supersdkAllInterface.add(SDK_ON_RESUME);
            supersdkAllInterface.add(SDK_ON_PAUSE);
            supersdkAllInterface.add(SDK_ON_START);
            supersdkAllInterface.add(SDK_ON_RESTART);
            supersdkAllInterface.add(SDK_ON_STOP);
            supersdkAllInterface.add(SDK_ON_DESTROY);
            supersdkAllInterface.add(SDK_ON_NEW_INTENT);
            supersdkAllInterface.add(SDK_ON_REQUEST_PERMISSIONS_RESULT);
            supersdkAllInterface.add(SDK_ON_WINDOW_FOCUS_CHANGED);
            supersdkAllInterface.add(SDK_ON_BACK_PRESSED);
            supersdkAllInterface.add(SDK_ON_APPLICATION_ATTACH_BASE_CONTEXT);
            supersdkAllInterface.add(SDK_ON_APPLICATION_ON_CREATE);
            supersdkAllInterface.add(SDK_ON_APPLICATION_CONFIGURATION_CHANGED);
            supersdkAllInterface.add(SDK_ON_APPLICATION_TERMINATE);
            supersdkAllInterface.add(SDK_CHECK_REAL_NAME_INFO);
            supersdkAllInterface.add(SDK_UPLOAD_ACCOUNT_TIMES);
            supersdkAllInterface.add(SDK_ON_GET_REAL_NAME_INFO);
            supersdkAllInterface.add(SDK_EXIT);
        }
        return supersdkAllInterface;
    }

    /**
     * 判断路径可用性
     *
     * @param context
     * @return
     */
    private static File getCacheDirectory(Context context, String type) {

        // Tries the external location first, then the internal one, creating the chosen directory
        // if needed.
        File appCacheDir = getExternalCacheDirectory(context, type);
        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(context, type);
        }
        if (appCacheDir == null) {
            LmGameLogger.d("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LmGameLogger.d("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        // mkdirs is tried again; if the directory still does not exist, control takes the fallback
        // path under the app's external folder, whose mkdirs result is not checked.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/"
                    +context.getPackageName()
                    + "/lmCache"
            );
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        }
        return appCacheDir;
    }
    /**
     * 判断SD卡可用
     *
     * @param context
     * @return
     */
    private static File getExternalCacheDirectory(Context context, String type) {

        // Returns null only when external storage is not mounted. An empty type selects the
        // external cache dir, any other type the external files dir for it; if the platform
        // returns null, a path under the storage root is built instead. A directory that cannot be
        // created is still returned and only logged.
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(type)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(type);
            }
            if (appCacheDir == null) {
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/"
                                + context.getPackageName()
                                + "/LmCache/"
                                + (type == null ? "" : type)
                );
            }
            if (appCacheDir == null) {
                LmGameLogger.d("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    LmGameLogger.d("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }
    /**
     * 获取内存卡
     *
     * @param context
     * @return
     */
    private static File getInternalCacheDirectory(Context context, String type) {
        File appCacheDir;
        // An empty type selects the internal cache dir, any other type a subdirectory named by it
        // under the internal files dir; a failed mkdirs is logged and the directory is still
        // returned.
        if (TextUtils.isEmpty(type)) {
            appCacheDir = context.getCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(), type);
        }
        if (appCacheDir == null) {
            LmGameLogger.d("getInternalDirectory", "getInternalDirectory fail ,the reason is sdCard unknown exception !");
        } else {
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LmGameLogger.d("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }
}
