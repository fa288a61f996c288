/*
 * Reads X_CT-COM_ConnReqState as an ItmsStatus.ConnReqState through MdmCode.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

/** ITMS 反向连接状态: the code of ItmsStatus.ConnReqState. */
public class CmdEGGetTR069StatusConnReqState extends BroadcomCmd.MdmCode<ItmsStatus.ConnReqState> {
    public CmdEGGetTR069StatusConnReqState() {
        // The constants and CONN_REQ_NONE go to MdmCode in the shape of BroadcomTool.code's values
        // and fallback.
        super(Cmd1Enum.EG_GET_TR069_STATUS_CONNREQSTATE, "InternetGatewayDevice.ManagementServer.X_CT-COM_ConnReqState",
                ItmsStatus.ConnReqState.values(), ItmsStatus.ConnReqState.CONN_REQ_NONE);
    }
}
