package cn.com.ixvodor.extapi.model;

/**
 * A QR code of the content, width millimetres square.
 */
public class QrcodeBlock extends Block {
    public String content;
    public float width;
}
