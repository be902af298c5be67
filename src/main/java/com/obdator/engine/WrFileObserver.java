package com.obdator.engine;

import android.os.FileObserver;

/**
 * A file observer that remembers the folder it watches.
 */
abstract class WrFileObserver extends FileObserver
{
    private final String m_filePath;

    WrFileObserver(String path)
    {
        super(path);
        m_filePath = path;
    }

    String getFilePath()
    {
        return m_filePath;
    }
}
