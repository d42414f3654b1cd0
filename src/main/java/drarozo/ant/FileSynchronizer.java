package drarozo.ant;

import java.io.File;
import java.io.IOException;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;

/**
 * Synchronizes a remotely located source with a target file, for example for
 * edit in a polling mode.
 * 
 */
public class FileSynchronizer implements Runnable {

  private FileObject target;

  private File source;

  private long interval;

  private long lastModified;

  private boolean running = false;

  private Thread worker;

  /**
   * Construct a FileSynchronizer.
   * 
   * @param target The file that receives the changes.
   * @param source The local file that is watched.
   * @param interval The polling interval in milliseconds.
   */
  public FileSynchronizer(FileObject target, File source, long interval) {
    super();
    this.target = target;
    this.source = source;
    this.interval = interval;
    // The baseline is taken at construction. A change made before start() is copied on the first
    // poll, but the content as of construction is never copied.
    lastModified = source.lastModified();
  }


  /**
   * Starts the synchronization (polling).
   */
  public void start() {
    // A second start() while running does nothing, so at most one worker polls.
    if (!running) {
      running = true;
      worker = new Thread(this);
      worker.setDaemon(true); //so that it does not keep this JVM alive
      worker.start();
    }
  }


  /**
   * Executes the polling thread.
   */
  @Override
  public void run() {
    while (running) {
      try {
        // The first check happens one full interval after start.
        Thread.sleep(interval);
      } catch (InterruptedException e) {
        // ignore
      }
      long m = source.lastModified();
      // Any difference triggers a copy, including a timestamp that moves backwards.
      if (m != lastModified) {
        // the source file was changed, copy the source bytes into the target
        try {
          copySource();
          // The baseline advances only after a successful copy, so a failed copy is retried on the
          // next poll.
          lastModified = m;
        } catch (IOException ioe) {
          // ignore temporary IO errors
        }
      }
    }
  }


  /**
   * Copies the source file to the target and takes over its modification
   * time.
   */
  public void copySource() throws IOException {
    FileObject sourceObject = VFS.getManager().toFileObject(source);
    // overwrite target
    target.copyFrom(sourceObject, Selectors.SELECT_SELF);
    //set the timestamp of this new target file to that of the source file
    long lm = sourceObject.getContent().getLastModifiedTime();
    // Gives the target the source's timestamp.
    target.getContent().setLastModifiedTime(lm);
  }

}
