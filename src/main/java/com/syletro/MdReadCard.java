/*
 * Reads card numbers from a serial port on the D3, MG2 and MG3 device models and passes them to
 * the registered ReadCardCallBack listeners. init() picks a port and baud rate (the set values or
 * a default for each model), starts a DispQueueThread and opens the port through SerialControl.
 * SerialControl queues each received PortEntity, and the thread hands it to DispRecData.
 * DispRecData turns the bytes into hex, cuts out the card field and converts it with hexToCardNo.
 * Card data posted as a SwipeCardEvent on the EventBus reaches the same listeners unchanged, on
 * the main thread. release() closes the port and stops the thread so that init can run again.
 */
package com.syletro;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MdReadCard {
    private String TAG = "MdReadCard";
    /**
     * Passed to MdTraceUtils.trace, which uses it as the name of the sub-directory the trace lines
     * are written to.
     */
    private String MODULE = "MdCard";
    private static MdReadCard INSTANCE;
    private Context mContext;
    private Intent mIntent;
    private String decodeCardNo;
    private String encodeCardNo;
    private String port;
    private String baudRate;

    /**
     * Set only after the port opens, so a failed open leaves it false and a later init tries
     * again; release clears it.
     */
    private boolean isThreadStart;
    /**
     * A copy-on-write list lets listeners be added or removed from any thread while the queue
     * thread or the main thread loops over it.
     */
    private CopyOnWriteArrayList<ReadCardCallBack> cardCallBacks = new CopyOnWriteArrayList<>();

    private MdReadCard() {
        // Registering here lets cardEvent receive SwipeCardEvent posts from the moment the
        // singleton exists.
        EventBus.getDefault().register(this);
    }

    public void addReadCardListener(ReadCardCallBack cardCallBack) {
        cardCallBacks.add(cardCallBack);
    }

    public void removeReadCardListener(ReadCardCallBack cardCallBack) {
        cardCallBacks.remove(cardCallBack);
    }

    /**
     * Creates the instance lazily under the class lock, with a second null check so two racing
     * callers share one object.
     */
    public static MdReadCard getInstance() {
        if (INSTANCE == null) {
            synchronized (MdReadCard.class) {
                if (INSTANCE == null) {
                    synchronized (MdReadCard.class) {
                        INSTANCE = new MdReadCard();
                    }
                }
            }
        }
        return INSTANCE;
    }

    public String getPort() {
        return port;
    }

    /**
     * Returns this so calls can be chained; it must be called before init, which reads the value
     * once.
     */
    public MdReadCard setPort(String port) {
        this.port = port;
        return this;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public MdReadCard setBaudRate(String baudRate) {
        this.baudRate = baudRate;
        return this;
    }

    /**
     * @desc:初始化硬件
     */
    public void init() {
        if (!(DeviceUtils.isD3() || DeviceUtils.isMG2() || DeviceUtils.isMG3())) {
            return;
        }

        // A second init while the port is open only logs; it does not reopen or restart anything.
        if (isThreadStart) {
            Log.d("DingReadCardModule", "读卡串口已打开，请勿重复打开");
            MdTraceUtils.getInstance().trace(MODULE,"DingReadCardModule","读卡串口已打开，请勿重复打开");
        }else {
            mSerialControl = new SerialControl();
            String port = getInstance().getPort();
            String baudRate=getInstance().getBaudRate();
            // With no port set, D3 and MG3 use /dev/ttyS0 and MG2 uses /dev/ttyMT0.
            if (TextUtils.isEmpty(port)) {
                if(DeviceUtils.isD3() || DeviceUtils.isMG3()) {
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
            // Interrupting the previous thread ends its loop, so only the new thread drains
            // frames.
            if (DispQueue != null) {
                DispQueue.interrupt();
            }
            // The thread is created before the port opens, so DispQueue is set by the time
            // onDataReceived first calls AddQueue.
            DispQueue = new DispQueueThread();
            DispQueue.start();
            openComPort(mSerialControl);
            Log.d("DingReadCardModule", "open comport success");
            MdTraceUtils.getInstance().trace(MODULE,"DingReadCardModule","open comport success");
        }
    }

    /**
     * 介绍：打开串口
     *
     * @param ComPort 串口参数
     */
    private void openComPort(SerialHelper ComPort) {
        // Each failure is logged and swallowed, so the caller only learns the outcome through
        // isThreadStart.
        try {
            ComPort.open();
            isThreadStart = true;
        } catch (SecurityException e) {
            Log.e(TAG, "打开串口失败:没有串口读/写权限!");
            MdTraceUtils.getInstance().trace(MODULE,TAG,"打开串口失败:没有串口读/写权限!");
        } catch (IOException e) {
            Log.e(TAG, "打开串口失败:" + e.getMessage());
            MdTraceUtils.getInstance().trace(MODULE,TAG,"打开串口失败:" + e.getMessage());
        } catch (InvalidParameterException e) {
            Log.e(TAG, "打开串口失败:参数错误!");
            MdTraceUtils.getInstance().trace(MODULE,TAG,"打开串口失败:参数错误!");
        }
    }

    private DispQueueThread DispQueue;
    private SerialControl mSerialControl;

    /**
     * 介绍：串口实现类
     */
    private class SerialControl extends SerialHelper {

        public SerialControl() {

        }

        @Override
        protected void onDataReceived(final PortEntity portEntity) {
            // Only queues the frame; parsing and the listener calls happen on DispQueueThread.
            DispQueue.AddQueue(portEntity);
        }
    }

    /**
     * 介绍：释放硬件
     */
    public void release() {
        //在程序退出前执行
        if (!(DeviceUtils.isD3() || DeviceUtils.isMG2() || DeviceUtils.isMG3())) {
            return;
        }
        // Nulling both fields makes init build a fresh SerialControl and thread.
        if (mSerialControl != null) {
            mSerialControl.close();
            mSerialControl = null;
        }
        if (DispQueue != null) {
            DispQueue.interrupt();
            DispQueue = null;
        }
        isThreadStart = false;
        Log.d("DingReadCardModule", "注销读卡组件");
        MdTraceUtils.getInstance().trace(MODULE,"DingReadCardModule","注销读卡组件");
    }

    /**
     * 介绍：显示串口接收的数据
     */
    private void DispRecData(PortEntity portEntity) {
        String hexString = DataConver.ByteArrToHex(portEntity.bRec);
        Log.d(TAG, "---DispRecData:" + hexString);
        MdTraceUtils.getInstance().trace(MODULE,TAG,"---DispRecData:" + hexString);

        // A frame containing FE02E2E0 is only logged and reaches no listener.
        if (hexString.contains("FE02E2E0")) {
            Log.d("DingReadCardModule", "卡号不符合规则");
            MdTraceUtils.getInstance().trace(MODULE,"DingReadCardModule","卡号不符合规则");
        } else if (hexString.contains("FE08030400") || hexString.contains("FE08030200") || hexString.contains(
            "FE08030800") || hexString.contains("FE08034400")) {
            // Drops what comes up to the end of the 5-byte marker (10 hex characters) and the 2 for
            // the last byte, e.g. "FE08030400" + "78563412" + "AB" gives "78563412". A frame that
            // ends with the marker gives "".
            int start = hexString.indexOf("FE0803") + 10;
            hexString = start <= hexString.length() - 2 ? hexString.substring(start, hexString.length() - 2) : "";
            // An empty result means the field was empty or could not be parsed as hex.
            decodeCardNo = hexToCardNo(hexString);
            if (!TextUtils.isEmpty(decodeCardNo)) {
                Log.d(TAG, "明文卡号:" + decodeCardNo);
                MdTraceUtils.getInstance().trace(MODULE,TAG,"decodeCardNo:" + decodeCardNo);
                // Listeners are called on the queue thread, in the order they were added.
                for (int i = 0; i < cardCallBacks.size(); i++) {
                    cardCallBacks.get(i).onCardCallBack(decodeCardNo);
                }
                decodeCardNo = null;
            } else {
                MdTraceUtils.getInstance().trace(MODULE,"DingReadCardModule","明文卡号为空");
            }
            // Frames that match neither pattern are dropped without a log entry.
            return;
        } else {
            return;
        }

    }

    /**
     * @return String
     * @desc: 扇区内容顺序转换
     */
    private String hexToCardNo(String str) {
        // Reverses the byte order of the hex string, reads the result as a hex number and
        // left-pads the decimal form to 10 digits. For example, "78563412" becomes "12345678",
        // which is 305419896, which is returned as "0305419896".
        Log.d(TAG, "未转数据块:" + str);
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Takes two characters at a time from the end; with an odd length, the first character is
        // left out.
        for (int i = str.length() / 2, len = str.length(); i > 0; i--, len = len - 2) {
            builder.append(str.substring(len - 2, len));
        }
        str = builder.toString();
        String end = "";
        try {
            // Non-hex text, or a value too large for a long, throws; the exception is caught and
            // "" is returned.
            end = String.valueOf(Long.parseLong(str, 16));
            if (end.length() < 10) {
                int length = 10 - end.length();
                for (int i = 0; i < length; i++) {
                    end = "0" + end;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return end;
    }

    /**
     * 读卡队列
     */
    private class DispQueueThread extends Thread {
        /**
         * A concurrent queue, because the serial callback adds frames while this thread polls
         * them.
         */
        private Queue<PortEntity> QueueList = new ConcurrentLinkedQueue<PortEntity>();

        @Override
        public void run() {
            // Polls without waiting while the queue is empty, and pauses 100 ms after each frame
            // it handles.
            while (!isInterrupted()) {
                final PortEntity portEntity = QueueList.poll();
                if (null != portEntity) {
                    DispRecData(portEntity);
                    try {
                        Thread.sleep(100);//显示性能高的话，可以把此数值调小。
                    } catch (Exception e) {
                        e.printStackTrace();
                        MdTraceUtils.getInstance().trace(MODULE,TAG,"---DispQueueThread sleep exception : "+e.toString());
                        // The interrupt came from release or a new init: the loop must end.
                        interrupt();
                    }
                }
            }
        }

        public synchronized void AddQueue(PortEntity portEntity) {
            QueueList.add(portEntity);
        }
    }

    public interface ReadCardCallBack {
        void onCardCallBack(String cardNo);
    }

    /**
     * Runs on the main thread and passes the event's card data through without the hex conversion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cardEvent(SwipeCardEvent event) {
        for (int i = 0; i < cardCallBacks.size(); i++) {
            cardCallBacks.get(i).onCardCallBack(event.getCardData());
        }
    }
}
