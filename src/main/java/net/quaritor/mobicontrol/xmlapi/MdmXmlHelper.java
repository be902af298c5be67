package net.quaritor.mobicontrol.xmlapi;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileRight;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.IOUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Holds logic to handle Moto specific DM magic
 */
public class MdmXmlHelper {

    /**
     * Literal placeholders in the certificate template. replaceAll reads them as regex patterns,
     * which match literally because they contain no metacharacters.
     */
    private static final String CERTIFICATE_FILE_MATCHER = "@certPath";
    private static final String CERTIFICATE_ALIAS_MATCHER = "@certAlias";
    private static final String MOTO_AUTO_INSTALL_FOLDER = "/enterprise/device/settings/mdm/autoimport/";

    private static final String MOTO_MDM_RESULTS_FILE_NAME = "Results.xml";
    private static final String MOTO_MDM_RESULTS_FILE_PATH = MOTO_AUTO_INSTALL_FOLDER+MOTO_MDM_RESULTS_FILE_NAME;
    /**
     * Any of these substrings in the result file marks the installation as failed. The first one
     * is also the default content when no result is read.
     */
    private static final String[] MOTO_MDM_RESULTS_ERRORS = {"Failed", "Invalid", "Not Found", "ERROR"};

    private static final String DEFAULT_ENCODING = "UTF-8";

    private static final String ASSETS_CERT_XML_TEMPLATE = "certificate.xml";
    private static final String TEMPLATE_FILE_FROM_DS = "certificate_template.xml";
    private static final String RESULT_FILE_TIME_STAMP = "-yyyy-MM-dd_hh-mm-ss";

    private static final String PRIVATE_KEY_TYPE = "RSA";
    private static final String SIGN_ALGORITHM = "SHA1withRSA";
    private static final String ASSETS_MASTER_KEY = "masterKey.der";

    private Logger logger;

    private Context context;
    private Environment environment;
    private FileSystem fileSystem;


    /**
     * CTOR
     * @param context application context
     * @param fileSystem file system access
     * @param environment environment providing application folders
     * @param logger logger
     */
    @Inject
    public MdmXmlHelper(Context context, FileSystem fileSystem, Environment environment, Logger logger) {
        this.context = context;
        this.environment = environment;
        this.logger = logger;
        this.fileSystem = fileSystem;
    }

    /**
     * Moves DM Artifacts into autoinstall folder
     * @param src source file
     * @param target artifact type enum
     * @param deleteSourceFile flag to do clean up or not
     */
    public void deployMdmArtifacts(File src, MotoMdmXmlArtifacts target, boolean deleteSourceFile) {
        // A null source is ignored without logging.
        if (src != null) {
            // XML artifacts are rewritten into the target file, others are moved
            if (MotoMdmXmlArtifacts.CERTIFICATE_XML.equals(target) || MotoMdmXmlArtifacts.CONFIG_XML.equals(target)) {
                try {
                    final String srcXml = IOUtils.readToString(new FileInputStream(src), DEFAULT_ENCODING);
                    final File outXmlFile = new File(MOTO_AUTO_INSTALL_FOLDER + target.getTargetName());
                    final BufferedWriter outWriter = new BufferedWriter(new FileWriter(outXmlFile));
                    try {
                        outWriter.write(srcXml);
                        outWriter.flush();
                        //correcting permissions
                        fileSystem.grantPermissions(outXmlFile, FileRight.RWU_RWG_RWO);
                    } finally {
                        outWriter.close();
                    }
                    // A requested deletion happens only after the target was written successfully.
                    if (deleteSourceFile) src.delete();
                } catch (IOException e) {
                    logger.error("[%s]|[deployMdmArtifacts] failed with error: %s", getClass(), e);
                }
            } else {
                try {
                    // The source is deleted only when deleteSourceFile is set.
                    final File outFile = new File(MOTO_AUTO_INSTALL_FOLDER + target.getTargetName());
                    if (deleteSourceFile) {
                        moveFile(src, outFile);
                    } else {
                        fileSystem.copyFile(src.getPath(), outFile.getPath());
                        fileSystem.grantPermissions(outFile, FileRight.RWU_RWG_RWO);
                    }
                } catch (IOException e) {
                    logger.error("[%s]|[deployMdmArtifacts] failed with error: %s", getClass(), e);
                }
            }
        }
    }

