/*
 * Watches the Download folder under each entry of /mnt/ and scans files after they have been
 * written. When a file is closed after writing or moved in, its observer schedules a scan for 2 s
 * later. That Timer is kept in a shared table keyed by the file's full path. A later modify event
 * on the same path cancels the pending scan, and a newer write or move replaces it. The scan
 * hashes the file and skips it if the ignore list holds its name or hash; otherwise it scans on a
 * new thread. start rebuilds the observers from scratch, and stop tears them down.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

class FileSystemShield
{
  /**
   * Static, so shared across instances; a non-null value means observers are currently installed.
   */
  private static ArrayList<WrFileObserver> m_observers = null;
  private Context m_context;
  /**
   * Keyed by full file path. Every check-then-change on it is done inside synchronized (m_timers)
   * so that event and timer threads do not race.
   */
  private static Hashtable<String, Timer> m_timers = new Hashtable<String, Timer>();

  public FileSystemShield(Context context)
  {
    m_context = context;
  }

  private void scanFromFileSystemShield(final String path)
  {
    // The hash lets the ignore list match a file by content even when its path differs.
    String hashHex = HashUtils.hashFile2MD5(path);
    if (MalwareIgnoreList.indexOfFileByNameOrHash(m_context, path, hashHex) < 0)
    {
      Logging.d("Scanning file from FileSystem Shield: " + path);
      Thread scanThread = new Thread(new ScanFileRunnable(m_context, path));
      scanThread.start();
    }
    else
    {
      Logging.d("Skipping file because it is already in ignored file list: " + path);
    }
  }

  /**
   * Returns false only when observers already exist. It still returns true when no Download folder
   * is found and nothing is watched. For example, /mnt/sdcard/Download/ gets an observer, while a
   * /mnt/ entry with no Download folder is skipped.
   */
  private boolean startFileObservers()
  {
    if (m_observers == null)
    {
      m_observers = new ArrayList<WrFileObserver>();
      File mntDir = new File("/mnt/");

      if (mntDir.isDirectory() && mntDir.list() != null)
      {
        String[] dirs = mntDir.list();

        for (int i = 0; i < dirs.length; i++)
        {
          final String objectPath = "/mnt/" + dirs[i] + "/Download/";
          final File object = new File(objectPath);
          if (object.exists())
          {
            WrFileObserver observer = new WrFileObserver(object.getAbsolutePath())
            {
              @Override
              public void onEvent(int event, String path)
              {
                if (path != null)
                {
                  // This is the path of the file or directory, not the parent that we are watching.
                  final String filePath = getFilePath() + "/" + path;

                  if ((event & FileObserver.MODIFY) != 0)
                  {
                    // The file is still being written; cancel a pending scan tied to a CLOSE_WRITE/MOVED_TO event.
                    synchronized (m_timers)
                    {
                      if (m_timers.containsKey(filePath))
                      {
                        m_timers.get(filePath).cancel();
                        m_timers.remove(filePath);
                      }
                    }
                  }

                  if ((event & FileObserver.CLOSE_WRITE) != 0 || (event & FileObserver.MOVED_TO) != 0)
                  {
                    // Files already recorded in the found-file list are not scheduled again.
                    if (MalwareFoundFileList.getByFilePath(m_context.getApplicationContext(), filePath) == null)
                    {
                      // Wait 2 seconds, then scan it.
                      final Timer timer = new Timer();
                      synchronized (m_timers)
                      {
                        // put returns any earlier pending timer, which is cancelled. A write close
                        // followed by a move within 2 s therefore gives one scan, 2 s after the
                        // second event.
                        Timer oldTimer = m_timers.put(filePath, timer);
                        if (oldTimer != null)
                        {
                          oldTimer.cancel();
                        }
                      }
                      timer.schedule(new TimerTask()
                      {
                        @Override
                        public void run()
                        {
                          synchronized (m_timers)
                          {
                            // The entry is removed only if it still maps to this timer, so a newer
                            // timer registered in the meantime stays in place.
                            if (m_timers.get(filePath) == timer)
                            {
                              m_timers.remove(filePath);
                            }
                          }
                          scanFromFileSystemShield(filePath);
                          // Cancelling ends the Timer's background thread now that its single task
                          // has run.
                          timer.cancel();
                        }
                      }, 2000L);
                    }
                  }
                }
              }
            };

            observer.startWatching();
            m_observers.add(observer);
            Logging.v("Starting FileSystem file observer, watching: " + object.getAbsolutePath());
          }
        }
      }
      return true;
    }
    else
    {
      return false;
    }
  }

  private void stopFileObservers()
  {
    if (m_observers != null)
    {
      Logging.d("Freeing FileSystem file observer");
      for (int i = 0; i < m_observers.size(); i++)
      {
        m_observers.get(i).stopWatching();
        // Each observer stops watching and its slot is cleared before the list itself is dropped.
        m_observers.set(i, null);
      }

      m_observers = null;
    }
  }

  public synchronized boolean start()
  {
    // Stopping first makes m_observers null, so startFileObservers always rebuilds the observers
    // when called from here.
    stopFileObservers();
    return startFileObservers();
  }

  public synchronized void stop()
  {
    stopFileObservers();
  }
}
