/*
 * Stand-in for the Access Manager runtime (the Java admin API), which no registry serves: only
 * the members that com.dranolia.ldap.GsoManager calls. See README.md.
 */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

/**
 * One user's stored credential for one GSO resource, read from the context's data as
 * "resource.user.user" and "resource.user.password".
 */
public class PDSSOCred {
    private String resourceUser;
    private String resourcePassword;

    public PDSSOCred(PDContext ctx, String resource, String resourceType, String userName,
            PDMessages msgs) throws Exception {
        String key = new StringBuffer(resource).append(".").append(userName).toString();
        resourceUser = ctx.getProperty(key + ".user");
        resourcePassword = ctx.getProperty(key + ".password");
        if (resourceUser == null || resourcePassword == null) {
            throw new Exception(new StringBuffer("no credential of ").append(userName)
                    .append(" for ").append(resource).toString());
        }
    }

    public String getResourceUser() {
        return resourceUser;
    }

    public char[] getResourcePassword() {
        return resourcePassword.toCharArray();
    }
}
