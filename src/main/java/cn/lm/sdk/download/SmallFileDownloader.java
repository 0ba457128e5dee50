/*
 * Downloads one URL through HttpURLConnection and streams the body into the file at path,
 * overwriting it, with percent progress reported while it copies. run does the whole transfer on
 * the calling thread, closes the streams and the connection in finally, and then calls onComplete
 * if the body was fully written, or onFailure otherwise.
 */
package cn.lm.sdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one small file to a path; run it on a worker thread. The listener is called on that
 * thread.
 */
public class SmallFileDownloader implements Runnable {

    public interface DownloadListener {

        void progress(int progress);

        void onComplete();

        void onFailure();
    }

    private final String url;
    private final String path;
    private final DownloadListener listener;

    public SmallFileDownloader(String url, String path, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean success = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 5 s to connect and 10 s per read; a timeout throws, is caught, and ends in
            // onFailure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Any status other than 200 is treated as a failure.
            if (conn.getResponseCode() != 200) {
                throw new Exception("download failed: " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and then no progress is reported.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(new File(path), false);
            byte[] buf = new byte[4096];
            int len;
            long done = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long, so done * 100 does not overflow for large files; for
                    // example, 2048 of 8192 bytes gives 25.
                    listener.progress((int) (done * 100 / total));
                }
            }
            out.flush();
            // This is set only after the whole body is written and flushed; a file written partway
            // is left on disk when the download fails.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The listener is called only after the file and the connection are closed.
        if (success) {
            listener.onComplete();
        } else {
            listener.onFailure();
        }
    }
}
