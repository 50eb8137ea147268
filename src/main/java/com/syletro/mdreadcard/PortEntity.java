package com.syletro.mdreadcard;

/**
 * One chunk of bytes received from the serial port.
 */
public class PortEntity {
    public byte[] bRec;

    /**
     * Copies the first size bytes of buffer, so the reader can reuse its buffer.
     */
    public PortEntity(byte[] buffer, int size) {
        bRec = new byte[size];
        System.arraycopy(buffer, 0, bRec, 0, size);
    }
}
