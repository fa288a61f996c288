/*
 * CfgGet sends "cfg get deviceAccount_Entry Result" and hands the Result value to convert, which
 * maps it to an IssueResult.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

/**
 * Whether the ITMS has sent the services, "cfg get deviceAccount_Entry Result": 0 sending,
 * 1 sent, 2 failed, anything else (99) not sent.
 */
class CmdEGGetEntryDeviceAccount extends CfgGet {

    CmdEGGetEntryDeviceAccount() {
        super(Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT, "deviceAccount_Entry", "Result");
    }

    @Override
    Object convert(String value) {
        ItmsStatus.IssueResult result;
        // field() throws before convert when Result is missing, so value is never null here; e.g.
        // "99" or "" falls to the default.
        switch (value) {
            case "0":
                result = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                break;
            case "1":
                result = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                break;
            case "2":
                result = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                break;
            default:
                result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                break;
        }
        // Only the issue result is set; the inform and connection request states stay null.
        return new ItmsStatus(null, result, null);
    }
}
