package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

/**
 * Scans one file for the file system shield and tells the shield's listeners about a detection.
 */
class ScanFileRunnable implements Runnable
{
    private final Context m_context;
    private final String m_path;

    ScanFileRunnable(Context context, String path)
    {
        m_context = context;
        m_path = path;
    }

    @Override
    public void run()
    {
        if (Definitions.defSetEmpty(m_context))
        {
            Logging.w("File system shield: no definitions, not scanning " + m_path);
            return;
        }
        ArrayList<String> infected = new ArrayList<String>();
        if (Scanner.scanPath(m_context, m_path, infected))
        {
            MalwareFoundItemFile[] found = new MalwareFoundItemFile[infected.size()];
            for (int i = 0; i < infected.size(); i++)
            {
                found[i] = MalwareFoundFileList.getByFilePath(m_context, infected.get(i));
            }
            ActiveProtection.tellListenersAboutFileSystemShieldDetection(found);
        }
    }
}
