/*
 * Reads and checks user entries under EntriesManager.userroot and changes a user's password.
 * Lookups build an optional filter, and getUser ANDs it with the user object-class filter,
 * searches through EntriesManager.findEntry and sorts by uid with Tools.sort. Single-user lookups
 * take the first result. validate and setUserPassword compare a supplied password with the stored
 * userpassword value fetched the same way. Only the password change writes: it opens its own
 * InitialLdapContext with the admin credentials from the config bundle, decoding them first when
 * the isEncrypted setting is "true", replaces the attribute, then closes the context.
 */
package com.dranolia.ldap;

import com.dranolia.ldap.exception.LDAPException;
import com.dranolia.ldap.sys.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;

/**
 * <p>
 * 实现对用户资源的管理：用户查询、密码修改
 * </p>
 */

public class UserDAO {
    /**
     * 读属性文件
     */
    private static ResourceBundle rb = ResourceBundle
            .getBundle("com.dranolia.ldap.sys.config");

    /**
     * All connection settings are read once, at class initialization, from the
     * com.dranolia.ldap.sys.config bundle. A missing key makes ResourceBundle.getString throw
     * MissingResourceException, and the class then fails to load.
     */
    private static final String LDAP_PORT = rb.getString("ldapport");

    private static final String LDAP_PROVIDER = rb.getString("ldapprovider");

    private static final String hostname = rb.getString("ldaphost");

    private static final String adminUid = rb.getString("ldapuser");

    private static final String adminPassword = rb.getString("ldapuserpass");

    private static final String secAuth = rb.getString("secauth");

    /**
     * setUserPassword checks this text with indexOf, so any user id that occurs inside it is
     * refused a password change.
     */
    private static final String adminUsers = rb.getString("adminUsers");
    
    private static final String debarNames = rb.getString("debarNames"); 
    /**
     * ENCRYPT为"true"时，管理员账号和密码以Base64编码保存，账号带"admin"后缀，密码带"admin"前缀
     */
    private static final String ENCRYPT = rb.getString("isEncrypted");

    public final static String FULL_NAME = "fullname";
    public final static String USER_ID = "uid";
    public final static String CN = "cn";
    public final static String DISPLAY_NAME = "displayname";
    public final static String GIVEN_NAME = "givenname";
    public final static String ACCOUNT_STATUS = "accountstatus";
    public final static String EMAIL = "email";
    public final static String MOBILE = "mobile";
    public final static String GENGDER = "gender";
    public final static String EDUCATION = "education";
    public final static String PROFESSIONAL = "professional";
    public final static String COLLEGE = "college";
    public final static String POLITY = "polity";
    public final static String CREATED = "created";
    public final static String LAST_MODIFIED = "lastModified";

    /**
     * Attribute holding the stored password; getUserPassword and validate read it, and
     * setUserPassword replaces it.
     */
    private final static String USER_PASSWORD = "userpassword";
    /**
     * 用户类型过滤条件
     */
    private final static String USER_FILTER = "(objectclass=inetorgpersoner)";

    /**
     * 取得所有用户,是最底层的搜索操作
     * @param filter 搜索过滤条件
     * @return List用户列表
     */
    private List getUser(String filter) {
        // An empty filter uses USER_FILTER alone; otherwise the filter becomes "(&" + filter +
        // USER_FILTER + ")". Failures are printed and rethrown as LDAPException.
        if (filter.length() > 0) {
            filter = new StringBuffer("(&").append(filter).append(USER_FILTER)
                    .append(")").toString();
        } else {
            filter = USER_FILTER;
        }
        List dList = new ArrayList();
        EntriesManager entry = new EntriesManager();
        try {
            dList = entry.findEntry(EntriesManager.userroot, filter);
            if (dList.size() > 1) {
                Tools tool = new Tools();
                dList = tool.sort(dList, UserDAO.USER_ID, true);
            }
            return dList;
        } catch (Exception e) {
            String errMsg = new StringBuffer("Exception:").append(e.toString())
                    .append(" in method of com.dranolia.ldap.UserDAO.getUser")
                    .toString();
            System.out.println(errMsg);
            e.printStackTrace();
            throw new LDAPException(errMsg, e);
        }
    }

    /**
     * 取得所有用户
     * @return List用户列表
     */
    public List getAllUsers() {
        return getUser("");
    }

    /**
     * 根据用户有效性标志取得所有用户
     * @param isValid boolean true：有用性用户  false：无效用户
     * @return List用户列表
     */
    public List getAllUsers(boolean isValid) {
        // accountstatus 1 selects valid accounts and 0 invalid ones, so entries with any other
        // value match neither call.
        String filter = "(accountstatus=1)";
        if (!isValid) {
            filter = "(accountstatus=0)";
        }
        return getUser(filter);
    }

