/*
 * Reads X_CT-COM_InformState as an ItmsStatus.InformState through MdmCode.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

/** 上报 ITMS 的 Inform 状态: the code of ItmsStatus.InformState. */
public class CmdEGGetTR069StatusInformState extends BroadcomCmd.MdmCode<ItmsStatus.InformState> {
    public CmdEGGetTR069StatusInformState() {
        // The constants and INFORM_NOT_REPORTED go to MdmCode in the shape of BroadcomTool.code's
        // values and fallback.
        super(Cmd1Enum.EG_GET_TR069_STATUS_INFORM, "InternetGatewayDevice.ManagementServer.X_CT-COM_InformState",
                ItmsStatus.InformState.values(), ItmsStatus.InformState.INFORM_NOT_REPORTED);
    }
}
