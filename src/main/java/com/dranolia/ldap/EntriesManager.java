/*
 * Runs LDAP subtree searches and turns each result into a Hashtable from attribute name to plain
 * string value. Connection settings and directory roots come from one resource bundle read at
 * class load. findEntry opens a fresh context per call, binds with the configured credentials
 * (Base64-decoded when flagged), then closes it. Depending on which root the search base names,
 * each entry also gets a built full name, is dropped if its naming value is on the configured
 * exclusion list, and is passed through that kind's configured attribute list.
 */
package com.dranolia.ldap;

import com.dranolia.ldap.sys.Tools;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/**
 * <p>Title: ldap</p>
 * <p>Description: 操纵ldap条目的类</p>
 */
public class EntriesManager {
	
    /**
     * Read once during class initialization; a missing key makes getString throw and the class
     * fails to initialize, so every key below must exist in the bundle.
     */
    private static ResourceBundle rb =
        ResourceBundle.getBundle("com.dranolia.ldap.sys.config");

    private static final String LDAP_PORT = rb.getString("ldapport");
    private static final String LDAP_PROVIDER = rb.getString("ldapprovider");
    private static final String hostname = rb.getString("ldaphost");
    private static final String adminUid = rb.getString("ldapuser");
    private static final String adminPassword = rb.getString("ldapuserpass");
    private static final String secAuth = rb.getString("secauth");
    /**
     * Search bases for the different trees; findEntry chooses how to handle results by looking for
     * text such as "cn=users" inside the base, so these roots decide which branch runs.
     */
    protected static final String orgroot = rb.getString("orgroot");
    protected static final String grouproot = rb.getString("grouproot");
    protected static final String userroot = rb.getString("userroot");
    protected static final String approot = rb.getString("approot");
    protected static final String roleroot = rb.getString("roleroot");
    protected static final String conroot = rb.getString("conroot");
    protected static final String princroot = rb.getString("princroot");
    protected static final String roletyperoot = rb.getString("roletyperoot");
    protected static final String outyperoot = rb.getString("outyperoot");
    private static final String adminUsers = rb.getString("adminUsers");
    /**
     * Compared case-insensitively but without trimming, so spaces after the commas become part of
     * the names.
     */
    private static final String debarNames = rb.getString("debarNames"); //禁止显示的数据
    private static final String ENCRYPT = rb.getString("isEncrypted");

