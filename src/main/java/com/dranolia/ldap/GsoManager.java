package com.dranolia.ldap;

import com.tivoli.pd.jadmin.PDAdmin;
import com.tivoli.pd.jadmin.PDSSOCred;
import com.tivoli.pd.jadmin.PDSSOResource;
import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Each public call initializes the admin API, opens a context and shuts both down again, so calls
 * do not share a session.
 */
public class GsoManager {
    private static ResourceBundle rb = ResourceBundle.getBundle("com.dranolia.ldap.sys.config");
    private String prog = rb.getString("progname");
    private String adminName = rb.getString("tamuser");
    private char[] adminPassword = rb.getString("tamuserpass").toCharArray();
    private String configURLStr = rb.getString("tamconfigfile");
    private String webgroup = rb.getString("tamdefaultgroup");
    private PDMessages msgs = new PDMessages();
    private Locale locale = new Locale("ENGLISH", "US");
    public GsoManager() {
    }

    /**
     * public method get the resources that GSO can delegate.
     * @return the SSO resources, or null if listing them fails
     */
    public ArrayList getGSOSource() throws Exception {
        ArrayList gsoList = null;
        URL configURL = new URL(configURLStr);
        // Initialization and the context are created outside the try, so if they fail the
        // exception reaches the caller instead of producing null; a failed context shuts the API
        // down first.
        PDAdmin.initialize(prog, msgs);
        PDContext ctxt;
        try {
            ctxt = new PDContext(locale, adminName, adminPassword,
                                 configURL);
        } catch (Exception e) {
            PDAdmin.shutdown(msgs);
            throw e;
        }
        try {
            gsoList = PDSSOResource.listSSOResources(ctxt, msgs);
        } catch (Exception e) {
            return null;
        } finally {
            // The context is closed and the API shut down on both the success and the failure
            // path.
            ctxt.close();
            PDAdmin.shutdown(msgs);
        }
        return gsoList;
    }

    /**
     * public method get gso credential
     * @param appName application name, the GSO resource is appName + "GSO"
     * @param userName user id
     * @return the credential, or null if it cannot be read
     * @throws Exception
     */
    public GsoUser getGSOCred(String appName,String userName) throws Exception {
        URL configURL = new URL(configURLStr);
        GsoUser gu = new GsoUser();
        PDAdmin.initialize(prog, msgs);
        PDContext ctxt;
        try {
            ctxt = new PDContext(locale, adminName, adminPassword,
                                 configURL);
        } catch (Exception e) {
            PDAdmin.shutdown(msgs);
            throw e;
        }
        try {
            // The GSO resource name is appName with "GSO" appended, for example "mail" gives
            // "mailGSO". A null appName becomes "nullGSO".
            PDSSOCred pd = new PDSSOCred(ctxt, new StringBuffer(String.valueOf(appName)).append("GSO").toString(), "Web Resource", userName, msgs);
            gu.setAppName(appName);
            gu.setUid(userName);
            gu.setUserName(pd.getResourceUser());
            gu.setUserPass(new String(pd.getResourcePassword()));
        } catch (Exception e) {
            // If the credential cannot be read, the method returns null and the partly filled
            // GsoUser is dropped.
            return null;
        } finally {
            ctxt.close();
            PDAdmin.shutdown(msgs);
        }
        return gu;
    }
}
