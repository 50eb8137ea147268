/*
 * Runs one shell command as root by starting su and writing the command, then exit, to its
 * standard input. It then waits for the shell to end. Failures are only logged, and the caller
 * gets no status back.
 */
package com.branoro.plugin_util;

import com.elvishew.xlog.XLog;

import java.io.DataOutputStream;
import java.io.IOException;

public class CmdUtil {

    /**
     * 带root权限执行命令
     */
    public static void runShellCommandWithRootPrivileges(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            // Without exit the su shell would keep waiting for input, and waitFor would not
            // return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            XLog.e("runShellCommandWithRootPrivileges with command :%s ,error", command, e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
