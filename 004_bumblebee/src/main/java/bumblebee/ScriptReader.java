/*
 * Reads a whole script file into memory as ISO-8859-1 text and serves it line by line; readUntil
 * pulls out blocks that end at a separator line.
 */
package bumblebee;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

public class ScriptReader extends BufferedReader {

  public ScriptReader(File file) throws IOException {
    this(readFileText(file));
  }

  public ScriptReader(String content) {
    super(new StringReader(content));
  }

  public String readUntil(String separator) throws IOException {
    StringBuffer buffer = new StringBuffer();
    String line = readLine();
    // The separator line is consumed but not returned, and it matches after trimming. Lines are
    // joined with the platform separator and the block is trimmed. At end of input it returns
    // whatever was gathered, possibly empty.
    while ((line != null) && !line.trim().equals(separator)) {
      if (buffer.length() > 0) {
        buffer.append(System.getProperty("line.separator"));
      }
      buffer.append(line);
      line = readLine();
    }
    return buffer.toString().trim();
  }

  public static String readFileText(File file) throws IOException {
    byte[] contents = new byte[(int) file.length()];
    DataInputStream stream = new DataInputStream(new FileInputStream(file));
    try {
      stream.readFully(contents);
    } finally {
      stream.close();
    }
    return new String(contents, "ISO-8859-1");
  }

}
