package com.branevex.upload;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a multipart/form-data upload body.
 */
public abstract class UploadPart {

    private final String name;

    protected UploadPart(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * The part's content, with its content type and, for files, the file name.
     */
    abstract ContentBody getBody();
}
