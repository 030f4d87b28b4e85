/*
 * Checks RoleDAO against the in-memory directory, where roles are looked up within one
 * application, here oa, by ID, code, full DN or user. List results are expected in role-name
 * order, and misses give null or an empty list.
 */
package com.dranolia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RoleDAOTest extends DirectoryTestCase {
    private RoleDAO dao = new RoleDAO();

    @Test
    public void findsAnApplicationsRoles() {
        assertEquals(Arrays.asList("approver", "clerk"), values(dao.getAllRoles("oa"), RoleDAO.ROLE_NAME));
        assertEquals("clerk", dao.getRoleByID("oa", "02").get(RoleDAO.ROLE_NAME));
        assertEquals("01", dao.getRoleByCode("oa", "APPR").get(RoleDAO.ROLE_ID));
        assertEquals("CLK", dao.getRoleByName("cn=clerk,cn=oa,cn=applications,o=chd").get(RoleDAO.ROLE_CODE));
        assertTrue(dao.getAllRoles("").isEmpty());
        assertNull(dao.getRoleByID("oa", "09"));
        // The DN of the applications container is not a role, so it gives null.
        assertNull(dao.getRoleByName("cn=applications,o=chd"));
    }

    @Test
    public void findsAUsersRoles() {
        assertEquals(Arrays.asList("clerk"), values(dao.getUserRole("oa", "lisi"), RoleDAO.ROLE_NAME));
        // zhangsan holds both oa roles, while lisi holds only clerk.
        assertEquals(Arrays.asList("approver", "clerk"), values(dao.getUserRole("oa", "zhangsan"), RoleDAO.ROLE_NAME));
        assertTrue(dao.getUserRole("oa", "").isEmpty());
    }
}
