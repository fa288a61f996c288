/*
 * Holds the settings of one WAN link, stored through ORMLite and passed between Android components
 * as a Parcelable, with nested PPPoE login and static address records kept as rows in their own
 * tables. A Wan row points to one PPPoE row and one NetInfo row by id, and foreignAutoRefresh
 * loads them again when a Wan is queried. copy pulls settings from another Wan and fills the
 * nested objects in place when both sides have them. In each of the three classes, writeToParcel
 * and the Parcel constructor must handle fields in the same order. Wan equality and hash depend
 * only on the service model.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

@DatabaseTable(tableName = "tb_wan")
public class Wan extends BaseBean implements Parcelable {

    public String index;
    public String name;
    public WanState wanState;
    /**
     * Stored by constant name (ENUM_STRING), so reordering the constants does not change saved
     * rows, unlike the Parcel form, which uses ordinals.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public NetModel netModel;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public ServiceModel serviceModel;
    @DatabaseField(canBeNull = false, columnName = INTERFACE_NAME)
    public String interfaceName;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public VlanModel vlanModel;
    /**
     * Starts at -1, and multicastVlanID starts at 1, until set; an int field can never be null, so
     * the NOT NULL column always gets a value.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    public int vlanID = -1;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    public int multicastVlanID = 1;
    /**
     * The column holds only the PPPoE row's id, and the nested row is saved through its own table;
     * foreignAutoRefresh reloads the full object on each Wan query. Both nested objects start
     * non-null, so copy can fill them in place.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = PPPOE_INFO)
    public PPPoE pppoe = new PPPoE();
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = NET_INFO)
    public NetInfo netInfo = new NetInfo();
    public boolean bind = false;

    public static final String PPPOE_INFO = "PPPOE_INFO";
    public static final String INTERFACE_NAME = "INTERFACE_NAME";
    public static final String NET_INFO = "NET_INFO";

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }


    /**
     * Required by Parcelable; createFromParcel reads the data laid down by writeToParcel.
     */
    public static final Creator<Wan> CREATOR = new Creator<Wan>() {
        @Override
        public Wan createFromParcel(Parcel in) {
            return new Wan(in);
        }

        @Override
        public Wan[] newArray(int size) {
            return new Wan[size];
        }
    };

    public Wan() {
    }

    @Override
    public boolean equals(Object o) {
        // Two Wans are equal when their serviceModel values match, both null included, whatever
        // their other fields; any non-Wan argument goes to the inherited equals.
        if (o instanceof Wan) {
            Wan wan = (Wan) o;
            boolean equals = false;
            if (this.serviceModel == wan.serviceModel) {
                equals = true;
            }
            return equals;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only serviceModel; adding one to the ordinal keeps null (0)
        // apart from the first constant, so INTERNET gives 1 and IPTV gives 5.
        return serviceModel == null ? 0 : serviceModel.ordinal() + 1;
    }

    /**
     * @param wan
     * @throws IllegalStateException if wan is null
     */
    public void copy(Wan wan) {
        // Copies service model, net model, factory flag and both VLAN ids; index, name,
        // interfaceName, wanState, vlanModel and id keep their current values.
        if (wan != null) {
            setServiceModel(wan.getServiceModel());
            setNetModel(wan.getNetModel());
            setFactoryConfig(wan.isFactoryConfig());
            setMulticastVlanID(wan.getMulticastVlanID());
            setVlanID(wan.getVlanID());
            //PPPoE
            if (pppoe != null && wan.pppoe != null) {
                // PPPoE.copy throws IllegalStateException when the source's pppoe is null, so a
                // null source takes the branch below instead.
                this.pppoe.copy(wan.pppoe);
            } else {
                // Reached when either side's pppoe is null; this Wan then shares the source's
                // object, or becomes null if the source has none.
                this.pppoe = wan.pppoe;
            }
            //NETINFO
            if (netInfo != null) {
                // NetInfo.copy accepts a null source and sets every field to "" instead of
                // throwing.
                netInfo.copy(wan.netInfo);
            } else {
                // With no local NetInfo the reference is shared with the source, so later edits
                // through one Wan show in the other.
                this.netInfo = wan.netInfo;
            }
            return;
        }
        throw new IllegalStateException();
    }


    @Override
    public String toString() {
        return "Wan{" +
                "id='" + id + "'" +
                ", isFactoryConfig=" + factoryConfig +
                ", index='" + index + '\'' +
                ", name='" + name + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", wanState=" + wanState +
                ", netModel=" + netModel +
                ", serviceModel=" + serviceModel +
                ", vlanModel=" + vlanModel +
                ", vlanID=" + vlanID +
                ", multicastVlanID=" + multicastVlanID +
                ", pppoe=" + pppoe +
                ", netInfo=" + netInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Wan(Parcel) constructor; adding or moving a write needs
        // the same change there. id and factoryConfig are inherited from BaseBean.
        dest.writeInt(id);
        // The flag goes as one byte and is read back as true for any non-zero value.
        dest.writeByte(this.factoryConfig ? (byte) 1 : (byte) 0);
        dest.writeString(this.index);
        dest.writeString(this.name);
        dest.writeString(this.interfaceName);
        // Enums go as their ordinal, with -1 for null; for example netModel PPPOE is written as 2
        // and read back as NetModel.values()[2], so writer and reader need the same constant
        // order.
        dest.writeInt(this.wanState == null ? -1 : this.wanState.ordinal());
        dest.writeInt(this.netModel == null ? -1 : this.netModel.ordinal());
        dest.writeInt(this.serviceModel == null ? -1 : this.serviceModel.ordinal());
        dest.writeInt(this.vlanModel == null ? -1 : this.vlanModel.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlanID);
        // writeParcelable records the class and then calls that object's writeToParcel; a null
        // pppoe or netInfo is written as null and read back as null.
        dest.writeParcelable(this.pppoe, flags);
        dest.writeParcelable(this.netInfo, flags);
    }

    protected Wan(Parcel in) {
        id = in.readInt();
        this.factoryConfig = in.readByte() != 0;
        this.index = in.readString();
        this.name = in.readString();
        this.interfaceName = in.readString();
        int tmpWanState = in.readInt();
        // An ordinal outside the enum's range would throw ArrayIndexOutOfBoundsException here.
        this.wanState = tmpWanState == -1 ? null : WanState.values()[tmpWanState];
        int tmpNetModel = in.readInt();
        this.netModel = tmpNetModel == -1 ? null : NetModel.values()[tmpNetModel];
        int tmpServiceModel = in.readInt();
        this.serviceModel = tmpServiceModel == -1 ? null : ServiceModel.values()[tmpServiceModel];
        int tmpVlanModel = in.readInt();
        this.vlanModel = tmpVlanModel == -1 ? null : VlanModel.values()[tmpVlanModel];
        this.vlanID = in.readInt();
        this.multicastVlanID = in.readInt();
        // The class loader lets the Parcel find the nested class's CREATOR.
        this.pppoe = in.readParcelable(PPPoE.class.getClassLoader());
        this.netInfo = in.readParcelable(NetInfo.class.getClassLoader());
    }

    @DatabaseTable(tableName = "tb_pppoe")
    public static class PPPoE extends BaseBean implements Parcelable {
        public static final String USER = "user";
        public static final String PASSWORD = "password";

        /**
         * Both columns reject null, so user and password need values before the row is saved.
         */
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = USER)
        public String user;
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = PASSWORD)
        public String password;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public PPPoE() {
        }

        public static final Creator<PPPoE> CREATOR = new Creator<PPPoE>() {
            @Override
            public PPPoE createFromParcel(Parcel in) {
                return new PPPoE(in);
            }

            @Override
            public PPPoE[] newArray(int size) {
                return new PPPoE[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.user);
            dest.writeString(this.password);
        }

        protected PPPoE(Parcel in) {
            this.user = in.readString();
            this.password = in.readString();
        }

        /**
         * Unlike NetInfo.copy, a null source throws here rather than clearing the fields.
         */
        public void copy(PPPoE pppoe) {
            if (pppoe == null) {
                throw new IllegalStateException();
            }
            this.setUser(pppoe.getUser());
            this.setPassword(pppoe.getPassword());
        }

        @Override
        public String toString() {
            // The password appears only as *** or null, so printing a Wan or PPPoE does not expose
            // it.
            return "PPPoE{" +
                    "user='" + user + '\'' +
                    ", password=" + (password == null ? "null" : "'***'") +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PPPoE) {
                boolean equals = false;
                PPPoE that = (PPPoE) o;

                String user = that.getUser();
                String pwd = that.getPassword();
                // Equality needs the other object's user and password to be non-empty; two PPPoE
                // objects that both have user "" and password "x" compare unequal.
                if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
                    if (user.equals(this.user) && pwd.equals(this.password)) {
                        equals = true;
                    }
                }
                return equals;
            }
            return super.equals(o);
        }
    }

    @DatabaseTable(tableName = "tb_netInfo")
    public static class NetInfo extends BaseBean implements Parcelable {
        public static final String IP = "IP";
        public static final String MASK = "MASK";
        public static final String GATEWAY = "GATEWAY";
        public static final String DNS1 = "DNS1";
        public static final String DNS2 = "DNS2";
        /**
         * ip, mask, gateway and dns1 reject null in the table while dns2 may be null; copy matches
         * this by turning missing values of the first four into "" and passing dns2 through
         * unchanged.
         */
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = IP)
        public String ip;
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = MASK)
        public String mask;
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = GATEWAY)
        public String gateway;
        @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = DNS1)
        public String dns1;
        @DatabaseField(canBeNull = true, dataType = DataType.STRING, columnName = DNS2)
        public String dns2;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getDns1() {
            return dns1;
        }

        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }

        public String getDns2() {
            return dns2;
        }

        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }

        public NetInfo() {
        }

        public static final Creator<NetInfo> CREATOR = new Creator<NetInfo>() {
            @Override
            public NetInfo createFromParcel(Parcel in) {
                return new NetInfo(in);
            }

            @Override
            public NetInfo[] newArray(int size) {
                return new NetInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ip);
            dest.writeString(this.mask);
            dest.writeString(this.gateway);
            dest.writeString(this.dns1);
            dest.writeString(this.dns2);
        }

        protected NetInfo(Parcel in) {
            this.ip = in.readString();
            this.mask = in.readString();
            this.gateway = in.readString();
            this.dns1 = in.readString();
            this.dns2 = in.readString();
        }

        public void copy(NetInfo netInfo) {
            if (netInfo == null) {
                this.ip = "";
                this.mask = "";
                this.gateway = "";
                this.dns1 = "";
                this.dns2 = "";
                return;
            }
            this.ip = TextUtils.isEmpty(netInfo.ip) ? "" : netInfo.ip;
            this.mask = TextUtils.isEmpty(netInfo.mask) ? "" : netInfo.mask;
            this.gateway = TextUtils.isEmpty(netInfo.gateway) ? "" : netInfo.gateway;
            this.dns1 = TextUtils.isEmpty(netInfo.dns1) ? "" : netInfo.dns1;
            this.dns2 = netInfo.dns2;
        }

        @Override
        public String toString() {
            return "NetInfo{" +
                    "ip='" + ip + '\'' +
                    ", mask='" + mask + '\'' +
                    ", gateway='" + gateway + '\'' +
                    ", dns1='" + dns1 + '\'' +
                    ", dns2='" + dns2 + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NetInfo) {
                NetInfo that = (NetInfo) o;
                String ip = that.getIp();
                String mask = that.getMask();
                String gateway = that.getGateway();
                String dns1 = that.getDns1();
                // dns2 is not part of the comparison
                String dns2 = that.getDns2();
                boolean equals = false;
                // Returns false at once when the other object lacks any of the four compared
                // values, even if this object lacks the same ones.
                if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mask) || TextUtils.isEmpty(gateway) || TextUtils.isEmpty(dns1)) {
                    return false;
                }
                if (ip.equals(this.ip)
                        && mask.equals(this.mask)
                        && gateway.equals(this.gateway)
                        && dns1.equals(this.dns1)
                ) {
                    equals = true;
                }
                return equals;
            }
            return super.equals(o);
        }
    }

    public enum WanState {
        /**
         * These ordinals form the Parcel encoding of wanState, so inserting a constant shifts the
         * number of every later one.
         */
        Disconneting, DisConnected, Connecting, Connected, Nonexistent;
    }

    public enum NetModel {
        STATIC, DHCP, PPPOE, BRIDGE;
    }

    public enum ServiceModel {
        /**
         * Ordinals here feed both the Parcel form and Wan.hashCode, so constant order matters for
         * both.
         */
        INTERNET, VOIP, TR069, OTHER, IPTV;
    }

    public enum VlanModel {
        TAG, UNTAG, TRANSPARENT;
    }

    public enum ErrorNO {
        SUCCESS, FAIL, FAIL_WAN_NO_EXIST, FAIL_SERVICE_MODE_ALREADY_EXISTED, FAIL_MORE_THAN_THE_MAXIMUM_LIMIT;
    }
}
