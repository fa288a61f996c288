package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.OpenApiPrepare.SuperMOpenApiHelper;
import com.ralvivan.speedtestsdk.oldmanagers.BaseManager;

/**
 * Speed test on the module set up by {@link SuperModuleOpenApi#iniSuperModlue}: the test order,
 * its progress and result, the module's agency update and sleep time.
 */
public class SpeedTestOpenApi {

    /**
     * 开始测速，进度与结果通过 callback.speedTestResultReport 返回(key 0 为进度)
     *
     * @return false when no module is set up or the order could not be sent
     */
    public static boolean startSpeedTest(NetSpeedTestConfigBean bean, UICallback callback) {
        SuperMOpenApiHelper.setSpeedTestUiCallback(callback);
        return BaseManager.mBaseManager != null && BaseManager.mBaseManager.startSpeedTest(bean);
    }

    /**
     * 停止测速，模块以 168 返回已测得的结果
     */
    public static boolean stopSpeedTest() {
        return BaseManager.mBaseManager != null && BaseManager.mBaseManager.stopSpeedTest();
    }

    /**
     * 通知模块升级代理，结果以 ReportTest(17, 说明) 返回
     */
    public static void updateAgency(String meid) {
        if (BaseManager.mBaseManager != null) BaseManager.mBaseManager.updateAgency(meid);
    }

    /**
     * 设置模块休眠时间，结果以 ReportTest(43, 结果) 返回
     */
    public static void setSleepTime(int time) {
        if (BaseManager.mBaseManager != null) BaseManager.mBaseManager.setSleepTime(time);
    }

    /**
     * The network set-up beans (DHCP, PPPoE, static IP, AP client).
     */
    public interface Netconfigurate {
    }

    public static class NetSpeedTestConfigBean {
        /** The test order: a JSON object, or any other text that the module reads itself. */
        public String speedTestOrder;

        public NetSpeedTestConfigBean(String speedTestOrder) {
            this.speedTestOrder = speedTestOrder;
        }
    }

    /**
     * A test's progress or result.
     */
    public static class SpeedTestResult {
        /** 进度 0..100 */
        public int progress;
        /** 下行、上行速率 Mbit/s */
        public double downSpeed, upSpeed;
        /** 时延 ms */
        public long delay;
    }

    public static abstract class UICallback {

        /**
         * @param state 状态码 (225 超时, 17 升级结果, 43 休眠设置, 114/115 网络设置 ...)
         */
        public abstract void ReportTest(int state, String msg);

        public abstract void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property);

        /**
         * @param key 0 进度, 1 测试结束, 168 停止测速, 115 连接失败, 其余为测速错误
         */
        public abstract void speedTestResultReport(int key, SpeedTestResult result);
    }
}
