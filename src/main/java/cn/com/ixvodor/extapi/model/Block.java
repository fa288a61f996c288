package cn.com.ixvodor.extapi.model;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * One element printed on a label; x and y are its top-left corner in millimetres.
 */
public abstract class Block {
    public float x;
    public float y;
    public WwCommon.Oritention oritention = WwCommon.Oritention.Oritention0;
}
