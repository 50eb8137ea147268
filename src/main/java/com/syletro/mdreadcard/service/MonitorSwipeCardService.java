/*
 * Runs a started Android service that opens a serial card reader, queues each received frame and
 * turns card frames into a ten-digit decimal card number posted on EventBus as a SwipeCardEvent.
 * onCreate makes the service foreground on Android 8 and later, picks the port and baud rate,
 * opens the port and starts one worker thread. SerialControl.onDataReceived adds incoming data to
 * QueueList and restarts the worker when it is missing or dead. The worker polls that queue and
 * passes each frame to DispRecData, which filters by hex markers and calls hexToCardNo to decode
 * the number. onDestroy closes the port first and then stops the worker.
 */
package com.syletro.mdreadcard.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syletro.MdReadCard;
import com.syletro.logmodule.MdTraceUtils;
import com.syletro.mdreadcard.DataConver;
import com.syletro.mdreadcard.DeviceUtils;
import com.syletro.mdreadcard.PortEntity;
import com.syletro.mdreadcard.SerialHelper;
import com.syletro.mdreadcard.event.SwipeCardEvent;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

public class MonitorSwipeCardService extends Service {

    private String TAG = MonitorSwipeCardService.class.getSimpleName();
    /**
     * Module name passed with TAG to every MdTraceUtils trace call in this class.
     */
    private String MODULE = "MdCard";
    /**
     * Set for each card frame in DispRecData and cleared to null once its event has been posted.
     */
    private String decodeCardNo;
    private SerialControl mSerialControl;
    /**
     * 初始化接收数据线程
     */
    private DispQueueThread DispQueue;
    private String encodeCardNo;
    boolean isHasResult;

    /**
     * Shared between the receive path, which adds frames, and the worker, which polls them;
     * ConcurrentLinkedQueue lets both use it without locks, and poll returns null when it is
     * empty.
     */
    private Queue<PortEntity> QueueList = new ConcurrentLinkedQueue<PortEntity>();


    @Override
    public void onCreate() {
        super.onCreate();

        MdTraceUtils.getInstance().trace(MODULE, TAG, "onCreate");
        createNotificationChannel();
        //初始化串口
        mSerialControl = new SerialControl();
        // Port and baud rate configured on MdReadCard take precedence; the defaults below apply
        // only when they are empty or null.
        String port = MdReadCard.getInstance().getPort();
        String baudRate = MdReadCard.getInstance().getBaudRate();
        if (TextUtils.isEmpty(port)) {
            // With no configured port, D3 and MG3 use ttyS0 and MG2 uses ttyMT0; on any other
            // device the port stays empty and is passed on as it is.
            if (DeviceUtils.isD3() || DeviceUtils.isMG3()) {
                port = "/dev/ttyS0";
            } else if (DeviceUtils.isMG2()) {
                port = "/dev/ttyMT0";
            }
        }
        mSerialControl.setPort(port);
        if (TextUtils.isEmpty(baudRate)) {
            baudRate = "115200";
        }
        mSerialControl.setBaudRate(baudRate);
        // Open failures are only logged inside openComPort, so startThread still runs and the
        // worker starts even when the port did not open.
        openComPort(mSerialControl);//打开串口

        //初始化线程
        startThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MdTraceUtils.getInstance().trace(MODULE, TAG, "onStartCommand");
        // Returns the base Service result, so a start request adds nothing beyond tracing; all
        // setup happens once in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 添加前台服务通知
     */
    private void createNotificationChannel() {
        // Below API 26 no channel is created and startForeground is not called, so the service is
        // not made foreground there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNELID = "read_card_channel";
            NotificationChannel channel = new NotificationChannel(
                    CHANNELID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNELID)
                    .setContentTitle("")
                    .setContentText("").build();
            // startForeground needs a non-zero notification id; this notification has an empty
            // title and empty text.
            startForeground(1, notification);
        }
    }

