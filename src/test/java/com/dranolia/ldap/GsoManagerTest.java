package com.dranolia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class GsoManagerTest {
    private GsoManager gso = new GsoManager();

    @Test
    public void listsTheGsoResources() throws Exception {
        assertEquals(Arrays.asList("mailGSO", "oaGSO"), gso.getGSOSource());
    }

    @Test
    public void readsAUsersCredentialForAnApplication() throws Exception {
        GsoUser cred = gso.getGSOCred("mail", "zhangsan");
        assertEquals("mail", cred.getAppName());
        assertEquals("zhangsan", cred.getUid());
        assertEquals("zhangsan.mail", cred.getUserName());
        assertEquals("mailPass1", cred.getUserPass());
        // A user with no stored credential yields null.
        assertNull(gso.getGSOCred("mail", "lisi"));
    }
}
