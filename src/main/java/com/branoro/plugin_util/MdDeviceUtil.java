/*
 * Drives device hardware by writing shell commands, one per line, into the stdin of a single
 * long-lived su process owned by the singleton. Most public methods build an echo command aimed at
 * a /proc or /sys node, or a setprop command, and hand it to setValue, which writes and flushes
 * it. The LED methods that change two nodes write both lines themselves. String arguments pass
 * through shellQuote so echo receives them as one literal word, while int and boolean arguments
 * are inserted as decimal digits. Door control shares the isOpen flag with a Timer task that
 * relocks after a delay.
 */
package com.branoro.plugin_util;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MdDeviceUtil {
    //闭锁
    public static final int CLOSED = 0x00;
    //开锁
    public static final int OPEN = 0x01;
    //LCD 背光节点
    private static final String SCREEN_SAVER_STATE_PATH = "/sys/class/leds/lcd-backlight/brightness";
    /**
     * Background timer thread on which DoorTimerTask runs; created once per instance.
     */
    private Timer timer;
    /**
     * Created lazily by getInstance.
     */
    private static MdDeviceUtil instance;
    /**
     * stdin of the su process; when exec failed it stays null and every write is skipped.
     */
    private OutputStream outputStream;
    /**
     * True from an unlock until DoorTimerTask relocks; volatile because the timer thread clears it
     * while caller threads read it.
     */
    private volatile boolean isOpen;
    private static final String FACE_COOR = "/sys/devices/platform/kd_camera_hw1@1a040000/face_coor";
    private static final String FACE_AE = "/sys/devices/platform/kd_camera_hw1@1a040000/alg_face_ae";

    //g2pro 使用的
    private static final String FACE_AE_D2P = "/sys/devices/platform/soc/15008000.camera1/alg_face_ae";
    private static final String FACE_COOR_D2P = "/sys/devices/platform/soc/15008000.camera1/face_coor";
    private static final String g2pro_red_led_node="/sys/devices/platform/leds-mt65xx/selinux_leds_red";
    /**
     * Starts one "su" process that lives as long as the singleton. If exec fails, outputStream
     * stays null, and setValue then writes nothing but still returns true.
     */
    private MdDeviceUtil() {
        timer = new Timer();
        try {
            Process process = Runtime.getRuntime().exec("su");
            outputStream = process.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so all
     * callers share one su process and one timer.
     */
    public static MdDeviceUtil getInstance() {
        if (instance == null) {
            instance = new MdDeviceUtil();
        }
        return instance;
    }

    /**
     * Worked: openDoor(3000) writes "echo 1 > /proc/gpio/1" and schedules a relock 3000 ms later.
     * A second call within those 3000 ms sees isOpen true and does nothing, so it neither re-sends
     * the unlock nor extends the delay.
     */
    public void openDoor(int openTime) {
        if (!isOpen) {
            isOpen = true;
            //开锁
            setLock(OPEN);
            XLog.d("openDoor openTime:%s",openTime);
            timer.schedule(new DoorTimerTask(), openTime);
        }
    }

    /**
     * Sets isOpen without scheduling a relock, so later openDoor calls are ignored. If an openDoor
     * timer is still pending, its task will still write CLOSED and clear the flag.
     */
    public void openDoorAlways() {
        isOpen = true;
        XLog.d("openDoorAlways start");
        setLock(0xff);
        XLog.d("openDoorAlways end");
    }

    /**
     * Example: lock 1 becomes the command "echo 1 > /proc/gpio/1".
     */
    private void setLock(int lock) {
        String lockStr = "echo " + lock + " > /proc/gpio/1";
        setValue(lockStr);
    }

    /**
     * Appends a newline so the shell runs the text as one command, and flushes so it runs now
     * rather than sitting in a buffer. Returns false only when the write throws IOException. True
     * means the text was handed to the shell; the command's own exit status is never read.
     */
    public boolean setValue(String value) {
        try {
            if (outputStream != null) {
                outputStream.write((value + "\n").getBytes());
                outputStream.flush();
            }
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps the text in single quotes and rewrites each embedded quote as '\'' (close, escaped
     * quote, reopen), so the shell sees one literal word: it's becomes 'it'\''s'. A null argument
     * becomes the word null through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public boolean controlRedled(String status) {
        String cmd = "echo " + shellQuote(status) + " > /proc/leds/1";
        return setValue(cmd);
    }

    public boolean d3ControlRedled(String status) {
        String cmd = "echo " + shellQuote(status) + " > /proc/leds/3";
        return setValue(cmd);
    }

    public boolean g2controlRedled(String status) {
        String cmd = "echo " + shellQuote(status) + " > /proc/leds/4";
        return setValue(cmd);
    }

    public boolean g2proControlRedled(String status) {
        String cmd = "echo " + shellQuote(status) + " > "+g2pro_red_led_node;
        return setValue(cmd);
    }


    /**
     * Sets nodes 2 and 3 to the same value, writing both lines before a single flush so they go
     * out together.
     */
    public boolean controlWhiteLed(int status) {
        String cmdR = "echo " + status + " > /proc/leds/2";
        String cmdG = "echo " + status + " > /proc/leds/3";
        try {
            if (null != outputStream) {
                outputStream.write((cmdR + "\n").getBytes());
                outputStream.write((cmdG + "\n").getBytes());
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Same pattern as controlWhiteLed, but on nodes 1 and 2.
     */
    public boolean d3ControlWhiteLed(int status) {
        String cmdR = "echo " + status + " > /proc/leds/1";
        String cmdG = "echo " + status + " > /proc/leds/2";
        try {
            if (null != outputStream) {
                outputStream.write((cmdR + "\n").getBytes());
                outputStream.write((cmdG + "\n").getBytes());
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Waits 20 ms between the two writes. An InterruptedException from the sleep is caught like an
     * I/O error and returns false.
     */
    public boolean g2controlWhiteLed(int status) {
        String cmdR = "echo " + status + " > /proc/leds/2";
        String cmdG = "echo " + status + " > /proc/leds/3";
        try {
            if (null != outputStream) {
                outputStream.write((cmdR + "\n").getBytes());
                Thread.sleep(20);
                outputStream.write((cmdG + "\n").getBytes());
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 控制屏幕的亮度（背光）
     *
     * @param status
     */
    public boolean controlScreen(String status) {
        String cmd = "echo " + shellQuote(status) + " > " + SCREEN_SAVER_STATE_PATH;
        return setValue(cmd);
    }


    /*** 启动呼叫门铃*/
    public boolean startDoorbell() {
        String cmd = "echo 0 > /proc/gpio/bell";
        return setValue(cmd);
    }

    /*** 清除呼叫门铃*/
    public boolean clearDoorbell() {
        String cmd = "echo 1 > /proc/gpio/bell";
        return setValue(cmd);
    }

    /**
     * 485模式
     */
    public boolean _485Mode() {
        String cmd = "echo 0 > /proc/gpio/switch_wiegand_rs485";
        return setValue(cmd);
    }

    /**
     * 韦根模式
     */
    public boolean weigandMode() {
        String cmd = "echo 1 > /proc/gpio/switch_wiegand_rs485";
        return setValue(cmd);
    }

    /**
     * 呼吸灯闪烁开关
     */
    public boolean blink(boolean status) {
        // true writes 1 and false writes 0.
        String cmd = "echo " + (status ? 1 : 0) + " > /sys/class/leds/aw9120_led/blink";
        return setValue(cmd);
    }

    /**
     * 呼吸灯低电流闪烁开关
     */
    public boolean blinklLowCurrent(boolean status) {
        String cmd = "echo " + (status ? 1 : 0) + " > /sys/class/leds/aw9120_led/blink_low_current";
        return setValue(cmd);
    }

    /**
     * Both numbers go into one echo, separated by a space; for example (4, 2) writes "4 2" to the
     * node.
     */
    public boolean setCPUKernelSetting(int lockCPUCoreNum, int lockBigCPUCoreNum) {
        String lockStr = "echo " + lockCPUCoreNum + " " + lockBigCPUCoreNum + " > /proc/ppm/policy/ut_fix_core_num";
        return setValue(lockStr);
    }

    /**
     * 亮度调节开关
     *
     * @param faceAeBoolean 开启亮度调节
     */
    public boolean faceAe(boolean faceAeBoolean) {
        String cmd = "echo " + (faceAeBoolean ? 1 : 0) + " > " + FACE_AE;
        return setValue(cmd);
    }

    /**
     * 寻址
     *
     * @param string 坐标字符串
     */
    public boolean faceCoor(String string) {
        String cmd = "echo " + shellQuote(string) + " > " + FACE_COOR;
        return setValue(cmd);
    }

    /**
     * 通过 setprop 设置系统属性
     *
     * @param key   属性名
     * @param value 属性值
     */
    public boolean faceCoorD2(String key, String value) {
        // Key and value are quoted separately, so a value containing spaces stays a single
        // argument to setprop.
        String cmd = "setprop " + shellQuote(key) + " " + shellQuote(value);
        return setValue(cmd);
    }

    /**
     * 亮度调节开关   g2pro 使用
     *
     * @param faceAeBoolean 开启亮度调节
     */
    public boolean faceAeD2P(boolean faceAeBoolean) {
        String cmd = "echo " + (faceAeBoolean ? 1 : 0) + " > " + FACE_AE_D2P;
        return setValue(cmd);
    }

    /**
     * 寻址
     *
     * @param string 坐标字符串   g2pro 使用
     */
    public boolean faceCoorD2P(String string) {
        String cmd = "echo " + shellQuote(string) + " > " + FACE_COOR_D2P;
        return setValue(cmd);
    }

    /**
     * 给cpu降频
     */
    public void inSlowdowns() {
        // Three separate setValue calls whose boolean results are discarded, so the caller gets no
        // status back.
        String internalMIU = "echo 4 > /proc/cpufreq/MT_CPU_DVFS_BIG/cpufreq_oppidx";
        String miu = "echo 3 > /proc/cpufreq/MT_CPU_DVFS_LITTLE/cpufreq_oppidx";
        String gpu = "echo 3 > /proc/cpufreq/cpufreq_oppidx";
        setValue(internalMIU);
        setValue(miu);
        setValue(gpu);
    }

    /**
     * 恢复cpu频率
     */
    public void outSlowdowns() {
        // Writes index 0 to the same three nodes that inSlowdowns changes.
        String internalMIU = "echo 0 > /proc/cpufreq/MT_CPU_DVFS_BIG/cpufreq_oppidx";
        String miu = "echo 0 > /proc/cpufreq/MT_CPU_DVFS_LITTLE/cpufreq_oppidx";
        String gpu = "echo 0 > /proc/cpufreq/cpufreq_oppidx";
        setValue(internalMIU);
        setValue(miu);
        setValue(gpu);
    }

    /**
     * Runs on the timer thread. It writes CLOSED before clearing isOpen, so openDoor accepts a new
     * unlock only after the relock command has been sent.
     */
    class DoorTimerTask extends TimerTask {

        @Override
        public void run() {
            setLock(CLOSED);
            isOpen = false;
        }
    }
}
