/*
 * Provides one shared entry point for label printing: print input is reduced to a validated list
 * of Label and Bitmap items, a connection route is chosen, and the job is sent either to the
 * in-process W10/H50 drivers or to the shared printer operate API. The route comes from
 * autoConnectType, where a saved WIFI device wins; otherwise the bound device's own type decides.
 * The API routes install per-job handlers and then either connect first, with a 5-second timeout,
 * or print at once. The single-shot setters (darkness, cut option) follow the same pattern:
 * connect if needed, then send one command. All paths share the static context and the one
 * operateApi instance, whose connection listener is replaced on each connect.
 */
package cn.com.ixvodor.extapi.universal;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.ixvodor.extapi.bitmap.BitmapUtils;
import cn.com.ixvodor.extapi.crash.CrashHandler;
import cn.com.ixvodor.extapi.declare.PrinterH50;
import cn.com.ixvodor.extapi.declare.PrinterW10;
import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.imp.IPrintPieceLabelCallback;
import cn.com.ixvodor.extapi.imp.IPrintPreviewCallback;
import cn.com.ixvodor.extapi.imp.IPrintSetCallback;
import cn.com.ixvodor.extapi.imp.OperatePrinterThreadClass;
import cn.com.ixvodor.extapi.imp.SetLabelParamThreadClass;
import cn.com.ixvodor.extapi.imp.SyncPrintLabelCallbackClass;
import cn.com.ixvodor.extapi.imp.SyncPrinterConnectionClass;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.permissions.PermissionsChecker;
import cn.com.ixvodor.extapi.toast.ApplicationUtil;
import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.ui.PreviewDialog;
import cn.com.ixvodor.extapi.ui.UIUtils;
import cn.com.ixvodor.extapi.universal.WwCommon.ConnectType;
import cn.com.ixvodor.extapi.universal.WwCommon.CutOption;
import cn.com.ixvodor.extapi.universal.WwCommon.DPIDots;
import cn.com.ixvodor.extapi.universal.WwCommon.PrintResult;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * singleSet：各种参数设定，需要单独连接
 * 同步打印：输入任意参数，数组元素范围仅支持Label\Bitmap两种
 * 异步打印：输入任意参数，数组元素范围仅支持Label\Bitmap两种
 * 异步预览打印：输入任意参数，但是数组元素范围仅支持Label\Bitmap两种
 */
public class WwPrintUtils {
    //单例
    private volatile static WwPrintUtils single;
    /**
     * Static and overwritten by every getInstance call, so autoConnectType, WIFI printing, preview
     * and the H50 driver always use the context passed most recently.
     */
    private static Context context;
    /**
     * The single API instance behind every non-W10/H50 route; each setIPrinterConnectionInterface
     * call below replaces the previous listener, so only the latest caller's listener receives
     * connection events.
     */
    private ixvodorPrinterOperateAPI operateApi;
    private PrinterW10 w10;//唯一一个特殊的W10实例
    private PrinterH50 h50;//唯一一个特殊的H50老机型实例
    private static final String version = "0.1.8";
    public static boolean ifDebug;
    public static boolean cancelAlignmentAutoSwitch = true;
    public static boolean previewFollowPaperDirection = true;
    private IPrintPieceLabelCallback iPrintPieceLabelCallback;//提供外部使用的分块上传callback
    /**
     * Multiplied by 1000 at each doOpenConnection call, so 5 becomes a 5000 ms connect timeout.
     */
    private static final int CONNECT_DEVICE_TIMEOUT = 5;//连接超时（秒）

    /**
     * 设置分块上传回调
     * @param iPrintPieceLabelCallback
     */
    public void setiPrintPieceLabelCallback(IPrintPieceLabelCallback iPrintPieceLabelCallback) {
        // commonPrint reads this field when it builds each job's handler, so a new callback only
        // affects jobs started after it is set.
        this.iPrintPieceLabelCallback = iPrintPieceLabelCallback;
    }

    /**
     * 暂时没有使用，使用自动连接
     */
    @Deprecated
    public WwCommon.ConnectType getConnectType() {
        // Returns unknow regardless of state; the real route is resolved per job by
        // autoConnectType and the bound device.
        return WwCommon.ConnectType.unknow;
    }

