/*
 * Holds five fixed sample print documents, one per label type 1001 to 1005, and builds a type 1005
 * document from stored device check data. The samples follow the Data, Print, Type, Code and Text
 * structure that XmlUtil reads. getXml5_1 produces the same structure and escapes every inserted
 * value, so the string stays parseable when passed to TemplateUtils.initLabels.
 */
package com.ralvivan.qinghecha.berry.printtemplate;

import com.ralvivan.qinghecha.berry.database.HeCheckInfoCurDB;

public class XmlDataUtil {

    /**
     * Set once in the constructor. Each holds one Print entry whose Text count matches what its
     * type reads in TemplateUtils: three for 1001 and two for the others.
     */
    final String xml1;
    final String xml2;
    final String xml3;
    final String xml4;
    final String xml5;

    /**
     * Takes no arguments, so every instance holds equal sample strings.
     */
    public XmlDataUtil() {
        xml1 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                    "<Print>" +
                        "<Type>1001</Type>" +
                        "<Code>DEV-240-03-01-001-00201</Code>" +
                        "<Text>FR:大马新村小区/POS001-IN01</Text>" +
                        "<Text>TO:平阳汇聚机房_MA5680T-01-04</Text>" +
                        "<Text>业务:大马新村FTTH宽带小区</Text>" +
                    "</Print>" +
                "</Data>";
                xml2 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                    "<Print>" +
                        "<Type>1002</Type>" +
                        "<Code>DEV-240-03-01-001-00201</Code>" +
                        "<Text>FR:大马新村小区/POS001-OUT01</Text>" +
                        "<Text>TO:大马新村小区1栋1单元2F/POS002-IN01</Text>" +
                    "</Print>" +
                "</Data>";
                xml3 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                    "<Print>" +
                        "<Type>1003</Type>" +
                        "<Code>DEV-240-03-01-001-00201</Code>" +
                        "<Text>FR:大马新村小区1栋2单元1级分光器（1：8）-1-004</Text>" +
                        "<Text>TO:账号：10000000000/房号：305</Text>" +
                    "</Print>" +
                "</Data>";
                xml4 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                    "<Print>" +
                        "<Type>1004</Type>" +
                        "<Code>DEV-240-03-01-001-00201</Code>" +
                        "<Text>FR:大马新村小区1栋1单元2F/POS002-IN01</Text>" +
                        "<Text>TO:大马新村小区/POS001-OUT01</Text>" +
                    "</Print>" +
                "</Data>";
                xml5 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                    "<Print>" +
                        "<Type>1005</Type>" +
                        "<Code>DEV-240-03-01-001-00201</Code>" +
                        "<Text>FR:大马新村小区1栋2单元1级分光器（1：8）-1-004</Text>" +
                        "<Text>TO:账号：10000000000/房号：305</Text>" +
                    "</Print>" +
                "</Data>";
    }

    /**
     * 光猫标签2
     * 部署查障
     * PON0
     * ONU_ID=50
     * SN=YHGP12345678
     * PWD=
     * LOID=
     * PPP=
     * OPM_UP=-25.33dBm
     * OPM_DOWN=-16.51dBm
     * */
    public static String getXml5_1(HeCheckInfoCurDB heCheckInfoCurDB, String hostname, String cabinetName){
        // Collects one line per present field, each ending in a newline, so the result is either
        // empty or ends with a trailing newline.
        String string = "";
        // An empty string marks a missing text field and is skipped; for the two optical readings
        // below, a dash marks the missing value instead.
        if (!heCheckInfoCurDB.getPonType().equals("")){
            string += heCheckInfoCurDB.getPonType() + "\n";
        }
        if (!heCheckInfoCurDB.getOnuId().equals("")){
            string += "ONU_ID=" + heCheckInfoCurDB.getOnuId() +"\n";
        }
        if (!heCheckInfoCurDB.getSerialNumberOnu().equals("")){
            string += "SN=" + heCheckInfoCurDB.getSerialNumberOnu() +"\n";
        }
        if (!heCheckInfoCurDB.getPasswordOnu().equals("")){
            string += "PWD=" + heCheckInfoCurDB.getPasswordOnu() +"\n";
        }
        if (!heCheckInfoCurDB.getLogicalOnuId().equals("")){
            string += "LOID=" + heCheckInfoCurDB.getLogicalOnuId() +"\n";
        }
        if (!heCheckInfoCurDB.getAccount().equals("")){
            string += "PPP=" + heCheckInfoCurDB.getAccount() +"\n";
        }
        // With PonType PON0, OnuId 50, SerialNumberOnu YHGP12345678, the other text fields empty
        // and OpmUp -25.33dBm, the text so far is PON0, ONU_ID=50 and SN=YHGP12345678 on three
        // lines, and this adds OPM_UP=-25.33dBm as a fourth.
        if (!heCheckInfoCurDB.getOpmUp().equals("-")){
            string += "OPM_UP=" + heCheckInfoCurDB.getOpmUp() +"\n";
        }
        if (!heCheckInfoCurDB.getOpmDown().equals("-")){
            string += "OPM_DOWN=" + heCheckInfoCurDB.getOpmDown() +"\n";
        }
        // The summary goes into Code, which TemplateUtils prints as the QR block for type 1005.
        // hostname and cabinetName become the two Text entries, shown on two lines in the upper
        // text box. Newlines in the summary are kept, since escapeXml only replaces the three
        // markup characters.
        String xml =   "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data>" +
                "<Print>" +
                "<Type>1005</Type>" +
                "<Code>" + escapeXml(string) + "</Code>" +
                "<Text>FR:" + escapeXml(hostname) +"</Text>" +
                "<Text>TO:" + escapeXml(cabinetName) + "</Text>" +
                "</Print>" +
                "</Data>";
        return xml;
    }

    // 转义XML特殊字符，避免内容破坏标签结构
    private static String escapeXml(String value) {
        // & is replaced first so that the ampersands in &lt; and &gt; are not escaped a second
        // time; "a<b&c" becomes "a&lt;b&amp;c". String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
