package net.quaritor.comm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * One record of the content library: a folder, or one version of a file that the deployment server
 * offers, with its validity window and its download state. The payload of a file version lives at
 * its system path.
 */
public class ContentInfoItem {
    /**
     * A file whose not-after date is this close is shown as expiring.
     */
    public static final long EXPIRING_PERIOD = 3L * 24 * 60 * 60 * 1000;

    private final long id;
    private final long parentId;
    private final boolean folder;
    private final int fileId;
    private final int fileVersion;
    private final String friendlyName;
    private final String description;
    private final String sourceFile;
    private final String systemPath;
    private long fileSize;
    private final long fileModDate;
    private final long fileCreateDate;
    private Date downloadedDate;
    private boolean downloaded;
    private final String versionNo;
    private final long notBefore;
    private final long notAfter;
    private final boolean onDemand;
    private final boolean read;
    private final Collection<String> labels;

    private ContentInfoItem(final Builder builder) {
        id = builder.id;
        parentId = builder.parentId;
        folder = builder.folder;
        fileId = builder.fileId;
        fileVersion = builder.fileVersion;
        friendlyName = builder.friendlyName;
        description = builder.description;
        sourceFile = builder.sourceFile;
        systemPath = builder.systemPath;
        fileSize = builder.fileSize;
        fileModDate = builder.fileModDate;
        fileCreateDate = builder.fileCreateDate;
        downloadedDate = builder.downloadedDate;
        downloaded = builder.downloaded;
        versionNo = builder.versionNo;
        notBefore = builder.notBefore;
        notAfter = builder.notAfter;
        onDemand = builder.onDemand;
        read = builder.read;
        labels = Collections.unmodifiableList(new ArrayList<String>(builder.labels));
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isFolder() {
        return folder;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The file's name on the server; its extension tells the file type.
     */
    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * Where the payload of this version is kept on the device.
     */
    public String getSystemPath() {
        return systemPath;
    }

    public File getFile() {
        return new File(systemPath);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSizeOnStorage() {
        final File file = getFile();
        return file.isFile() ? file.length() : 0L;
    }

    public long getFileModDate() {
        return fileModDate;
    }

    public long getFileCreateDate() {
        return fileCreateDate;
    }

    public Date getDownloadedDate() {
        return downloadedDate;
    }

    public void setDownloadedDate(final Date downloadedDate) {
        this.downloadedDate = downloadedDate;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(final boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public boolean isExpired() {
        return notAfter > 0 && System.currentTimeMillis() > notAfter;
    }

    public boolean isExpiring() {
        return notAfter > 0 && !isExpired() && notAfter - System.currentTimeMillis() <= EXPIRING_PERIOD;
    }

    /**
     * A file nobody has opened yet.
     */
    public boolean isNew() {
        return !folder && !read;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Downloaded only when the user asks for it, where other files are pushed by the server.
     */
    public boolean isOnDemand() {
        return onDemand;
    }

    /**
     * Whether the downloaded payload is on the device.
     */
    public boolean hasPayload() {
        return !folder && downloaded && getFile().isFile();
    }

    public Collection<String> getLabels() {
        return labels;
    }

    @Override
    public String toString() {
        return String.format("ContentInfoItem{id=%d, parent=%d, folder=%s, fileId=%d, version=%d, name=%s, downloaded=%s}",
                id, parentId, folder, fileId, fileVersion, friendlyName, downloaded);
    }

    public static class Builder {
        private long id;
        private long parentId;
        private boolean folder;
        private int fileId;
        private int fileVersion;
        private String friendlyName = "";
        private String description = "";
        private String sourceFile = "";
        private String systemPath = "";
        private long fileSize;
        private long fileModDate;
        private long fileCreateDate;
        private Date downloadedDate;
        private boolean downloaded;
        private String versionNo = "";
        private long notBefore;
        private long notAfter;
        private boolean onDemand;
        private boolean read;
        private Collection<String> labels = Collections.emptyList();

        public Builder id(final long id) {
            this.id = id;
            return this;
        }

        public Builder parentId(final long parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder folder(final boolean folder) {
            this.folder = folder;
            return this;
        }

        public Builder file(final int fileId, final int fileVersion) {
            this.fileId = fileId;
            this.fileVersion = fileVersion;
            return this;
        }

        public Builder friendlyName(final String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder sourceFile(final String sourceFile) {
            this.sourceFile = sourceFile;
            return this;
        }

        public Builder systemPath(final String systemPath) {
            this.systemPath = systemPath;
            return this;
        }

        public Builder fileSize(final long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder fileModDate(final long fileModDate) {
            this.fileModDate = fileModDate;
            return this;
        }

        public Builder fileCreateDate(final long fileCreateDate) {
            this.fileCreateDate = fileCreateDate;
            return this;
        }

        public Builder downloadedDate(final Date downloadedDate) {
            this.downloadedDate = downloadedDate;
            return this;
        }

        public Builder downloaded(final boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        public Builder versionNo(final String versionNo) {
            this.versionNo = versionNo;
            return this;
        }

        public Builder validity(final long notBefore, final long notAfter) {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
            return this;
        }

        public Builder onDemand(final boolean onDemand) {
            this.onDemand = onDemand;
            return this;
        }

        public Builder read(final boolean read) {
            this.read = read;
            return this;
        }

        public Builder labels(final Collection<String> labels) {
            this.labels = labels;
            return this;
        }

        public ContentInfoItem build() {
            return new ContentInfoItem(this);
        }
    }
}
