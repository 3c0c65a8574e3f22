/*
 * Holds one staff record as plain strings and provides a name ordering used to sort lists of them.
 */
package com.apps.svcl.svclconnect.app.util;

import java.io.Serializable;
import java.util.Comparator;

public class AllStaffDetail implements Serializable {
    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters. Utility.GetStaffData never fills RecordId.
     */
    String RecordId;
    String BranchCode;
    String BranchName;
    String State;
    String StaffCode;
    String StaffName;
    String PhoneNumber;
    String Designation;
    String Department;

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String recordId) {
        RecordId = recordId;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getStaffCode() {
        return StaffCode;
    }

    public void setStaffCode(String staffCode) {
        StaffCode = staffCode;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String staffName) {
        StaffName = staffName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    /**
     * Sorts by name without regard to case by upper-casing both sides. "alice" comes before "Bob"
     * because "ALICE" < "BOB", whereas a plain compareTo would put "Bob" first, since 'B' is 66
     * and 'a' is 97. Both names must be non-null.
     */
    public static Comparator<AllStaffDetail> StaffNameComparator = (s1, s2) -> {

        String StaffName1 = s1.getStaffName().toUpperCase();
        String StaffName2 = s2.getStaffName().toUpperCase();

        //ascending order
        return StaffName1.compareTo(StaffName2);
    };

}
