/*
 * Stand-in for the Access Manager runtime (the Java admin API), which no registry serves: only
 * the members that com.dranolia.ldap.GsoManager calls. See README.md.
 */
package com.tivoli.pd.jutil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * A session with the policy server. The stand-in reads the GSO resources and credentials from the
 * properties file at the configuration URL (stubs/gso.properties).
 */
public class PDContext {
    private Properties data = new Properties();

    /**
     * Admin name and password go unchecked here, unlike the real sign-on.
     */
    public PDContext(Locale locale, String adminName, char[] adminPassword, URL configURL)
            throws IOException {
        InputStream in = configURL.openStream();
        try {
            data.load(in);
        } finally {
            in.close();
        }
    }

    /** The stand-in's own access to its data, for the jadmin classes. */
    public String getProperty(String key) {
        return data.getProperty(key);
    }

    public void close() {
    }
}