    /**
     * 取得指定时间以后有修改的用户
     * @param modifiedDate Date 时间记录
     * @return List用户列表
     */
    public List getUsersModifiedSince(Date modifiedDate) {
        if (modifiedDate == null) {
            return new ArrayList();
        }

        // The date is formatted in the JVM's default time zone as "yyyy-MM-dd HH:mm:ss" and placed
        // in a lastModified>= filter.
        String strMDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(modifiedDate);
        String filter = new StringBuffer("(")
                .append(UserDAO.LAST_MODIFIED).append(">=").append(strMDate)
                .append(")").toString();
        return getUser(filter);
    }

    /**
     * 取得时间间段内有修改的用户
     * @param startDate Date 起始日期
     * @param endDate   Date 截止日期
     * @return List用户列表
     */
    public List getUsersModifiedBetween(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return new ArrayList();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String strStartDate = sdf.format(startDate);
        String strEndDate = sdf.format(endDate);
        // Both bounds are inclusive, giving "(&(lastModified>=start)(lastModified<=end))", with
        // both dates formatted as in getUsersModifiedSince.
        String filter = new StringBuffer("(&(")
                .append(UserDAO.LAST_MODIFIED).append(">=").append(
                        strStartDate).append(")(").append(
                        UserDAO.LAST_MODIFIED).append("<=")
                .append(strEndDate).append("))").toString();
        return getUser(filter);
    }

    /**
     *根据用户代码取得用户信息
     * @param userid 用户ID
     * @return 用户对象集合
     */
    public Map getUserByUserID(String userid) {
        // An empty id returns null. Otherwise the escaped id is matched against uid and the first
        // sorted entry is returned.
        if (userid.length() == 0) {
            return null;
        }
        String filter = new StringBuffer("(").append(USER_ID).append("=")
                .append(escapeFilterValue(userid)).append(")").toString();
        List dList = getUser(filter);
        return dList != null && dList.size() > 0 ? (Hashtable) dList.get(0)
                : null;
    }

    /**
     * 转义LDAP过滤条件值中的特殊字符
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeFilterValue(String value) {
        // Escapes backslash, '*', '(', ')' and NUL as \5c, \2a, \28, \29 and \00 so the id is
        // matched literally in the filter; for example "a*" becomes "a\2a".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\0':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *根据用户ID取登录密码
     * @param userid 用户ID
     * @param isEncrypted 是否需要加密
     * @return String 登录密码
     */
    private String getUserPassword(String userid, boolean isEncrypted) {
        // Returns "" for an empty id or an unknown user. Otherwise it returns the stored
        // userpassword value, passed through Tools.encrypt when isEncrypted is true.
        if (userid.length() == 0) {
            return "";
        }
        String passwd = "";
        Map user = getUserByUserID(userid);
        if (user != null) {
            passwd = user.get(USER_PASSWORD).toString();
            if (isEncrypted) {
                passwd = new Tools().encrypt(passwd);
            }
        }
        return passwd;
    }

    /**
     * 验证用户及认证密码
     * @param loginUserID  用户ID
     * @param loginPasswd  登录密码
     * @param isEncrypted  登录密码是否为加密形式
     * @return int 授权状态码
     */
    public int validate(String loginUserID, String loginPasswd,
            boolean isEncrypted) {
        final int AUTHORIZATION_SUCCESS = 1; // 用户授权成功
        final int AUTHORIZATION_NO_USER = 2; // 用户不存在
        final int AUTHORIZATION_WRONG_PASSWORD = 3; // 用户密码错误
        if (loginUserID.length() == 0) {
            return AUTHORIZATION_NO_USER;
        }
        Map user = getUserByUserID(loginUserID);
        if (user != null) {
            String passwd = user.get(USER_PASSWORD).toString();
            // An encrypted login password is first passed through Tools.dencrypt. The result is
            // then compared with equals against the stored value, so case and whitespace must
            // match exactly.
            if (isEncrypted) {
                loginPasswd = new Tools().dencrypt(loginPasswd);
            }
            if (passwd.equals(loginPasswd)) {
                return AUTHORIZATION_SUCCESS;
            } else {
                return AUTHORIZATION_WRONG_PASSWORD;
            }
        } else {
            return AUTHORIZATION_NO_USER;
        }
    }

