/*
 * Unchecked exception for LDAP-layer failures; it can carry a message, a cause, both, or neither.
 */
package com.dranolia.ldap.exception;

public class LDAPException extends RuntimeException {

    public LDAPException(){
    }

    public LDAPException(String msg){
        super(msg);
    }

    public LDAPException(Throwable e){
        super(e);
    }

    public LDAPException(String msg, Throwable e){
        super(msg, e);
    }
}
