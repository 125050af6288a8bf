package com.garlanix.platformsdk.compression;

import com.garlanix.platformsdk.helper.Precondition;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compresses data in the zlib format, the one {@code CompressionType.Zlib} declares.
 */
public class ZlibCompression {

    private ZlibCompression() {}

    /**
     * Compresses the given bytes.
     *
     * @param data the bytes to compress.
     * @return the zlib-compressed bytes.
     */
    public static byte[] compress(byte[] data) {
        Precondition.notNull(data, "data");

        // Deflater writes the zlib header and checksum unless it is created with nowrap.
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();

        return outputStream.toByteArray();
    }
}
