/*
 * Checks UserDAO against the in-memory directory: listings and their order, searches on
 * modification time, lookups by uid and DN, release of connections, login results, the numbered
 * refusals of password changes, and a bind with Base64-encoded admin settings. The directory is
 * shared by every test in the class, so a test that changes a password sets it back.
 */
package com.dranolia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranolia.ldap.sys.Tools;
import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserDAOTest extends DirectoryTestCase {
    private UserDAO dao = new UserDAO();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Date date(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }

    @Test
    public void listsUsersSortedByUidWithoutDebarNames() {
        // Without an argument all five users come back in uid order, while true and false split
        // them into two lists that together hold the same five.
        assertEquals(Arrays.asList("lisi", "sysadmin", "wangwu", "zhangsan", "zhaoliu"),
                values(dao.getAllUsers(), UserDAO.USER_ID));
        assertEquals(Arrays.asList("lisi", "sysadmin", "zhangsan"),
                values(dao.getAllUsers(true), UserDAO.USER_ID));
        assertEquals(Arrays.asList("wangwu", "zhaoliu"), values(dao.getAllUsers(false), UserDAO.USER_ID));
    }

    @Test
    public void findsUsersModifiedSinceAndBetweenDates() throws Exception {
        assertEquals(Arrays.asList("lisi", "zhangsan"),
                values(dao.getUsersModifiedSince(date("2024-03-01 09:00:00")), UserDAO.USER_ID));
        assertEquals(Arrays.asList("wangwu"), values(dao.getUsersModifiedBetween(
                date("2023-01-01 00:00:00"), date("2024-01-01 00:00:00")), UserDAO.USER_ID));
        // A missing date gives an empty list for either bound rather than an exception.
        assertTrue(dao.getUsersModifiedSince(null).isEmpty());
        assertTrue(dao.getUsersModifiedBetween(date("2023-01-01 00:00:00"), null).isEmpty());
    }

    @Test
    public void findsUsersByIdAndFullNames() {
        assertEquals("uid=lisi,cn=users,o=chd", dao.getUserByUserID("lisi").get(UserDAO.FULL_NAME));
        // An attribute the entry lacks, here lisi's mail, comes back as an empty string rather
        // than being absent.
        assertEquals("", dao.getUserByUserID("lisi").get(UserDAO.EMAIL));
        assertEquals(Arrays.asList("wangwu", "zhangsan"), values(dao.getUsersByNames(new String[] {
                "uid=zhangsan,cn=users,o=chd", "uid=wangwu,cn=users,o=chd" }), UserDAO.USER_ID));
        assertNull(dao.getUserByUserID(""));
        assertNull(dao.getUserByUserID("nobody"));
        assertNull(dao.getUserByUserID("test"));
        assertTrue(dao.getUsersByNames(new String[0]).isEmpty());
    }

    /** Each search closes its connection, so repeated searches hold no more sockets open. */
    @Test
    public void closesTheConnectionOfEachSearch() {
        // The cast succeeds only where the JVM's operating-system bean is the Unix one, which is
        // what makes the open-descriptor count available.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        dao.getUserByUserID("lisi");
        long before = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            dao.getUserByUserID("lisi");
        }
        // Twenty searches that each left one socket open would raise the count by twenty, well
        // past this bound of ten.
        assertTrue(os.getOpenFileDescriptorCount() - before < 10);
    }

    @Test
    public void validatesLogins() {
        // validate returns 1 for a match, 2 for an empty or unknown uid and 3 for a wrong
        // password; passing true means the password is already encoded by Tools.encrypt.
        assertEquals(1, dao.validate("zhangsan", "zs123", false));
        assertEquals(1, dao.validate("zhangsan", new Tools().encrypt("zs123"), true));
        assertEquals(2, dao.validate("nobody", "zs123", false));
        assertEquals(2, dao.validate("", "zs123", false));
        assertEquals(3, dao.validate("zhangsan", "zs124", false));
    }

    @Test
    public void changesPasswordsAndRefusesAsDocumented() {
        // Each refusal has its own code: 1 to 3 for an empty uid, old password or new password, 4
        // for a wrong old password, 5 for sysadmin and 6 for zhaoliu.
        assertEquals("1", dao.setUserPassword("", "ls123", "new"));
        assertEquals("2", dao.setUserPassword("lisi", "", "new"));
        assertEquals("3", dao.setUserPassword("lisi", "ls123", ""));
        assertEquals("4", dao.setUserPassword("lisi", "wrong", "new"));
        assertEquals("5", dao.setUserPassword("sysadmin", "sa123", "new"));
        assertEquals("6", dao.setUserPassword("zhaoliu", "zl123", "new"));
        assertEquals("0", dao.setUserPassword("lisi", "ls123", "ls456"));
        assertEquals(1, dao.validate("lisi", "ls456", false));
        // Setting the password back to ls123 leaves the shared directory as it was loaded.
        assertEquals("0", dao.setUserPassword("lisi", "ls456", "ls123"));
    }

    /**
     * The library loaded again, beside a copy of the settings whose admin name and password are Base64;
     * the admin name, cn=admin,o=chd, holds "admin" before the cut suffix as well.
     */
    @Test
    public void bindsWithBase64AdminSettings() throws Exception {
        Properties config = new Properties();
        InputStream in = getClass().getResourceAsStream("/com/dranolia/ldap/sys/config.properties");
        config.load(in);
        in.close();
        Base64.Encoder encoder = Base64.getEncoder();
        config.setProperty("isEncrypted", "true");
        config.setProperty("ldapuser",
                encoder.encodeToString((config.getProperty("ldapuser") + "admin").getBytes()));
        config.setProperty("ldapuserpass",
                encoder.encodeToString(("admin" + config.getProperty("ldapuserpass")).getBytes()));
        File dir = new File(folder.getRoot(), "com/dranolia/ldap/sys");
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, "config.properties"));
        config.store(out, null);
        out.close();

        URL classes = UserDAO.class.getProtectionDomain().getCodeSource().getLocation();
        // The loader has no parent and puts the temporary folder first, so it loads a second
        // UserDAO that reads the rewritten settings file, while its classes still come from the
        // build output.
        URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL(), classes }, null);
        Class encrypted = loader.loadClass("com.dranolia.ldap.UserDAO");
        Object other = encrypted.getDeclaredConstructor().newInstance();
        // The call goes through reflection because the reloaded class is a different type from the
        // test's UserDAO. The running server accepts only the plain admin credentials, so these
        // calls succeed only if the encoded settings are decoded back to them.
        assertEquals(1, encrypted.getMethod("validate", String.class, String.class, boolean.class)
                .invoke(other, "zhangsan", "zs123", false));
        // Setting wangwu's password to its current value checks a write without changing the
        // directory.
        assertEquals("0", encrypted.getMethod("setUserPassword", String.class, String.class, String.class)
                .invoke(other, "wangwu", "ww123", "ww123"));
        loader.close();
    }
}
