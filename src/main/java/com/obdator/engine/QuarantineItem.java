package com.obdator.engine;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quarantined malware, kept in a ".wqf" file of the quarantine folder: a big-endian 16-bit
 * header length, the header (JSON, UTF-8) describing the malware, then the bytes of the original
 * file.
 */
public class QuarantineItem
{
    private static final String EXTENSION = ".wqf";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_ORIGINAL_PATH = "originalPath";
    private static final String FIELD_PACKAGE_NAME = "packageName";
    private static final String FIELD_DISPLAY_NAME = "displayName";
    private static final String FIELD_DEFINITION_ID = "definitionId";
    private static final String FIELD_SPY_NAME = "spyName";
    private static final String FIELD_DATE = "date";
    private static final int MAX_HEADER_LENGTH = 0xFFFF;
    private static final int BUFFER_SIZE = 8192;

    private final String m_quarantineFilePath;
    private boolean m_metadataLoaded;
    private MalwareFoundType m_type;
    private String m_originalFilePath;
    private String m_packageName = "";
    private String m_packageDisplayName = "";
    private String m_definitionId = "";
    private String m_spyName = "";
    private long m_date;

    /**
     * Loads an item from its quarantine file; getMetadataLoaded tells whether that worked.
     */
    public QuarantineItem(Context context, String quarantineDir, String quarantineFilePath)
    {
        m_quarantineFilePath = quarantineFilePath;
        try
        {
            DataInputStream input = new DataInputStream(new FileInputStream(quarantineFilePath));
            try
            {
                byte[] header = new byte[input.readUnsignedShort()];
                input.readFully(header);
                readHeader(new JSONObject(new String(header, StandardCharsets.UTF_8)));
                m_metadataLoaded = true;
            }
            finally
            {
                input.close();
            }
        }
        catch (IOException e)
        {
            Logging.w("Quarantine file unreadable: " + quarantineFilePath, e);
        }
        catch (JSONException e)
        {
            Logging.w("Quarantine file header corrupt: " + quarantineFilePath, e);
        }
    }

    /**
     * Makes the item for found malware; with save, writes its quarantine file into quarantineDir.
     *
     * @throws java.io.FileNotFoundException when the malware's file is gone
     */
    public QuarantineItem(Context context, String quarantineDir, MalwareFoundItem item, boolean save) throws JSONException, IOException
    {
        m_type = item.getMalwareFoundType();
        m_originalFilePath = item.getFilePath();
        m_definitionId = item.getDefinitionID();
        m_spyName = item.getSpyName();
        m_date = System.currentTimeMillis();
        if (item instanceof MalwareFoundItemApp)
        {
            m_packageName = ((MalwareFoundItemApp) item).getPackageName();
            m_packageDisplayName = ((MalwareFoundItemApp) item).getDisplayName();
        }
        String name = HashUtils.hashString2MD5(m_originalFilePath + "|" + m_date);
        m_quarantineFilePath = new File(quarantineDir, name + EXTENSION).getPath();
        m_metadataLoaded = true;

        if (save)
        {
            save();
        }
    }

    private void readHeader(JSONObject header) throws JSONException
    {
        String type = header.getString(FIELD_TYPE);
        try
        {
            m_type = MalwareFoundType.valueOf(type);
        }
        catch (IllegalArgumentException e)
        {
            throw new JSONException("Unknown malware type: " + type);
        }
        m_originalFilePath = header.getString(FIELD_ORIGINAL_PATH);
        m_packageName = header.optString(FIELD_PACKAGE_NAME);
        m_packageDisplayName = header.optString(FIELD_DISPLAY_NAME);
        m_definitionId = header.optString(FIELD_DEFINITION_ID);
        m_spyName = header.optString(FIELD_SPY_NAME);
        m_date = header.optLong(FIELD_DATE);
    }

    private byte[] writeHeader() throws JSONException
    {
        JSONObject header = new JSONObject();
        header.put(FIELD_TYPE, m_type.name());
        header.put(FIELD_ORIGINAL_PATH, m_originalFilePath);
        header.put(FIELD_PACKAGE_NAME, m_packageName);
        header.put(FIELD_DISPLAY_NAME, m_packageDisplayName);
        header.put(FIELD_DEFINITION_ID, m_definitionId);
        header.put(FIELD_SPY_NAME, m_spyName);
        header.put(FIELD_DATE, m_date);
        return header.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void save() throws JSONException, IOException
    {
        byte[] header = writeHeader();
        if (header.length > MAX_HEADER_LENGTH)
        {
            throw new IOException("Quarantine header too long: " + header.length);
        }
        InputStream input = new FileInputStream(m_originalFilePath);
        try
        {
            File target = new File(m_quarantineFilePath);
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            {
                throw new IOException("Cannot create quarantine folder " + dir);
            }
            OutputStream output = new FileOutputStream(target);
            try
            {
                output.write(header.length >> 8);
                output.write(header.length & 0xFF);
                output.write(header);
                copy(input, output);
            }
            catch (IOException e)
            {
                output.close();
                target.delete();
                throw e;
            }
            finally
            {
                output.close();
            }
        }
        finally
        {
            input.close();
        }
        Logging.i(String.format("Quarantined %s into %s", m_originalFilePath, m_quarantineFilePath));
    }

    private static void copy(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Writes the quarantined bytes back to targetPath, making its folder when needed.
     */
    public void restoreFile(String targetPath) throws IOException
    {
        DataInputStream input = new DataInputStream(new FileInputStream(m_quarantineFilePath));
        try
        {
            int headerLength = input.readUnsignedShort();
            input.skipBytes(headerLength);
            File target = new File(targetPath);
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            {
                throw new IOException("Cannot create folder " + dir);
            }
            OutputStream output = new FileOutputStream(target);
            try
            {
                copy(input, output);
            }
            finally
            {
                output.close();
            }
        }
        finally
        {
            input.close();
        }
        Logging.i(String.format("Restored %s to %s", m_quarantineFilePath, targetPath));
    }

    /**
     * Once the malware is safe in quarantine, a file is removed from its original place; an
     * application's package goes with its uninstall.
     */
    public void postQuarantine()
    {
        if (m_type == MalwareFoundType.File && !new File(m_originalFilePath).delete())
        {
            Logging.w("Could not delete quarantined original: " + m_originalFilePath);
        }
    }

    /**
     * Removes the quarantine file; true when it is gone.
     */
    public boolean delete()
    {
        File file = new File(m_quarantineFilePath);
        return file.delete() || !file.exists();
    }

    public boolean getMetadataLoaded()
    {
        return m_metadataLoaded;
    }

    public String getQuarantineFilePath()
    {
        return m_quarantineFilePath;
    }

    public String getOriginalFilePath()
    {
        return m_originalFilePath;
    }

    public String getPackageName()
    {
        return m_packageName;
    }

    public String getPackageDisplayName()
    {
        return m_packageDisplayName;
    }

    public String getDefinitionID()
    {
        return m_definitionId;
    }

    public MalwareFoundType getMalwareFoundType()
    {
        return m_type;
    }

    @Override
    public String toString()
    {
        return "QuarantineItem{" + m_quarantineFilePath + ", " + m_originalFilePath + "}";
    }
}
