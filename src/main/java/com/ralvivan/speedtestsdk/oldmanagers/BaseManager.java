package com.ralvivan.speedtestsdk.oldmanagers;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * A speed-test module's manager. The open APIs reach the current one through {@link #mBaseManager}.
 */
public abstract class BaseManager {

    /** The manager the open APIs talk to; null while no module is set up. */
    public static BaseManager mBaseManager;

    public abstract boolean initSpeedModule(SpeedTestOpenApi.UICallback mUiCallBack);

    public abstract boolean destroySpeedModule(int moduleID);

    public abstract boolean setNetWork(SpeedTestOpenApi.Netconfigurate mNetConfig) throws Exception;

    public abstract boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate mNetConfig,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    public abstract void updateAgency(String extra);

    public abstract void setSleepTime(int time);

    public abstract boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean mNetSpeedTestConfigBean);

    public abstract boolean stopSpeedTest();

    public abstract boolean destroySpeedManager(SuperModuleConst.ProcessEnum mProcessEnum);

    public abstract void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    public abstract void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    public abstract void handConnect();

    /** The module uploads its results itself; a manager that must do it overrides this. */
    public void upLoadSpeedTestResult() {
    }
}
