package com.dranolia.ldap;

import com.dranolia.ldap.sys.Tools;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.text.SimpleDateFormat;

import stubs.DirectoryServer;

/**
 * The library called as an application would, against the stand-in directory loaded from
 * stubs/directory.ldif and the Access Manager stand-in's stubs/gso.properties.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = DirectoryServer.start("stubs/directory.ldif");
        try {
            UserDAO users = new UserDAO();
            System.out.println("all users: " + users.getAllUsers());
            // Passing true or false splits the users into two groups, while the call without an
            // argument lists all of them.
            System.out.println("valid users: " + users.getAllUsers(true));
            System.out.println("user lisi: " + users.getUserByUserID("lisi"));
            System.out.println("users by names: " + users.getUsersByNames(new String[] {
                    "uid=zhangsan,cn=users,o=chd", "uid=wangwu,cn=users,o=chd" }));
            // The parsed date is midnight of that day in the JVM's default time zone.
            System.out.println("changed since 2024-01-01: " + users.getUsersModifiedSince(
                    new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-01")));
            System.out.println("validate zhangsan/zs123: " + users.validate("zhangsan", "zs123", false));
            // The third argument, true, tells validate that the password is already in
            // Tools.encrypt's four-characters-per-byte form.
            System.out.println("validate zhangsan, four-digit form: "
                    + users.validate("zhangsan", new Tools().encrypt("zs123"), true));
            System.out.println("validate zhangsan/wrong: " + users.validate("zhangsan", "wrong", false));
            // Changes wangwu's password from ww123 to ww456, but the change lives only in this
            // server, which is loaded afresh from the LDIF on every start, so the next run sees
            // ww123 again.
            System.out.println("set wangwu's password: " + users.setUserPassword("wangwu", "ww123", "ww456"));

            DepartmentDAO depts = new DepartmentDAO();
            String head = "ou=head,cn=orgs,o=chd";
            String finance = "ou=finance,ou=head,cn=orgs,o=chd";
            System.out.println("all departments: " + depts.getAllDepartments());
            System.out.println("children of head: " + depts.getChildren(head));
            System.out.println("department 100102: " + depts.getDepartmentByID("100102"));
            System.out.println("department by name: " + depts.getDepartmentByName(finance));
            System.out.println("department by code B01: " + depts.getDeptByDeptCode("B01"));
            System.out.println("departments of type dept: " + depts.getDepartmentsByDepttype("dept"));
            System.out.println("type of finance: " + depts.getDeptTypeByName(finance));
            System.out.println("parent of finance: " + depts.getParentDeptByName(finance));
            System.out.println("root of 100101: " + depts.getRootDeptByID("100101"));
            System.out.println("members of finance: " + depts.getDeptMembersByName(finance));
            System.out.println("official members of finance: " + depts.getOfficialDeptMembersByName(finance));
            System.out.println("lisi's departments: " + depts.getUserDeptList("lisi"));

            RoleDAO roles = new RoleDAO();
            System.out.println("roles of oa: " + roles.getAllRoles("oa"));
            System.out.println("role 02: " + roles.getRoleByID("oa", "02"));
            System.out.println("role APPR: " + roles.getRoleByCode("oa", "APPR"));
            System.out.println("role by name: " + roles.getRoleByName("cn=clerk,cn=oa,cn=applications,o=chd"));
            System.out.println("lisi's roles in oa: " + roles.getUserRole("oa", "lisi"));

            PrincDAO princs = new PrincDAO();
            System.out.println("principalships: " + princs.getAllPrincipalship());
            System.out.println("zhangsan's principalships: " + princs.getUserPrincipalship("zhangsan"));
            System.out.println("holders of staff: " + princs.getUserListByPrinName("staff"));
        } finally {
            // Shutting down frees the host and port read from the settings bundle, so a later
            // start can listen on them again.
            server.shutDown(true);
        }

        GsoManager gso = new GsoManager();
        System.out.println("GSO resources: " + gso.getGSOSource());
        GsoUser cred = gso.getGSOCred("mail", "zhangsan");
        // cred is used without a null check, so this line throws if the data holds no mail
        // credential for zhangsan, the case in which getGSOCred gives null.
        System.out.println("zhangsan's credential for mail: " + cred.getAppName() + " "
                + cred.getUserName() + " " + cred.getUserPass());
        System.out.println("wangwu's credential for mail: " + gso.getGSOCred("mail", "wangwu"));
    }
}
