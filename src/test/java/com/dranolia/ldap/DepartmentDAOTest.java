/*
 * Checks DepartmentDAO's lookups against the in-memory directory that DirectoryTestCase starts
 * once for the class: whole-tree and filtered listings, lookups by ID, DN, code and type, parent
 * and root walks, membership, and a user's departments. Lists are compared through values(), which
 * reads one key from each entry in turn, so the expected ID lists also fix the order the DAO
 * returns. Misses are checked too, with null for single lookups and an empty list for listings.
 */
package com.dranolia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DepartmentDAOTest extends DirectoryTestCase {
    /**
     * DN of department 1001, the root of type company; FINANCE, on the next line, is department
     * 100101 beneath it.
     */
    private static final String HEAD = "ou=head,cn=orgs,o=chd";
    private static final String FINANCE = "ou=finance,ou=head,cn=orgs,o=chd";
    private DepartmentDAO dao = new DepartmentDAO();

    @Test
    public void listsDepartmentsAllByFilterChildrenAndSubtree() {
        assertEquals(Arrays.asList("1001", "100101", "100102", "2001"),
                values(dao.getAllDepartments(), DepartmentDAO.DEPT_ID));
        assertEquals(Arrays.asList("100102"), values(dao.findDept("(ou=it)"), DepartmentDAO.DEPT_ID));
        assertTrue(dao.findDept("").isEmpty());
        // Direct children leave HEAD itself out, while getAllChildren on the next line puts it in,
        // with 1001 ahead of its two children.
        assertEquals(Arrays.asList("100101", "100102"), values(dao.getChildren(HEAD), DepartmentDAO.DEPT_ID));
        assertEquals(Arrays.asList("1001", "100101", "100102"),
                values(dao.getAllChildren(HEAD), DepartmentDAO.DEPT_ID));
    }

    @Test
    public void findsDepartmentsByType() {
        assertEquals(Arrays.asList("100101", "100102"),
                values(dao.getDepartmentsByDepttype("dept"), DepartmentDAO.DEPT_ID));
        // Several types are passed as one comma-separated string, and together company and branch
        // give 1001 and 2001.
        assertEquals(Arrays.asList("1001", "2001"),
                values(dao.getDepartmentsByDepttype("company,branch"), DepartmentDAO.DEPT_ID));
        // Restricted to the branch subtree, the dept search finds nothing, while the unrestricted
        // search above finds two departments.
        assertTrue(dao.getDepartmentsByDepttype("ou=branch,cn=orgs,o=chd", "dept").isEmpty());
        assertEquals(Arrays.asList("1001"), values(dao.getRootDeptsByDepttype("company"), DepartmentDAO.DEPT_ID));
        // Departments of type dept sit below root 1001, so the root search for that type finds
        // none.
        assertTrue(dao.getRootDeptsByDepttype("dept").isEmpty());
    }

    @Test
    public void findsOneDepartmentAndItsType() {
        assertEquals("ou=it,ou=head,cn=orgs,o=chd", dao.getDepartmentByID("100102").get(DepartmentDAO.FULL_NAME));
        assertEquals("100101", dao.getDepartmentByName(FINANCE).get(DepartmentDAO.DEPT_ID));
        assertEquals("2001", dao.getDeptByDeptCode("B01").get(DepartmentDAO.DEPT_ID));
        assertEquals("dept", dao.getDeptTypeByName(FINANCE));
        // An unknown ID or DN gives null, while getDeptTypeByName gives an empty string for a DN
        // it cannot find.
        assertNull(dao.getDepartmentByID(""));
        assertNull(dao.getDepartmentByName("ou=finance,ou=head,cn=other,o=chd"));
        assertEquals("", dao.getDeptTypeByName("ou=none,cn=orgs,o=chd"));
    }

    @Test
    public void findsParentAndRootDepartments() {
        assertEquals("1001", dao.getParentDeptByID("100101").get(DepartmentDAO.DEPT_ID));
        assertEquals("1001", dao.getParentDeptByName(FINANCE).get(DepartmentDAO.DEPT_ID));
        assertEquals("1001", dao.getRootDeptByID("100102").get(DepartmentDAO.DEPT_ID));
        assertEquals("1001", dao.getRootDeptByName(FINANCE).get(DepartmentDAO.DEPT_ID));
        assertNull(dao.getParentDeptByID("1001"));
        assertNull(dao.getParentDeptByName(HEAD));
        assertNull(dao.getRootDeptByID("100"));
    }

    @Test
    public void listsMembersAndOfficialMembers() {
        assertEquals(Arrays.asList("lisi", "zhangsan"), values(dao.getDeptMembersByID("100101"), UserDAO.USER_ID));
        // Official membership is narrower: of finance's two members only zhangsan counts, whereas
        // for code H0102 lisi is both member and official member.
        assertEquals(Arrays.asList("zhangsan"), values(dao.getOfficialDeptMembersByID("100101"), UserDAO.USER_ID));
        assertEquals(Arrays.asList("lisi"), values(dao.getDeptMembersByDeptCode("H0102"), UserDAO.USER_ID));
        assertEquals(Arrays.asList("lisi"), values(dao.getOfficialDeptMembersByDeptCode("H0102"), UserDAO.USER_ID));
        assertEquals(Arrays.asList("lisi", "zhangsan"), values(dao.getDeptMembersByName(FINANCE), UserDAO.USER_ID));
        assertEquals(Arrays.asList("zhangsan"), values(dao.getOfficialDeptMembersByName(FINANCE), UserDAO.USER_ID));
        assertTrue(dao.getDeptMembersByID("").isEmpty());
    }

    @Test
    public void findsAUsersDepartments() {
        assertEquals("100101", dao.getUserDept("zhangsan").get(DepartmentDAO.DEPT_ID));
        // getUserDept gives a single department, while getUserDeptList gives every department lisi
        // belongs to, in ID order.
        assertEquals(Arrays.asList("100101", "100102"), values(dao.getUserDeptList("lisi"), DepartmentDAO.DEPT_ID));
        assertNull(dao.getUserDept("nobody"));
    }
}
