package com.dranolia.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.DirectoryServer;

/**
 * Starts the stand-in directory from stubs/directory.ldif once per test class and stops it after.
 */
public abstract class DirectoryTestCase {
    /**
     * Static, so one directory serves every test of a class; a test that changes entries must
     * restore them.
     */
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        server = DirectoryServer.start("stubs/directory.ldif");
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    /** The value of key in each entry, in the list's order. */
    protected static List values(List entries, String key) {
        List result = new ArrayList();
        for (int i = 0; i < entries.size(); i++) {
            // Each entry must be a Map; a missing key adds null, keeping positions aligned.
            result.add(((Map) entries.get(i)).get(key));
        }
        return result;
    }
}
