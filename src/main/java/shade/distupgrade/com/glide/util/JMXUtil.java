/*
 * Singleton that picks an MBeanServer and registers MBeans on it. At class load the constructor
 * looks for an existing server whose default domain is "DefaultDomain" and that already holds
 * MBeans. init, which registerMBean calls on every registration, either reuses that server or
 * creates one under the configured domain. It then starts an RMI connector and a JMXMP connector
 * on localhost ports. Domain, port and separation settings only matter if set before the first
 * init, because init returns at once after that.
 */
package shade.distupgrade.com.glide.util;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class JMXUtil implements IJMXConstants
{
    // Singleton
    public static final JMXUtil SINGLETON = new JMXUtil();
    
    private static final String DEFAULT_SNC_DOMAIN_NAME = "Service-Now";
    private static final String DEFAULT_DOMAIN = "DefaultDomain";
    
    private static final boolean DEFAULT_SEPARATE_SNC_MBEAN_SERVER = false;
    private static final int DEFAULT_SNC_JMX_RMI_PORT = 17902;
    private static final int DEFAULT_SNC_JMX_JMXMP_PORT = 17903;
    
    private static final String RMI_URL_BASE = "service:jmx:rmi://localhost:";
    private static final String JMXMP_URL_BASE = "service:jmx:jmxmp://localhost:";
    private static final String SNC_NAME_ROOT = "snc";
    
    private static final double FIRST_JAVA_WITH_JMX_SERVER = 1.05;
    
    private MBeanServer fMBeanServer;
    private MBeanServer fDefaultDomainMBeanServer;
    private String      fSNCDomainName = DEFAULT_SNC_DOMAIN_NAME;
    private boolean     fSeparateSNCMBeanServer = DEFAULT_SEPARATE_SNC_MBEAN_SERVER;
    private int         fPortJMXMP = DEFAULT_SNC_JMX_JMXMP_PORT;
    private int         fPortRMI = DEFAULT_SNC_JMX_RMI_PORT;

    @SuppressWarnings("unchecked")
    private JMXUtil()
    {
        // A null agent id returns every MBeanServer that MBeanServerFactory has registered in this
        // JVM.
        ArrayList al = MBeanServerFactory.findMBeanServer(null);
        
        // The loop stops at the first match, so later matching servers are ignored.
        for (int i = 0; fDefaultDomainMBeanServer == null && i < al.size(); ++i)
        { 
            MBeanServer mbs = (MBeanServer)al.get(i);
            
            // A "DefaultDomain" server with no MBeans yet is skipped and not reused.
            if (DEFAULT_DOMAIN.equals(mbs.getDefaultDomain()) 
                    && mbs.getMBeanCount().intValue() > 0)
            {
                fDefaultDomainMBeanServer = mbs;
            }
        }
    }
    
    /**
     * Return singleton instance.
     */
    public static JMXUtil instance()
    {
        return(SINGLETON);
    }
    
    /**
     * Initialize MBeanServer and/or start RMI and JMXMP connectors, if needed.
     * 
     * @return True if MBeanServer available; otherwise false.
     */
    public boolean init()
    {
        // A non-null server means init has already run or setMBeanServer supplied one. Later calls
        // then return true and start no connectors.
        if (fMBeanServer != null)
        {
            return(true);
        }
        
        boolean usingExistingMBS = false;
        
        // The existing server is reused only when no separate server was requested and the
        // constructor found one.
        if (!fSeparateSNCMBeanServer && fDefaultDomainMBeanServer != null)
        {
            Log.info("Using existing MBeanServer...");
            
            fMBeanServer = fDefaultDomainMBeanServer;
            usingExistingMBS = true;
        }
        else
        {
            // The new server is registered with MBeanServerFactory and uses fSNCDomainName as its
            // default domain.
            fMBeanServer = MBeanServerFactory.createMBeanServer(fSNCDomainName);
        }
        
        double javaVer = SystemUtil.getJavaVersion();
        
        
        /*
         *  Create RMI connector.
         */
        
        // Don't bother creating if using existing server with Java 1.5+
        if (!usingExistingMBS || !(javaVer >= FIRST_JAVA_WITH_JMX_SERVER))
        {
            try
            {
                JMXServiceURL urlRMI = new JMXServiceURL(RMI_URL_BASE + fPortRMI);
                // the connector listens on the loopback address only, as its URL names localhost
                Map<String, Object> envRMI = Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE,
                        (RMIServerSocketFactory) port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
                JMXConnectorServer csRMI = JMXConnectorServerFactory.newJMXConnectorServer(
                                                    urlRMI, envRMI, fMBeanServer);
                csRMI.start();
                String urlRMIStr = csRMI.getAddress().toString();
                Log.info("JMX RMI URL: " + urlRMIStr);
            }
            catch (ExportException ee)
            {
                // Export failures log only the message, without a stack trace; other failures log
                // the full exception below.
                Log.error("Problem creating JMX RMI connector");
                Log.error(ee.getMessage());
            }
            catch (Exception e)
            {
                Log.error("Problem creating JMX RMI connector", e);
            }
        }
        
        /*
         *  Create JMXMP connector.
         */
        
        try
        {
            // Created whether or not the server was reused. The JMXMP protocol needs a connector
            // provider on the classpath, and if the factory throws, the error is only logged.
            JMXServiceURL urlJMXMP = new JMXServiceURL(JMXMP_URL_BASE + fPortJMXMP);
            JMXConnectorServer csJMXMP = JMXConnectorServerFactory.newJMXConnectorServer(
                                                urlJMXMP, null, fMBeanServer);
            csJMXMP.start();
            String urlJMXMPStr = csJMXMP.getAddress().toString();
            Log.info("JMX JMXMP URL: " + urlJMXMPStr);
        }
        catch (Exception e)
        {
            Log.error("Problem creating JMX JMXMP connector", e);
        }
        
        boolean gotMBS = (fMBeanServer != null);
        if (!gotMBS)
        {
            Log.info("No MBean server available; no JMX MBeans will be exposed...");
        }
        return(gotMBS);
    }
    
    /**
     * Register a bean with the JMX MBeanServer.
     * 
     * @param bean  The bean instance to register.
     * @param name  The "name" of the bean.  This will be of the form:
     *              "Overall Category.Sub-category"
     */
    public void registerMBean(Object bean, String name)
    {
        // Each registration runs init first, so the first registration is the one that chooses the
        // server and starts the connectors.
        if (init())
        {
            try
            {
                // For example, "Cat.Sub" with the default domain becomes
                // "Service-Now:snc0=Cat,snc1=Sub".
                ObjectName beanName = makeObjectName(name);
                fMBeanServer.registerMBean(bean, beanName);
            }
            catch (MalformedObjectNameException e)
            {
                Log.error("Problem with MBean registration: " + e.toString());
            }
            catch (InstanceAlreadyExistsException e)
            {
                // Registering the same name again only logs a warning, and the bean already
                // registered under that name stays.
                Log.warn("Possible problem with MBean registration: " + e.toString());
            }
            catch (MBeanRegistrationException e)
            {
                Log.error("Problem with MBean registration: " + e.toString());
            }
            catch (NotCompliantMBeanException e)
            {
                Log.error("Problem with MBean registration: " + e.toString());
            }
        }
    }
    
    /**
     * Make an ObjectName from the supplied bean name.
     * 
     * @param name  The "name" of the bean.  This will be of the form:
     *              "Overall Category.Sub-category"
     * 
     * @return  The newly-created ObjectName.
     * 
     * @throws MalformedObjectNameException Badly formed ObjectName.
     */
    private ObjectName makeObjectName(String name) throws MalformedObjectNameException
    {
        // Splits on a literal dot. "a..b" gives an empty second key value, which ObjectName
        // rejects, and registerMBean logs that error.
        String names[] = name.split("\\.");
        
        StringBuffer sb = new StringBuffer();
        
        // The configured domain is used even when the reused server's default domain is
        // "DefaultDomain".
        sb.append(fSNCDomainName);
        sb.append(":");
        
        for (int i = 0; i < names.length; ++i)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            
            sb.append(SNC_NAME_ROOT);
            sb.append(i);
            sb.append("=");
            
            sb.append(names[i]);
        }
        
        return(new ObjectName(sb.toString()));
    }

    
    //--------------------------------------------------------------------------
    // Properties
    
    /**
     * @return the MBeanServer
     */
    public MBeanServer getMBeanServer()
    {
        return fMBeanServer;
    }

    /**
     * @param pBeanServer
     *            the MBeanServer to set
     */
    public void setMBeanServer(MBeanServer pBeanServer)
    {
        // Setting a non-null server before init makes init return true without starting any
        // connector.
        fMBeanServer = pBeanServer;
    }

    /**
     * @return the separateSNCMBeanServer
     */
    public boolean isSeparateSNCMBeanServer()
    {
        return fSeparateSNCMBeanServer;
    }

    /**
     * @param pSeparateSNCMBeanServer
     *            the separateSNCMBeanServer to set
     */
    public void setSeparateSNCMBeanServer(boolean pSeparateSNCMBeanServer)
    {
        // Only read by the first init that actually chooses a server.
        fSeparateSNCMBeanServer = pSeparateSNCMBeanServer;
    }

    /**
     * @return the SNCDomainName
     */
    public String getSNCDomainName()
    {
        return fSNCDomainName;
    }

    /**
     * @param pDomainName
     *            the SNCDomainName to set
     */
    public void setSNCDomainName(String pDomainName)
    {
        // Affects the created server only before init, but every ObjectName made afterwards.
        fSNCDomainName = pDomainName;
    }

    /**
     * @return the PortJMXMP
     */
    public int getPortJMXMP()
    {
        return fPortJMXMP;
    }

    /**
     * @param pPortJMXMP
     *            the PortJMXMP to set
     */
    public void setPortJMXMP(int pPortJMXMP)
    {
        // Read only while init is starting connectors, so a change after that has no effect.
        fPortJMXMP = pPortJMXMP;
    }

    /**
     * @return the PortRMI
     */
    public int getPortRMI()
    {
        return fPortRMI;
    }

    /**
     * @param pPortRMI
     *            the PortRMI to set
     */
    public void setPortRMI(int pPortRMI)
    {
        // Read only while init is starting the RMI connector, which may be skipped when an
        // existing server is reused.
        fPortRMI = pPortRMI;
    }

}