    /**
     * 暂时没有使用，使用自动连接
     */
    @Deprecated
    public WwPrintUtils setConnectType(ConnectType connectType) {
        // Ignores the argument and returns the shared instance, which is null until getInstance
        // has run once.
        return single;
    }

    /**
     * Runs only for the first getInstance call: it gets the API with debug output turned off,
     * creates the W10 and H50 drivers, and initialises the crash handler, toasts and permission
     * checker. The toast helper uses the application from ApplicationUtil rather than ctx.
     */
    private WwPrintUtils(Context ctx) {
        if (operateApi == null) {
            operateApi = ixvodorPrinterOperateAPI.getInstance(ctx);
            operateApi.setOutputDebugMessage(false);
        }
        if (w10 == null) {
            w10 = new PrinterW10();
        }
        if (h50 == null) {
            h50 = new PrinterH50();
        }
        //全局异常处理
        CrashHandler.getInstance().init(ctx);
        //toast
        ToastUtils.init(ApplicationUtil.application());
        //权限初始化
        PermissionsChecker.getInstance().init(ctx);
    }

    /**
     * 单例，每次调用都会更新使用的context
     * @param ctx
     * @return
     */
    public static WwPrintUtils getInstance(Context ctx){
        // Assigned before the null check, so later calls still swap the shared context even though
        // the constructor keeps the first one for its own initialisation.
        context = ctx;
        if (single==null) {
            // Double-checked locking on the volatile field, so concurrent first calls still create
            // only one instance.
            synchronized (WwPrintUtils.class) {
                if (single == null) {
                    single = new WwPrintUtils(ctx);
                }
            }
        }
        return single;
    }

    /**
     * 自动判断连接方式
     * @return
     */
    private ConnectType autoConnectType(){
        //首先获取wifi设备连接信息，判断是否连接过wifi，没连接过走蓝牙连接方式
        Object wwWifiDevice = WwBoundDeviceUtils.getWwWifiDevice(context).getDevice();
        // A saved WIFI device is stored as a String. A non-String value, including null
        // (instanceof is false for null), means bluetooth. So "" gives bluetooth and any non-empty
        // string gives wifi. Only these two results are ever returned.
        if (wwWifiDevice instanceof String){
            String strUsbSerialportPath = (String) wwWifiDevice;
            if (strUsbSerialportPath == null || "".equals(strUsbSerialportPath)){
                System.out.println("使用蓝牙连接，进行打印");
                return ConnectType.bluetooth;
            }else{
                System.out.println("使用WIFI连接，进行打印");
                return ConnectType.wifi;
            }
        }else {
            System.out.println("使用蓝牙连接，进行打印");
            return ConnectType.bluetooth;
        }

    }

