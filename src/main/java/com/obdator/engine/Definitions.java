package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * The definition set: downloads the definitions file from the address in the preference
 * PREF_DEFINITIONS_URL and loads it into the definitions database.
 *
 * The file is UTF-8 text. Its first line is "DEFINITIONS &lt;version&gt;", the version a whole
 * number. Each further line is one definition, its fields separated by tabs:
 * id, type, category, checksum type, signature, malware name. Blank lines and lines starting with
 * '#' are skipped.
 */
public class Definitions
{
    static final String PREF_DEFINITIONS_URL = "PREF_DEFINITIONS_URL";
    static final String PREF_DEFINITIONS_FILE_VERSION = "PREF_DEFINITIONS_FILE_VERSION";

    private static final String HEADER = "DEFINITIONS";
    private static final int FIELD_COUNT = 6;
    private static final int TIMEOUT_MS = 30000;

    private static DefinitionsDatabase m_database;

    private Definitions()
    {
    }

    /**
     * Raised when a definitions file does not follow the format.
     */
    public static class WRDefinitionsFileCorrupt extends Exception
    {
        public WRDefinitionsFileCorrupt(String message)
        {
            super(message);
        }
    }

    private static class Row
    {
        long defId;
        int defType;
        int catId;
        int checksumType;
        String signature;
        String spy;
    }

    static synchronized DefinitionsDatabase getDatabase(Context context)
    {
        if (m_database == null)
        {
            m_database = new DefinitionsDatabase(context.getApplicationContext());
        }
        return m_database;
    }

    public static boolean defSetEmpty(Context context)
    {
        return getDatabase(context).getCount() == 0;
    }

    public static void updateDefinitions(Context context) throws IOException, WRDefinitionsFileCorrupt
    {
        String address = AppPreferencesEngine.getStringPreference(context, PREF_DEFINITIONS_URL, "");
        if (address.length() == 0)
        {
            throw new IOException("No definitions server configured");
        }

        Logging.i("Downloading definitions from " + address);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try
        {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                throw new ClientProtocolException(String.format("Definitions server answered %d", status));
            }
            InputStream input = connection.getInputStream();
            try
            {
                load(context, input);
            }
            finally
            {
                input.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static synchronized void load(Context context, InputStream input) throws IOException, WRDefinitionsFileCorrupt
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String header = reader.readLine();
        if (header == null)
        {
            throw new WRDefinitionsFileCorrupt("Empty definitions file");
        }
        String[] headerFields = header.trim().split("\\s+");
        if (headerFields.length != 2 || !HEADER.equals(headerFields[0]))
        {
            throw new WRDefinitionsFileCorrupt("Bad definitions header: " + header);
        }
        int version = parseInt(headerFields[1], 1);

        List<Row> rows = new ArrayList<Row>();
        String line;
        int lineNumber = 1;
        while ((line = reader.readLine()) != null)
        {
            lineNumber++;
            if (line.trim().length() == 0 || line.startsWith("#"))
            {
                continue;
            }
            String[] fields = line.split("\t", -1);
            if (fields.length != FIELD_COUNT)
            {
                throw new WRDefinitionsFileCorrupt(String.format("Line %d has %d fields", lineNumber, fields.length));
            }
            Row row = new Row();
            row.defId = parseLong(fields[0], lineNumber);
            row.defType = parseInt(fields[1], lineNumber);
            row.catId = parseInt(fields[2], lineNumber);
            row.checksumType = parseInt(fields[3], lineNumber);
            row.signature = fields[4];
            row.spy = fields[5];
            rows.add(row);
        }

        DefinitionsDatabase database = getDatabase(context);
        database.beginUpdate();
        try
        {
            for (Row row : rows)
            {
                database.insertDefinition(version, row.defId, row.defType, row.catId, row.spy, row.signature, row.checksumType);
            }
        }
        finally
        {
            database.endUpdate();
        }
        database.cleanupOldDefs(version);

        AppPreferencesEngine.setStringPreference(context, PREF_DEFINITIONS_FILE_VERSION, headerFields[1]);
        Logging.i(String.format("Definitions version %d loaded, %d definitions", version, rows.size()));
    }

    private static int parseInt(String value, int lineNumber) throws WRDefinitionsFileCorrupt
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new WRDefinitionsFileCorrupt(String.format("Line %d: bad number %s", lineNumber, value));
        }
    }

    private static long parseLong(String value, int lineNumber) throws WRDefinitionsFileCorrupt
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new WRDefinitionsFileCorrupt(String.format("Line %d: bad number %s", lineNumber, value));
        }
    }
}
