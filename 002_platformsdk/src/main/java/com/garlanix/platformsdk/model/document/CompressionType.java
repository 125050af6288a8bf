package com.garlanix.platformsdk.model.document;

/**
 * Represent the type of the compression used for compressing a document.
 */
public enum CompressionType {

    /**
     * Indicate that the document data is not compressed.
     */
    Uncompressed("Uncompressed"),
    /**
     * Indicate that the document data is compressed using zlib compression.
     */
    Zlib("Zlib"),
    /**
     * Indicate that the document data is compressed using gzip compression.
     */
    GZip("GZip"),
    /**
     * Indicate that the document data is compressed using lzma compression.
     */
    LZMA("LZMA"),
    /**
     * Indicate that the document data is compressed using deflate compression.
     */
    Deflate("Deflate");

    /**
     * This string is the value written as the JSON compressionType property. It matches the
     * constant name, so renaming a constant must keep this string unchanged.
     */
    public final String compressionType;

    CompressionType(String compressionType) {
        this.compressionType = compressionType;
    }
}
