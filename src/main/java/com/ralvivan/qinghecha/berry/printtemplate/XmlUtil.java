/*
 * Parses a print XML string into PrintInfo records with Android's pull parser. A Print start tag
 * opens a new record and text list, Type, Code and Text tags fill it, and the Print end tag
 * appends the record to the result. Any other tag, such as the Data root, is passed over, and any
 * exception ends the parse with null.
 */
package com.ralvivan.qinghecha.berry.printtemplate;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

    public static List<PrintInfo> getPrintInfos(String xmlStr) {
        // Stays null until the START_DOCUMENT event creates it.
        List<PrintInfo> printInfoList = null;
        // Non-null only between a Print start tag and its end tag. A Type or Code tag outside a
        // Print dereferences null, and the resulting exception turns the whole result into null.
        PrintInfo printInfo = null;
        List<String> textList = null;
        //创建一个XmlPullParser解析对象
        XmlPullParser parser = Xml.newPullParser();
        try {
            //把xml字符串加载到输入流中
            InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
            //初始化parser
            parser.setInput(is, "UTF-8");
            //获取事件类型
            int eventType = parser.getEventType();
            //如果不是结束文档的情况下一直循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    //开始读取文档事件
                    case XmlPullParser.START_DOCUMENT:
                        //创建PrintInfo集合
                        printInfoList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        //获取标签的名字，也就是根据不同标签的开始事件进行解析
                        String tagName = parser.getName();
                        if ("Print".equals(tagName)) { //一个PrintInfo子项就是以Print为标签的
                            printInfo = new PrintInfo(); //当一个Print开始解析时创建一个新的PrintInfo对象
                            textList = new ArrayList<>();
                        } else if ("Code".equals(tagName)) { //如果此时是带有"Code"标签的子项时
                            //把printInfo对象的code值赋予为nextText
                            printInfo.setCode(parser.nextText());
                        } else if ("Type".equals(tagName)) {
                            //此处也是同样的道理解析
                            printInfo.setType(parser.nextText());
                        } else if ("Text".equals(tagName)) {
                            // Text entries keep their document order, which is the order
                            // TemplateUtils indexes into.
                            textList.add(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        //获取标签的尾名字，如果进入此事件就是闭合对应的标签事件了
                        tagName = parser.getName();
                        //如果获取的tagName是Print，说明此时一个PrintInfo子项的所有内容都遍历完了，那么把这个对象添加到集合中
                        if ("Print".equals(tagName)) {
                            printInfo.setTextlist(textList);
                            printInfoList.add(printInfo);
                            // After this, a Type or Code tag outside any Print fails instead of
                            // changing the stored record.
                            printInfo = null;
                        }
                        break;
                }
                //循环遍历下一个事件
                eventType = parser.next();
            }
            is.close();
        } catch (Exception e) {
            // A failure here, whether malformed XML, an encoding error or a null dereference
            // above, is printed and reported as null. initLabels turns that null into a toast and
            // an empty list.
            e.printStackTrace();
            return null;
        }

        return printInfoList;
    }

}
