/*
 * Stand-in for the device's system service (action com.mordian.SysService, package
 * com.syletro.mdservice): a Binder that prints and records each call it gets and does nothing else.
 */
package host;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.syletro.mdservice.IMdSericelInterface;

public class DeviceService extends IMdSericelInterface.Stub {
    /** Each call as name(arguments), in order. */
    public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    private void record(String call) {
        System.out.println("[device service] " + call);
        calls.add(call);
    }

    @Override
    public void protectAlive(List<String> packageNames) {
        record("protectAlive(" + packageNames + ")");
    }

    @Override
    public void setLcdLight(int light) {
        record("setLcdLight(" + light + ")");
    }

    @Override
    public void controlLeftExtraction(boolean open) {
        record("controlLeftExtraction(" + open + ")");
    }

    @Override
    public void controlRightExtraction(boolean open) {
        record("controlRightExtraction(" + open + ")");
    }

    @Override
    public void blink(int mode) {
        record("blink(" + mode + ")");
    }

    @Override
    public void showStatusBar(boolean show) {
        record("showStatusBar(" + show + ")");
    }

    @Override
    public void setWhiteLedLinearToTargetByDelay(int start, int step, int target) {
        record("setWhiteLedLinearToTargetByDelay(" + start + ", " + step + ", " + target + ")");
    }

    @Override
    public void setWhiteLed(int light) {
        record("setWhiteLed(" + light + ")");
    }

    @Override
    public void silenceInstall(String apkPath) {
        record("silenceInstall(" + apkPath + ")");
    }

    @Override
    public void reboot() {
        record("reboot()");
    }
}
