package com.branoro.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.dcloud.PandoraEntryActivity;

/** Test helpers: System.exit trapped, the restart alarm, the root-shell log and the app's log folder. */
public class TerminalChecks {
    /** Status of each System.exit the app called while trapped. */
    public static final BlockingQueue<Integer> exits = new LinkedBlockingQueue<>();
    private static final Path SU_LOG = Paths.get(System.getenv().getOrDefault("SU_LOG", "su.log"));
    private static final File LOG_DIR = new File("/sdcard/meeting-terminal/log");

    /**
     * System.exit does not end the test JVM: on the main looper it loops on (a throw there would
     * stop Robolectric's main looper for good), on other threads it throws a SecurityException.
     */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Looper.loop();
                }
                throw new SecurityException("exit " + status);
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** The next alarm relaunches the launcher activity with REBOOT=reboot about 100 ms after since. */
    public static void assertRestartScheduled(Context app, long since) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime - since >= 100 && alarm.triggerAtTime - since < 3000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PandoraEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("reboot", intent.getStringExtra("REBOOT"));
    }

    public static int suLines() throws Exception {
        return Files.exists(SU_LOG) ? Files.readAllLines(SU_LOG).size() : 0;
    }

    /** Line number index of the root-shell log, once it is written (null after timeoutMs). */
    public static String suLine(int index, long timeoutMs) throws Exception {
        for (long waited = 0; waited <= timeoutMs; waited += 20) {
            List<String> lines = Files.exists(SU_LOG) ? Files.readAllLines(SU_LOG) : List.of();
            if (lines.size() > index) {
                return lines.get(index);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Length of each file of the log folder now. */
    public static Map<String, Long> logMark() {
        Map<String, Long> mark = new HashMap<>();
        File[] files = LOG_DIR.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            mark.put(files[i].getName(), files[i].length());
        }
        return mark;
    }

    /** The log written after mark from the line holding text on (null after timeoutMs). */
    public static String awaitLog(Map<String, Long> mark, String text, long timeoutMs) throws Exception {
        for (long waited = 0; waited <= timeoutMs; waited += 100) {
            File[] files = LOG_DIR.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                try (RandomAccessFile file = new RandomAccessFile(files[i], "r")) {
                    file.seek(mark.getOrDefault(files[i].getName(), 0L));
                    byte[] bytes = new byte[(int) (file.length() - file.getFilePointer())];
                    file.readFully(bytes);
                    String log = new String(bytes, StandardCharsets.UTF_8);
                    int at = log.indexOf(text);
                    if (at >= 0) {
                        return log.substring(log.lastIndexOf('\n', at) + 1);
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
