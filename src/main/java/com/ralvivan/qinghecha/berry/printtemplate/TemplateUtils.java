/*
 * Turns a print XML string into printer label models, one 38 by 25 label per recognised Print
 * entry. XmlUtil parses the string into PrintInfo records. Each record's type picks one of five
 * fixed layouts. These layouts place the record's Text entries into text blocks and, for types
 * 1003 and 1005, its code into a QR block. The bound device's type, read through
 * WwBoundDeviceUtils for every label, sets the rotation of the whole label, and labels come back
 * in document order.
 */
package com.ralvivan.qinghecha.berry.printtemplate;

import android.content.Context;

import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.QrcodeBlock;
import cn.com.ixvodor.extapi.model.TextBlock;
import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.universal.WwBoundDeviceUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

import java.util.ArrayList;
import java.util.List;

public class TemplateUtils {
    /**
     * Block: 打印元素数据模型
     * Label: 标签数据模型
     */
    public static List<Label> initLabels(Context context, String xml) {
        // Returned on every path, so callers get an empty list rather than null when parsing fails
        // or no type matches.
        List<Label> labels = new ArrayList<>();
        // XmlUtil returns null for any parse failure, including a null or malformed string; a
        // document with no Print element gives an empty list, which simply yields no labels.
        List<PrintInfo> printInfo = XmlUtil.getPrintInfos(xml);
        // Only the null case shows the toast; the caller still receives the empty list.
        if (printInfo == null) {
            ToastUtils.show("xml 解析错误");
            return labels;
        }

        // Each entry is tested against all five type checks. The types are distinct literals, so
        // at most one matches. An unmatched type adds no label, so the result can be shorter than
        // the parsed list.
        for (PrintInfo time : printInfo) {
            if (time == null) {
                continue;
            }
            // Compared with equals against exact literals and never trimmed, so a Type text with
            // surrounding spaces matches nothing.
            String type = time.getType();
            String code = time.getCode();
            // The layouts index into this list directly: type 1001 reads entries 0 to 2 and every
            // other type reads 0 and 1. A shorter list throws IndexOutOfBoundsException, which is
            // not caught here.
            List<String> textList = time.getTextlist();
            // 光猫标签1
            if (type.equals("1001")) {
                Label label = new Label();
                // Every type uses this same 38 by 25 frame, and all block positions below are laid
                // out inside it.
                label.labelWidth = 38;
                label.labelHeight = 25;
                // This only sets a starting rotation, and every branch repeats it. The check after
                // the blocks overwrites it for every device type other than p50, so the final
                // value is Oritention0 on p50 and Oritention90 on all others.
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p30) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                } else if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention0;
                }
                // 模板内容
                TextBlock block0 = new TextBlock();
                block0.x = 1;
                block0.y = 0.75f;
                // Entries 0 and 1 share the upper box on two lines, and entry 2 goes to the lower
                // box. At x 1 with maxW 35, each box ends at x 36 of the 38 width.
                block0.content = textList.get(0) + "\n" + textList.get(1);
                block0.fontSize = 3;
                block0.maxH = 11;
                block0.maxW = 35;
                block0.needResize = true;
                block0.oritention = WwCommon.Oritention.Oritention0;
                block0.verticalAlignment = WwCommon.VerticalAlignment.Center;
                TextBlock block1 = new TextBlock();
                block1.x = 1;
                // The upper box spans y 0.75 to 11.75. This one starts 1.5 lower and spans 13.25
                // to 24.25, inside the height of 25.
                block1.y = 13.25f;
                block1.content = textList.get(2);
                block1.fontSize = 3;
                block1.maxH = 11;
                block1.maxW = 35;
                block1.needResize = true;
                block1.oritention = WwCommon.Oritention.Oritention0;
                block1.verticalAlignment = WwCommon.VerticalAlignment.Center;
                // Block order follows the position on the label, upper box first.
                label.blocks = new Block[]{block0, block1};
                // 标签上的所有元素整体旋转角度
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() != WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                }
                labels.add(label);
            }
            // 光猫标签2
            if (type.equals("1002")) {
                Label label = new Label();
                label.labelWidth = 38;
                label.labelHeight = 25;
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p30) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                } else if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention0;
                }
                // 模板内容
                TextBlock block0 = new TextBlock();
                block0.x = 1;
                block0.y = 0.75f;
                block0.content = textList.get(0);
                block0.fontSize = 3;
                block0.maxH = 11;
                block0.maxW = 35;
                block0.needResize = true;
                block0.oritention = WwCommon.Oritention.Oritention0;
                block0.verticalAlignment = WwCommon.VerticalAlignment.Center;
                TextBlock block1 = new TextBlock();
                block1.x = 1;
                block1.y = 13.25f;
                block1.content = textList.get(1);
                block1.fontSize = 3;
                block1.maxH = 11;
                block1.maxW = 35;
                block1.needResize = true;
                block1.oritention = WwCommon.Oritention.Oritention0;
                block1.verticalAlignment = WwCommon.VerticalAlignment.Center;
                label.blocks = new Block[]{block0, block1};
                // 标签上的所有元素整体旋转角度
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() != WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                }
                labels.add(label);

            }
            // 熔纤标签1：38*25mm
            if (type.equals("1003")) {
                Label label = new Label();
                label.labelWidth = 38;
                label.labelHeight = 25;
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p30) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                } else if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention0;
                }
                // 模板内容
                TextBlock block0 = new TextBlock();
                block0.x = 1;
                block0.y = 0.75f;
                block0.content = textList.get(0) + "\n" + textList.get(1);
                block0.fontSize = 3;
                block0.maxH = 11;
                block0.maxW = 35;
                block0.needResize = true;
                block0.oritention = WwCommon.Oritention.Oritention0;
                block0.verticalAlignment = WwCommon.VerticalAlignment.Center;
                QrcodeBlock block1 = new QrcodeBlock();
                // At x 13.25 and 12 wide, the QR block spans 13.25 to 25.25, close to the centre
                // line at 19. At y 13 it sits below the upper box, which ends at 11.75.
                block1.x = 13.25f;
                block1.y = 13f;
                // The Code element's text is used unchanged; for documents built by getXml5_1 it
                // is the multi-line device summary.
                block1.content = code;
                block1.width = 12;
                label.blocks = new Block[]{block0, block1};
                // 标签上的所有元素整体旋转角度
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() != WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                }
                labels.add(label);

            }
            // 熔纤标签2
            if (type.equals("1004")) {
                Label label = new Label();
                label.labelWidth = 38;
                label.labelHeight = 25;
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p30) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                } else if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention0;
                }
                // 模板内容
                TextBlock block0 = new TextBlock();
                block0.x = 1;
                block0.y = 0.75f;
                block0.content = textList.get(0);
                block0.fontSize = 3;
                block0.maxH = 11;
                block0.maxW = 35;
                block0.needResize = true;
                block0.oritention = WwCommon.Oritention.Oritention0;
                block0.verticalAlignment = WwCommon.VerticalAlignment.Center;
                TextBlock block1 = new TextBlock();
                block1.x = 1;
                block1.y = 13.25f;
                block1.content = textList.get(1);
                block1.fontSize = 3;
                block1.maxH = 11;
                block1.maxW = 35;
                block1.needResize = true;
                block1.oritention = WwCommon.Oritention.Oritention0;
                block1.verticalAlignment = WwCommon.VerticalAlignment.Center;
                label.blocks = new Block[]{block0, block1};
                // 标签上的所有元素整体旋转角度
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() != WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                }
                labels.add(label);

            }


            // 光猫2 业务开通标签
            if (type.equals("1005")) {
                Label label = new Label();
                label.labelWidth = 38;
                label.labelHeight = 25;
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p30) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                } else if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() == WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention0;
                }
                // 模板内容
                TextBlock block0 = new TextBlock();
                block0.x = 1;
                block0.y = 0.75f;
                block0.content = textList.get(0) + "\n" + textList.get(1);
                block0.fontSize = 3;
                block0.maxH = 11;
                block0.maxW = 35;
                block0.needResize = true;
                block0.oritention = WwCommon.Oritention.Oritention0;
                block0.verticalAlignment = WwCommon.VerticalAlignment.Center;
                QrcodeBlock block1 = new QrcodeBlock();
                block1.x = 13.25f;
                block1.y = 13f;
                block1.content = code;
                block1.width = 12;
                label.blocks = new Block[]{block0, block1};
                // 标签上的所有元素整体旋转角度
                if (WwBoundDeviceUtils.getWwBoundDevice().getDeviceType() != WwCommon.DeviceType.p50) {
                    label.oritention = WwCommon.Oritention.Oritention90;
                }
                labels.add(label);

            }


        }
        // Labels appear in the same order as their Print entries in the XML.
        return labels;
    }
}
