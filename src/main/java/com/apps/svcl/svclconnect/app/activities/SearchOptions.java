/*
 * Shows a menu of staff search categories and, on a tap, opens StaffList with a staff list, a
 * category code and a header text. onCreate loads the full staff list once from
 * Utility.GetStaffData into allStaffDetails, and OnClick depends on that load having run. Most
 * categories pass the whole list and leave any filtering to StaffList, while the cashier, branch
 * manager and support categories filter it here first. setDataInArrayList separately collects Head
 * Office names and their distinct designations.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.util.AllStaffDetail;
import com.apps.svcl.svclconnect.app.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchOptions extends BaseActivity {

    /**
     * Full staff list shared by every click branch; it is replaced, not appended to, in onCreate.
     */
    List<AllStaffDetail> allStaffDetails = new ArrayList<>();
    /**
     * Filled only by setDataInArrayList, together with allDesignationList below.
     */
    ArrayList<String> allNamesList = new ArrayList<>();
    ArrayList<String> allDesignationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_options);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If the package lookup fails, the exception is only logged and the version label keeps
        // its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            TextView appVersion = findViewById(R.id.appVersionTextView);
            appVersion.setText("Ver - "+(versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An empty title keeps the toolbar from showing any text.
        getSupportActionBar().setTitle("");

        // Must run before any click, since every OnClick branch reads allStaffDetails.
        allStaffDetails = Utility.GetStaffData();
        setDataInArrayList(1);
    }

    /**
     * Only a check value of 1 does anything; any other value leaves both lists as they were.
     */
    public void setDataInArrayList(int check) {
        if(check == 1)
        {
            // Clearing first makes a repeated call rebuild the lists instead of adding duplicates.
            allNamesList.clear();
            allDesignationList.clear();
            // Collect Head Office names and their distinct designations
            for(int i=0;i<allStaffDetails.size();i++)
            {

                // Exact, case-sensitive match, so "head office" or "Head Office " with a trailing
                // space is skipped.
                if (allStaffDetails.get(i).getBranchName().equals("Head Office")) {

                    // Designations are de-duplicated but names are not: three Head Office entries
                    // with designations Manager, Manager and Clerk give designations [Manager,
                    // Clerk] and three names.
                    if(!allDesignationList.contains(allStaffDetails.get(i).getDesignation()))
                        allDesignationList.add(allStaffDetails.get(i).getDesignation());
                    allNamesList.add(allStaffDetails.get(i).getStaffName());
                }
            }
        }
    }

    /**
     * Chooses the category by view id; an id matching no case leaves intent null and starts
     * nothing.
     */
    public void OnClick(View v) {
        int id = v.getId();
        Intent intent = null;

        switch (id){
            case R.id.searchHOLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                // The cast selects the Serializable overload of putExtra, so the list and every
                // AllStaffDetail in it must be serializable when the intent is sent.
                intent.putExtra("listData",(Serializable)allStaffDetails);
                // The category travels as a string code, "1" to "10", paired with the header text
                // on the next line.
                intent.putExtra("check","1");
                intent.putExtra("text","Search HO");
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchBranchLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","2");
                intent.putExtra("text","Search Branch");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchStateLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","3");
                intent.putExtra("text","Search State");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchZoneLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","4");
                intent.putExtra("text","Search for ZM");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchDMLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","5");
                intent.putExtra("text","Search for DM");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchAMLinearLayout :
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","6");
                intent.putExtra("text","Search for AM");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchCashierLinearLayout :
                List<AllStaffDetail> cashierList = new ArrayList<>();
                // Cashiers are staff outside Head Office whose designation contains "Cashier",
                // case-sensitively: "Senior Cashier" at a branch is kept, a Head Office "Cashier"
                // is not.
                for(int i = 0; i< allStaffDetails.size(); i++) {
                    if(!(allStaffDetails.get(i).getBranchName().equals("Head Office"))) {
                        if(allStaffDetails.get(i).getDesignation().contains("Cashier")) {
                            // Prints each matched name to standard output.
                            System.out.println("Staff Name : " + allStaffDetails.get(i).getStaffName());
                            cashierList.add(allStaffDetails.get(i));
                        }
                    }
                }

                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)cashierList);
                intent.putExtra("check","7");
                intent.putExtra("text","Search for Cashier");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchBMLinearLayout :
                List<AllStaffDetail> branchManagerList = new ArrayList<>();
                for(int i =0;i< allStaffDetails.size();i++) {
                    // Branch managers come from every branch, Head Office included, and the
                    // substring test also keeps titles such as "Assistant Branch Manager".
                    if(allStaffDetails.get(i).getDesignation().contains("Branch Manager")) {
                        branchManagerList.add(allStaffDetails.get(i));
                    }
                }

                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)branchManagerList);
                intent.putExtra("check","8");
                intent.putExtra("text","Search for BM");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchSupportLinearLayout :
                List<AllStaffDetail> supportStaffList = new ArrayList<>();
                for(AllStaffDetail allStaffDetail : allStaffDetails) {
                    // Support staff are chosen only by a branch name containing "State Office";
                    // designation is not checked.
                    if(allStaffDetail.getBranchName().contains("State Office"))
                    {
                        supportStaffList.add(allStaffDetail);
                    }

                }

                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)supportStaffList);
                intent.putExtra("check","9");
                intent.putExtra("text","Search for Support");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;

            case R.id.searchAuditLinearLayout :
                // Audit, like the HO, Branch, State, ZM, DM and AM options, passes the unfiltered
                // list.
                intent = new Intent(SearchOptions.this,StaffList.class);
                intent.putExtra("listData",(Serializable)allStaffDetails);
                intent.putExtra("check","10");
                intent.putExtra("text","Search for Audit");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                break;
        }
    }
}
