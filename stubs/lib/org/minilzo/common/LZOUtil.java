// Stand-in for the miniLZO JNI wrapper (org.minilzo.common.LZOUtil): hands on to the LZO1X-1 compressor of org.anarres.lzo:lzo-core.
package org.minilzo.common;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;

public class LZOUtil {

    /**
     * Compresses the whole array into a raw LZO1X-1 stream (no header, ending in 11 00 00).
     */
    public static byte[] lzo1xCompress(byte[] data) {
        LzoCompressor1x_1 compressor = new LzoCompressor1x_1();
        byte[] out = new byte[data.length + compressor.getCompressionOverhead(data.length)];
        lzo_uintp outLength = new lzo_uintp();
        compressor.compress(data, 0, data.length, out, 0, outLength);
        byte[] result = new byte[outLength.value];
        System.arraycopy(out, 0, result, 0, result.length);
        return result;
    }
}
