package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Matches applications and files against the definitions database. A file matches a definition
 * of type DEF_TYPE_FILE_MD5 whose signature is the MD5 of the file's MD5 (uppercase hex); an
 * application matches by its package file that way, or by a DEF_TYPE_PACKAGE_NAME definition
 * whose signature is the MD5 of its package name. Matches go into MalwareFoundAppList and
 * MalwareFoundFileList; what the ignore list holds is skipped.
 */
public class Scanner
{
    static final int DEF_TYPE_FILE_MD5 = 1;
    static final int DEF_TYPE_PACKAGE_NAME = 2;

    private static boolean m_scanInProgress;

    private Scanner()
    {
    }

    public static boolean packageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * @return true when the package is malware
     */
    public static boolean scanPackage(Context context, String packageName)
    {
        if (MalwareIgnoreList.indexOfApp(context, packageName) >= 0)
        {
            Logging.d("Package ignored: " + packageName);
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try
        {
            info = pm.getApplicationInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logging.d("Package not installed: " + packageName);
            return false;
        }

        DefinitionsDatabase database = Definitions.getDatabase(context);
        DefinitionMetadata match = database.lookForMatch(DEF_TYPE_PACKAGE_NAME, packageName);
        if (match == null && info.sourceDir != null)
        {
            String md5 = HashUtils.hashFile2MD5(info.sourceDir);
            if (md5.length() > 0)
            {
                match = database.lookForMatch(DEF_TYPE_FILE_MD5, md5);
            }
        }
        if (match == null)
        {
            return false;
        }

        CharSequence label = pm.getApplicationLabel(info);
        String displayName = (label != null) ? label.toString() : packageName;
        MalwareFoundAppList.add(context, new MalwareFoundItemApp(packageName, displayName, info.sourceDir,
                String.valueOf(match.getDefinitionId()), match.getSpyName()));
        Logging.i(String.format("Malware package %s: %s", packageName, match.getSpyName()));
        return true;
    }

    /**
     * Scans a file, or every file below a folder, adding each infected path to infectedFiles.
     *
     * @return true when anything infected was found
     */
    public static boolean scanPath(Context context, String path, ArrayList<String> infectedFiles)
    {
        List<String> files = new ArrayList<String>();
        collectFiles(new File(path), files);
        boolean found = false;
        for (String file : files)
        {
            if (scanFile(context, file) != null)
            {
                infectedFiles.add(file);
                found = true;
            }
        }
        return found;
    }

    /**
     * @return the matching definition, or null when the file is clean or ignored
     */
    static DefinitionMetadata scanFile(Context context, String filePath)
    {
        String md5 = HashUtils.hashFile2MD5(filePath);
        if (md5.length() == 0 || MalwareIgnoreList.indexOfFileByNameOrHash(context, filePath, md5) >= 0)
        {
            return null;
        }
        DefinitionMetadata match = Definitions.getDatabase(context).lookForMatch(DEF_TYPE_FILE_MD5, md5);
        if (match != null)
        {
            MalwareFoundFileList.add(context, new MalwareFoundItemFile(filePath, String.valueOf(match.getDefinitionId()), match.getSpyName()));
            Logging.i(String.format("Malware file %s: %s", filePath, match.getSpyName()));
        }
        return match;
    }

    private static void collectFiles(File file, List<String> files)
    {
        if (file.isFile())
        {
            files.add(file.getAbsolutePath());
        }
        else
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    collectFiles(child, files);
                }
            }
        }
    }

    /**
     * Starts a full scan, of the installed applications and then of the external storage, on a
     * thread of its own.
     *
     * @return false when a scan is already running
     */
    public static boolean startScan(final Context context, final ScannerListener listener)
    {
        synchronized (Scanner.class)
        {
            if (m_scanInProgress)
            {
                return false;
            }
            m_scanInProgress = true;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    fullScan(context, listener);
                }
                finally
                {
                    synchronized (Scanner.class)
                    {
                        m_scanInProgress = false;
                    }
                }
            }
        }).start();
        return true;
    }

    private static void fullScan(Context context, ScannerListener listener)
    {
        listener.scanStarting();
        listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.UpdatingDefinitions, 0, null);
        try
        {
            Definitions.updateDefinitions(context);
        }
        catch (Exception e)
        {
            Logging.w("Definitions update before scan failed", e);
            if (!listener.defUpdateFailed(e))
            {
                listener.scanComplete(0, 0, 0);
                return;
            }
        }

        if (!MalwareFoundAppList.isUpdating())
        {
            MalwareFoundAppList.clear(context);
        }
        if (!MalwareFoundFileList.isUpdating())
        {
            MalwareFoundFileList.clear(context);
        }

        int threats = 0;
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        String ownPackage = context.getPackageName();
        int appsScanned = 0;
        for (int i = 0; i < apps.size(); i++)
        {
            String packageName = apps.get(i).packageName;
            if (packageName.equals(ownPackage))
            {
                continue;
            }
            listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.ScanningApps, i * 100 / apps.size(), packageName);
            boolean infected = scanPackage(context, packageName);
            MalwareFoundItemApp found = infected ? MalwareFoundAppList.getByPackageName(context, packageName) : null;
            listener.packageScanned(packageName, infected, (found != null) ? found.getDefinitionID() : null);
            appsScanned++;
            if (infected)
            {
                threats++;
            }
        }

        List<String> files = new ArrayList<String>();
        collectFiles(Environment.getExternalStorageDirectory(), files);
        for (int i = 0; i < files.size(); i++)
        {
            String file = files.get(i);
            listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.ScanningFiles, i * 100 / files.size(), file);
            DefinitionMetadata match = scanFile(context, file);
            listener.fileScanned(file, match != null, (match != null) ? String.valueOf(match.getDefinitionId()) : null);
            if (match != null)
            {
                threats++;
            }
        }

        Logging.i(String.format("Scan complete: %d threats, %d apps, %d files", threats, appsScanned, files.size()));
        listener.scanComplete(threats, appsScanned, files.size());
    }
}
