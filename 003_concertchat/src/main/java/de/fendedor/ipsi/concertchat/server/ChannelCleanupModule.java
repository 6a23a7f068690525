/*
 * Server module that periodically wipes chat channels and can refill them from saved content
 * files. tryTaskCreation parses an uploaded multipart form, checks the content file and files it
 * under the initial content folder, then registers a CleanupTask in the shared CleanupTasksModel.
 * doStartup sets that folder, which the static helpers share, and starts a timer whose task checks
 * every minute, inside a transaction, which tasks are due and hands each to run(task, time). run
 * deletes the channel, records the cleanup time and recreates the channel, either by importing the
 * content file or as an empty storage with the old description.
 */
package de.fendedor.ipsi.concertchat.server;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.servlets.RoomNativeExport;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.StringUtilities;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;

public class ChannelCleanupModule extends AbstractServerModule {

  public static final String CONTENT_PREFIX = "ChannelContent";
  private Timer cleanupTimer;

  /**
   * Static so the static request and cleanup helpers can reach it; it stays null, and
   * getInitialContentFolder yields an empty string, until doStartup has run.
   */
  private static File initialContentFolder;

  /**
   * Accepts only names beginning with CONTENT_PREFIX and ending in .jno, e.g. ChannelContent1.jno
   * but not ChannelContent1.txt.
   */
  private static final FilenameFilter CONTENT_FILES_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return (name.startsWith(CONTENT_PREFIX) && name.endsWith(".jno"));
    }
  };

  /**
   * Form field names read by tryTaskCreation; the comparison there ignores case.
   */
  public static final String PERIODKEY = "period";
  public static final String OPTIONALNAME = "optionalname";
  public static final String EXISTINGFILE = "existingFile";

  public ChannelCleanupModule() {
    super();
  }

  @Override
  protected void doStartup() throws Exception {
    // Daemon timer, so its thread does not keep the JVM alive on its own.
    cleanupTimer = new Timer(true);
    // Defaults to the working directory when the initialcontentfolder property is unset.
    String initialContentFolderName = SystemProperties.getProperty(getProperties(), "initialcontentfolder", ".");
    initialContentFolder = new File(initialContentFolderName);
    // Parsed as (missing and mkdir fails) or not a directory: a missing folder is created, while
    // an existing plain file with that name aborts startup.
    if (!initialContentFolder.exists() && !initialContentFolder.mkdir() || !initialContentFolder.isDirectory()) {
      throw new RuntimeException("Initial content folder can't be initialized: " + initialContentFolderName);
    }
    // The first check runs at once, then every 60,000 ms.
    cleanupTimer.schedule(new CleanupTimerTask(), 0, 1000 * 60); // ms
  }

  @Override
  protected void doShutdown() {
    // Stops future checks; a check already running is not interrupted.
    cleanupTimer.cancel();
  }

  /**
   * 
   * @param request
   * @return a string which should be shown as a feedback in a web page after
   *         the task creation is tried
   */
  public static String tryTaskCreation(HttpServletRequest request) {
    try {
      // The outer try only catches failures in building the parser, which yield null; every later
      // IOException becomes feedback text in the inner catch. Posts are limited to 10 * 1024 *
      // 1024 = 10,485,760 bytes.
      MultipartParser mp = new MultipartParser(request, 10 * 1024 * 1024); // 10MB
      Part part;
      String channelID = null;
      int period = -1;
      String contentFileName = null;
      String originalChannelID = null;
      String optionalFileName = null;
      String existingFileName = null;
      File tempFile = null;
      try {
        // Parts are handled in the order the form sends them, so the channelID field must come
        // before the file part or the upload fails with "channelID is null".
        while ((part = mp.readNextPart()) != null) {
          if (part.isParam()) {
            ParamPart paramPart = (ParamPart) part;
            if ("channelID".equalsIgnoreCase(paramPart.getName())) {
              channelID = paramPart.getStringValue();
              // An unknown channel ends the request at once; this check also means the later
              // getChannelStorage call for the same ID returns a storage.
              IChannelStorage channelStorage = PersistencyManager.getPersistencyManager().getChannelStorage(channelID);
              if (channelStorage == null) {
                throw new IOException("Channel does not exists");
              }
            } else if (ChannelCleanupModule.PERIODKEY.equalsIgnoreCase(paramPart.getName())) {
              try {
                // A non-numeric value becomes feedback text; the range is checked only after all
                // parts are read.
                period = Integer.parseInt(paramPart.getStringValue());
              } catch (Exception e) {
                throw new IOException("Given period is wrong: " + paramPart.getStringValue());
              }
            } else if (ChannelCleanupModule.OPTIONALNAME.equalsIgnoreCase(paramPart.getName())) {
              optionalFileName = paramPart.getStringValue();
            }
            else if (ChannelCleanupModule.EXISTINGFILE.equalsIgnoreCase(paramPart.getName())) {
              existingFileName = paramPart.getStringValue();
            }
          } else if (part.isFile()) {
            FilePart filePart = (FilePart) part;
            String fileName = filePart.getFileName();
            if (fileName != null) { // null if no file was selected
              InputStream initialContentStream = filePart.getInputStream();
              if (initialContentStream != null) {
                if (channelID == null) {
                  throw new IOException("channelID is null");
                } else {
                  // The temp name only reserves a unique file in the content folder; saveContent
                  // then deletes and rewrites that same name with the uploaded bytes.
                  tempFile = File.createTempFile("MeineTemps", ".jno", initialContentFolder);
                  tempFile = ChannelCleanupModule.saveContent(tempFile.getName(), initialContentStream);
                }
              }
            }
          }
        }
        // cleanupRequest always throws, so this return never completes; its message reaches the
        // caller through the inner catch.
        if (channelID == null) {
          return cleanupRequest(tempFile, "Channel name missing");
        }
        // Covers a missing period, still -1, as well as zero or negative values.
        if (period < 1) {
          if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
          }
          throw new IOException("Wrong period");
        }
        if (tempFile != null) {
          try {
            String applicationClassName = PersistencyManager.getPersistencyManager().getChannelStorage(channelID).getApplicationClassName();
            FileInputStream inputStream = new FileInputStream(tempFile);
            String fileApplicationClassName;
            try {
              // Reads only the two leading strings of the content file, the source channel ID and
              // the application class name; any serialized class in the stream is refused with
              // ClassNotFoundException, which deletes the upload and reports it as unreadable.
              ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                // the content file header holds only strings, which need no class resolution
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                  throw new ClassNotFoundException(desc.getName());
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                  throw new ClassNotFoundException("proxy");
                }
              };
              originalChannelID = (String) objectInputStream.readObject();
              fileApplicationClassName = (String) objectInputStream.readObject();
              objectInputStream.close();
            } finally {
              inputStream.close();
            }
            // Content exported from a channel of another application type is rejected;
            // cleanupRequest deletes the upload and throws.
            if (!applicationClassName.equals(fileApplicationClassName)) {
              cleanupRequest(tempFile, "File has wrong content: Needed is " + applicationClassName + " but file contains " + fileApplicationClassName);
            } else {
              // The target is <folder>/<application class>/<hex of name>.jno, where the name is
              // the optional form name if one was given, else the channel ID read from the file;
              // e.g. with no optional name, content from channel X of class C lands in
              // folder/C/hex(X).jno.
              if (optionalFileName == null || optionalFileName.equals("")) {
                contentFileName = ChannelCleanupModule.getInitialContentFolder() + File.separator + fileApplicationClassName + File.separator
                    + StringUtilities.encodeHex(originalChannelID.getBytes()) + ".jno";
              } else {
                contentFileName = ChannelCleanupModule.getInitialContentFolder() + File.separator + fileApplicationClassName + File.separator
                    + StringUtilities.encodeHex(optionalFileName.getBytes()) + ".jno";
              }
              checkMoveAndCreateContentFile(contentFileName, tempFile, fileApplicationClassName);
            }
          } catch (ClassNotFoundException e) {
            if (tempFile != null && tempFile.exists()) {
              tempFile.delete();
            }
            throw new IOException("File can't be read ");
          }
        } else if (existingFileName != null && new File(existingFileName).exists()
            && new File(existingFileName).getCanonicalPath().startsWith(new File(getInitialContentFolder()).getCanonicalPath() + File.separator)) {
            // Without an upload, a stored file is reused only if it exists and its canonical path
            // lies under the initial content folder; otherwise the task gets no initial content.
            contentFileName = existingFileName;
        }
        if (channelID != null && period > 0) {
          // doCleanupNow is true, so the new task is due at the next timer check; addTask replaces
          // any task already kept for this channel.
          CleanupTask task = new CleanupTask(channelID, period, contentFileName, originalChannelID, true);
          CleanupTasksModel.getModel().addTask(task);
        }
        // The temp file may already be gone, because checkMoveAndCreateContentFile deletes it on
        // its normal paths.
        if (tempFile != null && tempFile.exists()) {
          tempFile.delete();
        }
        String feedback = "Cleanup task created for " + channelID + " with period " + period
            + (contentFileName != null ? " loading content from " + contentFileName : " without initial content");
        return feedback;
      } catch (IOException e) {
        Log.debug("Something went wrong");
        return e.getMessage();
      }
    } catch (IOException ioEx) {
      // Reached only when the parser cannot be built from the request.
      return null;
    }
  }

  public static String getInitialContentFolder() {
    // Empty string until doStartup has set the folder.
    return (initialContentFolder != null) ? initialContentFolder.toString() : ""; 
  }

  /**
   * Turns a stored content path back into a readable name: takes the text after the last
   * separator, drops its last four characters, which must be the .jno suffix, hex-decodes the rest
   * and appends .jno again. Null gives an empty string.
   */
  public static String getFileName(String pathName) {
    if (pathName == null) {
      return "";
    }
    int start = 0;
    int old = 0;
    // Each match moves start past that separator, so start ends on the first character of the last
    // segment; e.g. for a/b/c.jno it points at c.
    while ((old = pathName.indexOf(File.separator, start)) != -1) {
      start = old + File.separator.length();
    }
    String str = new String( StringUtilities.decodeHex(pathName.substring(start, pathName.length() - 4)));
    return str + ".jno";
  }

  /**
   * Three outcomes: the target exists with identical bytes, so the upload is discarded and the
   * stored file reused; it exists with other bytes, so the upload is discarded and the request
   * fails; or it is missing, so the per-application folder is created if needed and the upload
   * copied there, then deleted.
   */
  private static void checkMoveAndCreateContentFile(String contentFileName, File tempFile, String fileApplicationClassName) throws IOException {
    File toWrite = new File(contentFileName);
    if (toWrite.exists()) {
      if (!compareFileContent(tempFile, toWrite)) {
        tempFile.delete();
        throw new IOException("File already exists with different content");
      } else {
        tempFile.delete(); // delete given content because it isn't set in
        // CleanupTask
      }
    } else {
      File folder = new File(ChannelCleanupModule.getInitialContentFolder() + File.separator + fileApplicationClassName);
      if (!folder.exists()) {
        folder.mkdirs();
      }
      copyFile(tempFile, toWrite);
      tempFile.delete();
    }
  }

  /**
   * Always throws, after deleting the temp file if there is one, so callers use it to abort with a
   * feedback message.
   */
  private static String cleanupRequest(File tempFile, String msg) throws IOException {
    if (tempFile != null) {
      tempFile.delete();
    }
    throw new IOException(msg);
  }
  
  /**
   * Checks times and cleans up channels.
   * 
   */
  private class CleanupTimerTask extends TimerTask {

    @Override
    public void run() {
      // in a transaction:
      // for each task in the persistent cleanup list:
      // if the last cleanup + interval is before now:
      // run(task)
      new Transaction() {

        // All tasks are checked and run in one transaction against a single timestamp taken at its
        // start.
        public void txBody() {
          long currentTime = System.currentTimeMillis();
          CleanupTasksModel model = CleanupTasksModel.getModel();
          SharedCollection tasksList = model.getTasksList();
          for (int i = 0; i < tasksList.size(); i++) {
            CleanupTask task = (CleanupTask) tasksList.get(i);
            long lastCleanup = task.getLastCleanup();
            long interval = task.getInterval();
            // Due once the interval has fully passed since the last cleanup; e.g. a 7-day task
            // (604,800,000 ms) last cleaned at time T is due at the first check after T +
            // 604,800,000. New tasks start at Long.MIN_VALUE, so they are due at once.
            if (lastCleanup + interval < currentTime) {
              try {
                ChannelCleanupModule.run(task, currentTime);
              } catch (CleanupFailureException e) {
                // A failing task is only logged, and the loop goes on with the next task.
                Log.debug("Can't do cleanup for " + task.getChannelID());
              }
            }
          }
        }
      }.doIt();
    }
  }
  
  /**
   * Creates or overwrites fileName inside the initial content folder and copies the whole stream
   * into it in 4096-byte chunks; the input stream is left open for the caller.
   */
  public static File saveContent(String fileName, InputStream inputStream) throws IOException {  
    File newFile = new File(initialContentFolder, fileName);
    boolean created = newFile.createNewFile();
    // An existing file is deleted and recreated so the write starts from an empty file.
    if (!created) {
      newFile.delete();
      newFile.createNewFile();
    }
    byte [] buf = new byte[4096];
    FileOutputStream fos = new FileOutputStream(newFile);
    try {
      int i = 0;
      do {
        i = inputStream.read(buf);
        if (i != -1) {
          fos.write(buf, 0, i);
        }
      } while( i != -1);
    } finally {
      fos.close();
    }
    return newFile;
  }
  
  /**
   * Expects a bare file name ending in .jno: strips those four characters and hex-decodes the rest
   * into the channel ID; null gives an empty string.
   */
  public static String contentFileNameToChannelID(String fileName) {
    if (fileName == null) {
      return "";
    }
    byte [] bytes = StringUtilities.decodeHex(fileName.substring(0, fileName.length() - ".jno".length()));
    return new String(bytes);
  }

  /**
   * Runs a cleanup on demand for one channel, using its stored task or, when none exists, a
   * throwaway task with no initial content.
   */
  public static void run(final String channelID) throws CleanupFailureException {
    CleanupFailureException exception = (CleanupFailureException) new Transaction() {
      public void txBody() {

        // find a task with the given room name or make a temporary
        // task
        CleanupTask cleanupTask = CleanupTasksModel.getModel().getCleanupTask(channelID);
        boolean existingTask = (cleanupTask != null);
        if (!existingTask) {
          cleanupTask = new CleanupTask(channelID);
        }

        try {

          // cleanup the room from the task
          ChannelCleanupModule.run(cleanupTask, System.currentTimeMillis());
          // txBody declares no checked exception, so the failure leaves as the transaction result
          // and is rethrown after doIt.
          result = null;
        } catch (CleanupFailureException e) {
          result = e;
        }

        // if we made a temp. task, remove this task again from the model
        if (!existingTask) {
          // Needed because run(task, time) adds the task to the model; a leftover temporary task
          // has interval 0 and would then be cleaned at every timer check.
          CleanupTasksModel.getModel().removeTask(cleanupTask);
        }
      }
    }.doIt().result();
    if (exception != null) {
      throw exception;
    }
  }

  /**
   * Precondition: the task's channel still has storage; otherwise the task is dropped from the
   * model and the failure, like any other exception here, is wrapped in CleanupFailureException.
   */
  public static void run(CleanupTask task, long currentTime) throws CleanupFailureException {
    String channelID = task.getChannelID();
    Log.debug("CLEANUP " + channelID);

    try {
      // retrieve the relevant server-side channelStorage
      final IChannelStorage channelStorage = PersistencyManager.getPersistencyManager().getPersistencyBackend().getChannelStorage(channelID);
      if (channelStorage == null) {
        CleanupTasksModel.getModel().removeTask(task);
        Log.debug("Channel doesn't exist for cleanup: " + channelID);
        throw new NullPointerException("Channel doesn't exist for cleanup " + channelID);
      }
      // Description and application class are read before deleteChannel, since both are needed to
      // recreate the channel afterwards.
      final IRoomDescription description = channelStorage.getDescription();
      final String applicationClassName = channelStorage.getApplicationClassName();

      PersistencyManager.getPersistencyManager().getPersistencyBackend().deleteChannel(channelID);
      // The new time is stored and the task written back through addTask, which replaces the entry
      // with the same channel ID, so the stored entry carries the new time.
      task.setLastCleanup(currentTime);
      CleanupTasksModel.getModel().addTask(task);
      Log.debug("CLEANUP " + channelID + " --> room deleted");
      // A task without a content file always gets an empty channel; a task with one imports it via
      // RoomNativeExport under the same channel ID.
      String fileNameInitialContent = task.getFileNameInitialContent();
      if (fileNameInitialContent != null) {
        try {
          loadInitialContent(fileNameInitialContent, channelID);
          Log.debug("CLEANUP " + channelID + " --> room created with initial content");
        } catch (IOException e) {
          Log.debug("couldn't load initial content from " + fileNameInitialContent, e);
          // if the loading of the content fails for some reason we do not
          // retrieve from the persistency manager but create a new one.
          PersistencyManager.getPersistencyManager().getPersistencyBackend().createChannelStorage(channelID, description, applicationClassName);
        }
      } else {
        PersistencyManager.getPersistencyManager().getPersistencyBackend().createChannelStorage(channelID, description, applicationClassName);
        Log.debug("CLEANUP " + channelID + " --> new room created");
      }
    } catch (Exception e) {
      throw new CleanupFailureException("Can't do cleanup for " + channelID, e);
    }
  }

  private static void loadInitialContent(String fileNameInitialContent, String channelID) throws IOException {
    // the task holds the path with the folder already (see tryTaskCreation)
    File initialContent = new File(fileNameInitialContent);
    FileInputStream inputStream = new FileInputStream(initialContent);
    try {
      RoomNativeExport.importRoom(channelID, inputStream);
    } finally {
      // The stream is closed even when the import fails.
      inputStream.close();
    }
  }

  /**
   * Compares byte by byte: false at the first differing byte or when one file ends earlier (-1
   * against a byte), true only when both end together.
   */
  private static boolean compareFileContent(File file1, File file2) throws IOException {
    FileInputStream stream1 = new FileInputStream(file1);
    FileInputStream stream2 = new FileInputStream(file2);
    int content1, content2;

    try {
      while (true) {
        content1 = stream1.read();
        content2 = stream2.read();
        if (content1 != content2) {
          stream1.close();
          stream2.close();
          return false;
        }
        if (content1 == -1 || content2 == -1) {
          break;
        }
      }
    } finally {
      stream1.close();
      stream2.close();
    }
    if (content1 != content2) {
      return false;
    }
    return true;
  }

  /**
   * Copies one byte per read and write call; both streams are closed even when copying fails.
   */
  private static void copyFile(File source, File dest) throws IOException {
    FileInputStream in = new FileInputStream(source);
    FileOutputStream out = new FileOutputStream(dest);
    int temp;
    try {
      while((temp = in.read()) != -1) {
        out.write(temp);
      }
    } finally {
      in.close();
      out.close();
    }
  }
}
