/*
 * Checks Tools' helpers on plain values, without a directory: encoding and decoding, splitting
 * into attribute values, sorting tables by a key, cutting DNs and filling absent keys.
 */
package com.dranolia.ldap.sys;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.directory.Attribute;

import org.junit.Test;

public class ToolsTest {
    private Tools tool = new Tools();

    @Test
    public void encodesFourDigitsACharacterAndBack() {
        // Each byte becomes its decimal value padded to four characters: s is 115 and a is 97,
        // which gives 0115 and 0097.
        assertEquals("01150097", tool.encrypt("sa"));
        assertEquals("zs123", tool.dencrypt(tool.encrypt("zs123")));
        // bytes above 127 are negative: "0-61"
        assertEquals("0-610-87", tool.encrypt("\u00e9"));
        assertEquals("\u00e9", tool.dencrypt("0-610-87"));
    }

    @Test
    public void splitsValuesOnCommaSpace() throws Exception {
        // Only a comma followed by a space separates values, so DNs keep their inner commas and
        // "a,b" stays one value.
        Attribute members = tool.trans("member", "uid=a,cn=users, uid=b,cn=users, uid=c");
        assertEquals(3, members.size());
        assertEquals("uid=b,cn=users", members.get(1));
        assertEquals("uid=c", members.get(2));
        assertEquals(1, tool.trans("cn", "a,b").size());
        assertEquals(0, tool.trans("cn", null).size());
    }

    @Test
    public void sortsEntriesBothWays() {
        List list = new ArrayList();
        String[] uids = { "b", "C", "a" };
        for (int i = 0; i < uids.length; i++) {
            Hashtable ht = new Hashtable();
            ht.put("uid", uids[i]);
            list.add(ht);
        }
        // The ascending order puts C after b, so the comparison ignores case.
        assertEquals("[{uid=a}, {uid=b}, {uid=C}]", tool.sort(list, "uid", true).toString());
        assertEquals("[{uid=C}, {uid=b}, {uid=a}]", tool.sort(list, "uid", false).toString());
        // With an empty key the expected order is the one the descending call just gave, so this
        // check depends on the calls before it.
        assertEquals("[{uid=C}, {uid=b}, {uid=a}]", tool.sort(list, "", true).toString());
    }

    @Test
    public void splitsDnsAndFillsMissingAttributes() {
        assertEquals("cn=users,o=chd", tool.getBaseDN("uid=a,cn=users,o=chd"));
        // A DN with a single component has an empty base and is its own short name.
        assertEquals("", tool.getBaseDN("o=chd"));
        assertEquals("uid=a", tool.getShortName("uid=a,cn=users,o=chd"));
        assertEquals("", tool.getShortName(""));
        assertEquals("o=chd", tool.getShortName("o=chd"));
        Hashtable ht = new Hashtable();
        ht.put("uid", "a");
        tool.cutNullValue(ht, new String[] { "uid", "mail" });
        assertEquals("a", ht.get("uid"));
        assertEquals("", ht.get("mail"));
    }
}
