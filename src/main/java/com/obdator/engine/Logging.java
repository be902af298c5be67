package com.obdator.engine;

import android.util.Log;

/**
 * Abstracts logging at the package level.
 * Currently it just wraps android.util.Log.
 */
public class Logging
{

  /**
   * String used for logger tag.
   */
  private static final String TAG = "WebrootSecurity";
  /**
   * Tier of logging.
   */
  private static LoggingLevel m_loggingLevel;

  /**
   * Default level of logging.
   */
  private static final LoggingLevel DEFAULT_LEVEL = LoggingLevel.VERBOSE;

  private Logging()
  {
  }

  /**
   * The VERBOSE default logs every message until setLoggingLevel raises the threshold.
   */
  static
  {
    m_loggingLevel = DEFAULT_LEVEL;
  }

  /**
   * Send a DEBUG log message.
   *
   * @param msg message to log.
   * @return number of bytes written.
   */
  protected static int d(String msg)
  {
    return log(LoggingLevel.DEBUG, TAG, msg, null);
  }

  /**
   * Send a DEBUG log message and log the exception.
   *
   * @param msg string to log.
   * @param tr  an exception to log.
   * @return number of bytes written.
   */
  protected static int d(String msg, Throwable tr)
  {
    return log(LoggingLevel.DEBUG, TAG, msg, tr);
  }

  /**
   * Send an ERROR log message.
   *
   * @param msg string to log.
   * @return number of bytes written.
   */
  protected static int e(String msg)
  {
    return log(LoggingLevel.ERROR, TAG, msg, null);
  }

  /**
   * Send an ERROR log message and log the exception.
   *
   * @param msg string to log.
   * @param tr  an exception to log.
   * @return number of bytes written.
   */
  protected static int e(String msg, Throwable tr)
  {
    return log(LoggingLevel.ERROR, TAG, msg, tr);
  }

  /**
   * Send an INFO log message.
   *
   * @param msg string to log.
   * @return number of bytes written.
   */
  protected static int i(String msg)
  {
    return log(LoggingLevel.INFO, TAG, msg, null);
  }

  /**
   * Send an INFO log message and log the exception.
   *
   * @param msg string to log.
   * @param tr  an exception to log.
   * @return number of bytes written.
   */
  protected static int i(String msg, Throwable tr)
  {
    return log(LoggingLevel.INFO, TAG, msg, tr);
  }

  /**
   * Log a message at a specified level.
   *
   * @param level log level.
   * @param tag   string used as an identifier for the log message.
   * @param msg   message to log.
   * @param tr    an exception to log.
   * @return number of bytes written, or -1 if nothing was logged.
   */
  private static int log(final LoggingLevel level, final String tag, final String msg, final Throwable tr)
  {
    // A message is logged when its level is at or above the threshold in enum order; compareTo < 1
    // means <= 0. For example, threshold WARN passes WARN and ERROR but drops INFO.
    if (m_loggingLevel.compareTo(level) < 1)
    {

      switch (level)
      {
        case VERBOSE:
        {
          return Log.v(tag, msg, tr);
        }

        case DEBUG:
        {
          return Log.d(tag, msg, tr);
        }

        case INFO:
        {
          return Log.i(tag, msg, tr);
        }

        case WARN:
        {
          return Log.w(tag, msg, tr);
        }

        case ERROR:
        {
          return Log.e(tag, msg, tr);
        }

        // Nothing is ever written at NONE. As a threshold, NONE blocks everything, since no
        // message is sent at that level.
        case NONE:
        {
          return -1;
        }
      }
    }
    return -1;
  }

  /** Set the logging level.
   *
   * @param loggingLevel new level, or null for the default level
   */
  public static void setLoggingLevel(LoggingLevel loggingLevel)
  {
    if (loggingLevel == null)
    {
      m_loggingLevel = DEFAULT_LEVEL;
    }
    else
    {
      m_loggingLevel = loggingLevel;
    }
  }

  /**
   * Send a VERBOSE log message.
   *
   * @param msg string to log.
   * @return number of bytes written.
   */
  protected static int v(String msg)
  {
    return log(LoggingLevel.VERBOSE, TAG, msg, null);
  }

  /**
   * Send a VERBOSE log message and log the exception.
   *
   * @param msg string to log.
   * @param tr  an exception to log.
   * @return number of bytes written.
   */
  protected static int v(String msg, Throwable tr)
  {
    return log(LoggingLevel.VERBOSE, TAG, msg, tr);
  }

  /**
   * Send a WARNING log message.
   *
   * @param msg string to log.
   * @return number of bytes written.
   */
  protected static int w(String msg)
  {
    return log(LoggingLevel.WARN, TAG, msg, null);
  }

  /**
   * Send a WARNING log message and log the exception.
   *
   * @param msg string to log.
   * @param tr  an exception to log.
   * @return number of bytes written.
   */
  protected static int w(String msg, Throwable tr)
  {
    return log(LoggingLevel.WARN, TAG, msg, tr);
  }

  /**
   * Enumeration describing the various logging levels.
   */
  public static enum LoggingLevel
  {
    /**
     * log compares ordinals, so new levels must be placed by severity and NONE must stay last.
     */
    VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
  }
}
