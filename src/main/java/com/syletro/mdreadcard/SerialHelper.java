package com.syletro.mdreadcard;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidParameterException;

/**
 * Serial port over the port's device file. A reading thread hands every chunk that arrives to
 * onDataReceived as a PortEntity.
 */
public abstract class SerialHelper {
    private static final String TAG = "SerialHelper";
    private String port;
    /**
     * Only kept: a real serial port would be configured with this rate (termios) when opened, which
     * plain Java file access cannot do, so the device file is used as it is set up.
     */
    private String baudRate;
    private RandomAccessFile serialFile;
    private ReadThread readThread;
    private boolean isOpen;

    public void setPort(String port) {
        this.port = port;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public void open() throws SecurityException, IOException, InvalidParameterException {
        if (TextUtils.isEmpty(port)) {
            throw new InvalidParameterException("port is empty");
        }
        File device = new File(port);
        // Checked first, because "rw" would otherwise create a plain file at that path.
        if (!device.exists()) {
            throw new FileNotFoundException(port + " not found");
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write permission on " + port);
        }
        // Read-write, as a serial port is opened; a FIFO opened this way does not wait for a writer.
        serialFile = new RandomAccessFile(device, "rw");
        readThread = new ReadThread(new FileInputStream(serialFile.getFD()));
        readThread.start();
        isOpen = true;
        Log.d(TAG, "open " + port + " baudRate " + baudRate);
    }

    public void close() {
        if (readThread != null) {
            readThread.interrupt();
            // Once close returns, no more chunks reach onDataReceived.
            if (readThread != Thread.currentThread()) {
                try {
                    readThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            readThread = null;
        }
        if (serialFile != null) {
            try {
                serialFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close " + port + " error:" + e.getMessage());
            }
            serialFile = null;
        }
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Writes the bytes of a hex string, e.g. "FE0A" sends 0xFE 0x0A.
     */
    public void sendHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            serialFile.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "send " + port + " error:" + e.getMessage());
        }
    }

    protected abstract void onDataReceived(PortEntity portEntity);

    /**
     * Polls every 50 ms and reads what has arrived, so the bytes of one frame usually come as one
     * chunk. Polling (not a blocking read) lets close() end the thread by interrupting it.
     */
    private class ReadThread extends Thread {
        private final FileInputStream inputStream;

        ReadThread(FileInputStream inputStream) {
            super("SerialHelper-read");
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[512];
            while (!isInterrupted()) {
                try {
                    if (inputStream.available() > 0) {
                        int size = inputStream.read(buffer);
                        if (size > 0) {
                            onDataReceived(new PortEntity(buffer, size));
                        }
                    }
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "read " + port + " error:" + e.getMessage());
                    return;
                }
            }
        }
    }
}
