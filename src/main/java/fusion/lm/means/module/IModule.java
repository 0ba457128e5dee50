package fusion.lm.means.module;

/**
 * A module loaded by ModuleFactory; it knows its own class name.
 */
public interface IModule {

    void setModuleName(String moduleName);

    String getModuleName();
}
