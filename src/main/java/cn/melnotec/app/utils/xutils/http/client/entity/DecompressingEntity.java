package cn.melnotec.app.utils.xutils.http.client.entity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * A received entity whose content is read through the subclass's decoding stream.
 */
public abstract class DecompressingEntity extends HttpEntityWrapper {

    public DecompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    abstract InputStream decorate(final InputStream wrapped) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        return decorate(wrappedEntity.getContent());
    }

    /** The decoded length isn't known before the content is read. */
    @Override
    public long getContentLength() {
        return -1;
    }
}
