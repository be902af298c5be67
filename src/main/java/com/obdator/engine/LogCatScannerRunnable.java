package com.obdator.engine;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system log, which applications could read before API 16, for web addresses that
 * activities are started with, and checks each while secure web browsing is on.
 */
class LogCatScannerRunnable implements Runnable
{
    private static final Pattern URL_PATTERN = Pattern.compile("act=android\\.intent\\.action\\.VIEW.*dat=(https?://\\S+)");

    private final Context m_context;
    private final Handler m_handler;
    private volatile boolean m_stop;

    LogCatScannerRunnable(Context context, Handler handler)
    {
        m_context = context;
        m_handler = handler;
    }

    void setStopFlag()
    {
        m_stop = true;
    }

    @Override
    public void run()
    {
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
            process.waitFor();
            process = Runtime.getRuntime().exec(new String[] {"logcat", "ActivityManager:I", "*:S"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (!m_stop && (line = reader.readLine()) != null)
            {
                Matcher matcher = URL_PATTERN.matcher(line);
                if (matcher.find() && SecureWebBrowsing.getEnabled(m_context))
                {
                    new Thread(new UrlCheckRunnable(matcher.group(1), m_context, m_handler, false)).start();
                }
            }
        }
        catch (IOException e)
        {
            Logging.e("Log scanner stopped", e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            if (process != null)
            {
                process.destroy();
            }
        }
    }
}
