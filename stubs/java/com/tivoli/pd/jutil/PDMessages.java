/*
 * Stand-in for the Access Manager runtime (the Java admin API), which no registry serves: only
 * the members that com.dranolia.ldap.GsoManager calls. See README.md.
 */
package com.tivoli.pd.jutil;

/**
 * The message holder that every call is handed; the stand-in keeps no messages.
 */
public class PDMessages {
}
