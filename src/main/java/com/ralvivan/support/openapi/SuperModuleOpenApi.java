/*
 * Exposes module setup, teardown and firmware-update notice as static calls that pass straight to
 * SuperMOpenApiHelper. It also declares two abstract classes for the caller to implement. One lets
 * the module report status messages, power-off and its properties during setup and teardown. The
 * other carries those properties, such as MAC, versions, region and access-point credentials.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.OpenApiPrepare.SuperMOpenApiHelper;
import com.ralvivan.support.util.WifiConnectUtil;

public class SuperModuleOpenApi {

        /**
         *初始化模块api
         *
         * @param processEnum 当前使用的流程
         * @param onuSuperManagerUiCallback 返回状态说明
         * @throws InterruptedException
         */
        public static void iniSuperModlue(SuperModuleConst.ProcessEnum processEnum,
                                          ModuleInitUiCallback onuSuperManagerUiCallback)throws InterruptedException {
            // The chosen process flow and the callback are both handed to the helper unchanged;
            // any status reporting happens through that callback.
            SuperMOpenApiHelper.initSuperManager(processEnum,onuSuperManagerUiCallback);
        }


        /**
         * 释放模块资源
         */
        public static void destroySuperModlue()throws InterruptedException {
            // This overload passes no callback, so no result comes back to the caller through one.
            SuperMOpenApiHelper.destroySuperManager();
        }

        /**
         * 释放模块资源，结果通过回调返回
         */
        public static void destroySuperModlue(ModuleInitUiCallback onuSuperManagerUiCallback)throws InterruptedException {
            // This overload lets teardown results arrive through the same callback type used at
            // initialization.
            SuperMOpenApiHelper.destroySuperManager(onuSuperManagerUiCallback);
        }


        /**
         * 通知固件升级
         * @param path
         * @return
         * @throws InterruptedException
         */
        public static boolean notifyFirmwareUpdate(String path)throws InterruptedException {
            // The return value and any InterruptedException come directly from the helper.
            return     SuperMOpenApiHelper.notifyFirmwareUpdate(path);
        }


        /**
         * Is handed to the caller by speedModulePropertyReport; every getter is abstract and is
         * filled in by whoever reports the properties.
         */
        public static abstract class SuperModuleProperty{
            /**
             * 获取模块get mac
             * @return 返回模块mac
             */
            public abstract String getSpeedModuleMac();

            /**
             * 设备版本
             * @return
             */
            public abstract String getSpeedModuleSoftVersion();

            /**
             * @return 返回区域
             */
            public abstract String getRegion() ;

            /**
             * 固件升级标记
             *
             * @return
             */
            public abstract String   getFirmwareMarker();

            /**
             * 返回当前模块固件版本
             * @return
             */
            public abstract String getFirmwareSystemVersion();

            /**
             * 返回模块ap的ssid
             */
            public abstract String  getModuleApSSid();

            /**
             * 返回模块ap密码
             */
            public abstract String getModuleApPassword();

            /**
             * 返回当前模块的ap加密方式
             */
            public abstract WifiConnectUtil.WifiCipherType getApSecurityPolicy();
        }


        /**
         * The caller subclasses this and passes it to setup or teardown; the module side then
         * calls these methods to report what happens.
         */
        public static abstract class ModuleInitUiCallback {

            /**
             * 模块电源关闭通知
             */
            public abstract void powerOffReport();

            /**
             * 返回模块属性
             * @param superModuleProperty：当前模块的mac地址，版本号等
             */
            public abstract void speedModulePropertyReport(SuperModuleProperty superModuleProperty);


            /**
             * 模块初始化过程返回的status消息,可以作为提示
             * @param state
             *        当前状态
             * @param msg
             * 			提示信息
             */
            public abstract void reportState(int state, String msg);

        }
}
