package shade.distupgrade.com.snc.discovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shade.distupgrade.com.glide.util.Checksum;
import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.com.glide.util.XMLUtil;
import shade.distupgrade.com.glideapp.ecc.IECC;
import shade.distupgrade.org.apache.commons.codec.DecoderException;
import shade.distupgrade.org.apache.commons.codec.binary.Base64;
import shade.distupgrade.org.apache.commons.codec.binary.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds cache keys and values for probe results. A key is the base-64 form of the probe sys_id
 * followed by that of the CI sys_id. A value is the base-64 MD5 of the payload's sorted result
 * output.
 */
public class ProbeResultsCacheHelper
        implements
            IECC {

    /**
     * The platform line separator. It is replaced by "\n" so that the same output hashes to the
     * same value on every platform.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Creates a key given the probe sys_id and the configuration item sys_id.
     * 
     * @param probeId
     * @param ciSysId
     * @return A cache key or null if a key could not be created.
     */
    public String createKey(String probeId, String ciSysId) {

        // convert the hex ids to their base 64 form
        probeId = hexTo64(probeId);
        // Both ids must be valid hex. A 32-digit sys_id is 16 bytes, which becomes 24 base-64
        // characters ending in "==".
        ciSysId = hexTo64(ciSysId);

        // The key is null if either id failed to convert. Because the probe part comes first,
        // createKeyPrefix(probeId) is a prefix of every key for that probe.
        if (probeId == null || ciSysId == null)
            return null;
        else
            // create a key by concatenating probe id with ci sys_id
            return probeId + ciSysId;
    }

    /**
     * Creates a value given a payload xml string.
     * 
     * @param payload
     * @return The value, an empty string for an empty payload, or null if the payload has errors.
     */
    public String createValue(String payload) {

        // An empty payload gives "" rather than null. Null is reserved for a payload that has
        // errors.
        if (StringUtil.nil(payload))
            return "";

        // parse the payload that should be an xml document
        Document payloadDoc = XMLUtil.parse(payload);

        return createValue(payloadDoc);
    }

    /**
     * Creates a value given a payload xml document.
     * 
     * @param payload
     * @return The value, an empty string for a missing payload, or null if the payload has errors.
     */
    public String createValue(Document payload) {

        // A missing document is treated like an empty payload and gives "".
        if (payload == null)
            return "";

        // see if there are errors in the payload
        if (hasErrors(payload))
            return null;

        // construct a checksum object with the concatenated result output of the payload
        String hexValue = new Checksum(getOutputs(payload)).getMD5();

        // convert to its 64 base form
        return hexTo64(hexValue);
    }

    /**
     * Creates a key prefix given a probe id.
     * 
     * @param probeId
     * @return The key prefix or null if one could not be determined.
     */
    public String createKeyPrefix(String probeId) {

        return hexTo64(probeId);
    }

    /**
     * Converts hex to base 64, for example "0aff" becomes bytes 0x0A 0xFF, which becomes "Cv8=".
     * Odd-length input or non-hex characters give null.
     */
    private String hexTo64(String hex) {

        String base64 = null;

        try {
            if (hex != null) {
                base64 = new String(Base64.encodeBase64(Hex.decodeHex(hex.toCharArray())));
            }
        } catch (DecoderException e) {
            base64 = null;
        }

        return base64;
    }

    private String getOutputs(Document payload) {

        // get the payload root node
        Element rootNode = payload.getDocumentElement();

        // get a concat string of all the outputs
        return cleanOutput(getConcatedOutput(getOutput(rootNode)));
    }

    private String getConcatedOutput(List<String> resultsOutput) {

        StringBuffer buff = new StringBuffer();

        for (String output : resultsOutput) {
            buff.append(output);
        }

        return buff.toString();
    }

    private String cleanOutput(String outputStr) {

        // replaceAll treats the separator as a regular expression. On Windows, "\r\n" becomes
        // "\n".
        return outputStr.replaceAll(LINE_SEPARATOR, "\n");
    }

    /**
     * Flattens nested results depth-first. Only leaf result elements are serialized.
     */
    private List<String> getOutput(Node resultsNode) {

        // list of result output. This is a list in order to sort the results
        List<String> results = new ArrayList<String>();

        // find all the children result nodes
        ArrayList<Node> resultNodes = XMLUtil.getChildrenByTagName((Element) resultsNode, "result");

        for (Node resultNode : resultNodes) {

            // see if the child node contains its own results node
            Node childResultsNode = XMLUtil.getChildByTagName((Element) resultNode, "results");

            // A result that contains its own results is replaced by the outputs nested under it,
            // so the wrapper element does not enter the checksum.
            if (childResultsNode != null) {
                // get the children elements and add them into result output list
                results.addAll(getOutput(childResultsNode));
            } else {
                // convert the xml node to a string
                String outputStr = XMLUtil.toString((Element) resultNode, true);
                results.add(outputStr);
            }
        }

        // sort the results output in order to always get the same order.
        Collections.sort(results);

        return results;
    }

    private boolean hasErrors(Document payload) {

        // search for errors at the result level
        NodeList nodeList = XMLUtil.selectNodes(payload, "//result[@error]");
        // Any error at any depth marks the whole payload as failed, and createValue then returns
        // null. The checks stop at the first kind of error found.
        if (nodeList.getLength() > 0)
            return true;

        // search for errors at the results level
        nodeList = XMLUtil.selectNodes(payload, "//results[@error]");
        if (nodeList.getLength() > 0)
            return true;

        // search for errors on the error level
        nodeList = XMLUtil.selectNodes(payload, "//error");
        if (nodeList.getLength() > 0)
            return true;

        // no errors were found
        return false;
    }
}
