/*
 * Builds label rasters ahead of printing on its own thread. For each page index it waits while too
 * many built labels are unsent, asks the app for that page's label through the helper, and has the
 * manager build the raster. It then queues the raster and the label's width and height at the same
 * index. printWaitCount counts labels built but not yet reported sent. It goes up here and is
 * lowered by the print runnable through the getter and setter pair. isDotArrayThreadRunning turns
 * false however run ends, so readers can tell when no more labels will be queued.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

import java.util.ArrayList;

/**
 * 点阵生成线程：按顺序取每张标签，生成打印机型号的点阵数据，放入打印队列
 * The print runnable takes the head of each queue and lowers printWaitCount once a label is sent.
 */
public class DotArrayThreadClass extends Thread {

    /**
     * Labels built ahead of the one being sent, at most; the common runnable starts a long job
     * only once 5 are ready.
     */
    private static final int MAX_WAIT_COUNT = 5;

    /**
     * Source of the page count, the stop and printing flags and each page's label; also handed to
     * the manager for the build.
     */
    private final ixvodorPrinterOperateHelper operateHelper;
    /**
     * Grows in step with labelRectangleList: entry k of both lists belongs to the same label,
     * because both adds happen in one synchronized block.
     */
    private final ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> currDotByteArrayList = new SharedList<>();
    private final ArrayList<int[]> labelRectangleList = new SharedList<>();
    private final ArrayList<String> rfidStringList = new SharedList<>();
    private final ArrayList<ixvodorPrinterOperateAPI.RFIDStorageByteType> rfidStorageByteTypeList = new SharedList<>();
    private final ArrayList<ixvodorPrinterOperateAPI.RFIDStorageLocation> rfidStorageLocationList = new SharedList<>();
    /**
     * builtSinceRead counts labels queued since another thread last read printWaitCount, so a set
     * based on an older read keeps them.
     */
    private int printWaitCount = 0;
    private int builtSinceRead = 0;

    /**
     * A queue this thread fills while the print runnable reads and takes its head.
     */
    private static class SharedList<E> extends ArrayList<E> {
        /**
         * Each override takes this list's own monitor, so an add here and a head removal by the
         * runnable never interleave.
         */
        @Override
        public synchronized boolean add(E e) {
            return super.add(e);
        }

        @Override
        public synchronized E remove(int index) {
            return super.remove(index);
        }

        @Override
        public synchronized E get(int index) {
            return super.get(index);
        }

        @Override
        public synchronized int size() {
            return super.size();
        }
    }
    /**
     * Volatile so other threads see the false written in the finally below.
     */
    private volatile boolean isDotArrayThreadRunning = true;

    public DotArrayThreadClass(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    @Override
    public void run() {
        try {
            // The page count is read again on each pass.
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                // Back-pressure: with 5 unsent labels it sleeps in 10 ms steps until the runnable
                // lowers the count to 4.
                while (getPrintWaitCount() >= MAX_WAIT_COUNT) {
                    // A stop, or a job no longer printing, ends the thread without queuing more;
                    // the finally still clears the running flag.
                    if (operateHelper.isStopPrintThread() || !operateHelper.isPrinting()) return;
                    Thread.sleep(10);
                }
                // Checked again because the wait loop is skipped whenever fewer than 5 labels are
                // waiting.
                if (operateHelper.isStopPrintThread()) return;
                ixvodorPrinterLabelParamHelper labelParam = operateHelper.getLabelParam(i);
                // A missing label ends the whole build, so later pages are never built.
                if (labelParam == null) {
                    System.out.println("第" + (i + 1) + "张标签无内容！");
                    return;
                }
                int[] labelRectangle = new int[]{labelParam.getLabelWidth(), labelParam.getLabelHeight()};
                ArrayList<ixvodorPrinterByteArrayHelper> dotArray = ixvodorPrinterManager.getInstance().CreateDotArray(operateHelper, labelParam);
                // A label that could not be built is queued empty, and the runnable reports no content.
                synchronized (this) {
                    labelRectangleList.add(labelRectangle);
                    currDotByteArrayList.add(dotArray == null ? new ArrayList<ixvodorPrinterByteArrayHelper>() : dotArray);
                    printWaitCount++;
                    builtSinceRead++;
                }
            }
        } catch (Exception e) {
            System.out.println("生成点阵数据异常，原因：" + e.getMessage());
        } finally {
            isDotArrayThreadRunning = false;
        }
    }

    public synchronized int getPrintWaitCount() {
        // Only reads from other threads reset the counter; this thread's own reads in the wait
        // loop leave it alone.
        if (Thread.currentThread() != this) builtSinceRead = 0;
        return printWaitCount;
    }

    /**
     * The runnable lowers the count with set(get() - 1); labels built in between stay counted.
     */
    public synchronized void setPrintWaitCount(int printWaitCount) {
        // Example: count 3, the runnable reads 3, this thread queues one (count 4, builtSinceRead
        // 1), the runnable sets 2, giving 2 + 1 = 3.
        this.printWaitCount = printWaitCount + builtSinceRead;
        builtSinceRead = 0;
    }

    public boolean isDotArrayThreadRunning() {
        return isDotArrayThreadRunning;
    }

    public ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> getCurrDotByteArrayList() {
        return currDotByteArrayList;
    }

    public ArrayList<int[]> getLabelRectangleList() {
        return labelRectangleList;
    }

    public ArrayList<String> getRfidStringList() {
        return rfidStringList;
    }

    public ArrayList<ixvodorPrinterOperateAPI.RFIDStorageByteType> getRfidStorageByteTypeList() {
        return rfidStorageByteTypeList;
    }

    public ArrayList<ixvodorPrinterOperateAPI.RFIDStorageLocation> getRfidStorageLocationList() {
        return rfidStorageLocationList;
    }
}
