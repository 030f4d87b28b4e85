/*
 * Queries role entries of the organizationOfRole class that sit under an application node
 * "cn=<appName>," followed by EntriesManager.roleroot. Each public lookup checks its input, builds
 * that base DN and an optional filter from escaped values, and hands both to getRole. getRole ANDs
 * the filter with the role object-class filter, searches through EntriesManager.findEntry and
 * sorts with Tools.sort on the "order" key. Single-role lookups return the first entry of that
 * list, or null when nothing matches. getRoleByName instead derives both base and filter from a
 * full DN through Tools.
 */
package com.dranolia.ldap;

import com.dranolia.ldap.exception.LDAPException;
import com.dranolia.ldap.sys.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 实现对角色资源的查询
 * </p>
 */
public class RoleDAO {
    /**
     * ROLE_NAME also serves as the RDN attribute of the application node in every base DN built
     * below.
     */
    public final static String FULL_NAME = "fullname";
    public final static String ROLE_CODE = "sn";
    public final static String ROLE_ID = "roleid";
    public final static String PARENT_NAME = "pou";
    public final static String ROLE_NAME = "cn";
    public final static String ROLE_BIND_MEMBERS = "uniquemember";

    private final static String MANAGE_RIGHT="manageright";
    /**
     * 角色类型过滤条件
     */
    private final static String ROLE_FILTER = "(objectclass=organizationOfRole)";

    /**
     * An empty base returns an empty list with no search. A non-empty filter is combined as "(&" +
     * filter + ROLE_FILTER + ")", and an empty one uses ROLE_FILTER alone. Search errors are
     * printed and rethrown as LDAPException.
     */
    private List getRole(String base, String filter) {
        if (base.length() == 0) {
            return new ArrayList();
        }
        EntriesManager entry = new EntriesManager();
        if (filter.length() > 0) {
            filter = new StringBuffer("(&").append(filter).append(ROLE_FILTER)
                    .append(")").toString();
        } else {
            filter = ROLE_FILTER;
        }
        List dList = new ArrayList();
        try {
            dList = entry.findEntry(base, filter);
            // Unlike PrincDAO and UserDAO, a list holding a single entry also goes through
            // Tools.sort.
            if (dList.size() > 0) {
                Tools tool = new Tools();
                dList = tool.sort(dList, "order", true);
            }
            return dList;
        } catch (Exception e) {
            String errMsg = new StringBuffer("Exception:").append(e.toString())
                    .append(" in method of com.dranolia.ldap.RoleDAO.getRole")
                    .toString();
            System.out.println(errMsg);
            e.printStackTrace();
            throw new LDAPException(errMsg, e);
        }
    }

    /**
     * 获取所有角色定义列表
     * @param appName 应用系统名称
     * @return 角色列表
     */
    public List getAllRoles(String appName) {
        if (appName.length() == 0) {
            return new ArrayList();
        }
        // For appName "crm" the base is "cn=crm," followed by the roleroot value, and the empty
        // filter selects every role under that node.
        String base = new StringBuffer(ROLE_NAME).append("=").append(appName)
                .append(",").append(EntriesManager.roleroot).toString();
        return getRole(base, "");
    }

    /**
     * 根据角色ID获取指定角色信息
     * @param appName 应用系统名称
     * @param roleID 角色ID
     * @return 角色信息
     */
    public Map getRoleByID(String appName, String roleID) {
        if (appName.length() == 0 || roleID.length() == 0) {
            return null;
        }
        String base = new StringBuffer(ROLE_NAME).append("=").append(appName)
                .append(",").append(EntriesManager.roleroot).toString();
        String filter = new StringBuffer("(").append(ROLE_ID).append("=")
                .append(escapeFilterValue(roleID)).append(")").toString();
        List dList = getRole(base, filter);
        // Only the first entry after sorting is returned; any further matches are ignored.
        return dList != null && dList.size() > 0 ? (Hashtable) dList.get(0)
                : null;
    }

    /**
     * 根据角色代码获取指定角色信息
     * @param appName 应用系统名称
     * @param roleCode 角色代码
     * @return 角色信息
     */
    public Map getRoleByCode(String appName, String roleCode) {
        if (appName.length() == 0 || roleCode.length() == 0) {
            return null;
        }
        String base = new StringBuffer(ROLE_NAME).append("=").append(appName)
                .append(",").append(EntriesManager.roleroot).toString();
        String filter = new StringBuffer("(").append(ROLE_CODE).append("=")
                .append(escapeFilterValue(roleCode)).append(")").toString();
        List dList = getRole(base, filter);
        return dList != null && dList.size() > 0 ? (Hashtable) dList.get(0)
                : null;
    }

    /**
     * 根据角色全名获取指定角色信息
     * @param roleFullName 角色全名
     * @return 角色信息
     */
    public Map getRoleByName(String roleFullName) {
        // A name whose length does not exceed EntriesManager.approot's length returns null without
        // a search. Otherwise the base DN and the filter term both come from Tools, taken from the
        // same full name.
        if (roleFullName.length() <= EntriesManager.approot.length()) {
            return null;
        }
        List dList = null;
        Tools tool = new Tools();
        String base = tool.getBaseDN(roleFullName);
        String filter = new StringBuffer("(").append(tool.getShortName(roleFullName))
        .append(")").toString();
    	// Any failure in getRole, including its LDAPException, is swallowed here, so both an error
    	// and no match yield null.
    	try {
			dList = getRole(base,filter);
		} catch (Exception e) {
		}
        return (dList != null && dList.size() > 0 ? (Hashtable) dList.get(0)
                : null);
    }
    /**
     * 根据用户ID获取用户所拥有的角色
     * @param appName 应用系统名称
     * @param userID 用户ID
     * @return 角色列表
     */
    public List getUserRole(String appName, String userID) {
        if (appName.length() == 0 || userID.length() == 0) {
            return new ArrayList();
        }
        String base = new StringBuffer(ROLE_NAME).append("=").append(appName)
                .append(",").append(EntriesManager.roleroot).toString();
        // Selects roles under the application whose uniqueMember equals the user's DN, built as
        // "uid=" + escaped id + "," + escaped userroot.
        String filter = new StringBuffer("(uniqueMember=uid=").append(
                escapeFilterValue(userID)).append(",").append(
                escapeFilterValue(EntriesManager.userroot)).append(")")
                .toString();
        return getRole(base, filter);
    }

    /**
     * 转义LDAP过滤条件值中的特殊字符
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeFilterValue(String value) {
        // The same escaping as in PrincDAO: backslash, '*', '(', ')' and NUL become \5c, \2a, \28,
        // \29 and \00.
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
}
