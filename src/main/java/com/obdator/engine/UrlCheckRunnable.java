package com.obdator.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * Checks a visited address against the definitions: a definition of type DEF_TYPE_URL_HOST whose
 * signature is the MD5 of the address's host (lower case) marks it as malicious. Listeners added
 * with addListener hear about malicious addresses on the handler's thread.
 */
public class UrlCheckRunnable implements Runnable
{
    static final int DEF_TYPE_URL_HOST = 3;

    /**
     * Hears about a malicious address.
     */
    public interface UrlCheckListener
    {
        void maliciousUrl(String url, String spyName);
    }

    private static UrlCheckListener m_listener;

    private final String m_url;
    private final Context m_context;
    private final Handler m_handler;
    private final boolean m_logSafe;

    public UrlCheckRunnable(String url, Context context, Handler handler, boolean logSafe)
    {
        m_url = url;
        m_context = context;
        m_handler = handler;
        m_logSafe = logSafe;
    }

    public static synchronized void setListener(UrlCheckListener listener)
    {
        m_listener = listener;
    }

    private static synchronized UrlCheckListener getListener()
    {
        return m_listener;
    }

    @Override
    public void run()
    {
        String host = (m_url != null) ? Uri.parse(m_url).getHost() : null;
        if (host == null)
        {
            return;
        }
        final DefinitionMetadata match = Definitions.getDatabase(m_context).lookForMatch(DEF_TYPE_URL_HOST, host.toLowerCase());
        if (match == null)
        {
            if (m_logSafe)
            {
                Logging.d("Url safe: " + m_url);
            }
            return;
        }
        Logging.w(String.format("Malicious url %s: %s", m_url, match.getSpyName()));
        final UrlCheckListener listener = getListener();
        if (listener != null && m_handler != null)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.maliciousUrl(m_url, match.getSpyName());
                }
            });
        }
    }
}
