package com.ralvivan.speedtestsdk.FunctionManager;

import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newManagers.FunctionRegister;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager;

import java.util.EnumSet;

/**
 * The box's modules, read from its function register: bit n-1 set means the box has the n-th
 * module type (N needs no module).
 */
public class StModuleInnerManager implements IStModuleManager {
    private static final String TAG = "StModuleInnerManager";
    private long functionsCode;
    private final EnumSet<STModuleType> modules = EnumSet.of(STModuleType.N);

    /** Reads the register; 0 when the box can't be asked. */
    public StModuleInnerManager() {
        try {
            functionsCode = new FunctionRegister().getRegisterNo();
        } catch (Exception e) {
            LogUtil.e(TAG, "function register not read: " + e);
        }
        reloadConfig();
    }

    public long getFunctionsCode() {
        return functionsCode;
    }

    /** Sets the modules from the register read. */
    public void reloadConfig() {
        modules.retainAll(EnumSet.of(STModuleType.N));
        for (STModuleType t : STModuleType.values()) {
            if (t != STModuleType.N && (functionsCode >> (t.ordinal() - 1) & 1) != 0) {
                modules.add(t);
            }
        }
    }

    @Override
    public boolean isHaveModule(STModuleType type) {
        return modules.contains(type);
    }
}
