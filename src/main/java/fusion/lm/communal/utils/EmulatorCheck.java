package fusion.lm.communal.utils;

import android.os.Build;

import java.io.File;

/**
 * Emulator heuristics sent with the device data.
 */
public class EmulatorCheck {

    /**
     * Files only the emulator images carry.
     */
    private static final String[] KNOWN_FILES = {
            "/system/bin/qemu-props",
            "/system/bin/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/bin/nox-prop",
            "/system/bin/ttVM-prop",
            "/system/bin/microvirtd"
    };

    /**
     * true if one of the emulator binaries exists
     */
    public static boolean checkStaticBin() {
        for (String path : KNOWN_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * true if the device runs an x86 ABI
     */
    public static boolean checkX86() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.contains("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 if the kernel is the emulator's qemu one (goldfish/ranchu), else 0
     */
    public static int pingQemu() {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return hardware.contains("goldfish") || hardware.contains("ranchu") ? 1 : 0;
    }
}
