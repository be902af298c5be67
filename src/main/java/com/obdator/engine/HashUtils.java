package com.obdator.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class HashUtils
{
  private HashUtils()
  {
  }

  /**
   * Opens the file on a worker thread and waits at most 1000 ms, so an open that blocks cannot
   * hang the caller. A failed open returns null. A timeout rethrows CancellationException, which
   * shortCRCFile turns into -1.
   */
  private static InputStream createFileInputStream(final String filePath)
  {
    //to prevent a deadlock here, use a Callable with a timeout to make the file creation unblockable
    try
    {
      InputStream result = null;

      final ExecutorService e = Executors.newSingleThreadExecutor();
      final List<Future<InputStream>> fil = e.invokeAll(Arrays.asList(
          new Callable<InputStream>()
          {
            @Override
            public InputStream call() throws Exception
            {
              InputStream result = null;
              try
              {
                result = new FileInputStream(filePath);
              }
              catch (Exception e)
              {
              }
              return result;
            }
          }
      ), 1000, TimeUnit.MILLISECONDS);

      // Ends the single worker thread, so no executor is left behind after each call.
      e.shutdownNow();

      if (fil != null && fil.size() > 0)
      {
        // get() throws CancellationException when invokeAll cancelled the task at the timeout.
        result = fil.get(0).get();
      }

      return result;
    }
    catch (CancellationException e)
    {
      //unblocked the deadlocked call
      Logging.e("Unfroze a blocking call to FileInputStream(" + filePath + ")");
      throw e;
    }
    catch (Exception e)
    {
      return (null);
    }
  }

  /**
   * read the supplied file and put the contents through the supplied messagedigest
   *
   * @param inputStream stream to read
   * @param digest digest to update
   * @return uppercase hex digest, or an empty string on read error
   */
  private static String digestFile(InputStream inputStream, MessageDigest digest)
  {
    return (digestFile(inputStream, digest, 0));
  }

  /**
   * read the supplied file and put the contents through the supplied messagedigest
   *
   * @param inputStream stream to read
   * @param digest digest to update
   * @param maxBytes maximum number of bytes to read, 0 for the whole stream
   * @return uppercase hex digest, or an empty string on read error
   */
  private static String digestFile(InputStream inputStream, MessageDigest digest, int maxBytes)
  {
    String result = new String();

    int numRead;
    int totalRead = 0;
    byte buffer[];

    // With maxBytes > 0 the buffer holds exactly maxBytes, so a single read can reach the limit.
    // Otherwise the whole stream is read in 32 KB chunks.
    if (maxBytes > 0)
    {
      buffer = new byte[maxBytes];
    }
    else
    {
      buffer = new byte[32768];
    }
    do
    {
      try
      {
        numRead = inputStream.read(buffer);
      }
      catch (IOException ex)
      {
        // The empty string stands for a read failure, and callers can only tell it from a hash by
        // its length.
        return (result);
      }

      if (numRead > 0)
      {
        digest.update(buffer, 0, numRead);
        totalRead += numRead;
      }
    } while ((numRead != -1) && ((maxBytes == 0) || (totalRead < maxBytes)));

    //we're done with the file now
    try
    {
      inputStream.close();
    }
    catch (IOException ex)
    {
      return (result);
    }

    //process the digest
    byte messageDigest[] = digest.digest();

    // Create Hex String
    for (int i = 0; i < messageDigest.length; i++)
    {
      // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded pair. For
      // example, 0x0A becomes "10a" and then "0a", which is uppercased below to "0A".
      result += Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1);
    }
    result = result.toUpperCase();

    return (result);
  }

  /**
   * Returns a new, uppercase String containing the MD5 hash of the specified file.
   *
   * @param inputFilePath the file's path
   * @return the hash
   */
  public static String hashFile2MD5(String inputFilePath)
  {
    return hashFile2MD5_Prim(inputFilePath, false);
  }

  /**
   * private implementation of a function to hash the file.
   *
   * @param inputFilePath       : input file to hash
   * @param ignoreQuarantineTag : ignore the quarantine header while calculating the hash
   * @return the hash, or an empty string on error
   */
  private static String hashFile2MD5_Prim(String inputFilePath, boolean ignoreQuarantineTag)
  {
    //return the hash for the specified file

    MessageDigest messageDigest;
    InputStream inputStream;
    String result = new String();
    int wrHeaderLength;

    //init the message digest
    try
    {
      inputStream = new FileInputStream(inputFilePath);
      if (ignoreQuarantineTag)
      {
        // Read webroot quarantine header length
        try
        {
          // The header length is a big-endian 16-bit value in the first two bytes. For example,
          // 0x01 0x20 skips 288 bytes. The two length bytes are left out of the hash too.
          wrHeaderLength = (inputStream.read() << 8) + inputStream.read();
          inputStream.skip(wrHeaderLength);
        }
        catch (Exception e)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e1)
          {
          }
          return result;
        }
      }
    }
    catch (FileNotFoundException e)
    {
      return (result);
    }

    try
    {
      messageDigest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      try
      {
        inputStream.close();
      }
      catch (Exception e1)
      {
        Logging.e("error closing file: " + inputFilePath, e1);
      }
      throw new RuntimeException("this should never happen");
    }

    //do the hash on the file
    result = digestFile(inputStream, messageDigest);

    return (result);
  }

  /**
   * Returns a new, uppercase String containing the MD5 hash of the specified quarantine file.
   *
   * @param inputFilePath the file's path
   * @return the hash
   */
  public static String hashQuarantineFile2MD5(String inputFilePath)
  {
    return hashFile2MD5_Prim(inputFilePath, true);
  }

  /**
   * Returns a new, uppercase String containing the MD5 hash of the specified string.
   *
   * @param inputString The string to process
   * @return the hash
   */
  public static String hashString2MD5(String inputString)
  {
    //return the hash for the specified string
    try
    {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      // An empty string skips update, giving the digest of no data. getBytes uses the platform
      // default charset, so non-ASCII input hashes according to that charset.
      if (inputString.length() > 0)
      {
        byte inputBytes[] = inputString.getBytes();
        messageDigest.update(inputBytes, 0, inputBytes.length);
      }
      String result = new String();
      byte messageDigestByte[] = messageDigest.digest();

      for (int i = 0; i < messageDigestByte.length; i += 1)
      {
        result += Integer.toString((messageDigestByte[i] & 0xff) + 0x100, 16).substring(1);
      }

      return (result.toUpperCase());
    }
    catch (NoSuchAlgorithmException e)
    {
      //this will never be thrown on compliant devices
      throw new RuntimeException("this should never happen");
    }
  }

  /**
   * CRC32 of the first and last 100 bytes of a file.
   *
   * @return the CRC, -1 if opening the file blocked, 0 on other errors
   */
  public static long shortCRCFile(String filename)
  {
    final File file = new File(filename);
    final long filesize = file.length();
    InputStream inputStream = null;

    try
    {
      inputStream = createFileInputStream(filename);
    }
    catch (CancellationException e)
    {
      return (-1);
    }

    if (inputStream != null)
    {
      CRC32 crc = new CRC32();
      int bytesread = 0, totalbytes = 0;
      byte[] buffer = new byte[100];
      try
      {
        // A read can return fewer than 100 bytes, so the loop runs until 100 bytes are taken or
        // the stream ends.
        do
        {
          bytesread = inputStream.read(buffer);
          if (bytesread > 0)
          {
            crc.update(buffer, 0, bytesread);
            totalbytes += bytesread;
          }
        } while (bytesread != -1 && totalbytes < 100);

        if (filesize > 100)
        {
          inputStream.skip(filesize - 100);
          totalbytes = 0;
          do
          {
            bytesread = inputStream.read(buffer);
            if (bytesread > 0)
            {
              crc.update(buffer, 0, bytesread);
              totalbytes += bytesread;
            }
          } while (bytesread != -1 && totalbytes < 100);
        }
        inputStream.close();
        return (crc.getValue());
      }
      catch (IOException ignore)
      {
      }
    }
    return (0);
  }

}
