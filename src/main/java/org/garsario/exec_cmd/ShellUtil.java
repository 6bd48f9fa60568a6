package org.garsario.exec_cmd;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import org.webrtc.Logging;

/**
 * Runs a shell command (as root through su when asked), e.g. "wm size 720x1280".
 */
public class ShellUtil {
    private static final String TAG = "ShellUtil";

    /** Returns the command's exit code, -1 if it could not run. */
    public static int execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        Process process = null;
        try {
            process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\nexit\n");
            os.flush();
            StringBuilder msg = new StringBuilder();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = out.readLine()) != null) if (isNeedResultMsg) msg.append(line).append('\n');
            while ((line = err.readLine()) != null) if (isNeedResultMsg) msg.append(line).append('\n');
            int result = process.waitFor();
            if (isNeedResultMsg) {
                Logging.d(TAG, command + " -> " + result + ": " + msg);
            }
            return result;
        } catch (Exception e) {
            Logging.e(TAG, "execCommand " + command + " failed", e);
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
