/*
 * Maps one row of the cloud_file table through ORMLite. A row links a server file, named by bucket
 * and file name, to a local file name and to the table and id of the record it belongs to, along
 * with a download flag. Every column except the generated id is non-null. Unlike the other model
 * classes here, it is not Parcelable, and equality covers every field, id included.
 */
package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cloud_file")
public class CloudFile extends BaseObject {

    /**
     * A preset non-zero id is inserted as given; a 0 id lets the database generate one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id;

    @DatabaseField(canBeNull = false, columnName = "download")
    boolean download;

    /**
     * originTable and originId together point at the owning record; originId is stored as text.
     */
    @DatabaseField(canBeNull = false, columnName = "origin_table")
    String originTable;

    @DatabaseField(canBeNull = false, columnName = "origin_id")
    String originId;

    @DatabaseField(canBeNull = false, columnName = "server_file_name")
    String serverFileName;

    @DatabaseField(canBeNull = false, columnName = "local_file_name")
    String localFileName;

    @DatabaseField(canBeNull = false, columnName = "server_bucket_name")
    String serverBucketName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getOriginTable() {
        return originTable;
    }

    public void setOriginTable(String originTable) {
        this.originTable = originTable;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getServerBucketName() {
        return serverBucketName;
    }

    public void setServerBucketName(String serverBucketName) {
        this.serverBucketName = serverBucketName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared rather than instanceof, a subclass instance never equals a
        // CloudFile. Since id is compared too, the same file before and after insert (id 0 versus
        // a generated id) is not equal.
        if (o == null || getClass() != o.getClass()) return false;

        CloudFile cloudFile = (CloudFile) o;

        if (download != cloudFile.download) return false;
        if (id != cloudFile.id) return false;
        if (localFileName != null ? !localFileName.equals(cloudFile.localFileName) : cloudFile.localFileName != null)
            return false;
        if (originId != null ? !originId.equals(cloudFile.originId) : cloudFile.originId != null) return false;
        if (originTable != null ? !originTable.equals(cloudFile.originTable) : cloudFile.originTable != null)
            return false;
        if (serverBucketName != null ? !serverBucketName.equals(cloudFile.serverBucketName) : cloudFile.serverBucketName != null)
            return false;
        if (serverFileName != null ? !serverFileName.equals(cloudFile.serverFileName) : cloudFile.serverFileName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from id and folds in each field equals compares, with a multiplier of 31; for
        // example, id 5 with download true gives 31*5+1 = 156 before the strings are added.
        int result = id;
        result = 31 * result + (download ? 1 : 0);
        result = 31 * result + (originTable != null ? originTable.hashCode() : 0);
        result = 31 * result + (originId != null ? originId.hashCode() : 0);
        result = 31 * result + (serverFileName != null ? serverFileName.hashCode() : 0);
        result = 31 * result + (localFileName != null ? localFileName.hashCode() : 0);
        result = 31 * result + (serverBucketName != null ? serverBucketName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CloudFile{");
        sb.append("id=").append(id);
        sb.append(", download=").append(download);
        sb.append(", originTable='").append(originTable).append('\'');
        sb.append(", originId='").append(originId).append('\'');
        sb.append(", serverFileName='").append(serverFileName).append('\'');
        sb.append(", localFileName='").append(localFileName).append('\'');
        sb.append(", serverBucketName='").append(serverBucketName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
