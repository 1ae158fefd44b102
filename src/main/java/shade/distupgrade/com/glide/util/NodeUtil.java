/*
 * Builds an identifier for this node from its host name and the glide.servlet.port property.
 */
package shade.distupgrade.com.glide.util;

public class NodeUtil implements IConstants, IProperties {

    public static String getId() {
    	String hostName = HostUtil.getHostname();
    	// When StringUtil.nil reports no host name, "unknown" stands in, so the id still differs
    	// by port.
    	if (StringUtil.nil(hostName))
    		hostName = "unknown";
    	String port = GlideProperties.get("glide.servlet.port");
    	// id is the MD5 of hostname:port
    	Checksum ck = new Checksum(hostName + ":" + port);
    	return ck.getMD5();					
	}

}
