/*
 * Gathers device facts for the SDK: the advertising id, a CPU name and whether a light sensor
 * exists. initAdid fetches the id once on a ThreadManager worker and stores it in a volatile field
 * that getAdid reads from any thread. The CPU name comes from /proc/cpuinfo with Build.HARDWARE as
 * fallback, and the sensor check asks the SensorManager.
 */
package fusion.lm.communal.utils.various;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;

public class DevicesUtils {

    /**
     * The Google advertising id; "" until fetched, and while Play services cannot give it.
     */
    private static volatile String adid = "";

    /**
     * Fetches the advertising id in the background.
     */
    public static void initAdid(final Application application) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks while it talks to Play services and refuses to
                    // run on the main thread, which is why it sits in the worker.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                    if (info != null && info.getId() != null) {
                        adid = info.getId();
                    }
                } catch (Throwable e) {
                    LmGameLogger.w("lmgame_sdk", "advertising id unavailable: " + e);
                }
            }
        });
    }

    public static String getAdid() {
        return adid;
    }

    /**
     * The CPU's "Hardware" (or "model name") line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getSimpleCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first matching line wins; ARM kernels usually print a "Hardware" line and
                // x86 ones a "model name" line.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int index = line.indexOf(':');
                    if (index >= 0) {
                        // Text after the first colon, trimmed: "Hardware\t: abc123" gives
                        // "abc123".
                        return line.substring(index + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            LmGameLogger.w("lmgame_sdk", "cpuinfo: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file cannot be read or has no matching line with a colon.
        return Build.HARDWARE;
    }

    public static boolean hasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts as no light sensor.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }
}