    /**
     * 打开串口
     */
    private void openComPort(SerialHelper ComPort) {
        // Each of the three failure types is logged and traced but not rethrown, so the method
        // returns normally whether or not the port opened.
        try {
            ComPort.open();
        } catch (SecurityException e) {
            Log.e(TAG, "打开串口失败:没有串口读/写权限!");
            MdTraceUtils.getInstance().trace(MODULE, TAG, "打开串口失败:没有串口读/写权限!");
        } catch (IOException e) {
            Log.e(TAG, "打开串口失败:" + e.getMessage());
            MdTraceUtils.getInstance().trace(MODULE, TAG, "打开串口失败:" + e.getMessage());
        } catch (InvalidParameterException e) {
            Log.e(TAG, "打开串口失败:参数错误!");
            MdTraceUtils.getInstance().trace(MODULE, TAG, "打开串口失败:参数错误!");
        }
    }

    public void startThread() {
        // A fresh Thread is created each time because a Thread cannot be started again once it has
        // ended, which is why a dead worker is replaced rather than restarted.
        DispQueue = new DispQueueThread();
        DispQueue.start();
        MdTraceUtils.getInstance().trace(MODULE, TAG, "---start thread success");
    }

    public void stopThread() {
        if (DispQueue != null) {
            // interrupt only sets a flag; the loop sees it at its next isInterrupted check or
            // inside sleep, and this method does not wait, so a frame already polled may still be
            // decoded after it returns.
            DispQueue.interrupt();
            DispQueue = null;
            MdTraceUtils.getInstance().trace(MODULE, TAG, "---stop thread success");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MdTraceUtils.getInstance().trace(MODULE, TAG, "onDestroy");
        Log.e(TAG, "MonitorSwipeCardService 服务关闭");
        if (mSerialControl != null) {
            // Closes only when onCreate created the control; nulling it makes a second call skip
            // the close.
            mSerialControl.close();
            mSerialControl = null;
        }
        // The worker is stopped after the port is closed, so no late frame starts a new one.
        stopThread();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only as a started service.
        return null;
    }

    /**
     * 数据接收处理线程
     */
    private class DispQueueThread extends Thread {
        @Override
        public void run() {
            // Each polled frame is handled and then followed by a 100 ms sleep, which limits the
            // worker to roughly ten frames a second.
            while (!isInterrupted()) {
                Log.d(TAG, "---isInterrupted :  false");
                final PortEntity comRecData = QueueList.poll();
                if (null != comRecData) {
                    DispRecData(comRecData);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MdTraceUtils.getInstance().trace(MODULE, TAG, "---DispQueueThread sleep exception : " + e.toString());
                        // The interrupt came from stopThread: the loop must end.
                        interrupt();
                    }
                }
            }
        }

        /**
         * Adds to the outer QueueList, so a frame added here is polled by whichever worker is
         * current, not only by this thread.
         */
        public synchronized void AddQueue(PortEntity ComPortData) {
            QueueList.add(ComPortData);
        }
    }

    /**
     * 串口控制类
     */
    private class SerialControl extends SerialHelper {

        public SerialControl() {
        }

        /**
         * Hands each chunk of received serial data to the worker through QueueList; nothing is
         * decoded on this path.
         */
        @Override
        protected void onDataReceived(final PortEntity ComRecData) {
            if (QueueList == null) {
                QueueList = new ConcurrentLinkedQueue<PortEntity>();
            }

            // 处理线程不可用时重启线程后再入队
            if (DispQueue == null || !DispQueue.isAlive()) {
                if (DispQueue == null) {
                    MdTraceUtils.getInstance().trace(MODULE, TAG, "---DispQueue is null");
                } else if (!DispQueue.isAlive()) {
                    MdTraceUtils.getInstance().trace(MODULE, TAG, "---DispQueue is not alive");
                } else {
                    MdTraceUtils.getInstance().trace(MODULE, TAG, "---DispQueue is alive");
                }
                stopThread();
                startThread();
                // Frames still queued from before the restart are discarded here, so the new
                // worker starts from ComRecData.
                QueueList.clear();
                DispQueue.AddQueue(ComRecData);
            } else {
                DispQueue.AddQueue(ComRecData);
            }
        }
    }

