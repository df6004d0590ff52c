package cn.melnotec.app.utils.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * <p>The decompressing entity for GZIP compression encoding.</p>
 */
public class GZipDecompressingEntity extends DecompressingEntity {

    public GZipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
        // fails here with an IOException.
        return new GZIPInputStream(wrapped);
    }

    /**
     * {@inheritDoc}
     */
    public Header getContentEncoding() {
        /* This HttpEntityWrapper has dealt with the Content-Encoding. */
        return null;
    }
}
