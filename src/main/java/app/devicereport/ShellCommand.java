/*
 * Runs one command through Runtime.exec and returns its standard output as a list of lines. If the
 * command cannot start, the list is empty. Output is read to end of stream, then the reader is
 * closed and the process destroyed; a read error keeps the lines gathered before it.
 */
package app.devicereport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Executes shell commands and provides the output.
 */
class ShellCommand {
  private static final String logTag = "h.a.b.a.h";

  public static List<String> runCommand(String command) {
    List<String> result = new ArrayList<>();
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      Log.d(logTag, "Could not execute command: " + command);
    }

    if (process != null) {
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
          result.add(line);
        }
      } catch (IOException ex) {
        Log.d(logTag, ex.toString());
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            // ignore
          }
        }
      }
      // The process is destroyed after its output ends; its exit code is never checked.
      process.destroy();
    }
    return result;
  }
}
