/*
 * Lazily creates the channel SDK implementation named in the app manifest and keeps it for reuse.
 * getChannelModule first fills a type-to-class-name map from the meta-data. loadModule then
 * resolves the name with Class.forName, builds the object with its no-argument constructor and
 * records the name on it through setModuleName. Failures inside loadModule are logged and give
 * null.
 */
package fusion.lm.means.module;

import android.content.Context;
import android.text.TextUtils;

import fusion.lm.communal.utils.various.LmGameLogger;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import java.util.HashMap;
import java.util.Map;

public class ModuleFactory {


    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ModuleFactory instance = null;

    private ModuleFactory() {
    }

    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null)
                    instance = new ModuleFactory();
            }
        }
        return instance;
    }

    /**
     * Filled only by loadModuleInfo, and holds at most one entry, keyed by
     * CommonInterface.MODULE_TYPE.
     */
    private Map<Integer, String> supportedModules = new HashMap<Integer, String>();

    private boolean isSupportModule(int type) {
        return supportedModules.containsKey(type);
    }

    private String getModuleName(int type) {
        if (supportedModules.containsKey(type)) {
            return supportedModules.get(type);
        }
        return null;
    }

    private <T extends IModule> Object loadModule(int type) {
        try {
            if (!isSupportModule(type)) {
                LmGameLogger.e("lmgame_sdk", "The config of the naf is not support module typeCode:" + type);
                return null;
            }
            String name = getModuleName(type);
            if (TextUtils.isEmpty(name)) {
                LmGameLogger.e("lmgame_sdk", "the module type is exist ,but the name is not find in list");
                return null;
            }
            Class<?> clazz = Class.forName(name);
            // The cast to T is unchecked and erases to IModule, so a class that is not an IModule
            // fails here and is caught below.
            T moduleImp = (T) clazz.getDeclaredConstructor().newInstance();
            moduleImp.setModuleName(name);

            return moduleImp;
        } catch (Exception e) {
            LmGameLogger.Ex("lmgame_sdk", e);
            return null;
        }
    }

    CommonInterface channelModule = null;

    public CommonInterface getChannelModule(Context ctx) {
        // If the meta-data is missing, the map stays empty, every call reads the manifest again
        // and loadModule returns null. The null is not cached, so the next call tries again.
        if (supportedModules.isEmpty()) {
            loadModuleInfo(ctx);
        }
        if (channelModule == null)
            channelModule = (CommonInterface) getInstance().loadModule(CommonInterface.MODULE_TYPE);
        return channelModule;

    }

    private void loadModuleInfo(Context context) {

        String sdkName = ManifestUtil.getMetaString(context, "fusion_lm_userimp");
        if (!TextUtils.isEmpty(sdkName)) {
            supportedModules.put(CommonInterface.MODULE_TYPE, sdkName);
            LmGameLogger.d("lmgame_sdk", "Cur Supported Module type: " + CommonInterface.MODULE_TYPE + ", name:" + sdkName);
        } else {
            LmGameLogger.w("lmgame_sdk", "meta naf_userimp has not declare in manifest ? ");
        }
    }
}