    private InitialLdapContext initLDAPContext() throws NamingException {
      Hashtable env = new Hashtable();
      String url = new StringBuffer("ldap://").
                   append(hostname).
                   append(":").
                   append(LDAP_PORT).
                   toString();

      String ldapusername = adminUid;
      String ldapuserpwd = adminPassword;
      
      // When the flag is "true" in any case, both stored credentials are MIME-Base64 decoded; a
      // username ending in "admin" loses that suffix and a password starting with it loses that
      // prefix, e.g. decoded "opsadmin" binds as "ops".
      if(ENCRYPT.equalsIgnoreCase("true")) {
          Base64.Decoder decoder = Base64.getMimeDecoder();
          try{
            String code = "admin";
            ldapusername = new String(decoder.decode(adminUid));
            ldapuserpwd = new String(decoder.decode(adminPassword));
            if (ldapusername.endsWith(code)) ldapusername = ldapusername.substring(0,ldapusername.lastIndexOf(code));
            if (ldapuserpwd.startsWith(code)) ldapuserpwd = ldapuserpwd.substring(ldapuserpwd.indexOf(code) + code.length());
          }catch(IllegalArgumentException iae){
                // The username is decoded first, so a bad password value leaves the decoded
                // username paired with the raw password, while a bad username leaves both raw; the
                // bind then goes ahead either way.
                iae.printStackTrace();
          }
      }

      env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_PROVIDER);
      env.put(Context.PROVIDER_URL, url);
      env.put(Context.SECURITY_AUTHENTICATION, secAuth);
      env.put(Context.SECURITY_PRINCIPAL, ldapusername);
      env.put(Context.SECURITY_CREDENTIALS, ldapuserpwd);
      // Each call builds a new connection with no request controls; the caller owns it and must
      // close it.
      return new InitialLdapContext(env, null);
    }

    private static final String ORG_FILTER =
        "(&(objectclass=organizationOfGroup)(!(ouid=00*)))";

    private static final String USER_FILTER =
        "(objectclass=inetorgpersoner)";

    private static final String ROLE_FILTER =
        "(objectclass=organizationOfRole)";

    private static final String PRINCIPAL_FILTER =
        "(objectclass=organizationOfRole)";

    /**
     * Returns an empty list, not null, when nothing matches; a NamingException from binding or
     * searching reaches the caller.
     */
    protected List findEntry(String base, String filter) throws
        NamingException {
      List entryList = new ArrayList();
      //设置搜索控制器
      SearchControls searchcontrols = new SearchControls();
      // Subtree scope returns the base entry itself and every descendant, which DepartmentDAO
      // relies on to list all child departments under a base.
      searchcontrols.setSearchScope(SearchControls.SUBTREE_SCOPE);
      InitialLdapContext ctx = initLDAPContext();
      NamingEnumeration namingenumeration = null;
      try {
        namingenumeration = ctx.search(base, filter,
            searchcontrols);

        if (namingenumeration != null) {

          while (namingenumeration.hasMore()) {
            SearchResult searchresult =
                (SearchResult) namingenumeration.next();

            Attributes attributeSet =
                searchresult.getAttributes();

            Hashtable ent =
                new Hashtable();
            NamingEnumeration ids = attributeSet.getIDs();

            String[] attrs = null;

            //这里截取引用的空格，取出部门全名,用户全名
            if (base.indexOf("cn=users") >= 0) {
              // Attribute.toString gives "name: value", with several values joined by ", ", so
              // cutting the known prefix leaves the raw value; an entry without uid throws
              // NullPointerException here.
              String uid = attributeSet.get("uid").toString().substring("uid: ".length());
              // Excluded entries are skipped before any attribute is copied, so they never reach
              // the result list.
              if (isDebarNames(uid)) continue;
              String fullname =
                  new StringBuffer("uid=").
                  append(uid).
                  append(",").append(userroot).toString();
              attrs = rb.getString("userattr").split(",");
              ent.put(DepartmentDAO.FULL_NAME, fullname);
            }
            else if (base.indexOf("cn=orgs") >= 0) {
              String ou = attributeSet.get("ou").toString().substring("ou: ".length());                
              if (isDebarNames(ou)) continue;
              // The full name is rebuilt as "ou=<ou>,<pou>", e.g. ou "sales" with pou "o=corp"
              // gives "ou=sales,o=corp", the form DepartmentDAO later takes back as a department
              // full name.
              String fullname =
                  new StringBuffer("ou=").
                  append(ou).
                  append(",").
                  append(attributeSet.get("pou").toString().substring("pou: ".length())).
                  toString();
              attrs = rb.getString("orgattr").split(",");
              ent.put(DepartmentDAO.FULL_NAME, fullname);
            }
            else if (base.indexOf("cn=applications") >= 0) {
              String cn = attributeSet.get("cn").toString().substring("cn: ".length());      
              if (isDebarNames(cn)) continue;
              String fullname =
                  new StringBuffer("cn=").
                  append(cn).
                  append(",").
                  append(attributeSet.get("pou").toString().substring("pou: ".length())).
                  toString();
              attrs = rb.getString("roleattr").split(",");
              ent.put(DepartmentDAO.FULL_NAME, fullname);
            }
            else if (base.indexOf("cn=principalship") >= 0) {
              String cn = attributeSet.get("cn").toString().substring("cn: ".length());      
              if (isDebarNames(cn)) continue;
              String fullname =
                  new StringBuffer("cn=").
                  append(cn).
                  append(",").
                  append(attributeSet.get("pdn").toString().substring("pdn: ".length())).
                  toString();
              attrs = rb.getString("princattr").split(",");
              ent.put(DepartmentDAO.FULL_NAME, fullname);
            }

            // Copies every returned attribute, so a multi-valued attribute is stored as one ",
            // "-joined string, which DepartmentDAO later splits.
            while (ids.hasMore()) {
              String id = (String) ids.next();
              String v = "";
              // The password is read as the first value's bytes and made a String with the
              // platform charset; the name is lowercased so the prefix cut and the map key match.
              if (id.equalsIgnoreCase("userpassword")) {
                id = "userpassword";
                v =
                    new StringBuffer(id).
                    append(": ").
                    append(new String( (byte[]) attributeSet.get(id).get())).
                    toString();
              }
              else {
                v = attributeSet.get(id).toString();
              }
              v = v.substring(new StringBuffer(id).append(": ").toString().length());
              ent.put(id, v);
            }

            // Entries whose base matched no branch keep all their attributes and get no full name.
            if (attrs != null) {
              //remove property according attr
              Tools tool = new Tools();
              // Attributes of the configured list for this kind of entry that it lacks are set
              // to "".
              ent = tool.cutNullValue(ent, attrs);
            }
            entryList.add(ent);
          }
        }
        return entryList;
      } finally {
        // Closing in finally releases the enumeration and the connection even when reading results
        // fails midway.
        if (namingenumeration != null) namingenumeration.close();
        ctx.close();
      }
    }
    
    private boolean isDebarNames(String name){
        boolean result = false;
        String[] t = debarNames.split(",");
        for(int i = 0 ; i < t.length;i++){
            if (name.equalsIgnoreCase(t[i])){
                result = true;
                break;
            }
        }
        return result;
    } 
    
    /**
     * Returns the text before the first comma, e.g. "uid=bob,cn=users" gives "uid=bob"; null or
     * empty input gives "".
     */
    private String getShortName(String name){
    String sn = "";
    if (name != null && name.length() > 0){
      sn = name.indexOf(",") >= 0 ? name.substring(0,name.indexOf(",")) : name;
    }
    return sn;
  }
}