    /**
     * 必须连接完以后设置黑度
     * @param value
     * @param iPrintSetCallback
     */
    public void singleSetDarkness(final int value,final IPrintSetCallback iPrintSetCallback){
        // When the printer is not connected, a listener is installed that sends the darkness
        // command once the connection succeeds; the connection is then opened. When it is already
        // connected, the command is sent at once. In both cases success is reported right after
        // the command is sent, not from any printer reply.
        if (!operateApi.isConnected()){
            // Replaces any listener installed earlier, for example by connectDevice or
            // commonPrint.
            operateApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                @Override
                public void OnPrinterConnectionChangeListener(boolean connected, Object object) {
                    if (connected) {
                        operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateDarkness, value);
                        if (iPrintSetCallback!=null){
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetSuccess);
                        }
                    } else {
                        ToastUtils.show("打印机连接失败");
                        if (iPrintSetCallback!=null){
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetfailed);
                        }
                    }
                }

                @Override
                public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason printerDisconnectReason) {
                    // A disconnect only shows a toast; the set callback is not called again.
                    ToastUtils.show("连接断开，原因:"+printerDisconnectReason);
                }
            });
            // Uses the same route choice as printing: bluetooth uses the bound device, and wifi
            // uses the saved WIFI device.
            ConnectType connectType = autoConnectType();
            if (connectType==ConnectType.bluetooth){//蓝牙连接
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth, WwBoundDeviceUtils.getWwBoundDevice().getDevice(),CONNECT_DEVICE_TIMEOUT*1000);
            }else if (connectType==ConnectType.wifi && context!=null) {//wifi连接
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi, WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(), CONNECT_DEVICE_TIMEOUT*1000);
            }else {
                ToastUtils.show("黑度设置失败");
                if (iPrintSetCallback!=null){
                    iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetfailed);
                }
            }
        }else {
            // Already connected, so no listener is installed and the command goes out directly.
            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateDarkness, value);
            if (iPrintSetCallback!=null){
                iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetSuccess);
            }
        }
    }

    /**
     * 必须连接完以后设置切刀参数
     * @param cutOption
     * @param iPrintSetCallback
     */
    public void singleSetCutOption(final CutOption cutOption,final IPrintSetCallback iPrintSetCallback){
        if (!operateApi.isConnected()){
            operateApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                @Override
                public void OnPrinterConnectionChangeListener(boolean connected, Object value) {
                    if (connected) {
                        // Option0 sends the tear-paper command and Option1 sends the manual-cut
                        // command. Any other option sends no command but still reports
                        // cutOptionSetSuccess.
                        if (cutOption == CutOption.Option0) {
                            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper, 0);
                        } else if (cutOption == CutOption.Option1) {
                            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper, 0);
                        }
                        if (iPrintSetCallback!=null){
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetSuccess);
                        }
                    } else {
                        ToastUtils.show("打印机连接失败");
                        if (iPrintSetCallback!=null){
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetfailed);
                        }
                    }
                }

                @Override
                public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason printerDisconnectReason) {
                    ToastUtils.show("连接断开，原因:"+printerDisconnectReason);
                }
            });
            ConnectType connectType = autoConnectType();
            if (connectType==ConnectType.bluetooth){//蓝牙连接
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth, WwBoundDeviceUtils.getWwBoundDevice().getDevice(),CONNECT_DEVICE_TIMEOUT*1000);
            }else if (connectType==ConnectType.wifi && context!=null) {//wifi连接
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi, WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(),CONNECT_DEVICE_TIMEOUT*1000);
            }else {
                ToastUtils.show("切刀设置失败");
                if (iPrintSetCallback!=null){
                    iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetfailed);
                }
            }
        }else {
            // Same mapping as the connected-listener path above, applied immediately because a
            // connection already exists.
            if (cutOption == CutOption.Option0) {
                operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper, 0);
            } else if (cutOption == CutOption.Option1) {
                operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper, 0);
            }
            if (iPrintSetCallback!=null){
                iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetSuccess);
            }
        }
    }

    /**
     * 关闭所有连接。然后只能通过打印进行打印机的连接
     */
    public void closeConnection(){
        // Closes the API connection and both drivers together; the next print opens a connection
        // again through commonPrint or the driver calls.
        operateApi.doCloseConnection();
        w10.Close();
        h50.Close();
    }

    /**
     * 搜索蓝牙设备
     * @param searchBluetoothListener 搜索结果
     */
    public void searchDevice(BluetoothSearchHelper.SearchBluetoothListener searchBluetoothListener) {
        // When location permission is missing, only a toast is shown and the listener is never
        // invoked.
        if (PermissionsChecker.getInstance().lacksPermissions(ACCESS_FINE_LOCATION)) {//缺少定位权限时仅提示
            ToastUtils.show("蓝牙搜索，需要开启定位权限");
        }else {
            operateApi.doSearchBluetooth(context,searchBluetoothListener);
        }
    }

    /**
     * 通过WIFI搜索当前局域网内的打印机，方便后续连接WIFI打印
     * @param searchWifiListener
     */
    public void searchDevice(WifiSearchHelper.SearchWifiListener searchWifiListener){
        // Same permission gate as the bluetooth search; without it the WIFI listener receives
        // nothing.
        if (PermissionsChecker.getInstance().lacksPermissions(ACCESS_FINE_LOCATION)) {//缺少定位权限时仅提示
            ToastUtils.show("WIFI搜索，需要开启定位权限");
        }else {
            operateApi.doSearchWifi(context,searchWifiListener);
        }
    }

    /**
     * 连接打印机，主要是连接蓝牙打印机与WIFI打印机
     * @param printerType
     * @param obj 要连接的设备
     * @param iPrinterConnectionInterface
     */
    public void connectDevice(ixvodorPrinterOperatePrinterType printerType, final Object obj, ixvodorPrinterOperateAPI.IPrinterConnectionInterface iPrinterConnectionInterface) {
        // Without location permission, nothing is connected and the given listener is not
        // installed.
        if (PermissionsChecker.getInstance().lacksPermissions(ACCESS_FINE_LOCATION)) {//缺少定位权限时仅提示
            ToastUtils.show("连接打印机，需要开启定位权限");
        }else {
            // Only bluetooth and wifi are accepted; other printer types are ignored without any
            // callback. This overload passes no timeout, unlike the internal connects.
            if (printerType.equals(ixvodorPrinterOperatePrinterType.bluetooth) || printerType.equals(ixvodorPrinterOperatePrinterType.wifi)){
                operateApi.setIPrinterConnectionInterface(iPrinterConnectionInterface);
                operateApi.doOpenConnection(printerType,obj);
            }
        }
    }

    /**
     * 会阻塞等待打印结果，不能在主线程、UI线程中使用
     * @param object
     * @return
     */
    public WwCommon.PrintResult syncPrint(Object object){
        // Starts at zero permits, so acquire blocks until a permit is released on this semaphore,
        // which here only splcc holds. The result is then read from splcc.
        Semaphore semaphore = new Semaphore(0);
        SyncPrintLabelCallbackClass splcc = new SyncPrintLabelCallbackClass(semaphore);
        asyncPrint(object,splcc);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            ToastUtils.show("未知异常"+e.getMessage());
            return WwCommon.PrintResult.unknowError;
        }
        return splcc.getPrintResult();
    }

    /**
     * 绘制预览数据，确认后进行打印
     * @param object 打印模块支持的参数类型为，Label/bitmap,参数对象
     * @param iPrintLabelCallback 打印结果处理接口
     */
    public void previewPrint(final Object object, IPrintLabelCallback iPrintLabelCallback) {
        // The list is built here only to check the input and render the preview; on confirmation,
        // asyncPrint rebuilds it from the original object.
        List<Object> labelList = createLabelList(object);
        // Either a missing or finished context, or input that yields no printable items, ends in
        // previewError without showing the dialog.
        if (context==null || !UIUtils.isContextExisted(context)  || labelList==null) {
            ToastUtils.show("预览异常-context或者labelList为null");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.previewError);
            }
            return;
        } else {
            PreviewDialog.getInstance(context).preview(labelList, new IPrintPreviewCallback() {
                @Override
                public void OnPrintAction() {
                    asyncPrint(object,iPrintLabelCallback);
                }

                @Override
                public void OnCancelAction() {
                }
            });
        }

    }

    /**
     * 打印功能单独封装
     * @param object 打印模块支持的参数类型为，Label/bitmap,参数对象
     * @param iPrintLabelCallback 打印结果处理接口
     */
    public void asyncPrint(final Object object, final IPrintLabelCallback iPrintLabelCallback) {
        // Checked first: if the API is printing or the serial port is busy, the job fails with
        // printingError before any list building or listener changes.
        if (operateApi.isPrinting() || operateApi.isSerialWorking()){
            ToastUtils.show("打印机被占用（或正在打印）");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.printingError);
            }
            return;
        }
        List<Object> labelList = createLabelList(object);
        if (labelList==null) {
            ToastUtils.show("创建标签异常-labelList为null");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.createLabelError);
            }
            return;
        }
        ConnectType connectType = autoConnectType();
        // A saved WIFI device takes priority. Otherwise the bound device's type decides. For
        // example, with no saved WIFI device and a bound device of type w10, the job goes to
        // w10Print.
        if (connectType!=ConnectType.wifi){//非WIFI方式进行打印的情况，以绑定设备的连接方式为准；否则以WIFI连接方式为准
            connectType = WwBoundDeviceUtils.getWwBoundDevice().getConnectType();
        }

        //以下为不经过打印API操作的打印，例如W10、H50
        if (connectType == ConnectType.unknow){
            ToastUtils.show("连接设备异常-未知设备，请先在系统设置连接打印机");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.connectDeviceError);
            }
            return;
        }else if (connectType==ConnectType.w10) {//W10设备，连接内部调封装
            w10Print(labelList,iPrintLabelCallback);
            return;
        }else if (connectType==ConnectType.h50_old) {//H50设备，连接内部调封装
            h50OldPrint(labelList,iPrintLabelCallback);
            return;
        }

        //以下为打印API操作的打印，例如：串口、蓝牙、WIFI
        if (connectType==ConnectType.serialport) {
            serialportPrint(labelList,iPrintLabelCallback);
        }else if (connectType==ConnectType.bluetooth) {
            bluetoothSppPrint(labelList,iPrintLabelCallback);
        }else if (connectType==ConnectType.wifi) {
            wifiPrint(labelList,iPrintLabelCallback);
        }
    }

    /**
     * 根据object创建标签列表，返回给业务逻辑方法
     * @param object
     * @return
     */
    private List<Object> createLabelList(Object object){
        // Null input gives null. Only an ArrayList is unpacked; any other object, such as a single
        // Label, leaves the list empty and so also gives null.
        if (object==null){
            ToastUtils.show("初始调用===============>null");
            return null;
        }
        List<Object> labelList = new ArrayList<>();
        if (object instanceof ArrayList){
            List<Object> objects = (ArrayList<Object>) object;
            for (Object obj:objects){
                if (obj instanceof Label){
                    Label label = (Label) obj;
                    // Labels with a width or height of 0 or less are dropped with a toast. For
                    // example, [Label 0x40, Bitmap] yields a list holding only the Bitmap.
                    if (label.getLabelWidth()>0 && label.getLabelHeight()>0){
                        labelList.add(label);
                    }else {
                        ToastUtils.show("有标签宽度或者高度<=0");
                    }
                }else if (obj instanceof Bitmap){
                    if (obj!=null){
                        labelList.add(obj);
                    }else {
                        ToastUtils.show("有空图片");
                    }
                }else {
                    // Unsupported elements are skipped, and the rest of the list is still
                    // processed.
                    ToastUtils.show("打印模块支持bitmap和Label数组");
                }
            }
        }
        // An empty result is turned into null so callers need only one null check for both cases.
        if (labelList.size()<1){
            ToastUtils.show("初始调用===============> 数量 0");
            return null;
        }
        return labelList;
    }

    /**
     * W10标签打印
     * @param labelList
     * @param iPrintLabelCallback
     */
    private void w10Print(List<Object> labelList,IPrintLabelCallback iPrintLabelCallback){
        // Labels are rendered to bitmaps at the 8-dot DPI value, and the result is checked before
        // calling the driver.
        List<Bitmap> bitmapList = BitmapUtils.createLabelBitmap(labelList,DPIDots.Dots8.getValue(),false);
        if (bitmapList==null || bitmapList.size()<1){
            ToastUtils.show("W10创建标签异常");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.createLabelError);
            }
        }else {
            // The second argument of 1 matches the single copy that commonPrint sets for the API
            // routes.
            int result = w10.LabelPrint(bitmapList, 1);
            if (iPrintLabelCallback!=null){
                // Only a driver return of 3 counts as success; any other value shows a toast and
                // reports printError. When no callback is given, neither happens.
                if (result==3){
                    iPrintLabelCallback.OnPrintSuccessEvent();
                }else {
                    ToastUtils.show("W10打印异常");
                    iPrintLabelCallback.OnPrintErrorEvent(PrintResult.printError);
                }
            }
        }
    }

    /**
     * H50老机型打印
     * @param labelList
     * @param iPrintLabelCallback
     */
    private void h50OldPrint(List<Object> labelList,IPrintLabelCallback iPrintLabelCallback){
        List<Bitmap> bitmapList = BitmapUtils.createLabelBitmap(labelList,DPIDots.Dots8.getValue(),false);
        if (bitmapList==null || bitmapList.size()<1){
            ToastUtils.show("H50创建标签异常");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.createLabelError);
            }
        }else {
            // One map is built per bitmap, but w and h keep only the last bitmap's size, and that
            // size is passed for the whole job.
            ArrayList<HashMap<String, Object>> mapList = new ArrayList<>();
            int w = 0;
            int h = 0;
            for (Bitmap bitmap:bitmapList){
                w = bitmap.getWidth();
                h = bitmap.getHeight();
                mapList.add(PrinterH50.GetPrintHashMap(bitmap));
            }
            // The gap value comes from operateApi, so the H50 path still reads settings held by
            // the shared API.
            int result = h50.PrintContent_H50(mapList,1,context,w,h,operateApi.getDdfGap());
            if (iPrintLabelCallback!=null){
                // Same success rule as W10: only a return of 3 is treated as printed.
                if (result==3){
                    iPrintLabelCallback.OnPrintSuccessEvent();
                }else {
                    ToastUtils.show("H50打印异常");
                    iPrintLabelCallback.OnPrintErrorEvent(PrintResult.printError);
                }
            }
        }
    }

    private void serialportPrint(List<Object> labelList,IPrintLabelCallback iPrintLabelCallback){
        // The serial port route passes a null device object to commonPrint.
        commonPrint(labelList, ixvodorPrinterOperatePrinterType.serialport, null,iPrintLabelCallback);
    }

    private void bluetoothSppPrint(List<Object> labelList,IPrintLabelCallback iPrintLabelCallback){
        // Without a bound device, the job stops with connectError before any API handler is
        // installed.
        if (WwBoundDeviceUtils.getWwBoundDevice().getDevice()==null){
            ToastUtils.show("连接蓝牙操作异常-未获取配对打印机");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.connectError);
            }
        }else {
            commonPrint(labelList, ixvodorPrinterOperatePrinterType.bluetooth, WwBoundDeviceUtils.getWwBoundDevice().getDevice(),iPrintLabelCallback);
        }
    }

    private void wifiPrint(List<Object> labelList,IPrintLabelCallback iPrintLabelCallback) {
        // A null context stops the job with connectError, because the saved WIFI device is looked
        // up through it.
        if (context==null){
            ToastUtils.show("连接WIFI操作异常-context为null");
            if (iPrintLabelCallback!=null){
                iPrintLabelCallback.OnPrintErrorEvent(PrintResult.connectError);
            }
        }else {
            commonPrint(labelList, ixvodorPrinterOperatePrinterType.wifi, WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(),iPrintLabelCallback);
        }
    }

    /**
     * 打印机公共参数配置与连接
     * @param labelList
     * @param connectType
     * @param object
     * @param iPrintLabelCallback
     */
    private void commonPrint(List<Object> labelList, ixvodorPrinterOperatePrinterType connectType, Object object, IPrintLabelCallback iPrintLabelCallback){
        // Job settings and both handlers are installed before connecting or printing, so they are
        // in place when the API starts the job. The list count is the number of items, copies is
        // fixed at 1, and the API's print button is hidden.
        operateApi.setPrintListCount(labelList.size());
        operateApi.setPrintCounts(1);
        operateApi.setHiddenPrintButton(true);
        operateApi.setIPrinterOperationInterface(new OperatePrinterThreadClass(iPrintLabelCallback,iPrintPieceLabelCallback));
        operateApi.setIPrinterSetLabelParamInterface(new SetLabelParamThreadClass(operateApi,labelList,iPrintLabelCallback));
        // When not connected, this method only opens the connection and does not call
        // doOperatePrinter; it leaves the rest to SyncPrinterConnectionClass, which holds the API,
        // context and callback.
        if (!operateApi.isConnected()) {//未连接时先连接，连接成功后再打印
            operateApi.setIPrinterConnectionInterface(new SyncPrinterConnectionClass(operateApi,context, iPrintLabelCallback));
            operateApi.doOpenConnection(connectType, object, CONNECT_DEVICE_TIMEOUT *1000);
        } else {
            // The existing connection is reused and printing starts directly with the current
            // context.
            operateApi.doOperatePrinter(context);
        }
    }

    public String getVersion(){
        // Returns the fixed SDK version string declared at the top of the class.
        return version;
    }
}
