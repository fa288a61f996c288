/*
 * Holds global constants for the SDK. One enum selects which process flow the program runs, and a
 * mutable static field holds the current choice. Plain int codes label report, status and
 * speed-test results, and each code is compared by its numeric value.
 */
package com.ralvivan.support.openapi;

public class SuperModuleConst {

    /**
     * 当前程序使用流程
     * 	OnuSpeedProcess:onu测速功能
     * 	SpeedProcess：普通测速功能
     * 	RouteProcess： 路由功能
     */
    public enum ProcessEnum{
        /**
         * Only the first three values are described in the comment above.
         */
        OnuSpeedProcess,SpeedProcess,RouteProcess,SpeedTestAPBox
        ,Banan113BTProgress,Banan113BTONUProgress,Banana116,BananaCherry
    }

    /**
     * Public, mutable and static, so any code can switch the active flow; it starts as
     * SpeedProcess.
     */
    public static ProcessEnum currentProcess=ProcessEnum.SpeedProcess;
    /**
     * 需要升级
     */
    public final static  int SoftWare_Must_UPGRADE=0;

    /**
     * These report codes are hex values, while the speed-test state codes below also use small
     * decimal values; a handler must match on the exact number.
     */
    public final static   int Report_Sort_Protocol_Match_Err=0xE2;//协议不匹配
    public final static   int Report_Sort_AgencyParsingParametersError=0xE3;//代理人解析参数错误
    public final static int Report_NetSet_Result_Success=0x72;
    public final static int Report_NetSet_Result_Fail=0x73;

    public final static int Report_Net_Romote_Apinfo_Receive=0xB1;
    public final static int Report_Ap_Connect_State=0xB3;



    /**
     * 未授权
     */
    public final static   int Report_Unauthorized=9;
    /**
     * 测试结束
     */
    public final static   int SpeedTestState_SORT_TEST_END_0x0C =1;
    /***
     * 模块的接入网关以及网关被关闭
     */
    public final static   int SpeedTestState_SORT_NETNOTCONNECT_0x0C =2;
    /***
     * 地址解析错误
     */
    public final static   int SpeedTestState_SORT_URL_ERR_0x0C=3;
    /***
     * 接入网关被关闭
     */
    public final static   int SpeedTestState_SORT_NETBREAK_0x0C=4;

    public final static   int Report_JSONErr=5;//JSON解析错误

    public final static   int SpeedTestState_SORT_OTHER_ERR=6;

    public final static   int Report_CanntFindSpeedTest=7;//找不到合理测速点
    /**
     * PDA上传到服务器
     */
    public final static   int SpeedTestState_SORT_TEST_UPLOAD_PDA_TO_SERVER_0X0C=0xC3;

    public final static   int SpeedTestState_SORT_SOTP_TEST_0x0C=0xA8;
    /**
     * 超时
     */
    public final static   int SpeedTestState_SORT_TIMEOUT=0x12;
    public final static   int SpeedTestState_SORT_PLATTRANSERR=0x13;


    public final static   int Report_Sort_ModulErr=0xE1;

    /**
     * Has the same value, 0xE1, as Report_Sort_ModulErr, so a switch cannot give these two
     * constants separate case labels.
     */
    public final static   int Report_Sort_ModuleTimeOut=0xE1;

    public final static   int Report_Sort_ModulePowerOnErr=0x4A;


    public final static   int Report_Sort_ModulePowerOffErr=0x4B;

    /**
     * 模块升级通知
     */
    public final static   int Message_UpdateAgency =0x11;
    /**
     * 透传数据接收
     */
    public final static   int Report_Sort_TransparentTransfer_Rve=0x74;
    /**
     * 设置休眠时间
     */
    public final static   int Report_SetSleepTime_Set=0x2B;
    /**
     * This value equals decimal 10, and no other constant in this class uses it.
     */
    public final static   int SpeedTestState_SORT_TEST_REPORT_SERVER_TO_PDA_0x0C=0x0A;
}
