/*
 * Queries the TR-069 parameter InternetGatewayDevice.X_CT-COM_UserInfo.Result with "mdm getpv" and
 * maps the numeric answer to an ItmsStatus.IssueResult. parse trims each reply line, keeps only
 * the lines BaseOnuTool.isNumber accepts, and translates each code through a switch.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

public class CmdEGGetTR069StatusIssuedResult implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.toString();
            tempCmd.attribute = 196608;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // This is the result when the reply holds no numeric line or only unmapped codes; it is
        // the same value that code 99 gives.
        ItmsStatus.IssueResult issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;

        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);

        String[] strs = str.split("\r\n");
        // Every numeric line is examined, so the last mapped code wins; for example, lines "1"
        // then "2" yield ITMS_ISSUED_FAIL.
        for (String s : strs) {
            s = s.trim();
            if (BaseOnuTool.isNumber(s)) {
                int num = Integer.parseInt(s);
                // 0 maps to issuing, 1 to success, 2 to failure and 99 to not issued. Any other
                // number leaves the current result unchanged, so a reply of only "5" returns the
                // default.
                switch (num) {
                    case 0:
                        issueResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                        break;
                    case 99:
                        issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                        break;
                }
            }
        }

        return (V) issueResult;
    }

    @Override
    public String genCmd(Object... obj) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
    }
}
