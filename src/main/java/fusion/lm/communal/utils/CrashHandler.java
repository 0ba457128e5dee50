/*
 * init installs this object as the default handler and remembers the one it replaces.
 * uncaughtException writes one crash_<millis>.log file into the lm_crash folder of the app's files
 * directory, then passes the crash on. tryReportLog lists that folder and posts each file on a
 * ThreadManager worker with its modification time in seconds and its text. init must run first:
 * without a context getLogDir returns null, and both saving and reporting then do nothing.
 */
package fusion.lm.communal.utils;

import android.app.Application;
import android.content.Context;

import fusion.lm.communal.bean.LogStatus;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves an uncaught exception to a file, then lets the previous handler end the app. The saved
 * files are sent to the log server on the next start and deleted once it accepts them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "lmgame_sdk";

    /**
     * volatile so the double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile CrashHandler instance = null;

    private Context context;

    /**
     * The handler installed before init, possibly null; crashes are forwarded to it after the log
     * is saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
        // Set once; a second init keeps the handler found the first time.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first, on the crashing thread, because the forwarded handler may end
        // the process.
        saveLog(thread, ex);
        // With no previous handler the exception stops here, and this class does not end the
        // process itself.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Sends the saved crash logs in the background; each accepted one is deleted.
     */
    public void tryReportLog(final String channelName, final String channelVersion) {
        // getLogDir is null before init, and listFiles is null while the folder has never been
        // created; both mean there is nothing to send.
        final File[] files = getLogDir() == null ? null : getLogDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_PFL, "log", "crash");
                for (File file : files) {
                    Map<String, String> map = new HashMap<>();
                    // lastModified is in milliseconds, so a file written at 1,234,567 ms is sent
                    // as "1234"; the time in the file name is not used.
                    map.put("crash_time", String.valueOf(file.lastModified() / 1000));
                    map.put("crash_log", readFile(file));
                    try {
                        LogStatus result = PolymerApiUtil.postNafCommonApi(channelName, channelVersion, url, map, LogStatus.class);
                        // Only a result carrying SUCCESS_CODE deletes the file; a null result,
                        // another code or an exception leaves it for the next call.
                        if (result != null && result.getCode() == PolymerApiUtil.SUCCESS_CODE) {
                            file.delete();
                            continue;
                        }
                    } catch (Exception e) {
                        LmGameLogger.Ex(TAG, e);
                    }
                    // Reached for every file that was not deleted, after a failed or refused
                    // upload.
                    LmGameLogger.w(TAG, "crash log not sent: " + file.getName());
                }
            }
        });
    }

    private File getLogDir() {
        if (context == null) {
            return null;
        }
        // Inside the app's private files directory, so the logs go when the app's data is cleared.
        return new File(context.getFilesDir(), "lm_crash");
    }

    private void saveLog(Thread thread, Throwable ex) {
        File dir = getLogDir();
        if (dir == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.close();
        FileOutputStream out = null;
        try {
            // The folder is created at crash time, so it exists only once something has crashed.
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LmGameLogger.Ex(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from file.length(); a read returning -1 becomes 0 through
            // Math.max, so an empty file gives "".
            byte[] data = new byte[(int) file.length()];
            int len = in.read(data);
            return new String(data, 0, Math.max(len, 0), "UTF-8");
        } catch (Exception e) {
            LmGameLogger.Ex(TAG, e);
            // An unreadable file is still posted, with an empty crash_log.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
