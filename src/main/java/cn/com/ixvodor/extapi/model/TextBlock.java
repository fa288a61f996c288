package cn.com.ixvodor.extapi.model;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Text in a box of maxW × maxH millimetres; lines split at '\n', fontSize is the text height in
 * millimetres, and needResize shrinks the text until it fits the box.
 */
public class TextBlock extends Block {
    public String content;
    public float fontSize;
    public float maxW;
    public float maxH;
    public boolean needResize;
    public WwCommon.VerticalAlignment verticalAlignment = WwCommon.VerticalAlignment.Top;
}
