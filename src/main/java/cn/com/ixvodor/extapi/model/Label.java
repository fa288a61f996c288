package cn.com.ixvodor.extapi.model;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * A label of labelWidth × labelHeight millimetres with its blocks; oritention turns it on the paper.
 */
public class Label {
    public float labelWidth;
    public float labelHeight;
    public WwCommon.Oritention oritention = WwCommon.Oritention.Oritention0;
    public Block[] blocks;

    public float getLabelWidth() {
        return labelWidth;
    }

    public float getLabelHeight() {
        return labelHeight;
    }
}
