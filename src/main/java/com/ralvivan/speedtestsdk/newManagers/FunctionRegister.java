/*
 * Queries the device over the shared BTChannel for its hardware function number and for the
 * function it is currently running, and uses both to decide whether a requested module can be
 * used. Each query is a blocking writeSync exchange. The function-number reply is decoded by
 * ProtocolFunctionRegister, while the current-function reply is read straight from fixed byte
 * positions. checkCurrentFunctionIsUsable combines the current-function query, retried once
 * through FunctionRegisterApi, with the module check of StModuleInnerManager.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.FunctionManager.StModuleInnerManager;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolFunctionRegister;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;

public class FunctionRegister implements IFunctionRegister {
    private static String TAG = "FunctionRegister";
    /**************************** 持久变量 *******************************/
    /**
     * 协议层
     */
    private static IMyProtocol myProtocol;

    public FunctionRegister() {
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        myProtocol = new ProtocolFunctionRegister();
    }

    /**
     * 获取硬件功能号
     */
    @Override
    public long getRegisterNo() throws IOException, InterruptedException {
        // Reply decoding is left to the protocol; its result is cast to long, so analysisAndReturn
        // must return a Long here.
        byte[] cmdRegisterNoBAck = BTChannel.writeSync(NewCommandGenerator.GetFunctionRegisterNo.genCmd(), 2000);
        LogUtil.e(TAG, "询问硬件功能号");
        long functionNo = (long) myProtocol.analysisAndReturn(cmdRegisterNoBAck);
        //返回解析得到的功能号
        LogUtil.e(TAG, "硬件功能号 = " + functionNo);
        return functionNo;
    }


    /**
     * 询问当前运行功能，这里只负责查询，并不设置参数；未能获取时返回31
     */
    @Override
    public int askFrontDeskFuction() throws IOException, InterruptedException {
        // 31 is the value returned when the query fails, and checkCurrentFunctionIsUsable tests
        // for it.
        int feature = 31;
        final byte[] cmdCurRun = NewCommandGenerator.FunctionAsk.genCmd();
        // The two bytes 0x10 and 0x00 are prepended; since the frame then does not start with
        // 0xDD, writeSync takes its command byte from index 9, which is index 7 of the generated
        // command.
        final byte[] cmdCurrunWithHead = new byte[cmdCurRun.length + 2];
        cmdCurrunWithHead[0] = 0x10;
        cmdCurrunWithHead[1] = 0;
        System.arraycopy(cmdCurRun, 0, cmdCurrunWithHead, 2, cmdCurRun.length);
        byte[] byteArrCurFunction = BTChannel.writeSync(cmdCurrunWithHead, 2000);
        LogUtil.e(TAG, "询问当前运行的功能");
        // Success needs command 0xAE at index 7 of the reply, and the function is the signed byte
        // at index 9.
        if (byteArrCurFunction != null && byteArrCurFunction[7] == (byte) 0xAE) {
            feature = byteArrCurFunction[9];
            LogUtil.e(TAG, "当前运行的功能  = " + feature);
        } else {
            LogUtil.e(TAG, "未能获取当前功能，当前过来的命令字为：" + byteArrCurFunction[7]);
        }
        return feature;
    }

    /**
     * 查询当前运行功能，如果不吻合，则返回1
     */
    @Override
    public int checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType stModuleType) throws IOException, InterruptedException {

        int frontDeskFuction = askFrontDeskFuction();
        // A failed first query is retried once through FunctionRegisterApi.
        if (frontDeskFuction == 31) {//AE 返回未成功，再次问询
            frontDeskFuction = FunctionRegisterApi.askFrontDeskFuction();
        }
        // Returns -1 when both queries gave 31, or when the device reports 32 and the requested
        // type is not N.
        if (frontDeskFuction == 31 || (stModuleType != FunctionRegisterApi.IStModuleManager.STModuleType.N && frontDeskFuction == 32)) {
            /**
             * 执行到这，说当前都查询失败，返回错误码-1，通知调用者,请求异常
             */
            return -1;
        }

        StModuleInnerManager manage = new StModuleInnerManager();
        // A function code of 0 leads to one fresh StModuleInnerManager, and that one is used even
        // if its code is still 0.
        if (manage.getFunctionsCode() == 0) {//当功能号为0，很可能是初始化时未能成功获取功能号。再次获取一次。
            LogUtil.e(TAG, "硬件功能号未能获取成功，再次获取");
            manage = new StModuleInnerManager();
        }
        manage.reloadConfig();
        // 0 means the module is present and 1 means it is not; with the -1 above these are the
        // three possible results.
        if (manage.isHaveModule(stModuleType)) {
            return 0;
        } else {
            return 1;
        }
    }

}