    /**
     * Moves file with correct file rights
     * @param src source path
     * @param dst destination path
     *
     * @throws IOException when fails
     */
    private void moveFile(File src, File dst) throws IOException {
        // The source is deleted last. If the copy or the permission change throws, the source
        // stays in place.
        fileSystem.copyFile(src.getPath(), dst.getPath());
        fileSystem.grantPermissions(dst, FileRight.RWU_RWG_RWO);
        src.delete();
    }

    /**
     * Handles installation result
     * result file will be copied to outFolder
     * if outFolder isn't specified application
     * log folder will be used
     * @param outFolder dir to copy result file to
     * @return <code>true</code> if install succeeded otherwise <code>false</code>
     */
    public boolean handleInstallationResult(@Nullable String outFolder) {
        // The verdict comes from the backup copy, not from Results.xml itself. If the copy cannot
        // be made, the installation is reported as failed.
        return parseResult(backupResult(new File(MOTO_MDM_RESULTS_FILE_PATH), getOutFolder(outFolder)));
    }

    /**
     * Get correct folder to copy file
     * @param outFolder directory
     * @return path
     */
    private String getOutFolder(String outFolder) {
        // A null or empty path, or one that is not an existing directory, falls back to the
        // application log folder.
        return outFolder == null || outFolder.isEmpty() || !new File(outFolder).isDirectory()
                ? environment.getAppLogFolder()
                : outFolder;
    }


    /**
     * Generates certificate.xml based on xml template
     * @param certPath path to certificate
     * @param alias certificate alias
     * @return file containing generated certificate.xml, or <code>null</code> on failure
     */
    public File generateCertificateXml(String certPath, String alias) {
        File xmlFile = null;
        try {
            String xmlSource = getXmlTemplate();
            // Every occurrence of each placeholder is replaced. Any exception here or below makes
            // the method return null.
            xmlSource = xmlSource.replaceAll(CERTIFICATE_FILE_MATCHER, Matcher.quoteReplacement(certPath));
            xmlSource = xmlSource.replaceAll(CERTIFICATE_ALIAS_MATCHER, Matcher.quoteReplacement(alias));

            File tmpFile = fileSystem.createTempFile(environment.getAppDataTmpFolder());
            BufferedWriter out = new BufferedWriter(new FileWriter(tmpFile));

            try {
                out.write(xmlSource);
                out.flush();
                xmlFile = tmpFile;
            } finally {
                out.close();
            }
            } catch (Exception e) {
                logger.error("[%s]|[generateCertificateXml] failed with error: %s", getClass(), e);
            }
            return xmlFile;
        }

    /**
     * Signs given xml
     * @param xmlFile file to be signed
     * @return file containing the signature, or <code>null</code> on failure
     */
    public File signMdmXml(File xmlFile) {
        // A null spec from a failed load makes generatePrivate throw. That exception is caught
        // below, and the method returns null.
        PKCS8EncodedKeySpec keySpec = loadPrivateKey();
        File signatureFile = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(PRIVATE_KEY_TYPE);
            RSAPrivateKey privateKey = (RSAPrivateKey)keyFactory.generatePrivate(keySpec);

            Signature signer = Signature.getInstance(SIGN_ALGORITHM);
            signer.initSign(privateKey);
            // The signature covers the exact bytes on disk, so any later change to the file
            // invalidates it.
            signer.update(fileSystem.readFile(xmlFile.getPath()));
            byte[] signature = signer.sign();

            File tmpFile = fileSystem.createTempFile(environment.getAppDataTmpFolder());
            FileOutputStream out = new FileOutputStream(tmpFile);

            try {
                // Raw signature bytes are written, with no encoding or header.
                out.write(signature);
                out.flush();
                signatureFile = tmpFile;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            logger.error("[%s]|[signMdmXml] failed with error: %s", getClass(), e);
        }

        return signatureFile;
    }

