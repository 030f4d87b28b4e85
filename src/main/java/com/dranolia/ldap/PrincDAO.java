/*
 * Looks up Principalship entries under EntriesManager.princroot and the user entries bound to
 * them. Public lookups build an optional filter from escaped input and pass it to
 * getPrincipalship. getPrincipalship ANDs that filter with the object-class filter, runs
 * EntriesManager.findEntry and sorts the result with Tools.sort on the "order" key.
 * getUserListByPrinName then gives the matched entries to findUserByPth, which turns their
 * uniquemember values into an OR filter and searches under EntriesManager.userroot. Nothing is
 * shared between calls, since each search creates its own EntriesManager.
 */
package com.dranolia.ldap;

import com.dranolia.ldap.exception.LDAPException;
import com.dranolia.ldap.sys.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>
 * 实现对职务（Principalship）条目的查询
 * </p>
 */
public class PrincDAO {

    /**
     * Attribute names; CN also forms the name filter in getUserListByPrinName.
     */
    public final static String FULL_NAME = "fullname";
    public final static String CN = "cn";
    public final static String SN = "sn";
    public final static String PARENT_NAME = "pdn";
    private final static String PRINCIPAL_FILTER = "(objectclass=Principalship)";

    /**
     * An empty filter searches with PRINCIPAL_FILTER alone; otherwise the two are ANDed, so
     * "(cn=Head)" becomes "(&(cn=Head)(objectclass=Principalship))". Search failures are printed
     * and rethrown wrapped in LDAPException.
     */
    private List getPrincipalship(String filter) {
        if (filter.length() > 0) {
            filter = new StringBuffer("(&").append(filter).append(
                    PRINCIPAL_FILTER).append(")").toString();
        } else {
            filter = PRINCIPAL_FILTER;
        }
        List dList = new ArrayList();
        EntriesManager entry = new EntriesManager();
        try {
            dList = entry.findEntry(EntriesManager.princroot, filter);
            // A list with zero or one entry is returned as found; sorting only runs on two or
            // more.
            if (dList.size() > 1) {
                Tools tool = new Tools();
                dList = tool.sort(dList, "order", true);
            }
            return dList;
        } catch (Exception e) {
            String errMsg = new StringBuffer("Exception:").append(
                    e.toString()).append(
                    " in method of com.dranolia.ldap.PrincDAO.getPrincipalship")
                    .toString();
            System.out.println(errMsg);
            e.printStackTrace();
            throw new LDAPException(errMsg, e);
        }
    }

    /**
     * Each entry's uniquemember value is split on ", ", and every piece is reduced by
     * tool.getShortName and wrapped in parentheses. The pieces from all entries are then ORed, so
     * two members give "(|(m1)(m2))", with m1 and m2 the shortened forms. A blank or absent
     * uniquemember adds nothing.
     */
    private List findUserByPth(List princList) throws Exception {
        String userFilter = "";
        Tools tool = new Tools();
        if (princList != null) {
            for (int i = 0; i < princList.size(); i++) {
                Hashtable ht = (Hashtable) princList.get(i);
                Object o = ht.get("uniquemember");
                if (o != null && o.toString().replaceAll(" ", "").length() > 0) {
                    String[] member = o.toString().split(", ");
                    for (int j = 0; j < member.length; j++) {
                        userFilter = new StringBuffer(userFilter).append(
                                "(").append(tool.getShortName(member[j])).append(
                                ")").toString();
                    }
                }
            }
        }

        userFilter = new StringBuffer("(|").append(userFilter).append(")")
                .toString();
        EntriesManager entry = new EntriesManager();
        return entry.findEntry(EntriesManager.userroot, userFilter);
    }

    /**
     * 获取系统所有职务
     * @return 职务列表
     */
    public List getAllPrincipalship() {
        return getPrincipalship("");
    }

    /**
     * 根据用户账号ID获取用户职务列表
     * @param userID 用户ID
     * @return 职务列表
     */
    public List getUserPrincipalship(String userID) {
        // An empty id returns an empty list without any directory search.
        if (userID.length() == 0) {
            return new ArrayList();
        }
        // Matches Principalship entries whose uniqueMember is the user's DN, built from the
        // escaped id and the escaped userroot.
        String filter = new StringBuffer("(uniqueMember=uid=").append(
                escapeFilterValue(userID)).append(",").append(
                escapeFilterValue(EntriesManager.userroot)).append(")")
                .toString();
        return getPrincipalship(filter);
    }

    /**
     * 转义LDAP过滤条件值中的特殊字符
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeFilterValue(String value) {
        // Replaces the five characters that are special in LDAP filter values with a backslash and
        // two hex digits, so "a*(b)" becomes "a\2a\28b\29". All other characters pass through
        // unchanged.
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
     * 根据职务名称获取所绑定的用户列表
     * @param prinName 职务名称
     * @return 用户列表
     */
    public List getUserListByPrinName(String prinName) {
        if (prinName.length() == 0) {
            return new ArrayList();
        }
        String filter = new StringBuffer("(").append(CN).append("=").append(
                escapeFilterValue(prinName)).append(")").toString();
        List prinList = getPrincipalship(filter);
        List userList = null;
        // If findUserByPth throws, the stack trace is printed and null is returned to the caller
        // instead of a list.
        if (prinList != null) {
            try {
                userList = findUserByPth(prinList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            userList = new ArrayList();
        }
        return userList;
    }
}
