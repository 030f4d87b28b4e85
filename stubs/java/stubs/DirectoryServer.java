/*
 * Stand-in for the organisation's LDAP directory: UnboundID's in-memory directory server, started
 * on this machine with the host, port, admin DN and password of the settings bundle
 * com.dranolia.ldap.sys.config and loaded from an LDIF file (stubs/directory.ldif). Schema checking
 * is off, since the directory's object classes are the organisation's own. See README.md.
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ResourceBundle;

public class DirectoryServer {
    /**
     * Starts the directory, loaded from the LDIF file, and returns it; the caller stops it with
     * shutDown(true).
     */
    public static InMemoryDirectoryServer start(String ldifPath) throws Exception {
        ResourceBundle rb = ResourceBundle.getBundle("com.dranolia.ldap.sys.config");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=chd");
        config.addAdditionalBindCredentials(rb.getString("ldapuser"), rb.getString("ldapuserpass"));
        config.setSchema(null);
        // Keeps operational attributes as the LDIF gives them; a live directory would maintain
        // timestamps itself.
        config.setGenerateOperationalAttributes(false);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName(rb.getString("ldaphost")),
                Integer.parseInt(rb.getString("ldapport")), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, ldifPath);
        server.startListening();
        return server;
    }
}