    /**
     * 根据用户的完整名称取得用户信息列表
     * @param userFullNames 用户全名
     * @return List 用户信息列表
     */
    public List getUsersByNames(String[] userFullNames) {
        if (userFullNames == null || userFullNames.length == 0) {
            return new ArrayList();
        }

        String filter = "";
        Tools tool = new Tools();

        // Each full name is reduced by tool.getShortName and wrapped in parentheses, and the terms
        // are ORed. Two names give "(|(s1)(s2))", with s1 and s2 the shortened forms, and that
        // filter then goes through getUser.
        for (int i = 0; i < userFullNames.length; i++) {
            filter = new StringBuffer(filter).append("(").append(
                    tool.getShortName(userFullNames[i])).append(")").toString();
        }
        if (filter.length() > 0) {
            filter = new StringBuffer("(|").append(filter).append(")")
                    .toString();
        }

        return getUser(filter);
    }

    /**
     * 根据用户的密码用户修改密码
     * @param userid 用户ID
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return String 结果代码（"0"修改成功；"1"用户ID为空；"2" 旧密码为空；
     * "3" 新密码为空；"4" 旧密码不正确；"5" 不能修改管理员密码；"6"修改异常）
     */
    public String setUserPassword(String userid, String oldPassword,
            String newPassword) {
        // The checks run in order, so the first failing one decides the code: empty id "1", empty
        // old password "2", empty new password "3", old password mismatch "4", protected account
        // "5". An unknown user has a stored password of "", which never equals the non-empty old
        // password, so it gets "4".
        if (userid.length() == 0) {
            return "1";
        }
        if (oldPassword.length() == 0) {
            return "2";
        }
        if (newPassword.length() == 0) {
            return "3";
        }

        if (!getUserPassword(userid, false).equals(oldPassword)) {
            return "4";
        }
        // The id "statadmin" and any id found inside the adminUsers text cannot be changed.
        // Because the old password is checked first, a wrong password on such an account yields
        // "4" rather than "5".
        if (userid.equals("statadmin") || adminUsers.indexOf(userid)!=-1) { // 不能修改超级用户密码
            return "5";
        }

        String result = "0";
        InitialLdapContext ctx = null;
        // A case-insensitive attribute set holding a single userpassword value: the new password
        // exactly as given.
        Attributes attrs = new BasicAttributes(true);
        Attribute password = new BasicAttribute(USER_PASSWORD);
        password.add(newPassword);
        attrs.put(password);
        try {
            ctx = this.initLDAPContext();

            // REPLACE_ATTRIBUTE drops every existing userpassword value and stores only the new
            // one. The entry DN is built from the raw id and a fixed parent.
            ctx.modifyAttributes(new StringBuffer("uid=").append(userid)
                    .append(",cn=users,o=chd").toString(),
                    DirContext.REPLACE_ATTRIBUTE, attrs);
        } catch (Exception e) {
            // Connection or modify failures return "6" with the stack trace printed. The finally
            // block closes the context whether or not the write succeeded.
            result = "6";
            e.printStackTrace();
        } finally {
            try {
                ctx.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private InitialLdapContext initLDAPContext() throws NamingException {

        Hashtable env = new Hashtable();
        String url = new StringBuffer("ldap://").append(hostname).append(":")
                .append(LDAP_PORT).toString();
        String ldapusername = adminUid;
        String ldapuserpwd = adminPassword;
        // When isEncrypted is "true" (in any case), both values are MIME Base64 decoded using the
        // platform charset. A trailing "admin" is then cut from the user name and a leading
        // "admin" from the password, so decoded "abcadmin" becomes "abc" and "adminxyz" becomes
        // "xyz". If decoding throws, the trace is printed, anything already decoded is kept and
        // the rest stays as configured.
        if (ENCRYPT.equalsIgnoreCase("true")) {
            Base64.Decoder decoder = Base64.getMimeDecoder();
            try {
                final String code = "admin";
                ldapusername = new String(decoder.decode(adminUid));
                ldapuserpwd = new String(decoder.decode(adminPassword));
                if (ldapusername.endsWith(code)) {
                    ldapusername = ldapusername.substring(0, ldapusername
                            .lastIndexOf(code));
                }
                if (ldapuserpwd.startsWith(code)) {
                    ldapuserpwd = ldapuserpwd.substring(ldapuserpwd
                            .indexOf(code)
                            + code.length());
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        // LDAP_PROVIDER names the JNDI context factory and secAuth the authentication mechanism;
        // no request controls are passed to the context.
        env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_PROVIDER);
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, secAuth);
        env.put(Context.SECURITY_PRINCIPAL, ldapusername);
        env.put(Context.SECURITY_CREDENTIALS, ldapuserpwd);

        return new InitialLdapContext(env, null);
    }

}
