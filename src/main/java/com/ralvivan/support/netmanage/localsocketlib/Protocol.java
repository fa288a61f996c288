package com.ralvivan.support.netmanage.localsocketlib;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;

import org.json.JSONException;
import org.json.JSONObject;

/** What the SDK and the device's net daemon say to each other: one JSON object a line each way. */
public final class Protocol {

    private Protocol() {
    }

    public enum OperationType {enableEthernet, disableEthernet, startDHCP, stopDHCP, startPPPoE, stopPPPoE}

    public static final class OperateBean {
        private OperationType type;
        private InnerPPPoEAccount innerPpPoEAccount;

        public void setType(OperationType type) {
            this.type = type;
        }

        public OperationType getType() {
            return type;
        }

        public void setInnerPpPoEAccount(InnerPPPoEAccount account) {
            this.innerPpPoEAccount = account;
        }

        public InnerPPPoEAccount getInnerPpPoEAccount() {
            return innerPpPoEAccount;
        }

        public String toJson() throws JSONException {
            final JSONObject json = new JSONObject().put("type", type.name());
            if (innerPpPoEAccount != null) {
                json.put("user", innerPpPoEAccount.getUserName()).put("password", innerPpPoEAccount.getPassword());
            }
            return json.toString();
        }

        public static OperateBean fromJson(String line) throws JSONException {
            final JSONObject json = new JSONObject(line);
            final OperateBean bean = new OperateBean();
            bean.setType(OperationType.valueOf(json.getString("type")));
            if (json.has("user")) {
                bean.setInnerPpPoEAccount(new InnerPPPoEAccount(json.getString("user"), json.getString("password")));
            }
            return bean;
        }
    }

    /** The daemon's answer: done or not, and its code (for PPPoE the dialler's exit code). */
    public static final class OperateResultBean {
        private final boolean ok;
        private final int msgCode;

        public OperateResultBean(boolean ok, int msgCode) {
            this.ok = ok;
            this.msgCode = msgCode;
        }

        public boolean isOk() {
            return ok;
        }

        public int getMsgCode() {
            return msgCode;
        }

        public String toJson() throws JSONException {
            return new JSONObject().put("ok", ok).put("msgCode", msgCode).toString();
        }

        public static OperateResultBean fromJson(String line) throws JSONException {
            final JSONObject json = new JSONObject(line);
            return new OperateResultBean(json.getBoolean("ok"), json.getInt("msgCode"));
        }
    }
}
