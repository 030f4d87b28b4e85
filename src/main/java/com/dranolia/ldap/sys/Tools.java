/*
 * Helpers for directory data, with no shared state: one turns an object's text into a possibly
 * multi-valued Attribute, others fill and sort lists of Hashtable records by one key, encode a
 * string as four-character numeric blocks per byte and decode them back, and split a DN at its
 * first comma.
 */
package com.dranolia.ldap.sys;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

public class Tools {
    /**
     * Splits the text on ", " so "a, b, c" yields an attribute with values a, b and c; a null
     * object yields an attribute with no values.
     */
    public Attribute trans(String name, Object o) {
        Attribute at = new BasicAttribute(name);
        if (o != null) {
            String value = o.toString();
            // 判定是否多值
            if (value.indexOf(", ") >= 0) {
                while (value.indexOf(", ") >= 0) {
                    at.add(value.substring(0, value.indexOf(", ")));
                    value
                        = value.substring(value.indexOf(", ") + 2);
                }
                // Adds the piece after the last separator, which the loop leaves behind.
                at.add(value);
            } else {
                if (value == null || value.length() == 0) {
                    value = "";
                }
                at.add(value);
            }
        }
        return at;
    }

    /** 将ht中attrs列出的值为null的属性设置为长度为0的字符串*/
    public Hashtable cutNullValue(Hashtable ht, String[] attrs) {
        for (int i = 0; i < attrs.length; i++) {
            Object o = ht.get(attrs[i]);
            if (o == null) {
                ht.put(attrs[i], "");
            }
        }
        return ht;
    }

    /** 用冒泡法对哈希表列表进行排序*/
    public List sort(List dList, String compareItem, boolean order) {
        if (compareItem.length() == 0) {
            return dList;
        }
        Hashtable i_ht, j_ht;
        for (int i = 0; i < dList.size() - 1; i++) {
            for (int j = i + 1; j < dList.size(); j++) {
                i_ht = (Hashtable) dList.get(i);
                j_ht = (Hashtable) dList.get(j);
                if (order) { // true为顺序
                    if (i_ht.get(compareItem).toString().toLowerCase().compareTo(j_ht.get(compareItem).toString().toLowerCase()) > 0) {
                        this.swap(dList, i, j);
                    }
                } else {
                    if (i_ht.get(compareItem).toString().toLowerCase().compareTo(j_ht.get(compareItem).toString().toLowerCase()) < 0) {
                        this.swap(dList, i, j);
                    }
                }
            }
        }
        return dList;
    }
    /** 交换*/
    private List swap(List dList, int i, int j) {
        Hashtable tmpHt = (Hashtable) dList.get(i);
        dList.set(i, dList.get(j));
        dList.set(j, tmpHt);
        return dList;
    }

    /** 用四位的整数来表示字符串中的每一个字符。不考虑中英字之分*/
    public String encrypt(String oldStr) {
        String result;
        byte b;
        // Bytes come from the platform default charset, so decoding must use the same one.
        byte[] dd = oldStr.getBytes();
        Vector v = new Vector();
        for (int i = 0; i < dd.length; i++) {
            b = dd[i];
            // Each byte becomes its signed decimal padded to four characters, e.g. 7 gives "0007"
            // and -23 gives "0-23".
            v.add(this.addZero(b));
        }
        // Vector.toString gives "[a, b]"; removing ", " and then the brackets leaves the blocks
        // joined.
        result = v.toString().replaceAll(", ", "");
        return result.substring(1, result.length() - 1);
    }

    /** 对字符串进行解密*/
    public String dencrypt(String oldStr) {
        String s;
        // Decodes four-character blocks; the last block is handled after the loop.
        byte[] b = new byte[oldStr.length() / 4];
        int i = 0;
        while (oldStr.length() > 4) {
            s = oldStr.substring(0, 4);
            b[i] = new Integer(this.subZero(s)).byteValue();
            oldStr = oldStr.substring(4);
            i++;
        }
        b[i] = new Integer(this.subZero(oldStr)).byteValue();
        return new String(b);
    }

    /** 添零*/
    private String addZero(byte b) {
        String result = Integer.toString(b);
        while (result.length() < 4) {
            result = new StringBuffer("0").append(result).toString();
        }
        return result;
    }

    /** 减零*/
    private String subZero(String s) {
        // Leading zeros are stripped before parsing, so "0-23" becomes "-23".
        while (s.charAt(0) == '0') {
            s = s.substring(1);
        }
        return s;
    }

    /** 获得DN的位置部分*/
    public String getBaseDN(String dn) {
        // For "cn=x,ou=y" this returns "ou=y"; a DN with no comma gives "".
        String baseDN = "";
        if (dn != null && dn.length() > 0) {
            if (dn.indexOf(",") >= 0) {
                baseDN = dn.substring(dn.indexOf(",") + 1);
            }
        }
        return baseDN;
    }

    /** DN的短名部分*/
    public String getShortName(String dn) {
        String shortName = "";
        if (dn != null && dn.length() > 0) {
            // For "cn=x,ou=y" this returns "cn=x"; a DN with no comma is returned whole.
            shortName = dn.indexOf(",") >= 0 ? dn.substring(0, dn.indexOf(",")) : dn;
        }
        return shortName;
    }

    private String changeToDN(String abreName, String dnSepa) {
        return "";
    }

}
