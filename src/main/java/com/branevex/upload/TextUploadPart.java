package com.branevex.upload;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A form field: its value is sent as UTF-8 text/plain.
 */
public final class TextUploadPart extends UploadPart {

    private final String value;

    public TextUploadPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    final ContentBody getBody() {
        return new StringBody(value, ContentType.create("text/plain", "UTF-8"));
    }
}
