/*
 * Each request is a JSON object with the operation name under "type" and, when an account is set,
 * "user" and "password". Each answer must carry a boolean "ok" and an int "msgCode".
 */
package com.ralvivan.support.netmanage.localsocketlib;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;

import org.json.JSONException;
import org.json.JSONObject;

/** What the SDK and the device's net daemon say to each other: one JSON object a line each way. */
public final class Protocol {

    private Protocol() {
    }

    /**
     * Constants are sent by name(), so renaming one changes what the daemon receives.
     */
    public enum OperationType {enableEthernet, disableEthernet, startDHCP, stopDHCP, startPPPoE, stopPPPoE}

    public static final class OperateBean {
        private OperationType type;
        private InnerPPPoEAccount innerPpPoEAccount;

        public void setType(OperationType type) {
            this.type = type;
        }

        public void setInnerPpPoEAccount(InnerPPPoEAccount account) {
            this.innerPpPoEAccount = account;
        }

        /**
         * type must be set first, since a null type makes type.name() throw NullPointerException.
         * Example: startPPPoE with an account gives {"type":"startPPPoE","user":…,"password":…}.
         */
        public String toJson() throws JSONException {
            final JSONObject json = new JSONObject().put("type", type.name());
            // Without an account only "type" is sent.
            if (innerPpPoEAccount != null) {
                json.put("user", innerPpPoEAccount.getUserName()).put("password", innerPpPoEAccount.getPassword());
            }
            return json.toString();
        }
    }

    /** The daemon's answer: done or not, and its code (for PPPoE the dialler's exit code). */
    public static final class OperateResultBean {
        private final boolean ok;
        private final int msgCode;

        private OperateResultBean(boolean ok, int msgCode) {
            this.ok = ok;
            this.msgCode = msgCode;
        }

        public boolean isOk() {
            return ok;
        }

        public int getMsgCode() {
            return msgCode;
        }

        public static OperateResultBean fromJson(String line) throws JSONException {
            final JSONObject json = new JSONObject(line);
            // getBoolean and getInt throw JSONException when a key is missing or cannot be
            // converted, which LocalSocketClient turns into an IOException.
            return new OperateResultBean(json.getBoolean("ok"), json.getInt("msgCode"));
        }
    }
}