    /**
     * Loads private signing key from assets
     * @return key spec, or <code>null</code> on failure
     */
    private PKCS8EncodedKeySpec loadPrivateKey() {
            PKCS8EncodedKeySpec keySpec = null;
            try {
                // The asset is copied to a temp file so that its length can size the buffer. The
                // copy is deleted in the finally block.
                File keyFile = fileSystem.createTempFile(environment.getAppDataTmpFolder());
                AssetManager assets = context.getResources().getAssets();
                InputStream cert = assets.open(ASSETS_MASTER_KEY);
                if(cert!=null) {
                    IOUtils.copyStream(cert, new FileOutputStream(keyFile));
                }
                byte[] encodedKey = new byte[(int) keyFile.length()];
                FileInputStream inputStream = new FileInputStream(keyFile);
                try {
                // If no bytes are read, keySpec stays null.
                if (inputStream.read(encodedKey) > 0) {
                    keySpec = new PKCS8EncodedKeySpec(encodedKey);
                }
                }finally {
                    inputStream.close();
                    keyFile.delete();
                }
            } catch (IOException e) {
                logger.error("[%s]|[loadPrivateKey] failed with error: %s", getClass(), e);
            }
            return keySpec;
    }

    /**
     * Gets xml template from app data folder or assets
     * @return xml String
     * @throws IOException
     */
    private String getXmlTemplate() throws IOException {
        InputStream cert;
        String xmlSource = "";
        // The file name is appended directly, so the app data folder path must end with a
        // separator. A template placed there takes precedence over the bundled asset.
        File templateFromDs = new File(environment.getAppDataFolder()+TEMPLATE_FILE_FROM_DS);

        if(templateFromDs.exists()) {
            cert = new FileInputStream(templateFromDs);
        }else {
            //Use default template from Assets
            AssetManager assets = context.getResources().getAssets();
            cert = assets.open(ASSETS_CERT_XML_TEMPLATE);
        }
        if(cert!=null) {
            xmlSource = IOUtils.readToString(cert, DEFAULT_ENCODING);
        }
        return xmlSource;
    }

    /**
     * Parses result file
     * @param resultFile result file
     * @return install result
     */
    private boolean parseResult(File resultFile) {
        // A missing backup counts as failure: the content defaults to the first error marker, so
        // the loop below returns false. A read error leaves that default in place too.
        String resultContent = MOTO_MDM_RESULTS_ERRORS[0];
        if(resultFile!=null) {
            try {
                resultContent = IOUtils.readToString(new FileInputStream(resultFile), DEFAULT_ENCODING);
            } catch (IOException ioe) {
                logger.error("[%s]|[readResult] failed with error: %s", getClass(), ioe);
            }
        }
        // This is a case-sensitive substring match anywhere in the file. A result containing "Not
        // Found" in any element yields false; a lowercase "error" does not.
        for (String error : MOTO_MDM_RESULTS_ERRORS) if (resultContent.contains(error)) return false;
        return true;
    }

    /**
     * copies result file (Results.xml) to given path
     * @param result result file
     * @param outFolder path to copy file
     * @return copied file
     */
    private File backupResult(File result, String outFolder) {
        if(outFolder!=null){
            File out = new File(outFolder);
            if(out.exists() && out.isDirectory()){
                try {
                    File outFile = new File(out.getPath(), getBackupFileName());
                    fileSystem.copyFile(result.getPath(), outFile.getPath());
                    fileSystem.grantPermissions(outFile, FileRight.RWU_RWG_RWO);
                    return outFile;
                } catch (IOException ioe) {
                    logger.error("[%s]|[backupResult] failed with error: %s", getClass(), ioe);
                }
            }
        }
        return null;
    }

    /**
     * Returns Output Result filename
     * @return String Result filename containing system time
     */
    private String getBackupFileName() {
        DateFormat formatter;
        Calendar calendar;
        formatter = new SimpleDateFormat(RESULT_FILE_TIME_STAMP);
        calendar = Calendar.getInstance();
        // The timestamp goes between base name and extension: "Results" + "-yyyy-MM-dd_hh-mm-ss"
        // pattern + ".xml".
        return MOTO_MDM_RESULTS_FILE_NAME.substring(0, MOTO_MDM_RESULTS_FILE_NAME.indexOf(".")) + formatter.format(calendar.getTime()) + MOTO_MDM_RESULTS_FILE_NAME.substring(MOTO_MDM_RESULTS_FILE_NAME.indexOf("."));
    }
}
