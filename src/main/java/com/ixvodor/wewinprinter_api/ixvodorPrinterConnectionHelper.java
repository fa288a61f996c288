/*
 * Keeps one shared printer connection per process and sends connect, send, receive, search and
 * close calls to a Bluetooth SPP, Bluetooth BLE, Wi-Fi or serial-service transport, chosen by
 * operateType. openSocket stops any search, closes an existing link and hands off to the chosen
 * transport. That transport's callbacks store the streams, name and connected flag, start the
 * heartbeat and notify IPropertyConnectedListener. SPP and Wi-Fi sends use the shared outStream
 * and inStream, with replies framed by ReceiveData, while BLE and serial sends go through their
 * own objects. The inner ConnectedListener runs a one-second Timer heartbeat that probes the
 * printer and passes each reply to IPropertyAutoCheckStatusListener; when no reply comes, it
 * closes the link and reports a disconnect reason.
 */
package com.ixvodor.wewinprinter_api;

import android.content.Context;

import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_BLE;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_SPP;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.serial.SerialPortConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
    该类专门做打印机连接相关的工作
 */
class ixvodorPrinterConnectionHelper {

    /**
     * Single shared instance. It is volatile so that the double-checked locking in getInstance
     * hands a fully built object to other threads.
     */
    private static volatile ixvodorPrinterConnectionHelper instance;
    private Context mContext;
    private BluetoothConnect_SPP bluetoothConnect_spp = null;
    private BluetoothConnect_BLE bluetoothConnect_ble = null;
    private WifiConnect wifiConnect = null;
    /**
     * Bound serial service. Serial-mode sends go through it, and closeSocket drops it.
     */
    private IPrinterService iService = null;
    private SerialPortConnect serialPortConnect = null;
    private BluetoothSearchHelper bluetoothSearchHelper = null;
    private BluetoothBLESearchHelper bluetoothBleSearchHelper = null;
    private WifiSearchHelper wifiSearchHelper = null;
    /**
     * Streams of the SPP or Wi-Fi socket, which SendData, ReceiveData and the heartbeat read and
     * write. BLE and serial connections do not set them.
     */
    private OutputStream outStream = null;
    private InputStream inStream = null;
    private static final int READ_SOCKET_DATA_TIMEOUT = 2;//读取蓝牙数据超时限定（单位：秒）
    /**
     * Millisecond limit for each wait stage in ReceiveData. Every three-argument SendByteData call
     * on a stream transport overwrites it (the timeout if positive, else 2 × 1000 = 2000), and the
     * heartbeat reads with whatever value was set last.
     */
    private int ReadDataTimeout = READ_SOCKET_DATA_TIMEOUT * 1000;
    private ConnectedListener connectedListener;//连接后的无线心跳监测方法
    /**
     * Transport of the current or last connection. The send methods and closeSocket branch on it,
     * and closeSocket sets it back to none.
     */
    private ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operateType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
    private IPropertyConnectedListener iPropertyConnectedListener;
    private IPropertyAutoCheckStatusListener iPropertyAutoCheckStatusListener;
    private String printerName = "";
    /**
     * Set by each transport's start callback and cleared when that transport finishes, by
     * setStopConnection(true) or by closeSocket. openSocket returns without acting while it is
     * true.
     */
    private boolean isConnecting = false;
    private boolean isStopConnection = false;//标志位：是否停止连接打印机
    private boolean isPausedCheckConnection = false;//是否暂停心跳监测
    /**
     * True while a heartbeat tick is checking. It is exposed through isCheckingConnection and also
     * tested by the tick's own guard.
     */
    private boolean isRunning_Public = false;
    private boolean isOutputDebugMessage = false;

    /**
     * Records which search ran last, so isScanning asks only the matching helper.
     */
    private SearchMode searchMode = SearchMode.none;

    private boolean isConnected = false;

    protected enum SearchMode {
        none,//未搜索打印机
        bluetooth,//蓝牙搜索打印机
        bluetooth_ble,//蓝牙BLE方式搜索打印机
        wifi//Wifi方式搜索打印机
    }

    /**
     * Chooses the encoding used by the string send and receive methods.
     */
    public enum charsetType {//编码类型
        GB2312,
        GBK,
        UTF8
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Stores the context returned by ixvodorPrinterCommonUtil.getApplicationContext and passes it
     * on to the BLE, Wi-Fi and serial transports. The SPP transport takes no context here.
     */
    public void setContext(Context mContext) {
        this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(mContext);
        if (bluetoothConnect_ble != null)
            bluetoothConnect_ble.setContext(this.mContext);
        if (wifiConnect != null)
            wifiConnect.setContext(this.mContext);
        if (serialPortConnect != null)
            serialPortConnect.setContext(this.mContext);
    }

    /**
     * Private, so instances come only from getInstance. Each transport is built with the caller's
     * context, then setContext swaps in the stored one for the BLE, Wi-Fi and serial transports.
     */
    private ixvodorPrinterConnectionHelper(Context mContext) {
        bluetoothConnect_spp = new BluetoothConnect_SPP();
        bluetoothConnect_ble = new BluetoothConnect_BLE(mContext);
        wifiConnect = new WifiConnect(mContext);
        serialPortConnect = new SerialPortConnect(mContext);
        connectedListener = new ConnectedListener();
        setContext(mContext);
    }