    /**
     * Works on the hex text produced by DataConver.ByteArrToHex; markers are matched as substrings
     * anywhere in that text, not at fixed byte offsets.
     */
    private void DispRecData(PortEntity comRecData) {
        String receDataHexStr = DataConver.ByteArrToHex(comRecData.bRec);

        Log.d(TAG, "---DispRecData:" + receDataHexStr);
        MdTraceUtils.getInstance().trace(MODULE, TAG, "---DispRecData:" + receDataHexStr);
        //过滤掉以FE02E2E0开头的数据
        if (receDataHexStr.contains("FE02E2E0")) {
            return;
        }
        // Only frames holding one of these four five-byte markers, all beginning FE0803, are
        // decoded; any other frame is ignored without a log of the reason.
        if (receDataHexStr.contains("FE08030400") || receDataHexStr.contains("FE08030200") || receDataHexStr.contains("FE08030800") || receDataHexStr.contains("FE08034400")) {
            // Drops what comes up to the end of the 5-byte marker (10 hex chars) and the last 2 (one
            // byte). Example: "FE08030400" + "78563412" + "AB" leaves "78563412", which becomes
            // "0305419896". A frame that ends with the marker leaves "".
            int start = receDataHexStr.indexOf("FE0803") + 10;
            String cardNo = start <= receDataHexStr.length() - 2 ? receDataHexStr.substring(start, receDataHexStr.length() - 2) : "";
            cardNo = hexToCardNo(cardNo);
            decodeCardNo = cardNo;
            // An empty result, from a frame with nothing after the marker or from a number that
            // failed to parse, posts no event.
            if (!TextUtils.isEmpty(cardNo)) {
                Log.d(TAG, "明文卡号:" + decodeCardNo);
                MdTraceUtils.getInstance().trace(MODULE, TAG, "decodeCardNo:" + decodeCardNo);
                // EventBus delivers to subscribers of SwipeCardEvent; by its default thread mode
                // they run on this worker thread unless a subscriber asks for another mode.
                EventBus.getDefault().post(new SwipeCardEvent(decodeCardNo));
                decodeCardNo = null;
            }
        }
    }

    /**
     * 发送串口数据
     *
     * @param ComPort 串口对象
     * @param sOut    发送数据
     */
    private void sendPortData(SerialHelper ComPort, String sOut) {
        if (ComPort != null && ComPort.isOpen()) {
            StringBuilder sMsg = new StringBuilder();
            sMsg.append("[").append(sOut).append("]");
            sMsg.append("\r\n");
            Log.d(TAG, "---sendPortData:" + sMsg);
            ComPort.sendHex(sOut);
        }
    }


    /**
     * 字节数组转为16进制字符串
     *
     * @param bytes    字节数组
     * @param bytesLen 转换的字节数
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes, int bytesLen) {
        // Formats the first bytesLen bytes as two lowercase hex digits each; & 0xff maps negative
        // bytes to 0-255, so (byte) 0xAB gives ab, and a bytesLen above bytes.length throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder bu = new StringBuilder(bytesLen * 2);
        for (int i = 0; i < bytesLen; i++) {
            bu.append(String.format("%02x", bytes[i] & 0xff));
        }
        return bu.toString();
    }


    private String reverse(String hex) {

        StringBuffer st = new StringBuffer();
        String[] eachHex = hex.split(" ");
        if (eachHex.length > 0) {
            for (int i = 0; i < eachHex.length; i++) {
                st.append(eachHex[eachHex.length - 1 - i]);
            }

        }

        return st.toString();


    }


    /**
     * 按字节倒序后16进制转10进制，不足10位时左侧补0
     *
     * @param hex 16进制数据块
     * @return 卡号
     */
    private String hexToCardNo(String hex) {

        Log.d(TAG, "未转数据块:" + hex);
        // Empty or null input returns an empty string without any parsing.
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        // Walks two-character pairs from the end of the string, reversing the byte order; with an
        // odd length the first character is left out, so ABC gives BC.
        for (int i = hex.length(), k = i / 2, tail = 0; tail < k; tail++) {
            String dataLine = hex.substring(i - 2, i);
            sb.append(dataLine);
            i = i - 2;
        }
        String cardNoHex = sb.toString();
        String cardNo = "";
        try {
            // Parsed as a signed long, so more than 16 hex digits, 16 digits starting above 7, or
            // any non-hex character throws, and the method returns the initial empty string.
            cardNo = String.valueOf(Long.parseLong(cardNoHex, 16));
            // Left-pads to ten digits: 0A000000 reverses to 0000000A, parses to 10 and becomes
            // 0000000010; numbers longer than ten digits are kept whole.
            if (cardNo.length() < 10) {
                int length = 10 - cardNo.length();
                for (int i = 0; i < length; i++) {
                    cardNo = "0" + cardNo;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return cardNo;
    }


}
