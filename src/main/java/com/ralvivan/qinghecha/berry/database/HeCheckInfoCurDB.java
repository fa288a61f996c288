package com.ralvivan.qinghecha.berry.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The current home-check record of an ONU. An empty string means a value was not read; the optical
 * powers use "-" for that.
 */
@DatabaseTable(tableName = "tb_he_check_info_cur")
public class HeCheckInfoCurDB {
    /**
     * generatedId makes the database assign the key on insert; it has no getter, so callers can't
     * read it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String ponType = "";
    @DatabaseField
    private String onuId = "";
    @DatabaseField
    private String serialNumberOnu = "";
    @DatabaseField
    private String passwordOnu = "";
    @DatabaseField
    private String logicalOnuId = "";
    @DatabaseField
    private String account = "";
    @DatabaseField
    private String opmUp = "-";
    @DatabaseField
    private String opmDown = "-";

    public String getPonType() {
        return ponType;
    }

    public String getOnuId() {
        return onuId;
    }

    public String getSerialNumberOnu() {
        return serialNumberOnu;
    }

    public String getPasswordOnu() {
        return passwordOnu;
    }

    public String getLogicalOnuId() {
        return logicalOnuId;
    }

    public String getAccount() {
        return account;
    }

    public String getOpmUp() {
        return opmUp;
    }

    public String getOpmDown() {
        return opmDown;
    }
}