    /**
     * Turns a null name into an empty string, so callers such as the heartbeat can call
     * toLowerCase on the result directly.
     */
    public String getPrinterName() {
        if (printerName == null) printerName = "";
        return printerName;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public boolean isStopConnection() {
        return isStopConnection;
    }

    /**
     * Forwards the flag to the SPP, BLE and Wi-Fi transports but not to the serial one. Setting it
     * true also clears isConnecting, so a following openSocket is not refused. Each transport's
     * connect-over callback sets it back to false.
     */
    public void setStopConnection(boolean isStopConnection) {
        this.isStopConnection = isStopConnection;
        if (isStopConnection)
            this.isConnecting = false;
        bluetoothConnect_spp.setStopConnection(this.isStopConnection);
        bluetoothConnect_ble.setStopConnection(this.isStopConnection);
        wifiConnect.setStopConnection(this.isStopConnection);
    }

    public boolean isPausedCheckConnection() {
        return isPausedCheckConnection;
    }

    public void setPausedCheckConnection(boolean pausedCheckConnection) {
        isPausedCheckConnection = pausedCheckConnection;
    }

    public boolean isCheckingConnection() {
        return isRunning_Public;
    }

    public void setOutputDebugMessage(boolean outputDebugMessage) {
        isOutputDebugMessage = outputDebugMessage;
        if (bluetoothConnect_ble != null)
            bluetoothConnect_ble.setOutputDebugMessage(isOutputDebugMessage);
    }

    public void setIPropertyConnectedListener(IPropertyConnectedListener iPropertyConnectedListener) {
        this.iPropertyConnectedListener = iPropertyConnectedListener;
    }

    public void setIPropertyAutoCheckStatusListener(IPropertyAutoCheckStatusListener iPropertyAutoCheckStatusListener) {
        this.iPropertyAutoCheckStatusListener = iPropertyAutoCheckStatusListener;
    }

    /**
     * Double-checked locking creates the helper once. Every call, not just the first, passes its
     * context to setContext, so the context of the most recent caller is the one kept.
     */
    public static ixvodorPrinterConnectionHelper getInstance(Context mContext) {
        if (instance == null)
            synchronized (ixvodorPrinterConnectionHelper.class) {
                if (instance == null)
                    instance = new ixvodorPrinterConnectionHelper(mContext);
            }
        instance.setContext(mContext);
        return instance;
    }

    /**
     * 连接操作
     */
    public synchronized void openSocket(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operatePrinterType, Object connectObject, final int connectTimeout) {
        // Any running search is stopped first. While a connect is in progress the call returns and
        // does nothing; an existing link is closed so only one transport is active. operateType is
        // set before the transport starts, so its callbacks and closeSocket act on the new
        // transport. connectTimeout goes to the Bluetooth and Wi-Fi transports; the serial bind
        // takes none.
        doStopSearch();
        if (isConnecting()) return;
        if (isConnected()) closeSocket();
        try {
            operateType = operatePrinterType;
            if (operatePrinterType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth) {
                bluetoothConnect_spp.doConnectDeviceByBluetooth(connectObject, new BluetoothConnect_SPP.IBluetoothSPPConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectStart() {
                        isConnecting = true;
                    }

                    @Override
                    public void OnBluetoothConnectOver(boolean isAllow) {
                        // Clears the stop flag on the transports so a stop request made during
                        // this attempt does not carry over to the next. A refused connection then
                        // goes through closeSocket, which resets state and leaves isConnected
                        // false for the listener call below.
                        setStopConnection(false);
                        if (!isAllow) closeSocket();
                        else {
                            // The SPP socket streams become the shared streams for SendData,
                            // ReceiveData and the heartbeat probe.
                            outStream = bluetoothConnect_spp.getOutStream();
                            inStream = bluetoothConnect_spp.getInStream();
                            printerName = bluetoothConnect_spp.getPrinterName();
                            isConnected = true;
                            // The heartbeat starts only after isConnected is set, because its task
                            // skips every tick while the link is reported down.
                            connectedListener.startCheck();
                        }
                        isConnecting = false;
                        if (iPropertyConnectedListener != null)
                            iPropertyConnectedListener.UpdatePrinterConnection(isConnected, bluetoothConnect_spp.getBluetoothDevice());
                    }
                }, connectTimeout);
            }
            if (operatePrinterType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
                bluetoothConnect_ble.doConnectDeviceByBluetooth(connectObject, new BluetoothConnect_BLE.IBluetoothBLEConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectStart() {
                        isConnecting = true;
                    }

                    @Override
                    public void OnBluetoothConnectOver(boolean isAllow) {
                        setStopConnection(false);
                        if (!isAllow) closeSocket();
                        else {
                            // No streams are taken for BLE. Its sends and reads go through
                            // bluetoothConnect_ble in SendByteData, SendByteDataPro and
                            // checkConnectOperate.
                            printerName = bluetoothConnect_ble.getPrinterName();
                            isConnected = true;
                            connectedListener.startCheck();
                        }
                        isConnecting = false;
                        if (iPropertyConnectedListener != null)
                            iPropertyConnectedListener.UpdatePrinterConnection(isConnected, bluetoothConnect_ble.getBluetoothDevice());
                    }
                }, connectTimeout);
            }
            if (operatePrinterType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi) {
                wifiConnect.doConnectDeviceByWifi(connectObject, new WifiConnect.IWifiConnectionInterface() {
                    @Override
                    public void OnWifiConnectStart() {
                        isConnecting = true;
                    }

                    @Override
                    public void OnWifiConnectOver(boolean isAllow) {
                        setStopConnection(false);
                        if (!isAllow) closeSocket();
                        else {
                            outStream = wifiConnect.getOutStream();
                            inStream = wifiConnect.getInStream();
                            printerName = wifiConnect.getPrinterName();
                            isConnected = true;
                            connectedListener.startCheck();
                        }
                        isConnecting = false;
                        if (iPropertyConnectedListener != null)
                            iPropertyConnectedListener.UpdatePrinterConnection(isConnected, wifiConnect.getWifiInfo());
                    }
                }, connectTimeout);
            }
            if (operatePrinterType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport)
                serialPortConnect.doBindService(new SerialPortConnect.ISerialPortConnectionInterface() {
                    @Override
                    public void OnSerialPortConnectStart() {
                        isConnecting = true;
                    }

                    @Override
                    public void OnSerialPortConnectOver(boolean isAllow) {
                        setStopConnection(false);
                        if (!isAllow) closeSocket();
                        else {
                            // Serial mode works through the bound IPrinterService instead of
                            // streams and starts no heartbeat. The attribute read runs on a new
                            // thread, so this callback finishes and reports the connection without
                            // waiting for it.
                            iService = serialPortConnect.getService();
                            printerName = serialPortConnect.getPrinterName();
                            isConnected = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (iPropertyConnectedListener != null)
                                        iPropertyConnectedListener.CheckPrinterAttributeEvent();
                                }
                            }).start();
                        }
                        isConnecting = false;
                        if (iPropertyConnectedListener != null)
                            iPropertyConnectedListener.UpdatePrinterConnection(isConnected, null);
                    }
                });
        } catch (Exception ex) {
            // Errors thrown while starting a connection are only printed. operateType keeps the
            // new value set above, and isConnecting keeps whatever value it had at that point.
            System.out.println("" + ex.getMessage());
        }
    }

    /**
     * 关闭Socket连接
     */
    public void closeSocket() {
        // Tells the heartbeat to stop first, then closes only the transport named by operateType.
        // Afterwards operateType is none, so a second call closes no transport and later sends
        // skip the BLE and serial branches. If any step throws, the message is printed and the
        // flags below are not reset.
        try {
            connectedListener.stopCheck();
            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth)
                bluetoothConnect_spp.doCloseConnect();
            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble)
                bluetoothConnect_ble.doCloseConnect();
            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi)
                wifiConnect.doCloseConnect();
            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {
                if (iService != null)
                    iService = null;
                serialPortConnect.unBindService();
            }
            operateType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
            isConnected = false;
            isConnecting = false;
            printerName = "";
            System.out.println("连接已断开！");
        } catch (Exception ex) {
            System.out.println("" + ex.getMessage());
        }
    }

    /**
     * 是否连接状态
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 是否搜索中
     */
    public boolean isScanning() {
        // Only the helper for the latest search mode is asked. With mode none, or when that helper
        // was never built, the result is false.
        switch (searchMode) {
            case bluetooth:
                if (bluetoothSearchHelper != null)
                    return bluetoothSearchHelper.isScanning();
                break;
            case bluetooth_ble:
                if (bluetoothBleSearchHelper != null)
                    return bluetoothBleSearchHelper.isScanning();
                break;
            case wifi:
                if (wifiSearchHelper != null)
                    return wifiSearchHelper.isScanning();
                break;
        }
        return false;
    }

    /**
     * 打开蓝牙
     */
    public void openBluetooth() {
        bluetoothConnect_spp.doOpenBluetooth();
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        bluetoothConnect_spp.doCloseBluetooth();
    }

    /**
     * 打开Wifi
     */
    public void openWifi() {
        wifiConnect.doOpenWifi();
    }

    /**
     * 关闭Wifi
     */
    public void closeWifi() {
        wifiConnect.doCloseWifi();
    }

    public void setBluetoothBleMtu(int mtu) {
        if (bluetoothConnect_ble == null) return;
        bluetoothConnect_ble.setBleMtu(mtu);
    }

    /**
     * 搜索Wifi设备
     */
    public void doSearchWifi(WifiSearchHelper.SearchWifiListener searchWifiListener) {
        // Records wifi as the search mode that isScanning follows. The helper is built on first
        // use and reused afterwards.
        searchMode = SearchMode.wifi;
        if (wifiSearchHelper == null) wifiSearchHelper = new WifiSearchHelper();
        wifiSearchHelper.search(getContext(), searchWifiListener);
    }

    /**
     * 搜索蓝牙设备
     */
    public void doSearchBluetooth(BluetoothSearchHelper.SearchBluetoothListener searchBluetoothListener) {
        // The classic Bluetooth search is always started with SearchType.SearchByThread; the
        // helper is built once and reused.
        searchMode = SearchMode.bluetooth;
        if (bluetoothSearchHelper == null) bluetoothSearchHelper = new BluetoothSearchHelper();
        bluetoothSearchHelper.search(getContext(), searchBluetoothListener, BluetoothSearchHelper.SearchType.SearchByThread);
    }

    /**
     * 搜索蓝牙BLE设备
     */
    public void doSearchBluetoothBLE(BluetoothBLESearchHelper.SearchBluetoothBLEListener searchBluetoothBLEListener) {
        searchMode = SearchMode.bluetooth_ble;
        if (bluetoothBleSearchHelper == null) bluetoothBleSearchHelper = new BluetoothBLESearchHelper();
        bluetoothBleSearchHelper.scanLeDevice(getContext(), searchBluetoothBLEListener);
    }

    /**
     * 停止搜索设备
     */
    public void doStopSearch() {
        // Stops every helper that was ever created, not only the one for the current mode, then
        // resets the mode. openSocket calls this before each connect.
        if (bluetoothSearchHelper != null) bluetoothSearchHelper.stopSearch();
        if (bluetoothBleSearchHelper != null) bluetoothBleSearchHelper.stopScanLeDevice();
        if (wifiSearchHelper != null) wifiSearchHelper.stopSearch();
        searchMode = SearchMode.none;
    }

    /**
     * 串口模式是否工作中
     */
    public boolean isSerialPortWorking() {
        // Outside serial mode, the result is the flag set by the heartbeat's four-zero-byte probe,
        // so it stays false until a reply to that probe has matched.
        if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport)//串口模式直接进行连接状态检测即可
            return serialPortConnect.isSerialPortWorking();
        else
            return connectedListener.isSerialPortWorking();//其他模式进行心跳监测
    }

    /**
     * 发送缓冲字节数组数据到打印机
     */
    public synchronized byte[] SendByteData(byte[] buffer) {
        return SendByteData(buffer, 0);
    }

    /**
     * 发送缓冲字节数组数据到打印机
     */
    public synchronized byte[] SendByteData(byte[] buffer, int receiveBytes) {
        return SendByteData(buffer, receiveBytes, 0);
    }

    /**
     * 发送缓冲字节数组数据到打印机
     */
    public synchronized byte[] SendByteData(byte[] buffer, int receiveBytes, int timeout) {
        // BLE receives the timeout and byte count directly. Serial returns the service's reply and
        // ignores receiveBytes and timeout. For stream transports the payload is sent through
        // SendData and, if SendData reports -1, sent once more; a reply is read only after a send
        // that succeeded. Example: timeout 0 sets ReadDataTimeout to 2000 ms and timeout 500 sets
        // 500 ms, and the value stays in place for later reads.
        if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
            bluetoothConnect_ble.setReadDataTimeout(timeout);
            return bluetoothConnect_ble.SendData(buffer, receiveBytes);
        }
        if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport)
            return SendDataBySerial(buffer);
        if (timeout > 0) ReadDataTimeout = timeout;
        else ReadDataTimeout = READ_SOCKET_DATA_TIMEOUT * 1000;
        byte[] receiveData = null;
        int receiveCount = SendData(buffer, 1024);// 每包大小最大值不能超过1k
        if (receiveCount >= 0) receiveData = ReceiveData(receiveBytes);
        else {//其他情况，重新尝试发送与接收一次
            if (SendData(buffer, 1024) >= 0) receiveData = ReceiveData(receiveBytes);//重新发送消息
        }
        return receiveData;
    }

    /**
     * 只发送缓冲字节数组数据到打印机，不接收响应
     */
    public synchronized void SendByteDataPro(byte[] buffer) {
        // Routes the same way as SendByteData but reads no reply. A stream send is repeated once
        // when SendData returns -1.
        if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
            bluetoothConnect_ble.SendDataPro(buffer);
            return;
        }
        if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {
            SendDataBySerialPro(buffer);
            return;
        }
        int sendCount = SendData(buffer, 1024);// 每包大小最大值不能超过1k
        if (sendCount < 0) {//其他情况，重新尝试发送一次
            SendData(buffer, 1024);//重新发送消息
        }
    }

    /**
     * 接收打印机响应
     */
    private synchronized byte[] ReceiveData(int receiveBytes) {
        // Reads one reply from inStream into a 256-byte buffer by polling available() instead of
        // blocking on read. With receiveBytes > 0 it collects exactly that many bytes, masked to
        // 0..255. Otherwise it waits for a 0x66 byte, reads a length field whose size depends on
        // IsNewProtocolPrinter, and reads until the total count reaches that length, header
        // included. It returns null when inStream is null, on any timeout or on an exception.
        int number = 0;
        byte[] buffer;
        int count = 0;
        byte[] data = null;
        try {
            if (inStream != null) {
                buffer = new byte[256];
                long starttime = new Date().getTime();
                if (receiveBytes <= 0) {
                    while (true) {
                        int available = inStream != null ? inStream.available() : 0;
                        if (available >= 1) {
                            count += inStream.read(buffer, 0, 1);
                            // A first byte other than 0x66 is dropped by the else branch, which
                            // starts over through a recursive call with a fresh start time, so
                            // each stray byte restarts the wait.
                            if (count >= 1 && buffer[0] == 0x66) {
                                long starttime_temp = new Date().getTime();
                                if (receiveBytes <= 0) {
                                    if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                                        while (true) {
                                            available = inStream != null ? inStream.available() : 0;
                                            if (available >= 2) {
                                                count += inStream.read(buffer, 1, 2);
                                                // Example: the header 66 06 00 leaves 0x06 in
                                                // buffer[1] and 0x00 in buffer[2]. The & 0xFF mask
                                                // keeps the low eight bits, so number is 6; with
                                                // count already at 3, three more bytes are awaited.
                                                int maxLength = (buffer[2] << 8 | buffer[1]) & 0x000000FF;
                                                number = maxLength;
                                                break;
                                            } else {
                                                if (new Date().getTime() - starttime_temp > ReadDataTimeout) {
                                                    if (isOutputDebugMessage)
                                                        System.out.println("读取数据不成功，接收数据超时！======>" + count + "");
                                                    return null;
                                                }
                                            }
                                        }
                                    } else {
                                        while (true) {
                                            available = inStream != null ? inStream.available() : 0;
                                            if (available >= 1) {
                                                count += inStream.read(buffer, 1, 1);
                                                // In the older framing, the one byte after 0x66 is
                                                // the total length. For example, 0x0D gives number
                                                // 13, so eleven more bytes follow the two header
                                                // bytes.
                                                int maxLength = buffer[1] & 0x000000FF;
                                                number = maxLength;
                                                break;
                                            } else {
                                                if (new Date().getTime() - starttime_temp > ReadDataTimeout) {
                                                    if (isOutputDebugMessage)
                                                        System.out.println("读取数据不成功，接收数据超时！======>" + count + "");
                                                    return null;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    number = receiveBytes & 0x000000FF;
                                }
                                // The first byte, the length field and the body each get their own
                                // start time, so one reply can take up to three ReadDataTimeout
                                // periods.
                                long starttime_data = new Date().getTime();
                                while (true) {
                                    if (count >= number) break;
                                    if (new Date().getTime() - starttime_data > ReadDataTimeout) {
                                        if (isOutputDebugMessage)
                                            System.out.println("读取数据不成功，接收数据超时！======>" + count + "");
                                        return null;
                                    }
                                    int available_temp = inStream != null ? inStream.available() : 0;
                                    if (available_temp > 0) {
                                        // Reads no more than the bytes still missing, so bytes of
                                        // a following reply stay in the stream. The 5 ms sleep
                                        // spaces out the polls.
                                        int receivedSize = Math.min((number - count), available_temp);
                                        int f = inStream.read(buffer, count, receivedSize);
                                        count += f;
                                    }
                                    Thread.sleep(5);
                                }
                                // The copy includes the header bytes, so the result starts with
                                // 0x66 and is exactly number bytes long.
                                data = new byte[number];
                                System.arraycopy(buffer, 0, data, 0, number);
                                break;
                            } else {
                                return ReceiveData(receiveBytes);
                            }
                        } else {
                            if (new Date().getTime() - starttime > ReadDataTimeout) {
                                if (isOutputDebugMessage)
                                    System.out.println("读取数据不成功，接收数据超时！======>" + count + "");
                                return null;
                            }
                        }
                    }
                } else {
                    // Fixed-length read with no 0x66 check, starting at index 0. For example, 26
                    // waits until 26 bytes have arrived and returns those 26.
                    number = receiveBytes & 0x000000FF;
                    while (true) {
                        if (count >= number) break;
                        if (new Date().getTime() - starttime > ReadDataTimeout) {
                            if (isOutputDebugMessage)
                                System.out.println("读取数据不成功，接收数据超时！======>" + count + "");
                            return null;
                        }
                        int available = inStream != null ? inStream.available() : 0;
                        if (available > 0) {
                            int receivedSize = Math.min((number - count), available);
                            int f = inStream.read(buffer, count, receivedSize);
                            count += f;
                        }
                        Thread.sleep(5);
                    }
                    data = new byte[number];
                    System.arraycopy(buffer, 0, data, 0, number);
                }
            }
        } catch (Exception ex) {
            System.out.println("" + ex.getMessage());
        }
        return data;
    }

    /**
     * 发送字节数组数据到打印机
     *
     * @param buffer
     * @return 返回写入成功的字节长度
     */
    private synchronized int SendData(byte[] buffer, int maxSize) {
        // Returns buffer.length once every byte has been written and flushed, or -1 when outStream
        // is null or a write throws. With maxSize > 0 and a longer buffer, it writes maxSize-byte
        // pieces, flushing after each, then writes the rest. For example, 2500 bytes with maxSize
        // 1024 go out as 1024, 1024 and 452. A maxSize of 0, as the heartbeat passes, writes the
        // whole buffer in one call.
        int sendSize = -1;
        try {
            if (outStream != null) {
                if (maxSize > 0 && buffer.length > maxSize) {
                    int bufferLength = buffer.length;
                    int startIndex = 0;
                    while (startIndex < buffer.length) {
                        // The loop stops when fewer than maxSize bytes are left. For an exact
                        // multiple such as 2048, bufferLength reaches 0 and no tail write follows.
                        if (bufferLength < maxSize) break;//设置蓝牙缓冲区传输的最大值
                        outStream.write(buffer, startIndex, maxSize);
                        startIndex += maxSize;
                        bufferLength -= maxSize;
                        outStream.flush();
                    }
                    if (bufferLength > 0) {
                        outStream.write(buffer, buffer.length - bufferLength, bufferLength);
                        outStream.flush();
                    }
                } else {
                    outStream.write(buffer);
                    outStream.flush();
                }
                sendSize = buffer.length;
            }
        } catch (Exception ex) {
            System.out.println("" + ex.getMessage());
        }
        return sendSize;
    }

    /**
     * 用串口服务发送字节数组数据到打印机
     *
     * @param buffer
     * @return 返回打印机的响应数据
     */
    private byte[] SendDataBySerial(byte[] buffer) {
        // Locks on the helper like the synchronized methods, so a serial call never overlaps
        // another send. While a connect is in progress it polls every 50 ms for about one second,
        // then returns the service's reply. It returns null when not connected, when no service is
        // bound, or on an exception.
        synchronized (this) {
            if (!isConnected()) return null;
            try {
                long startTime = new Date().getTime();
                while (isConnecting() && new Date().getTime() - startTime <= 1000) {
                    Thread.sleep(50);
                }
                if (iService == null) return null;
                return iService.callIxvodorPrinterService(buffer);
            } catch (Exception ex) {
                System.out.println("串口操作发送消息异常，原因：" + ex.getMessage());
                return null;
            }
        }
    }

    /**
     * 用串口服务发送字节数组数据到打印机，不返回响应
     *
     * @param buffer
     */
    private void SendDataBySerialPro(byte[] buffer) {
        // Same wait and checks as SendDataBySerial, but the service's reply is dropped.
        synchronized (this) {
            if (!isConnected()) return;
            try {
                long startTime = new Date().getTime();
                while (isConnecting() && new Date().getTime() - startTime <= 1000) {
                    Thread.sleep(50);
                }
                if (iService == null) return;
                iService.callIxvodorPrinterService(buffer);
            } catch (Exception ex) {
                System.out.println("串口操作发送消息异常，原因：" + ex.getMessage());
            }
        }
    }

    /**
     * 发送非字节数组的指定编码字符串数据
     */
    public synchronized String SendByteData(String source, charsetType eType) {
        // Returns the decoded reply, or an empty string when the send returned -1 or no reply
        // came. The read happens only after SendData reports 0 or more bytes.
        String rtnValue = "";
        int len = SendData(source, eType);
        if (len >= 0) {
            rtnValue = ReceiveData(eType);
        }
        return rtnValue;
    }

    /**
     * 发送非字节数组的指定编码字符串到打印机
     */
    private synchronized int SendData(String source, charsetType eType) {
        // Encodes the whole string and writes it in one call without 1024-byte splitting. It
        // returns the encoded byte count, or -1 when disconnected, when outStream is null or on an
        // exception. UTF8 selects the UTF-8 charset.
        if (!isConnected()) return -1;
        int len = -1;
        try {
            if (outStream != null) {
                String charsetName = eType == charsetType.GBK ? "" : eType == charsetType.GB2312 ? "" : "UTF-8";
                byte[] bt = source.getBytes(charsetName);
                outStream.write(bt);
                len = bt.length;
                outStream.flush();
            }
        } catch (Exception ex) {
            System.out.println("" + ex.getMessage());
        }
        return len;
    }

    /**
     * 接收非字节数组的指定编码字符串数据
     */
    private String ReceiveData(charsetType eType) {
        // Unframed read. It polls available() every 5 ms up to 400 times, about two seconds, then
        // takes only the bytes available at that moment in one read; later bytes of the same reply
        // stay in the stream. It returns an empty string when disconnected, without a stream, on
        // timeout or on an exception.
        synchronized (this) {
            String rtnValue = "";
            if (!isConnected()) return "";
            try {
                if (inStream == null) return "";
                int available = 0;
                int i = 0;
                if (inStream != null) available = inStream.available();
                while (available == 0 && i < 400) {
                    i++;
                    Thread.sleep(5);
                    available = inStream != null ? inStream.available() : 0;
                }
                if (available <= 0) {
                    System.out.println("未收到应答，接收数据超时！");
                    return "";
                }
                byte[] bt = new byte[available];
                int len = inStream != null ? inStream.read(bt) : 0;
                if (len > 0) {
                    String charsetName = eType == charsetType.GBK ? "" : eType == charsetType.GB2312 ? "" : "UTF-8";
                    rtnValue = new String(bt, charsetName);
                }
            } catch (Exception ex) {
                System.out.println("" + ex.getMessage());
            }
            return rtnValue;
        }
    }

    /**
     * Callbacks used by the connect flow and the heartbeat. CheckPrinterAttributeEvent supplies
     * the first heartbeat reply and is fired on a thread after a serial connect.
     * PrinterDisconnectReason names why a link was dropped. UpdatePrinterConnection reports each
     * connect result and each end of the heartbeat.
     */
    public interface IPropertyConnectedListener {
        byte[] CheckPrinterAttributeEvent();

        void PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason);//打印机断开的原因

        void UpdatePrinterConnection(boolean isConnected, Object object);
    }

    /**
     * Receives every non-null heartbeat reply, including the attribute reply from the first tick.
     */
    public interface IPropertyAutoCheckStatusListener {
        void OnPrinterAutoCheckStatusEvent(byte[] statusCode);
    }

    /**
     * Heartbeat for stream and BLE links. A Timer fires a check task every second, and any tick
     * that ends without a reply cancels the timer and reports a disconnect.
     */
    class ConnectedListener {
        private Timer mScanConnectionTimer;
        /**
         * Makes the next tick read printer attributes through the listener instead of sending a
         * probe.
         */
        private boolean isFirstStart = false;
        /**
         * Set by stopCheck. A tick that sees it skips probing and takes the shutdown path.
         */
        private boolean isStopScan = false;
        /**
         * Stops ticks from overlapping; each startCheck call schedules another task on the same
         * timer, and a slow probe can outlast the one-second period.
         */
        private boolean isRunning_Private = false;
        private boolean isSerialPortWorking = false;
        /**
         * Seven bytes copied from the first attribute reply. One legacy branch of
         * checkConnectOperate appends them to a 13-byte probe reply.
         */
        byte[] tempP70ReceiveB5Byte;

        /**
         * Reuses the existing timer or builds a new one, then schedules a new task to run at once
         * and every 1000 ms after. Each call adds another task, and the first tick after the call
         * reads attributes.
         */
        public void startCheck() {
            isStopScan = false;
            isFirstStart = true;
            if (mScanConnectionTimer == null) mScanConnectionTimer = new Timer();
            System.out.println("启动心跳监测！");
            mScanConnectionTimer.schedule(ConnectedListenerTimerTask(), 0, 1000);
        }

        /**
         * When no tick is running and the timer exists, it schedules one immediate tick. With
         * isStopScan set, that tick skips probing, gets no reply, cancels the timer, skips
         * closeSocket and reports reason others and UpdatePrinterConnection(false, null). If a
         * tick is running, a later periodic tick reaches the same end.
         */
        public void stopCheck() {
            isStopScan = true;
            System.out.println("结束心跳监测！");
            if (!isRunning_Private && mScanConnectionTimer != null) {
                mScanConnectionTimer.schedule(ConnectedListenerTimerTask(), 0);
            }
        }

        public boolean isSerialPortWorking() {
            return isSerialPortWorking;
        }

        private synchronized TimerTask ConnectedListenerTimerTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // A tick is skipped while another tick is checking. Unless a stop was
                    // requested, it is also skipped while checks are paused or the link is down,
                    // so a stop request still runs through to the cleanup below.
                    if (isRunning_Private || isCheckingConnection() || (!isStopScan && (isPausedCheckConnection() || !isConnected()))) {
                        return;
                    }
                    isRunning_Private = true;
                    isRunning_Public = true;
                    boolean isCanConnect = false;
                    byte[] rtnMessage = null;
                    if (!isStopScan) {
                        if (isFirstStart) {//首次检测时读取打印机属性
                            tempP70ReceiveB5Byte = null;
                            isFirstStart = false;
                            // isRunning_Public is cleared while the listener reads attributes, so
                            // isCheckingConnection reports false during that call.
                            isRunning_Public = false;
                            if (iPropertyConnectedListener != null) {
                                rtnMessage = iPropertyConnectedListener.CheckPrinterAttributeEvent();
                            }
                            isRunning_Public = true;
                            String printerNameTemp = getPrinterName().toLowerCase(Locale.US);
                            // When the attribute reply has at least 20 bytes and the name checks
                            // pass, bytes 13 to 19 are kept for the later probe merge.
                            if (rtnMessage != null && rtnMessage.length >= 20
                                    && printerNameTemp.startsWith("")
                                    && !printerNameTemp.startsWith("")) {
                                tempP70ReceiveB5Byte = new byte[7];
                                System.arraycopy(rtnMessage, 13, tempP70ReceiveB5Byte, 0, tempP70ReceiveB5Byte.length);
                            }
                        } else {
                            rtnMessage = checkConnectOperate();
                        }
                        // For new-protocol printers, two replies mean the printer dropped the
                        // link: bytes 3 to 7 all 0x2A, or exactly 66 06 00 11 00 83. Each reports
                        // its own reason and sets isCanConnect, so reason others is not also sent.
                        // Each also clears rtnMessage, so the tick takes the disconnect path.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                            if (rtnMessage != null
                                    && rtnMessage.length >= 9
                                    && rtnMessage[3] == 0x2A
                                    && rtnMessage[4] == 0x2A
                                    && rtnMessage[5] == 0x2A
                                    && rtnMessage[6] == 0x2A
                                    && rtnMessage[7] == 0x2A) {
                                isCanConnect = true;
                                rtnMessage = null;
                                if (iPropertyConnectedListener != null)
                                    iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.power_off);//关机
                            }
                            if (rtnMessage != null && rtnMessage.length == 6
                                    && rtnMessage[0] == 0x66 && rtnMessage[1] == 0x06
                                    && rtnMessage[2] == 0x00 && rtnMessage[3] == 0x11
                                    && rtnMessage[4] == 0x00 && rtnMessage[5] == (byte) 0x83) {
                                isCanConnect = true;
                                rtnMessage = null;
                                if (iPropertyConnectedListener != null)
                                    iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.occupied);//占用
                            }
                        }
                    }
                    // The running flags drop before any listener is called, so work done inside a
                    // listener does not block the next tick or isCheckingConnection.
                    isRunning_Public = false;
                    isRunning_Private = false;
                    if (rtnMessage != null) {
                        if (iPropertyAutoCheckStatusListener != null)
                            iPropertyAutoCheckStatusListener.OnPrinterAutoCheckStatusEvent(rtnMessage);
                    } else {
                        // No reply ends the heartbeat. The timer is cancelled and dropped, so the
                        // next startCheck builds a new one; closeSocket runs only when the stop
                        // was not requested.
                        if (mScanConnectionTimer != null) {
                            mScanConnectionTimer.cancel();
                            mScanConnectionTimer = null;
                        }
                        if (!isStopScan) {
                            System.out.println("打印机已关机或超出范围...");
                            if (isConnected()) closeSocket();
                        }
                        if (iPropertyConnectedListener != null) {
                            if (!isCanConnect) {
                                iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others);
                            }
                            iPropertyConnectedListener.UpdatePrinterConnection(false, null);
                        }
                    }
                }
            };
        }

        /**
         * Sends one probe and returns the reply, or null when none came. New-protocol printers get
         * the six-byte frame 66 06 00 10 00 84, sent through the BLE transport or through SendData
         * without splitting, then read with the framed ReceiveData(0). Other printers are probed
         * over the streams in one of several ways chosen by name prefix, and two of those ways use
         * fixed-length reads of 26 or 13 bytes.
         */
        private byte[] checkConnectOperate() {
            byte[] rtnMessageByte = null;
            if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {//新版通信中,心跳包检测会有状态消息返回
                if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
                    rtnMessageByte = bluetoothConnect_ble.SendData(new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, (byte) 0x84}, 0);
                } else {
                    if (inStream != null && outStream != null) {
                        int lenTemp = 0;
                        lenTemp = SendData(new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, (byte) 0x84}, 0);
                        if (lenTemp > 0) rtnMessageByte = ReceiveData(0);
                    } else {
                        System.out.println("Socket通道已关闭！");
                    }
                }
            } else {//串口检测与心跳方式
                if (inStream != null && outStream != null) {
                    String printerNameTemp = getPrinterName().toLowerCase(Locale.US);
                    if (printerNameTemp.startsWith("")) {
                        int lenTemp = 0;
                        lenTemp = SendData(new byte[]{}, 0);
                        if (lenTemp > 0) {
                            rtnMessageByte = ReceiveData(26);
                        }
                    } else if (printerNameTemp.startsWith("")) {
                        if (printerNameTemp.startsWith("")) {
                            int lenTemp = 0;
                            lenTemp = SendData(new byte[]{}, 0);
                            if (lenTemp > 0) {
                                rtnMessageByte = ReceiveData(0);
                            }
                        } else {
                            int lenTemp = 0;
                            lenTemp = SendData(new byte[]{}, 0);
                            if (lenTemp > 0) {
                                byte[] rtnMessage = ReceiveData(13);
                                if (rtnMessage != null && tempP70ReceiveB5Byte != null) {
                                    // The 13-byte reply comes back with the seven stored attribute
                                    // bytes appended, 20 bytes in all. This happens only when both
                                    // parts exist; otherwise the result stays null.
                                    rtnMessageByte = ixvodorPrinterByteHelper.byteArrayMerger(rtnMessage, tempP70ReceiveB5Byte);
                                }
                            }
                        }
                    } else {
                        // Last probe: it writes four zero bytes, then busy-waits up to 100 ms for
                        // any reply. Whatever is available is returned, possibly an empty array,
                        // which is not null and so keeps the heartbeat running.
                        // isSerialPortWorking becomes true only for exactly four 0x2A bytes. An
                        // IOException leaves the result null, which ends the heartbeat.
                        try {
                            outStream.write(new byte[4]);
                            outStream.flush();
                            int available = 0;
                            Date date = new Date();
                            while (available == 0 && new Date().getTime() - date.getTime() <= 100) {
                                available = inStream != null ? inStream.available() : 0;
                            }
                            byte[] bytes = new byte[available < 0 ? 0 : available];
                            isSerialPortWorking = false;
                            if (available > 0 && inStream != null) {//将数据流里面数据读取出来
                                inStream.read(bytes);
                                byte[] flag = new byte[]{0x2A, 0x2A, 0x2A, 0x2A};
                                isSerialPortWorking = Arrays.equals(bytes, flag);
                            }
                            rtnMessageByte = bytes;
                        } catch (IOException e) {
                        }
                    }
                } else {
                    System.out.println("Socket通道已关闭！");
                }
            }
            return rtnMessageByte;
        }
    }
}
