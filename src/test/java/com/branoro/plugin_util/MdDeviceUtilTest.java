/*
 * Checks that MdDeviceUtil's controls write lines to the root shell. Lines are read back by index,
 * counting from a mark taken before the first call.
 */
package com.branoro.plugin_util;

import static com.branoro.meeting.TerminalChecks.suLine;
import static com.branoro.meeting.TerminalChecks.suLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MdDeviceUtil's controls through the root shell. */
@RunWith(RobolectricTestRunner.class)
public class MdDeviceUtilTest {

    @Test
    public void controlsWriteQuotedLinesAndOpenDoorWhileOpenDoesNotExtend() throws Exception {
        MdDeviceUtil device = MdDeviceUtil.getInstance();
        // The mark is the count of shell lines so far; suLine(mark + n, 5000) waits up to 5
        // seconds for the line at that index.
        int mark = suLines();
        assertTrue(device.controlRedled("1'; reboot; echo '"));
        // The value is single-quoted, and each ' inside it becomes '\''. That keeps "; reboot"
        // inside the echoed text.
        assertEquals("echo '1'\\''; reboot; echo '\\''' > /proc/leds/1", suLine(mark, 5000));
        assertTrue(device.faceCoorD2("a b", null));
        // A null value is written as the quoted text 'null'.
        assertEquals("setprop 'a b' 'null'", suLine(mark + 1, 5000));
        assertTrue(device.setCPUKernelSetting(4, 2));
        assertEquals("echo 4 2 > /proc/ppm/policy/ut_fix_core_num", suLine(mark + 2, 5000));

        device.openDoor(300);
        // A second open while the door is already open does not extend it. The close comes within
        // 2 seconds, not after 5000 ms.
        device.openDoor(5000);
        assertEquals("echo 1 > /proc/gpio/1", suLine(mark + 3, 5000));
        long opened = System.currentTimeMillis();
        assertEquals("echo 0 > /proc/gpio/1", suLine(mark + 4, 5000));
        assertTrue(System.currentTimeMillis() - opened < 2000);
        // Once closed, the door can be opened again.
        device.openDoor(100);
        assertEquals("echo 1 > /proc/gpio/1", suLine(mark + 5, 5000));
    }
}
