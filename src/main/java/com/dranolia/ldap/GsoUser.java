/*
 * Holds one single sign-on credential: application name, user id, and the resource user name and
 * password, each an empty string until a setter replaces it.
 */
package com.dranolia.ldap;

public class GsoUser {
    private String appName = "";
    private String uid = "";
    private String userName = "";
    private String userPass = "";
    public GsoUser() {
    }

    /**
     * Each setter stores the given reference as-is, so passing null replaces the empty default.
     */
    public void setAppName(String an){
        this.appName = an;
    }

    public void setUid(String u){
        this.uid = u;
    }

    public void setUserName(String un){
        this.userName = un;
    }

    public void setUserPass(String up){
        this.userPass = up;
    }

    public String getAppName(){
        return this.appName;
    }

    public String getUid(){
        return this.uid;
    }

    public String getUserName(){
        return this.userName;
    }

    public String getUserPass(){
        return this.userPass;
    }
}
