/*
 * Process-wide module switchboard kept in static state: it records which module is current
 * (ARTICLE until changed) and a per-module enabled flag, and every module reads as disabled until
 * setModuleEnabled stores true for it.
 */
package unnamed;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdModuleManager {

    public static final AdModuleManager instance = new AdModuleManager();
    private static ModuleType currentModule;

    private static final Map<ModuleType, Boolean> moduleEnabled = new LinkedHashMap<>();

    static {
        currentModule = ModuleType.ARTICLE;
    }

    public final ModuleType getCurrentModule() {
        return currentModule;
    }

    public final void setCurrentModule(ModuleType moduleType) {
        Intrinsics.checkNotNullParameter(moduleType, "<set-?>");
        currentModule = moduleType;
    }

    /**
     * Absent keys and any exception during the lookup both yield false; e.g. after only
     * setModuleEnabled(ARTICLE, true), ARTICLE reads true and every other module false.
     */
    public final boolean isModuleEnabled(ModuleType moduleType) {
        Intrinsics.checkNotNullParameter(moduleType, "module");
        try {
            Boolean bool = null;
            Map<ModuleType, Boolean> map = moduleEnabled;
            if (map != null && !map.isEmpty()) {
                if (map.containsKey(moduleType)) {
                    bool = MapsKt.getValue(moduleEnabled, moduleType);
                }
            }
            if (bool != null) {
                return bool;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void setModuleEnabled(ModuleType moduleType, boolean enabled) {
        Intrinsics.checkNotNullParameter(moduleType, "module");
        moduleEnabled.put(moduleType, enabled);
    }

    /**
     * Leaves an explicit false for every ModuleType, so isModuleEnabled answers false for all of
     * them until a later setModuleEnabled.
     */
    public final void disableAll() {
        moduleEnabled.clear();
        for (ModuleType moduleType : ModuleType.values()) {
            moduleEnabled.put(moduleType, false);
        }
    }

    private AdModuleManager() {
    }
}
