/*
 * An ORMLite row of table tb_itms_auth that holds five identity strings. It inherits the generated
 * id and the IS_FACTORY flag from BaseBean, and OnuDbHelper creates its table.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/** The identity the ONU reports to the ITMS (TR-069 DeviceInfo). */
@DatabaseTable(tableName = "tb_itms_auth")
public class ItmsAuthInfo extends BaseBean {
    @DatabaseField
    public String hardwareVersion;
    @DatabaseField
    public String softwareVersion;
    @DatabaseField
    public String manufacturerOUI;
    @DatabaseField
    public String modelName;
    @DatabaseField
    public String serialNumber;
}
