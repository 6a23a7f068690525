package bumblebee;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the test scripts to run from the files and directories added.
 */
public class FileCollector {

  private static final String PATTERN = ".bee";

  private List files = new ArrayList();

  /**
   * Throws FileNotFoundException if the path does not exist.
   */
  public void addFile(String value) throws IOException {
    File file = new File(value);
    if (!file.exists()) {
      throw new FileNotFoundException(value);
    }
    files.add(file);
  }

  /**
   * Added files are taken as they are; added directories are searched, with their
   * subdirectories, for files ending in the pattern. The result is sorted by path, each file
   * once.
   */
  public Collection collect() throws IOException {
    Map found = new TreeMap();
    Iterator iterator = files.iterator();
    while (iterator.hasNext()) {
      File file = (File) iterator.next();
      if (file.isDirectory()) {
        collectDirectory(file, found);
      } else {
        found.put(file.getCanonicalPath(), file);
      }
    }
    return found.values();
  }

  private void collectDirectory(File directory, Map found) throws IOException {
    File[] children = directory.listFiles();
    if (children == null) {
      System.err.println("Skipping directory '" + directory.getPath() + "': cannot be read");
      return;
    }
    for (int i = 0; i < children.length; i++) {
      if (children[i].isDirectory()) {
        collectDirectory(children[i], found);
      } else if (children[i].getName().endsWith(PATTERN)) {
        found.put(children[i].getCanonicalPath(), children[i]);
      }
    }
  }

  public String getPattern() {
    return PATTERN;
  }

  /**
   * True while nothing has been added, so the configured test directories are used.
   */
  public boolean includesDirectories() {
    return files.isEmpty();
  }

}
