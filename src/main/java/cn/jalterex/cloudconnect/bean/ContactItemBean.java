/*
 * Wraps one entry of a contacts list. Each constructor stores a single payload (a User, Dept,
 * Corporation, Department or Employee) together with a type tag from the caller, and leaves the
 * other payload fields null. The tag is not derived from the payload, so callers must pass the
 * constant that matches what they wrap. isGeneral records which family the payload came from: true
 * for User and Dept, false for the three response-bean types.
 */
package cn.jalterex.cloudconnect.bean;

import cn.jalterex.cloudconnect.account.bean.GetContactsResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.User;

public class ContactItemBean {
    /**
     * The values 0, 1 and 2 tag department, company and user items; the constructors and setType
     * store whichever value the caller supplies.
     */
    public static int DEPT_TYPE = 0;
    public static int COMPANY_TYPE = 1;
    public static int USER_TYPE = 2;

    private int type;
    private User user;
    private Dept dept;

    private GetDepartmentResponseBean.Department department;
    private GetContactsResponseBean.Corporation corporation;
    /**
     * Set by each constructor; setGeneral can change it later without changing which payload is
     * held.
     */
    private boolean isGeneral;

    private GetDepartmentResponseBean.Employee employee;

    public GetDepartmentResponseBean.Employee getEmployee() {
        return employee;
    }

    public void setEmployee(GetDepartmentResponseBean.Employee employee) {
        this.employee = employee;
    }

    public GetDepartmentResponseBean.Department getDepartment() {
        return department;
    }

    public void setDepartment(GetDepartmentResponseBean.Department department) {
        this.department = department;
    }

    public GetContactsResponseBean.Corporation getCorporation() {
        return corporation;
    }

    public void setCorporation(GetContactsResponseBean.Corporation corporation) {
        this.corporation = corporation;
    }

    public boolean isGeneral() {
        return isGeneral;
    }

    public void setGeneral(boolean general) {
        isGeneral = general;
    }

    public ContactItemBean(User user, int type) {
        this.user = user;
        this.type = type;
        this.isGeneral = true;
    }

    public ContactItemBean(Dept dept, int type) {
        this.dept = dept;
        this.type = type;
        this.isGeneral = true;
    }

    /**
     * A company item from the contacts response; isGeneral is false, unlike the User and Dept
     * constructors.
     */
    public ContactItemBean(GetContactsResponseBean.Corporation corporation,int type){
        this.corporation = corporation;
        this.type = type;
        this.isGeneral = false;
    }

    public ContactItemBean(GetDepartmentResponseBean.Department department,int type){
        this.department = department;
        this.type = type;
        this.isGeneral = false;
    }

    public ContactItemBean(GetDepartmentResponseBean.Employee employee,int type){
        this.employee = employee;
        this.type = type;
        this.isGeneral = false;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the tag does not swap the payload, so afterwards getType and the non-null getter
     * can disagree.
     */
    public void setType(int type) {
        this.type = type;
    }
}
