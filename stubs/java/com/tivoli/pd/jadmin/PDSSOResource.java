/*
 * Stand-in for the Access Manager runtime (the Java admin API), which no registry serves: only
 * the members that com.dranolia.ldap.GsoManager calls. See README.md.
 */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The GSO resources, read from the "resources" key of the context's data, comma-separated.
 */
public class PDSSOResource {
    public static ArrayList listSSOResources(PDContext ctx, PDMessages msgs) {
        String names = ctx.getProperty("resources");
        if (names == null || names.trim().length() == 0) {
            return new ArrayList();
        }
        return new ArrayList(Arrays.asList(names.trim().split("\\s*,\\s*")));
    }
}
