/*
 * Checks that FileCollector rejects missing paths, finds .bee files in an added directory and its
 * subdirectory, keeps named files whatever their ending, and orders the result by canonical path.
 */
package bumblebee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCollectorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void collectsBeeScriptsFromDirectoriesAndNamedFiles() throws Exception {
    File b = folder.newFile("b.bee");
    folder.newFile("notes.txt");
    folder.newFolder("sub");
    File a = folder.newFile("sub/a.bee");
    File named = folder.newFile("named.txt");

    FileCollector collector = new FileCollector();
    assertTrue(collector.includesDirectories());
    try {
      // The missing path throws FileNotFoundException, which is an IOException.
      collector.addFile(new File(folder.getRoot(), "missing.bee").getPath());
      fail();
    } catch (IOException expected) {
    }
    collector.addFile(folder.getRoot().getPath());
    // b.bee is also found through the directory, but canonical-path keys keep it once.
    collector.addFile(b.getPath());
    collector.addFile(named.getPath());
    assertFalse(collector.includesDirectories());

    List names = new ArrayList();
    for (Object file : collector.collect()) {
      names.add(((File) file).getCanonicalPath());
    }
    // Sorting gives b.bee, named.txt, then sub/a.bee, and notes.txt is left out.
    assertEquals(Arrays.asList(b.getCanonicalPath(), named.getCanonicalPath(), a.getCanonicalPath()), names);
  }

}
