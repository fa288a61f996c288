/*
 * Finds which board and product the program runs on and hands each hardware call to the matching
 * ISystemControlAbstract subclass. getInstance reads marker nodes to tell the platform and the
 * model name to tell the product. It then keeps one instance per platform, product and device
 * root, so repeated calls share one control object and whatever state its handles hold. Every
 * other public method forwards to that object; a module the platform lacks throws
 * IllegalStateException from the base class unless the platform's class overrides it. getInstance
 * can answer null, so callers check it first, as OpticalPowerHelper does.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.os.Build;

import com.ralvivan.platform.PermanentConfiguration;
import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SerialPort;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The platform SDK's entry: {@link #getInstance()} finds the platform the program runs on and
 * hands each call to its SystemCtl* class.
 */
public final class SystemOper {

    /**
     * A product is matched by its name appearing inside the device's model string, so these names
     * must stay as the model reports them.
     */
    public enum Product {ST306B, ST307, ST317, ST327}

    /** Whether the Ethernet card is on the board or plugged in, as the factory recorded it. */
    public enum EthernetCardBuiltMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
        BuiltIn, External;

        @Override
        public int uniqueConfigurationValue() {
            // The ordinal is the configuration value, so BuiltIn is 0 and External is 1;
            // reordering the constants changes which mode a recorded value reads as.
            return ordinal();
        }
    }

    /** The id of the Ethernet card's record in the hardware configuration. */
    private static final int ETHERNET_CARD_CONFIGURATION_ID = 1;
    /**
     * getEthernetCardBuiltMode answers this record's model.
     */
    private static final PermanentConfiguration.ConfigurationAsEnum<EthernetCardBuiltMode> ethernetCardBuiltMode =
            PermanentConfiguration.ConfigurationAsEnum.newInstanceOfData2(ETHERNET_CARD_CONFIGURATION_ID,
                    EthernetCardBuiltMode.BuiltIn, EthernetCardBuiltMode.BuiltIn, EthernetCardBuiltMode.External);

    public enum Function {Fsm, Dmm, Pon, Lookfor, RedLight, Xdsl, Onu, Onu2Pin, CableTester, Barcode, TelephoneLineTester, Route}

    public enum ONUPinType {ONU2Pin, ONU3Pin}

    public interface BarcodeScannerHandle {
        void powerOn();

        void powerOff();

        void trigOn();

        void trigOff();

        Set<Function> obtainOrCollision();

        boolean isObtainedHere();

        void relinquish();

        BarcodeBuildConfiguration barcodeBuildConfiguration();

        String serialportName();

        int serialportBandrate();

        enum BarcodeModel {TriggedByPin}

        interface BarcodeBuildConfiguration {
            void refresh();

            boolean barcodeModelRevisable();

            BarcodeModel barcodeModel();

            void barcodeModel(BarcodeModel model) throws IOException;
        }
    }

    public interface IotHandles {
        UhfHandle uhfHandle();

        LfHandle lfHandle();

        FarIrHandle farIrHandle();

        FingerPrintHandle fingerPrintHandle();

        interface UhfHandle {
            void powerOn();

            void powerOff();

            String serialportName();

            Set<Function> obtainOrCollision();

            void relinquish();

            boolean isObtainedHere();

            UhfBuildConfiguration uhfBuildConfiguration();
        }

        interface UhfBuildConfiguration {
            boolean uhfBuildModeRevisable();

            UhfBuildMode uhfBuildMode();

            void uhfBuildMode(UhfBuildMode mode) throws IOException;
        }

        enum UhfBuildMode {DefaultAsBuildOut}

        interface LfHandle {
            String serialportName();

            void powerOn(LfTransceiverModel model);

            void powerOff();

            Set<Function> obtainOrCollision();

            void relinquish();

            boolean isObtainedHere();

            LfBuildConfiguration lfBuildConfiguration();
        }

        interface LfBuildConfiguration {
            boolean lfBuildModeRevisable();

            LfBuildMode lfBuildMode();

            void lfBuildMode(LfBuildMode mode) throws IOException;
        }

        enum LfBuildMode {BuildOut}

        enum LfTransceiverModel {}

        interface FarIrHandle {
            SerialPort.Attribution serialportAttribution();

            void powerOn();

            void powerOff();

            Set<Function> obtainOrCollision();

            void relinquish();

            boolean isObtainedHere();

            FarIrBuildConfiguration farIrBuildConfiguration();
        }

        interface FarIrBuildConfiguration {
            boolean farIrBuildModeRevisable();

            FarIrBuildMode farIrBuildMode();

            void farIrBuildMode(FarIrBuildMode mode) throws IOException;
        }

        enum FarIrBuildMode {DefaultAsBuildOut}

        interface FingerPrintHandle {
            SerialPort.Attribution serialportAttribution();

            void powerOn();

            void powerOff();

            Set<Function> obtainOrCollision();

            void relinquish();

            boolean isObtainedHere();
        }
    }

    /** One instance for each platform and product met, so that a handle keeps its state. */
    private static final Map<String, SystemOper> instances = new HashMap<>();

    /**
     * The platform's control object that every forwarding method calls.
     */
    private final ISystemControlAbstract ctl;
    private final Product product;

    private SystemOper(ISystemControlAbstract ctl, Product product) {
        this.ctl = ctl;
        this.product = product;
    }

    /**
     * The SDK of the platform the program runs on, or null on a device it doesn't know. The
     * platform is told by a GPIO node that only it has, the product by the model name.
     */
    public static synchronized SystemOper getInstance() {
        // Both must be known; on an unknown board or model nothing is built or cached and the
        // answer is null.
        final String platform = platform();
        final Product product = product();
        if (platform == null || product == null) {
            return null;
        }
        // The key also holds DeviceRoot.root(), so a different root gets its own instance even on
        // the same platform and product.
        final String key = platform + "/" + product + "@" + DeviceRoot.root();
        SystemOper instance = instances.get(key);
        if (instance == null) {
            // Built once per key and kept in instances, so later calls with the same key get this
            // same object.
            instance = new SystemOper(newSystemControl(platform), product);
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * Nodes are looked up under DeviceRoot.path, as ISystemControlAbstract does for its GPIO and
     * network nodes.
     */
    private static boolean has(String node) {
        return new File(DeviceRoot.path(node)).exists();
    }

    private static String platform() {
        // The first node found decides, so order matters: a device that has both
        // /sys/senter_ctrl/5in1_en and usw_sel is taken as MSM8953, not MSM8953v6.
        if (has("/proc/gpio7_ctl")) return "MSM8625";
        if (has("/sys/devices/soc.0/xt_dev.68")) return "MSM8916";
        if (has("/sys/devices/soc/soc:xt_dev")) return "MSM8917";
        if (has("/sys/devices/soc.0/xt_dev.72")) return "MSM8929";
        if (has("/sys/senter_ctrl/5in1_en")) return "MSM8953";
        if (has("/sys/senter_ctrl/usw_sel")) return "MSM8953v6";
        return null;
    }

    private static ISystemControlAbstract newSystemControl(String platform) {
        switch (platform) {
            case "MSM8625":
                return new SystemCtlMSM8625();
            case "MSM8916":
                return new SystemCtlMSM8916HisenseSt327A();
            case "MSM8917":
                return new SystemCtlMSM8917();
            case "MSM8929":
                return new SystemCtlMSM8929();
            case "MSM8953":
                return new SystemCtlMSM8953();
            default:
                // Only "MSM8953v6" reaches here, since platform() answers only the names above or
                // null, and getInstance returns before this on null.
                return new SystemCtlMSM8953v6();
        }
    }

    private static Product product() {
        // String.valueOf turns a null model into "null", which matches no product. A model
        // "xt-st317a" becomes "XT-ST317A", which contains "ST317"; the first product in
        // declaration order that fits wins.
        final String model = String.valueOf(Build.MODEL).toUpperCase(Locale.ENGLISH);
        for (Product p : Product.values()) {
            if (model.contains(p.name())) {
                return p;
            }
        }
        return null;
    }

    public Product getProduct() {
        return product;
    }

    /** Whether the Ethernet card is powered: its interface eth0 is there. */
    public boolean checkEth0Powered() {
        // The interface node existing is taken as the card being powered; no pin is read.
        return has("/sys/class/net/eth0");
    }

    public EthernetCardBuiltMode getEthernetCardBuiltMode() {
        return ethernetCardBuiltMode.model();
    }

    /**
     * The set comes entirely from the platform's class, which decides which functions collide.
     */
    public Set<Function> checkCurrentFunctionsCollisionWith(Function function) {
        return ctl.checkCurrentFunctionsCollisionWith(function);
    }

    public void dmmPowerOn() {
        ctl.dmmPowerOn();
    }

    public void dmmPowerOff() {
        ctl.dmmPowerOff();
    }

    /**
     * Unless the platform's class overrides it, the base class throws IllegalStateException
     * because there is no FSM module; the router, cable tester, telephone and CPU2 calls below
     * behave the same way.
     */
    public void fsmPowerOn() {
        ctl.fsmPowerOn();
    }

    public void fsmPowerOff() {
        ctl.fsmPowerOff();
    }

    public void ponPowerOn() {
        ctl.ponPowerOn();
    }

    public void ponPowerOff() {
        ctl.ponPowerOff();
    }

    public void lookforOn() {
        ctl.lookforOn();
    }

    public void lookforOff() {
        ctl.lookforOff();
    }

    public void redLightOn() {
        ctl.redLightOn();
    }

    public void redLightOff() {
        ctl.redLightOff();
    }

    /** Powers the xDSL modem. */
    public void modemPowerOn() {
        ctl.modemPowerOn();
    }

    public void modemPowerOff() {
        ctl.modemPowerOff();
    }

    public boolean isModemPowered() {
        return ctl.isModemPowered();
    }

    /**
     * The pin type is passed through unchanged; the platform's class decides which pins to drive
     * for it.
     */
    public void onuPowerOn(ONUPinType onuPinType) {
        ctl.onuPowerOn(onuPinType);
    }

    public void onuPowerOff(ONUPinType onuPinType) {
        ctl.onuPowerOff(onuPinType);
    }

    public boolean isONUPowered() {
        return ctl.isONUPowered();
    }

    public void routerPowerOn() {
        ctl.routerPowerOn();
    }

    public void routerPowerOff() {
        ctl.routerPowerOff();
    }

    public void cableTesterOn() {
        ctl.cableTesterOn();
    }

    public void cableTesterOff() {
        ctl.cableTesterOff();
    }

    public void telePhoneOn0() {
        ctl.telePhoneOn0();
    }

    public void telePhoneOn1() {
        ctl.telePhoneOn1();
    }

    public void telePhoneOff() {
        ctl.telePhoneOff();
    }

    public void gpioCpu2_On() {
        ctl.gpioCpu2_On();
    }

    public void gpioCpu2_Off() {
        ctl.gpioCpu2_Off();
    }

    /**
     * OpticalPowerHelper opens this path at 115200 after calling ponPowerOn.
     */
    public String ponSerialPortPath() {
        return ctl.ponSerialPortPath();
    }

    public String cableTesterSerialPortPath() {
        return ctl.cableTesterSerialPortPath();
    }

    public String telePhoneSerialPortPath() {
        return ctl.telePhoneSerialPortPath();
    }

    /**
     * The base class throws IllegalStateException when the platform has no scanner, and
     * getIotHandles below does the same when there are no IoT modules.
     */
    public BarcodeScannerHandle getBarcodeScannerHandle() {
        return ctl.getBarcodeScannerHandle();
    }

    public IotHandles getIotHandles() {
        return ctl.getIotHandles();
    }

    /**
     * Does nothing unless the platform's class overrides it.
     */
    public void onSystemBootCompleted(Context context) {
        ctl.onSystemBootCompleted(context);
    }

    /**
     * The base class throws IllegalStateException here. An override can use awaitGPS, which polls
     * every 100 ms for up to 3000 ms and answers the last state read.
     */
    public boolean openGPS(Context context) {
        return ctl.openGPS(context);
    }

    public boolean closeGPS(Context context) {
        return ctl.closeGPS(context);
    }

    public boolean isGPSOpened(Context context) {
        return ctl.isGPSOpened(context);
    }

    public void startNetcard() {
        ctl.startNetcard();
    }

    public void stopNetcard() {
        ctl.stopNetcard();
    }

    /**
     * DHCP and PPPoE calls throw IllegalStateException from the base class unless the platform
     * runs a net daemon and overrides them.
     */
    public void startDHCP() {
        ctl.startDHCP();
    }

    public void dropDHCP() {
        ctl.dropDHCP();
    }

    public void startPPPoEDial() {
        ctl.startPPPoEDial();
    }

    /** @return the dialler's exit code: 0 is connected, -239 the daemon unreachable */
    public int startPPPoEDial(String userName, String password) {
        return ctl.startPPPoEDial(userName, password);
    }

    public void stopPPPoEDial() {
        ctl.stopPPPoEDial();
    }

    /**
     * Unless overridden, this answers 0 while /sys/class/net/ppp0 exists and 1 otherwise.
     */
    public int checkPPPoEState() {
        return ctl.checkPPPoEState();
    }

    /**
     * Forwarded as is; the base class throws IllegalStateException when there is no net daemon.
     */
    public String[] getPppoeUserNameAndPassword() {
        return ctl.getPppoeUserNameAndPassword();
    }
}
