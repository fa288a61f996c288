package com.ralvivan.speedtestsdk.OpenApiPrepare;

import com.ralvivan.speedtestsdk.oldmanagers.BaseManager;
import com.ralvivan.speedtestsdk.oldmanagers.M2pBoxSpeedTestManager;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * Sets up and releases the super module's manager for the open APIs, and passes the manager's
 * reports on: status and property to the module's callback, a test's progress and result to the
 * callback of the speed test that was started.
 */
public class SuperMOpenApiHelper {
    private static SuperModuleOpenApi.ModuleInitUiCallback sModuleCallback;
    private static SpeedTestOpenApi.UICallback sSpeedTestCallback;
    private static SuperModuleOpenApi.SuperModuleProperty sModuleProperty;

    /**
     * Must run on a thread with a Looper (the manager's watchdog reconnects through it). Only the
     * AP box has a manager here; any other process is reported as a protocol mismatch.
     */
    public static void initSuperManager(SuperModuleConst.ProcessEnum processEnum,
            SuperModuleOpenApi.ModuleInitUiCallback callback) {
        SuperModuleConst.currentProcess = processEnum;
        sModuleCallback = callback;
        sSpeedTestCallback = null;
        if (processEnum != SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
            callback.reportState(SuperModuleConst.Report_Sort_Protocol_Match_Err, "不支持的流程 " + processEnum);
            return;
        }
        BaseManager.mBaseManager = M2pBoxSpeedTestManager.getInstance();
        BaseManager.mBaseManager.initSpeedModule(new ModuleUiCallback());
    }

    /** Tells the module the session ends, then closes the link and releases the manager. */
    public static void destroySuperManager() {
        BaseManager manager = BaseManager.mBaseManager;
        if (manager != null) {
            manager.destroySpeedModule(0);
            manager.destroySpeedManager(SuperModuleConst.currentProcess);
        }
    }

    public static void destroySuperManager(SuperModuleOpenApi.ModuleInitUiCallback callback) {
        destroySuperManager();
        callback.powerOffReport();
    }

    /** The module fetches the update from the path; its result arrives as reportState(17, ...). */
    public static boolean notifyFirmwareUpdate(String path) {
        if (BaseManager.mBaseManager == null) {
            return false;
        }
        BaseManager.mBaseManager.updateAgency(path);
        return true;
    }

    public static void setSpeedTestUiCallback(SpeedTestOpenApi.UICallback callback) {
        sSpeedTestCallback = callback;
    }

    /** The property the module last reported, or null. */
    public static SuperModuleOpenApi.SuperModuleProperty getModuleProperty() {
        return sModuleProperty;
    }

    private static class ModuleUiCallback extends SpeedTestOpenApi.UICallback {
        @Override
        public void ReportTest(int state, String msg) {
            if (sSpeedTestCallback != null) {
                sSpeedTestCallback.ReportTest(state, msg);
            }
            sModuleCallback.reportState(state, msg);
        }

        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
            sModuleProperty = property;
            sModuleCallback.speedModulePropertyReport(property);
        }

        @Override
        public void speedTestResultReport(int key, SpeedTestOpenApi.SpeedTestResult result) {
            if (sSpeedTestCallback != null) {
                sSpeedTestCallback.speedTestResultReport(key, result);
            }
            if (result == null) {
                sModuleCallback.reportState(key, "模块连接失败");
            }
        }
    }
}
