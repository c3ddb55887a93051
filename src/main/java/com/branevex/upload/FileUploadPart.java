package com.branevex.upload;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * A file field: the file's bytes are sent as application/octet-stream under the file's own name.
 * The file is read when the body is written, not when the part is made.
 */
public final class FileUploadPart extends UploadPart {

    private final File file;

    public FileUploadPart(String name, File file) {
        super(name);
        this.file = file;
    }

    @Override
    final ContentBody getBody() {
        return new FileBody(file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
    }
}
