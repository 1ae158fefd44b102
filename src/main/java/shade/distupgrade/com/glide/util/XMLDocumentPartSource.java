package shade.distupgrade.com.glide.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import shade.distupgrade.org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * XMLDocumentPartSource for posting large bodies of XMLDocuments
 * 
 * Usage:
 * 
 * mp.addPart(new FilePart(<attachname>, new XMLDocumentPartSource(<filename>, <doc>)));
 * mp.commit();
 */

public class XMLDocumentPartSource implements PartSource {

    /**
     * @param fileName
     * @param doc
     */
    public XMLDocumentPartSource(String fileName, IXMLDocument doc) {
        // The whole document is serialized up front, so the length and the stream are fixed at
        // construction; later edits to doc are not seen.
        fFileName = fileName;
        try {
            // The length is counted in UTF-8 bytes, not chars: for example, one 'é' counts as 2.
            byte[] bytes = doc.toString().getBytes("UTF-8");
            fSize = bytes.length;
            fBais = new ByteArrayInputStream(bytes);
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always available
        }
    }

    /* (non-Javadoc)
     * @see shade.distupgrade.org.apache.commons.httpclient.methods.multipart.PartSource#getLength()
     */
    public long getLength() {
        return fSize;
    }

    /* (non-Javadoc)
     * @see shade.distupgrade.org.apache.commons.httpclient.methods.multipart.PartSource#getFileName()
     */
    public String getFileName() {
        return fFileName;
    }

    /* (non-Javadoc)
     * @see shade.distupgrade.org.apache.commons.httpclient.methods.multipart.PartSource#createInputStream()
     */
    public InputStream createInputStream() {
        // The same stream is returned on every call, rewound to the start of the document.
        fBais.reset();
        return fBais;
    }

    private ByteArrayInputStream fBais;

    private String fFileName;

    private int fSize;
}
