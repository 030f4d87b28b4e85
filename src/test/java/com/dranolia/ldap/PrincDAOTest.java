/*
 * Checks PrincDAO's principalship listings against the in-memory directory: all principalships by
 * cn, those a user holds, and the holders of one, with empty input giving an empty list.
 */
package com.dranolia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PrincDAOTest extends DirectoryTestCase {
    private PrincDAO dao = new PrincDAO();

    @Test
    public void listsPrincipalshipsAllAndAUsers() {
        assertEquals(Arrays.asList("director", "staff"), values(dao.getAllPrincipalship(), PrincDAO.CN));
        List lisis = dao.getUserPrincipalship("lisi");
        assertEquals(1, lisis.size());
        // FULL_NAME carries the principalship's whole DN.
        assertEquals("cn=staff,cn=principalship,o=chd", ((Map) lisis.get(0)).get(PrincDAO.FULL_NAME));
        assertTrue(dao.getUserPrincipalship("").isEmpty());
    }

    @Test
    public void listsTheHoldersOfAPrincipalship() {
        List uids = values(dao.getUserListByPrinName("staff"), UserDAO.USER_ID);
        // Sorted before comparing, so the check holds whatever order the holders come back in.
        Collections.sort(uids);
        assertEquals(Arrays.asList("lisi", "wangwu"), uids);
        assertTrue(dao.getUserListByPrinName("").isEmpty());
    }
}
