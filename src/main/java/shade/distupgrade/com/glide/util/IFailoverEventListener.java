package shade.distupgrade.com.glide.util;

import java.util.Date;

/**
 * Implement this interface in order to receive important error conditions or other information from a failover node.
 * 
 * It supports the following scenarios:
 * 1. One or more instances have been detected down and need to be restarted
 * 2. Other nodes are running an incompatible build (will not be able to take over) and need to be restarted
 * 3. A base advisory has been defined for a specific application
 * 
 */
public interface IFailoverEventListener {
    /**
     * Takes two node names, unlike handleNodeDown, which gets only the peer name.
     */
    public void        handleServiceDown( String handlingNode, String downNode );
    public void        handleNodeDown( String peerName );
    /**
     * Only severity 0 has a stated meaning here; the meaning of the boolean result is left to
     * implementations.
     */
    public boolean     handleAdvisory( String application, String advisory, Date startDate, int severity );    // severity: 0=info
}
