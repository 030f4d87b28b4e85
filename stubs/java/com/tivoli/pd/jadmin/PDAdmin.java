/*
 * Stand-in for the Access Manager runtime (the Java admin API), which no registry serves: only
 * the members that com.dranolia.ldap.GsoManager calls. See README.md.
 */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDMessages;

/**
 * Starts and stops the admin API; the stand-in has nothing to start.
 */
public class PDAdmin {
    public static void initialize(String programName, PDMessages msgs) {
    }

    public static void shutdown(PDMessages msgs) {
    }
}
