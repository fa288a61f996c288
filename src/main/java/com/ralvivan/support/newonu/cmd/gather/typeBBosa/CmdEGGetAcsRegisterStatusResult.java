package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;

import java.text.ParseException;

/**
 * 零配置注册结果: the ITMS registration status (X_CT-COM_UserInfo.Status) and, once registered,
 * the service download result (X_CT-COM_UserInfo.Result), each printed alone on its line.
 */
public class CmdEGGetAcsRegisterStatusResult extends BroadcomCmd {
    private static final String USER_INFO = "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.";
    /** By registration status: 0 registered, 1 LOID not matched, 2 no account, 3 timed out, 4 registered before, 5 no user. */
    private static final REGISTER_STATE[] STATUS = {null, REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED,
            REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED, REGISTER_STATE.REGISTER_TIMEOUT,
            REGISTER_STATE.REGISTER_REGISTED, REGISTER_STATE.REGISTER_NOUSER_NOLIMITED};
    /** By download result: 0 downloading, 1 done, 2 failed. */
    private static final REGISTER_STATE[] RESULT = {REGISTER_STATE.REGISTER_OK_DOWN_BUSINESS,
            REGISTER_STATE.REGISTER_OK, REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL};

    public CmdEGGetAcsRegisterStatusResult() {
        super(Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String[] lines = BroadcomTool.checkReply(str).split("\r\n");
        if (lines.length < 2) {
            throw new ParseException("no registration result in the reply", 0);
        }
        // any other status: still connecting to the ITMS; any other result: nothing issued yet
        REGISTER_STATE state = BroadcomTool.code(lines[0].trim(), STATUS, REGISTER_STATE.REGISTER_OLT_OK_CONNECT_ITMS);
        if (state == null) {
            state = BroadcomTool.code(lines[1].trim(), RESULT, REGISTER_STATE.REGISTER_DOWN_INIT);
        }
        return (V) new AcsRegStatus.RegisterProcess(state);
    }

    @Override
    public String genCmd(Object... obj) {
        return USER_INFO + "Status\r\n" + USER_INFO + "Result";
    }
}
