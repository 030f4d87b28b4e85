package com.dranolia.ldap;

import com.dranolia.ldap.exception.LDAPException;
import com.dranolia.ldap.sys.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: ldap</p>
 * <p>Description: 操纵部门数据的接口</p>
 */
public class DepartmentDAO{

  public static final String FULL_NAME = "fullname";   //  部门全名
  public static final String DEPT_ID = "ouid";         //  部门编号
  public static final String DEPT_NAME = "ou";         //  部门单元名称 
  public static final String DISPLAY_NAME = "cn";      //  部门显示名称
  public static final String PARENT_DEPT_NAME = "pou"; //  上级部门单元名称 
  public static final String MEMBERS = "member";        //  部门成员
  public static final String ALL_MEMBERS = "uniquemember";//部门所有成员 包括兼任
  public static final String MANAGER = "manager";      //  部门管理者 
  public static final String DEPT_CODE = "departmentnumber";  //  部门代码
  public static final String DEPT_TYPE = "depttype";   //  部门类型


  /**
   * 根据目录baseDN条件，部门查询过滤条件查找部门
   * @param base String
   * @param filter String
   * @return List
   */
  private List findDept(String base,String filter){
    if (base.length() == 0) base = EntriesManager.orgroot;
    //生成查询过滤条件和查询条件
    if (filter.length() > 0){      
      filter = new StringBuffer("(&").
               append(filter).
               append(ORG_FILTER).
               append(")").toString();
    }
    else{
      filter = ORG_FILTER;
    }
    List dList = new ArrayList();
    EntriesManager entry = new EntriesManager();
    try{
      dList = entry.findEntry(base, filter);
      //sort
      if (dList.size() > 1){
        Tools tool = new Tools();
        dList = tool.sort(dList, DEPT_ID, true);
      }      
    }catch(Exception e){
      String errMsg =
        new StringBuffer("Exception:").
        append(e.toString()).
        append(" in method of com.dranolia.ldap.DepartmentDAO.findDept").toString();
      System.out.println(errMsg);
      e.printStackTrace();
      throw new LDAPException(errMsg,e);
    }
    return dList;
  }

  /**
   * 公共查询接口，可接受任何查询条件查询
   * @param filter 查询过滤条件
   * @return List
   */
  public List findDept(String filter){
    if (filter.length() == 0)
      return new ArrayList();
    return findDept("", filter);
  }

  /**
   * 取得所有部门,包括子部门
   * @return List
   */
  public List getAllDepartments(){
    return findDept("", "");
  }

  /**
   * 根据部门全名，取得所有的子部门
   * @param deptFullName String
   * @return List
   */
  public List getAllChildren(String deptFullName){
    if (deptFullName.length() == 0)
      return new ArrayList();
    return findDept(deptFullName,"");
  }

  /**
   * 根据部门全名，取得直接子部门
   * @param deptFullName String
   * @return List
   */
  public List getChildren(String deptFullName){
    if (deptFullName.length() == 0)
      return new ArrayList();
    String filter = new StringBuffer("(").
                             append(PARENT_DEPT_NAME).
                             append("=").
                             append(escapeFilterValue(deptFullName)).
                             append(")").toString();
    return findDept(deptFullName, filter);
  }

  /**
   * 根据部门类型和初始baseDN取出部门
   * @param ouFullName String
   * @param deptType String
   * @return List
   */
  public List getDepartmentsByDepttype(String ouFullName,String deptType){
    if (deptType.length() == 0) 
      return new ArrayList();
    String filter = "";
    
    if (deptType.indexOf(",") != -1){
      //多种部门类型
      String[] types = deptType.split(",");
      for(int i = 0 ; i < types.length ; i ++){
        filter = new StringBuffer(filter).
                 append("(").
                 append(DEPT_TYPE).
                 append("=").
                 append(escapeFilterValue(types[i])).
                 append(")").toString();
      }
      filter = new StringBuffer("(|").
               append(filter).
               append(")").toString();
    }
    else{
      //一种部门类型
      filter = new StringBuffer("(").
               append(DEPT_TYPE).
               append("=").
               append(escapeFilterValue(deptType)).
               append(")").toString();
    }
    List dList = new ArrayList();
    try{
      dList = findDept(ouFullName, filter);
    }catch(Exception e){
	    dList = new ArrayList();
    }
    return dList;
  }

  /**
   * 根据部门类型取出单位
   * @param deptType String
   * @return List
   */
  public List getDepartmentsByDepttype(String deptType){
    if (deptType.length() == 0) return new ArrayList();
    return getDepartmentsByDepttype("",deptType);
  }

