package com.ralvivan.support.openapi.onu.bean;

/** Zero-touch registration: OLT, management channel, ACS, then service download. */
public class AcsRegStatus {

    public enum REGISTER_STATE {
        REGISTER_POK, REGISTER_OLT, REGISTER_OLT_OK, REGISTER_OLT_FAIL, REGISTER_OLT_TIMEOUT,
        REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE, REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,
        REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR, REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,
        REGISTER_CHANNEL_FAIL, REGISTER_CHANNEL_OK, REGISTER_OLT_OK_CONNECT_ITMS, REGISTER_REGISTED,
        REGISTER_NOMATCH_LIMITED, REGISTER_NOMATCH_NOLIMITED, REGISTER_NOACCOUNT_LIMITED,
        REGISTER_NOACCOUNT_NOLIMITED, REGISTER_NOUSER_LIMITED, REGISTER_NOUSER_NOLIMITED,
        REGISTER_TIMEOUT, REGISTER_DOWN_TIMEOUT, REGISTER_DOWN_INIT, REGISTER_OK_DOWN_BUSINESS,
        REGISTER_DOWN_BUSINESS_FAIL, REGISTER_DOWN_BUSINESS_NO, REGISTER_DOWN_BUSINESS_TIMEOUT,
        REGISTER_NOAUTH_NORESULT, REGISTER_OK
    }

    public enum REGISTER_PROCESS {
        START, REGISTER_OLT, DOWN_MANAGER_CHANNEL, REGISTER_ACS, DOWN_BUSINESS, SUCCESS
    }

    /** A registration state and the stage it belongs to. */
    public static class RegisterProcess {
        public final REGISTER_STATE registerState;
        private final REGISTER_PROCESS registerProcess;

        public RegisterProcess(REGISTER_STATE registerState) {
            this(registerState, null);
        }

        public RegisterProcess(REGISTER_STATE registerState, REGISTER_PROCESS registerProcess) {
            this.registerState = registerState;
            this.registerProcess = registerProcess;
        }

        public REGISTER_PROCESS getRegisterProcess() {
            return registerProcess;
        }

        @Override
        public String toString() {
            return registerState + "/" + getRegisterProcess();
        }
    }
}
