package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.speedtestsdk.OpenApiPrepare.NetworkSetApiPrepare;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;

/**
 * 设置模块netconfig
 */
public class SuperModuleNetSetOpenApi {

    /**
     * 网络设置的结果通知
     */
    public abstract static  class NetResultInfoUiCallback{
        /**
         * 设置结果回调
         * @param result  结果代码
         * @param info 需要展示的结果
         */
        public abstract void  reportState(int result,String info);
    }

    /**PPPOE DHCP 静态ip链接模式
     * @param baseNetconfigurate 链接参数
     * @param netResultInfoUiCallback 结果回调
     */
    public static boolean setNetWork(BaseNetconfigurate baseNetconfigurate,NetResultInfoUiCallback netResultInfoUiCallback) {
        // Accepts any bean made by the getParamTo methods below; all work is done by
        // NetworkSetApiPrepare.
        return NetworkSetApiPrepare.setNetWork(baseNetconfigurate,netResultInfoUiCallback);
    }

    /**
     * 关闭5G模块
     */
    public static void closeModule5G() {
        NetworkSetApiPrepare.closeModule5G();
    }

    /**
     * 开启ap
     */
    public static boolean openModuleAp()throws InterruptedException {
        // May block, and an interruption surfaces as InterruptedException.
        return NetworkSetApiPrepare.openModuleAp();
    }

    /**
     * 关闭ap
     */
    public  static boolean  closeModuleAp() throws InterruptedException {
        return NetworkSetApiPrepare.closeModuleAp();
    }


    /**
     * Results arrive only through the callback; nothing is returned.
     */
    public static void scanRemoteApInfo(NetResultInfoUiCallback netResultInfoUiCallback){
        NetworkSetApiPrepare.scanRemoteApInfo(netResultInfoUiCallback);
    }

    /**
     * The state arrives only through the callback; nothing is returned.
     */
    public  static void getRemoteApConnectState(NetResultInfoUiCallback netResultInfoUiCallback){
        NetworkSetApiPrepare.getRemoteApConnectState(netResultInfoUiCallback);
    }

    /**
     * 连接模块的ap
     * @param pDA
     * @return
     */
    public static boolean    connectSuperModuleAp(Context pDA) {
        return   NetworkSetApiPrepare.connectSuperModuleAp(pDA);
    }


    /**
     *   判断是否链接上指定ap
     * @param context
     * @return
     */
    public static boolean isConnectedAssignAp(Context context)
    {
        return    NetworkSetApiPrepare.isConnectedAssignAp(context);
    }

    /**
     * Counterpart to connectSuperModuleAp, and takes a Context like it does.
     */
    public static boolean distroySuperModuleAp(Context context)
    {
        return NetworkSetApiPrepare.distroySuperModuleAp(context);
    }

    /**
     *  配置远端AP连接参数
     *
     * @param strSSID         AP ssid
     * @param strAPPwd   AP 密码
     * @param strNetSecurity  加密方式
     * @param regionCode   区域
     * @param outputMode  信号输出强度
     * @param moduleMac   模块mac
     */
    public   static BaseNetconfigurate getParamToAp(String strSSID, String strAPPwd, String strNetSecurity, String regionCode,String outputMode,String moduleMac){
        // Only builds the bean; nothing is sent until it is passed to setNetWork.
        return  new ApConnectBean(strSSID,strAPPwd,strNetSecurity,regionCode,outputMode,moduleMac);
    }

    /**
     *
     * @param account  账号
     * @param password 密码
     */
    public static BaseNetconfigurate getParamToPPPoe(String account, String password)throws IllegalStateException{
       return new PPPoeBean(account,password);
    }

    public static BaseNetconfigurate getParamToDHCP(){
        // DHCP needs no parameters.
        return new DHCPBean();
    }

    /**
     *
     * @param ip
     * @param subnetMask
     * @param gatway
     * @param dns
     * @throws IllegalStateException
     */

    public  static BaseNetconfigurate getParamToStaticIP(String ip, String subnetMask, String gatway,
                                                         String dns)throws IllegalStateException{
        return new StaticIpBean(ip, subnetMask, gatway, dns);
    }


    /**
     * PPPoeBean
     * DHCPBean
     * StaticIpBean
     * ApConnectBean
     */
    public static abstract class BaseNetconfigurate{}
}