  /**
   * 取得单位ByID
   * @param deptID String
   * @return Map
   */
  public Map getDepartmentByID(String deptID){
    if (deptID.length() == 0) return null;
    String filter = new StringBuffer("(").
                    append(DEPT_ID).
                    append("=").
                    append(escapeFilterValue(deptID)).
                    append(")").toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 取得单位
   * @param deptFullName String
   * @return Map
   */
  public Map getDepartmentByName(String deptFullName){
    if(! deptFullName.toLowerCase().endsWith(EntriesManager.orgroot))
      return null;
    Tools tool = new Tools();
    String base = tool.getBaseDN(deptFullName);

    String filter =
        new StringBuffer("(&(").
        append(escapeRdnFilter(tool.getShortName(deptFullName))).
        append(")").
        append("(").append(PARENT_DEPT_NAME).append("=").append(escapeFilterValue(base)).append("))").
        toString();
    List dList = findDept(base, filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据单位代码取得单位
   * @param deptCode String
   * @return Map
   */
  public Map getDeptByDeptCode(String deptCode){
    if (deptCode.length() == 0) return null;
    String filter =
        new StringBuffer("(").
        append(DEPT_CODE).
        append("=").
        append(escapeFilterValue(deptCode)).
        append(")").toString();
    List dList = findDept("",filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据单位ID取它的上级单位
   * @param deptID String
   * @return Map
   */
  public Map getParentDeptByID(String deptID){
    if (deptID.length() <= 4) return null;
    deptID = deptID.substring(0,deptID.length()-2);

    String filter =
        new StringBuffer("(").
        append(DEPT_ID).
        append("=").
        append(escapeFilterValue(deptID)).
        append(")").toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?    
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据单位全名取它的上级单位
   * @param deptFullName String
   * @return Map
   */
  public Map getParentDeptByName(String deptFullName){
    if (! deptFullName.toLowerCase().
        endsWith(new StringBuffer(",").append(EntriesManager.orgroot).toString()))
        return null;

    String deptRDN =
        deptFullName.substring(0,deptFullName.length()
                               - EntriesManager.orgroot.length() -1);
    if (deptRDN.length() == 0) return null;
    if (deptRDN.indexOf(',') == -1) return null;
    deptRDN = deptRDN.substring(deptRDN.indexOf(',') + 1);
    String pou = "";
    if(deptRDN.indexOf(',') != -1){       //只返回下一级
      pou = new StringBuffer(deptRDN.substring(deptRDN.indexOf(',') + 1)).
            append(",").append(EntriesManager.orgroot).toString();
    }
    else{
      pou = EntriesManager.orgroot;
    }
    
    if (deptRDN.indexOf(',') != -1){
      deptRDN = deptRDN.substring(0,deptRDN.indexOf(','));
    }

    String filter = new StringBuffer("(&(").
                    append(escapeRdnFilter(deptRDN)).
                    append(")").
                    append("(").append(PARENT_DEPT_NAME).append("=").append(escapeFilterValue(pou)).append("))").
                    toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?    
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据单位ID取其所属的根单位
   * @param deptID String
   * @return Map
   */
  public Map getRootDeptByID(String deptID){
    if (deptID.length() < 4) return null;

    if (deptID.length() >=4)
      deptID = deptID.substring(0,4);


    String filter =
        new StringBuffer("(").
        append(DEPT_ID).
        append("=").
        append(escapeFilterValue(deptID)).
        append(")").toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据单位全名取它的所属的根单位
   * @param deptFullName String
   * @return Map
   */
  public Map getRootDeptByName(String deptFullName){
    if (! deptFullName.toLowerCase().
        endsWith(new StringBuffer(",").append(EntriesManager.orgroot).toString()))
        return null;

    String deptRDN = deptFullName.substring(0,deptFullName.length()
                               - EntriesManager.orgroot.length() -1);
    if (deptRDN.length() == 0) return null;

    if (deptRDN.indexOf(",") != -1)
      deptRDN = deptRDN.substring(deptRDN.lastIndexOf(",") + 1);

    String filter =
        new StringBuffer("(&(").
        append(escapeRdnFilter(deptRDN)).append(")").
        append("(").
        append(PARENT_DEPT_NAME).
        append("=").
        append(EntriesManager.orgroot).
        append("))").toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 根据部门类型获取权属单位
   * @param deptType String
   * @return List
   */
  public List getRootDeptsByDepttype(String deptType){
    if (deptType.length() == 0) return new ArrayList();
    //取根单位,该类型部门
    String filter =
        new StringBuffer("(&(").
        append(DEPT_TYPE).
        append("=").
        append(escapeFilterValue(deptType)).
        append(")").
        append("(").
        append(PARENT_DEPT_NAME).
        append("=").
        append(EntriesManager.orgroot).
        append("))").toString();
    List dList = new ArrayList();
    try{
      dList = findDept("",filter);
    }catch(Exception e){
      dList = new ArrayList();
    }
    return dList;
  }

  private static final String ORG_FILTER =
      "(&(objectclass=organizationOfGroup)(!(ouid=00*)))";

  /**
   * 按RFC 4515对过滤条件中的值进行转义
   * @param value String
   * @return String
   */
  private static String escapeFilterValue(String value){
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++){
      char c = value.charAt(i);
      switch (c){
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\u0000': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * 转义形如 attr=value 的相对名称，用作过滤条件
   * @param rdn String
   * @return String
   */
  private static String escapeRdnFilter(String rdn){
    int pos = rdn.indexOf('=');
    if (pos < 0) return escapeFilterValue(rdn);
    return new StringBuffer(escapeFilterValue(rdn.substring(0, pos))).
           append("=").
           append(escapeFilterValue(rdn.substring(pos + 1))).toString();
  }

  /**
   * 取得符合部门过滤条件的部门的所有成员（包括兼任），按uid排序
   * @param base String
   * @param deptFilter String
   * @return List
   */
  private List getDeptMembers(String base,String deptFilter){
    if (deptFilter.length() == 0) return new ArrayList();
    List dList = new ArrayList();
    try{
      //获取该单位成员
      dList = findUserBySth(base, deptFilter);
      //sort
      if (dList.size() > 1){
        Tools tool = new Tools();
        dList = tool.sort(dList, "uid", true);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return dList;
  }

  /**
   * 取得符合部门过滤条件的部门的正式成员，按uid排序
   * @param base String
   * @param deptFilter String
   * @return List
   */
  private List getOfficialDeptMembers(String base,String deptFilter){
    if (deptFilter.length() == 0) return new ArrayList();
    List dList = new ArrayList();
    try{
      //获取该单位成员
      dList = findOfficialUserBySth(base, deptFilter);
      //sort
      if (dList.size() > 1){
        Tools tool = new Tools();
        dList = tool.sort(dList, "uid", true);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return dList;
  }

  /**
   * 取得所有部门成员资料By单位ID
   * @param deptID String
   * @return List
   */
  public List getDeptMembersByID(String deptID){
    if (deptID.length() == 0) return new ArrayList();
    String filter = new StringBuffer("(").
                    append(DEPT_ID).
                    append("=").
                    append(escapeFilterValue(deptID)).
                    append(")").toString();

    return getDeptMembers("", filter);
  }

  /**
   * 取得部门正式成员资料By单位ID
   * @param deptID String
   * @return List
   */
  public List getOfficialDeptMembersByID(String deptID){
    if (deptID.length() == 0) return new ArrayList();
    String filter =
        new StringBuffer("(").
        append(DEPT_ID).
        append("=").
        append(escapeFilterValue(deptID)).
        append(")").toString();
    return getOfficialDeptMembers("", filter);
  }

  /**
   * 取得所有部门成员资料By单位代码
   * @param deptCode String
   * @return List
   */
  public List getDeptMembersByDeptCode(String deptCode){
    if (deptCode.length() == 0) return new ArrayList();
    String filter = new StringBuffer("(").
                    append(DEPT_CODE).
                    append("=").
                    append(escapeFilterValue(deptCode)).
                    append(")").toString();
    return getDeptMembers("", filter);
  }

  /**
   * 取得部门正式成员资料By单位代码
   * @param deptCode String
   * @return List
   */
  public List getOfficialDeptMembersByDeptCode(String deptCode){
    if (deptCode.length() == 0) return new ArrayList();
    String filter = new StringBuffer("(").
                    append(DEPT_CODE).
                    append("=").
                    append(escapeFilterValue(deptCode)).
                    append(")").toString();
    return getOfficialDeptMembers("", filter);
  }

  /**
   * 取得所有部门成员资料By单位全名
   * @param deptFullName String
   * @return List
   */
  public List getDeptMembersByName(String deptFullName){
    if (deptFullName.length() == 0) return new ArrayList();
    Tools tool = new Tools();
    String base = tool.getBaseDN(deptFullName);
    String filter = new StringBuffer("(&(").
                    append(escapeRdnFilter(tool.getShortName(deptFullName))).
                    append(")").
                    append("(").
                    append(PARENT_DEPT_NAME).
                    append("=").
                    append(escapeFilterValue(base)).
                    append("))").toString();
    return getDeptMembers(base, filter);
  }

  /**
   * 取得部门正式成员资料By单位全名
   * @param deptFullName String
   * @return List
   */
  public List getOfficialDeptMembersByName(String deptFullName){
    if (deptFullName.length() == 0) return new ArrayList();
    Tools tool = new Tools();
    String base = tool.getBaseDN(deptFullName);
    String filter = new StringBuffer("(&(").
                    append(escapeRdnFilter(tool.getShortName(deptFullName))).
                    append(")").
                    append("(").
                    append(PARENT_DEPT_NAME).
                    append("=").
                    append(escapeFilterValue(base)).
                    append("))").toString();
    return getOfficialDeptMembers(base, filter);
  }

  /**
   * getUserDept--仅获取他所属单位的正式部门，不包括副单位
   * @param userID String
   * @return Map
   */
  public Map getUserDept(String userID){
    if (userID.length() == 0) return null;
    String filter =
        new StringBuffer("(").
        append(MEMBERS).
        append("=uid=").
        append(escapeFilterValue(userID)).
        append(",").
        append(EntriesManager.userroot).
        append(")").toString();
    List dList = findDept("", filter);
    return dList != null && dList.size() > 0 ?
           (Hashtable)dList.get(0) :
           null;
  }

  /**
   * 取出该用户所属的部门列表,包括其他部门。
   * @param userID String
   * @return List
   */
  public List getUserDeptList(String userID){
    if (userID.length() == 0) return null;
    String filter =
        new StringBuffer("(").
        append(ALL_MEMBERS).
        append("=uid=").
        append(escapeFilterValue(userID)).
        append(",").
        append(EntriesManager.userroot).
        append(")").toString();
    return findDept("", filter);
  }

  /**
   * 取出单位的类型By单位全名
   * @param deptFullName String
   * @return String
   */
  public String getDeptTypeByName(String deptFullName){
    if (deptFullName.length() == 0) return "";
    String dType = "";
    Map dept = getDepartmentByName(deptFullName);
    if (dept != null)
       dType = dept.get(DEPT_TYPE).toString();

    return dType;
  }

  /**
     * 根据目录baseDN条件和部门查询过滤条件查找部门的所有成员（包括兼任）
     * @param Base String
     * @param filter String
     * @return List
     */
    private List findUserBySth(String Base, String filter) throws Exception{
      List depList = findDept(Base,filter);
      String userFilter = "";
      if(depList != null){ //找到该单位的所有用户
        Tools tool = new Tools();
        for(int i = 0 ; i < depList.size();i ++){
          Hashtable ht = (Hashtable)depList.get(i);
          Object o = ht.get(ALL_MEMBERS);

          if (o != null && o.toString().replaceAll(" ","").length() > 0){
            String[] member = o.toString().split(", ");
            for(int j = 0 ; j < member.length;j++){
              userFilter = new StringBuffer(userFilter).
                           append("(").
                           append(tool.getShortName(member[j])).
                           append(")").toString();
            }
          }
        }
        userFilter = new StringBuffer("(|").append(userFilter).append(")").toString();
        EntriesManager entry = new EntriesManager();
        return entry.findEntry(EntriesManager.userroot, userFilter);
      }
      else{
        return new ArrayList();
      }
    }
    /**
     * 根据目录baseDN条件和部门查询过滤条件查找部门的正式成员
     * @param Base String
     * @param filter String
     * @return List
     */
    private List findOfficialUserBySth(String Base, String filter) throws Exception{
      List depList = findDept(Base,filter);
      String userFilter = "";
      if(depList != null){ //找到该单位的正式用户
        Tools tool = new Tools();
        for(int i = 0 ; i < depList.size();i ++){
          Hashtable ht = (Hashtable)depList.get(i);
          Object o = ht.get(MEMBERS);

          if (o != null && o.toString().replaceAll(" ","").length() > 0){
            String[] member = o.toString().split(", ");
            for(int j = 0 ; j < member.length;j++){
              userFilter = new StringBuffer(userFilter).
                           append("(").
                           append(tool.getShortName(member[j])).
                           append(")").toString();
            }
          }
        }
        userFilter = new StringBuffer("(|").append(userFilter).append(")").toString();
        EntriesManager entry = new EntriesManager();
        return entry.findEntry(EntriesManager.userroot, userFilter);
      }
      else{
        return new ArrayList();
      }
    }
}
