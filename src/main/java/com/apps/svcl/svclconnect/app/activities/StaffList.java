/*
 * Shows a filterable staff directory whose layout and filters depend on the integer "check" extra.
 * Each case of that value loads the full staff list from the "listData" intent extra, often
 * narrows it by branch name, state, department or designation, and passes the result to
 * setDataForNameSearch. That method builds a fresh RecyclerViewAdapter and hooks the name box to
 * it. Spinner callbacks clear and refill shared fields (stateList, branches, designations,
 * filteredList, reFilteredList, searchViewList) and then rebind the list, so later callbacks
 * depend on what earlier ones left there, notably SelectedState and the branch spinner's current
 * selection. Clearing restarts the activity with its original intent instead of resetting these
 * fields.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.HintSpinner.HintAdapter;
import com.apps.svcl.svclconnect.app.HintSpinner.HintSpinner;
import com.apps.svcl.svclconnect.app.util.AllStaffDetail;
import com.apps.svcl.svclconnect.app.util.GetCallListener;
import com.apps.svcl.svclconnect.app.util.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class StaffList extends BaseActivity {

    TextView titleTextView;
    LinearLayout departmentLinearLayout, stateLinearLayout, branchLinearLayout, designationLinearLayout, clearLinearLayout;
    AutoCompleteTextView nameEditText;
    RecyclerView dataRecyclerView;
    Spinner departmentSpinner, stateSpinner, branchSpinner, designationSpinner;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Full record list read from the "listData" extra by whichever setup method the check value
     * picks; every later filter scans it again instead of narrowing an earlier result.
     */
    List<AllStaffDetail> allStaffDetails;
    /**
     * First-level subset for the current screen, such as Head Office rows, one state's rows or
     * rows with one designation; state callbacks clear and refill it in place.
     */
    List<AllStaffDetail> filteredList = new ArrayList<>();
    /**
     * Head Office mode only: rows of the chosen department, used as the source when a designation
     * is then picked.
     */
    List<AllStaffDetail> reFilteredList = new ArrayList<>();
    /**
     * The list most recently bound by the department, designation and Area Manager state filters;
     * each of those callbacks clears it first so no earlier selection carries over.
     */
    List<AllStaffDetail> searchViewList = new ArrayList<>();
    /**
     * Distinct states, sorted case-insensitively; setup methods append to it without clearing,
     * which holds because each one runs once per activity start.
     */
    List<String> stateList = new ArrayList<>();
    List<String> branches = new ArrayList<>();
    /**
     * Spinner entries for designations. setDesignationWithCheck and
     * setDesignationWithCheckForState replace this field with a new list object, so the
     * designation spinner is rebuilt afterwards to receive the new entries.
     */
    List<String> designations = new ArrayList<>();
    List<String> departments = new ArrayList<>();
    /**
     * Text of the last chosen state, empty until a state is picked; modes 2, 3, 5 and 6 of
     * setDesignationWithCheck compare records against it.
     */
    String SelectedState = "";
    /**
     * Screen mode from the "check" extra; a value outside 1 to 10 matches no case, so no filter
     * rows are shown and no list is bound.
     */
    int check;

    HintSpinner<String> hintDepartmentSpinner, hintBranchSpinner, hintDesignationSpinner, designationHintSpinner;
    /**
     * Starts the call directly through ACTION_CALL with a "tel:" URI rather than opening the
     * dialer, which on Android needs the CALL_PHONE permission at run time.
     */
    GetCallListener getCallListener = number -> {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list2);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The toolbar's own title is blanked because titleTextView shows the heading taken from
        // the "text" extra.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(getIntent().getStringExtra("text"));
        // Must follow setContentView, since initializeViews looks up every view by id in that
        // layout.
        initializeViews();
    }

    public void initializeViews() {
        nameEditText = findViewById(R.id.nameEditText);
        clearLinearLayout = findViewById(R.id.clearLinearLayout);
        dataRecyclerView = findViewById(R.id.dataRecyclerView);
        departmentSpinner = findViewById(R.id.departmentSpinner);
        stateSpinner = findViewById(R.id.stateSpinner);
        branchSpinner = findViewById(R.id.branchSpinner);
        designationSpinner = findViewById(R.id.designationSpinner);
        departmentLinearLayout = findViewById(R.id.departmentLinearLayout);
        stateLinearLayout = findViewById(R.id.stateLinearLayout);
        branchLinearLayout = findViewById(R.id.branchLinearLayout);
        designationLinearLayout = findViewById(R.id.designationLinearLayout);
        // The extra arrives as a string and is parsed here; a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        check = Integer.valueOf(getIntent().getStringExtra("check"));
        // Each case makes visible only the filter rows it uses and then runs its own setup; rows
        // not named keep their layout visibility.
        switch (check) {
            case 1: //Head Office
                departmentLinearLayout.setVisibility(View.VISIBLE);
                designationLinearLayout.setVisibility(View.VISIBLE);
                clearLinearLayout.setVisibility(View.VISIBLE);
                // Must run before setItemSelectedListener: it fills departments and designations
                // and creates recyclerViewAdapter, all of which the spinner callbacks use.
                setDataInSpinnersForHO();
                setItemSelectedListener();
                break;
            case 2: //Branch
                stateLinearLayout.setVisibility(View.VISIBLE);
                branchLinearLayout.setVisibility(View.VISIBLE);
                designationLinearLayout.setVisibility(View.VISIBLE);
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataInSpinnersForBranch();
                break;
            case 3: //State
                stateLinearLayout.setVisibility(View.VISIBLE);
                branchLinearLayout.setVisibility(View.VISIBLE);
                designationLinearLayout.setVisibility(View.VISIBLE);
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataInSpinnersForState();
                break;
            case 4: //Zone
                setDataForZone();
                break;
            case 5: //Divisional Manager
                setDataForDM();
                break;
            case 6: //Area Manager
                stateLinearLayout.setVisibility(View.VISIBLE);
                // Emptied so the Area Manager rows added by setDataForAM start from nothing.
                filteredList.clear();
                setDataForAM();
                break;
            case 7: //Cashier
                stateLinearLayout.setVisibility(View.VISIBLE);
                branchLinearLayout.setVisibility(View.VISIBLE);
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataInSpinnersForCashier();
                break;
            case 8: //Branch Manager
                stateLinearLayout.setVisibility(View.VISIBLE);
                branchLinearLayout.setVisibility(View.VISIBLE);
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataInSpinnersForBranchManager();
                break;
            case 9: //Support Staff
                stateLinearLayout.setVisibility(View.VISIBLE);
                // The state spinner is built first, then setDataForSupport binds the whole list; a
                // later state choice replaces it with that state's rows.
                setDataInSpinnersForStateForSupportStaff();
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataForSupport();
                break;
            case 10: //Audit Staff
                clearLinearLayout.setVisibility(View.VISIBLE);
                setDataForAudit();
                break;
        }
    }

    /**
     * Keeps only rows whose branch name is exactly "Head Office", collecting distinct departments
     * in first-seen order and distinct designations in sorted order, and binds plain ArrayAdapters
     * that setItemSelectedListener later swaps for hint spinners.
     */
    public void setDataInSpinnersForHO() {
        // Unchecked cast: the extra must be a serialized List of AllStaffDetail; if it is absent
        // the result is null and the loop below fails.
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        designations.clear();
        departments.clear();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            if (allStaffDetail.getBranchName().equals("Head Office")) {
                filteredList.add(allStaffDetail);
                if (!designations.contains(allStaffDetail.getDesignation())) {
                    designations.add(allStaffDetail.getDesignation());
                    // Sorting after every new entry keeps the list ordered as it grows; adding
                    // "Officer" to ["clerk", "Manager"] yields ["clerk", "Manager", "Officer"]
                    // because case is ignored.
                    Collections.sort(designations, String::compareToIgnoreCase);
                }
                if (!departments.contains(allStaffDetail.getDepartment())) {
                    departments.add(allStaffDetail.getDepartment());
                }
            }
        }
        ArrayAdapter<String> designationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, designations);
        designationSpinner.setAdapter(designationAdapter);
        ArrayAdapter<String> departmentAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, departments);
        departmentSpinner.setAdapter(departmentAdapter);
        // Before any department is chosen, the list shows every Head Office row.
        setDataForNameSearch(filteredList);
    }

    /**
     * Wires the Head Office filters: a department choice rebuilds designations from filteredList
     * rows in that department, copies those rows into reFilteredList and searchViewList, and
     * rebinds the list to them. The designation spinner built at the end filters all Head Office
     * rows, so it works before any department is picked.
     */
    public void setItemSelectedListener() {
        hintDepartmentSpinner = new HintSpinner<>(departmentSpinner, new HintAdapter<>(this, "Select a department", departments), (i, s) -> {
            // Cleared before the department test so even the non-department branch leaves these
            // lists empty.
            designations.clear();
            reFilteredList.clear();
            searchViewList.clear();
            // Any text other than the literal "Select Department" is treated as a department name.
            if (!s.equals("Select Department")) {
                nameEditText.setText("");
                // Applied to the adapter bound at this moment; setDataForNameSearch below then
                // replaces that adapter with one over searchViewList.
                recyclerViewAdapter.filterByDepartment(s);
                for (AllStaffDetail listData : filteredList) {
                    if (listData.getDepartment().equals(s)) {
                        if (!designations.contains(listData.getDesignation())) {
                            designations.add(listData.getDesignation());
                        }
                        reFilteredList.add(listData);
                        searchViewList.add(listData);
                        // Runs once per matching row, rebuilding the designation spinner each
                        // time; only the call after the final match sees the complete designation
                        // list.
                        initializeDesignationSpinnerForDepartment();
                    }
                }
                setDataForNameSearch(searchViewList);
            } else {
                recyclerViewAdapter.filterByDepartment("");
            }
        });
        hintDepartmentSpinner.init();
        initializeDesignationSpinnerForAllDepartment();
    }

    /**
     * Designation filter inside a chosen department: it scans reFilteredList and binds the rows
     * with exactly the chosen designation, skipping repeats through List.contains, which relies on
     * AllStaffDetail's equals.
     */
    public void initializeDesignationSpinnerForDepartment() {
        hintDesignationSpinner = new HintSpinner<>(designationSpinner, new HintAdapter<>(this, "Select a designation", designations), (i, s) -> {
            // Trimmed before comparing with the literal and with designations; the record side is
            // not trimmed, so a record with padded designation text does not match.
            s = s.trim();
            searchViewList.clear();
            if (!s.equals("Select Designation")) {
                nameEditText.setText("");
                recyclerViewAdapter.filterByDesignation(s);
                for (AllStaffDetail listData : reFilteredList) {
                    if (listData.getDesignation().equals(s) && !searchViewList.contains(listData)) {
                        searchViewList.add(listData);
                    }
                }
                setDataForNameSearch(searchViewList);
            } else {
                recyclerViewAdapter.filterByDesignation("");
            }
        });
        hintDesignationSpinner.init();
    }

    /**
     * Same as initializeDesignationSpinnerForDepartment but scans filteredList, so before a
     * department is chosen it searches every Head Office row.
     */
    public void initializeDesignationSpinnerForAllDepartment() {
        hintDesignationSpinner = new HintSpinner<>(designationSpinner, new HintAdapter<>(this, "Select a designation", designations), (i, s) -> {
            s = s.trim();
            searchViewList.clear();
            if (!s.equals("Select Designation")) {
                nameEditText.setText("");
                recyclerViewAdapter.filterByDesignation(s);
                for (AllStaffDetail listData : filteredList) {
                    if (listData.getDesignation().equals(s) && !searchViewList.contains(listData)) {
                        searchViewList.add(listData);
                    }
                }
                setDataForNameSearch(searchViewList);
            } else {
                recyclerViewAdapter.filterByDesignation("");
            }
        });
        hintDesignationSpinner.init();
    }

    /**
     * State mode: builds the sorted state list and starts the branch and designation spinners
     * empty, showing all non-Head-Office rows. Picking a state collects that state's branch names,
     * Head Office included, runs setDesignationWithCheckForState mode 1 and rebuilds the branch
     * spinner.
     */
    public void setDataInSpinnersForState() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        // HashSet removes repeats and the sort restores order; ["Goa", "assam", "Goa"] becomes
        // ["assam", "Goa"].
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        // branches is still empty here, so this yields a spinner holding only the placeholder
        // entry.
        initializeBranchSpinner();
        initializeDesignationSpinner();
        // Mode 4 matches none of the specific cases and falls to the last one, giving every
        // non-Head-Office row.
        setDesignationWithCheck(4, "");
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            System.out.println("State is : " + stateSpinner.getSelectedItem().toString());
            // Read from the spinner rather than the callback argument; the branch and designation
            // filters compare records with this value later.
            SelectedState = stateSpinner.getSelectedItem().toString();
            // Emptied before refilling so branches and designations from the previous state do not
            // remain.
            branches.clear();
            filteredList.clear();
            designations.clear();
            List<String> branchesList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(SelectedState)) {
                    branchesList.add(allStaffDetail.getBranchName());
                }
            }
            Set<String> hs1 = new HashSet<>();
            hs1.addAll(branchesList);
            branches.addAll(hs1);
            Collections.sort(branches, String::compareToIgnoreCase);
            // The ForState variant keeps Head Office rows in mode 1, matching the branch list
            // built just above.
            setDesignationWithCheckForState(1, stateSpinner.getSelectedItem().toString());
            // The branch spinner must be rebuilt so it gets the refilled branches list.
            initializeBranchSpinner();
        }).init();
    }

    /**
     * Branch mode: same flow as setDataInSpinnersForState, except that Head Office is left out of
     * the branch names and the state choice runs setDesignationWithCheck mode 1, which also
     * excludes Head Office rows.
     */
    public void setDataInSpinnersForBranch() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        initializeBranchSpinner();
        initializeDesignationSpinner();
        setDesignationWithCheck(4, "");
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            System.out.println("State is : " + stateSpinner.getSelectedItem().toString());
            SelectedState = stateSpinner.getSelectedItem().toString();
            branches.clear();
            filteredList.clear();
            designations.clear();
            List<String> branchesList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(SelectedState)) {
                    if (!allStaffDetail.getBranchName().equals("Head Office")) {
                        branchesList.add(allStaffDetail.getBranchName());
                    }
                }
            }
            Set<String> hs1 = new HashSet<>();
            hs1.addAll(branchesList);
            branches.addAll(hs1);
            Collections.sort(branches, String::compareToIgnoreCase);
            setDesignationWithCheck(1, stateSpinner.getSelectedItem().toString());
            initializeBranchSpinner();
        }).init();
    }

    /**
     * Cashier mode: the same state flow as branch mode, but the branch spinner comes from
     * initializeBranchSpinnerForCashier, so picking a branch shows that branch's cashiers.
     */
    public void setDataInSpinnersForCashier() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        initializeBranchSpinnerForCashier();
        initializeDesignationSpinner();
        setDesignationWithCheck(4, "");
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            System.out.println("State is : " + stateSpinner.getSelectedItem().toString());
            SelectedState = stateSpinner.getSelectedItem().toString();
            branches.clear();
            filteredList.clear();
            designations.clear();
            List<String> branchesList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(SelectedState)) {
                    if (!allStaffDetail.getBranchName().equals("Head Office")) {
                        branchesList.add(allStaffDetail.getBranchName());
                    }
                }
            }
            Set<String> hs1 = new HashSet<>();
            hs1.addAll(branchesList);
            branches.addAll(hs1);
            Collections.sort(branches, String::compareToIgnoreCase);
            setDesignationWithCheck(1, stateSpinner.getSelectedItem().toString());
            initializeBranchSpinnerForCashier();
        }).init();
    }

    /**
     * Branch Manager mode: the same state flow as branch mode, with a branch spinner from
     * initializeBranchSpinnerForBranchManager.
     */
    public void setDataInSpinnersForBranchManager() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        initializeBranchSpinnerForBranchManager();
        initializeDesignationSpinner();
        setDesignationWithCheck(4, "");
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            System.out.println("State is : " + stateSpinner.getSelectedItem().toString());
            SelectedState = stateSpinner.getSelectedItem().toString();
            branches.clear();
            filteredList.clear();
            designations.clear();
            List<String> branchesList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(SelectedState)) {
                    if (!allStaffDetail.getBranchName().equals("Head Office")) {
                        branchesList.add(allStaffDetail.getBranchName());
                    }
                }
            }
            Set<String> hs1 = new HashSet<>();
            hs1.addAll(branchesList);
            branches.addAll(hs1);
            Collections.sort(branches, String::compareToIgnoreCase);
            setDesignationWithCheck(1, stateSpinner.getSelectedItem().toString());
            initializeBranchSpinnerForBranchManager();
        }).init();
    }

    /**
     * When branches has entries, a branch choice filters by SelectedState and that branch (mode 2)
     * and rebuilds the designation spinner from the designations mode 2 just collected. When it is
     * empty, a placeholder entry is added so the spinner has one item; it stays in branches until
     * a state callback clears the list.
     */
    public void initializeBranchSpinner() {
        if (branches.size() > 0) {
            System.out.println("In Method : " + branches.size());
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(2, branchSpinner.getSelectedItem().toString());
                // Has to follow setDesignationWithCheck, because that call replaces the
                // designations field this spinner is built from.
                initializeDesignationSpinner();
            });
            hintBranchSpinner.init();
        } else {
            branches.add("Select a branch");
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(2, branchSpinner.getSelectedItem().toString());
            });
            hintBranchSpinner.init();
        }
    }

    /**
     * A branch choice runs mode 5, which reads the branch from branchSpinner and the state from
     * SelectedState; the empty value argument is not used by that mode.
     */
    public void initializeBranchSpinnerForCashier() {
        if (branches.size() > 0) {
            System.out.println("In Method : " + branches.size());
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(5, "");
            });
            hintBranchSpinner.init();
        } else {
            branches.add("Select a branch");
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(5, "");
            });
            hintBranchSpinner.init();
        }
    }

    /**
     * Like initializeBranchSpinnerForCashier, but with branches present a branch choice runs mode
     * 6 and shows that branch's Branch Managers.
     */
    public void initializeBranchSpinnerForBranchManager() {
        if (branches.size() > 0) {
            System.out.println("In Method : " + branches.size());
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(6, "");
            });
            hintBranchSpinner.init();
        } else {
            branches.add("Select a branch");
            hintBranchSpinner = new HintSpinner<>(branchSpinner, new HintAdapter<>(this, "Select a branch", branches), (i, s) -> {
                System.out.println("Branch is : " + branchSpinner.getSelectedItem().toString());
                setDesignationWithCheck(5, "");
            });
            hintBranchSpinner.init();
        }
    }

    /**
     * With designations present, a choice runs mode 3: rows in SelectedState, at the branch
     * currently selected and with exactly that designation. Otherwise a placeholder entry is added
     * and its callback does nothing.
     */
    public void initializeDesignationSpinner() {
        if (designations.size() > 0) {
            designationHintSpinner = new HintSpinner<>(designationSpinner, new HintAdapter<>(this, "Select a designation", designations), (i, s) -> {
                setDesignationWithCheck(3, designationSpinner.getSelectedItem().toString());
            });
            designationHintSpinner.init();
        } else {
            designations.add("Select a designation");
            designationHintSpinner = new HintSpinner<>(designationSpinner, new HintAdapter<>(this, "Select a designation", designations), (i, s) -> {
            });
            designationHintSpinner.init();
        }
    }

    /**
     * Zone mode: exact match on "Zonal Manager", with no spinners.
     */
    public void setDataForZone() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            if (allStaffDetail.getDesignation().equals("Zonal Manager")) {
                filteredList.add(allStaffDetail);
            }
        }
        System.out.println("filteredList size : " + filteredList.size());
        setDataForNameSearch(filteredList);
    }

    /**
     * Uses contains rather than equals, so any designation with "Divisional Manager" inside it is
     * included.
     */
    public void setDataForDM() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            if (allStaffDetail.getDesignation().contains("Divisional Manager")) {
                filteredList.add(allStaffDetail);
            }
        }
        System.out.println("filteredList size : " + filteredList.size());
        setDataForNameSearch(filteredList);
    }

    /**
     * Area Manager mode: states come from every record, but the list holds only rows whose
     * designation is exactly "Area Manager".
     */
    public void setDataForAM() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            if (allStaffDetail.getDesignation().equals("Area Manager")) {
                filteredList.add(allStaffDetail);
            }
        }
        setDataForNameSearch(filteredList);
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            // Builds the subset in searchViewList and leaves filteredList whole, so choosing
            // another state filters from all Area Managers again.
            searchViewList.clear();
            for (AllStaffDetail allStaffDetail : filteredList) {
                if (allStaffDetail.getState().equals(stateSpinner.getSelectedItem().toString())) {
                    searchViewList.add(allStaffDetail);
                }
            }
            setDataForNameSearch(searchViewList);
        }).init();
    }

    /**
     * Same as setDesignationWithCheck modes 1 to 3 and its last case, except that mode 1 keeps
     * Head Office rows of the state; modes 5 and 6 are not handled here and fall to the last case.
     */
    public void setDesignationWithCheckForState(int mode, String value) {
        List<String> designationList = new ArrayList<>();
        List<AllStaffDetail> matchedList;
        if (mode == 1 && !value.equals("Select a state")) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(value)) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            // designations becomes the distinct designations of the matched rows in first-seen
            // order, without sorting.
            designations = designationList;
        } else if ((!value.equals("Select a branch")) && mode == 2) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(value))) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            designations = designationList;
        } else if (mode == 3) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(branchSpinner.getSelectedItem().toString())) && allStaffDetail.getDesignation().equals(value)) {
                    matchedList.add(allStaffDetail);
                }
            }
            // designationList is never filled in this mode, so designations becomes an empty list.
            designations = designationList;
        } else {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (!allStaffDetail.getBranchName().equals("Head Office")) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            designations = designationList;
        }
        setDataForNameSearch(matchedList);
    }

    /**
     * Rebuilds the shown list by mode. Mode 1 keeps one state's staff without Head Office, and
     * mode 2 keeps one state and branch. Mode 3 keeps the state, the current branch and an exact
     * designation. Modes 5 and 6 keep Cashier and Branch Manager staff at the current branch. Any
     * other mode shows every non-Head-Office record, and so does the hint text in mode 1 or 2. For
     * example, mode == 2 with "Select a branch" fails the mode 2 test and lands in the last branch.
     */
    public void setDesignationWithCheck(int mode, String value) {
        List<String> designationList = new ArrayList<>();
        List<AllStaffDetail> matchedList;
        if (mode == 1 && !value.equals("Select a state")) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                // Mode 1 needs both the state match and a non-Head-Office branch.
                if (allStaffDetail.getState().equals(value) && !allStaffDetail.getBranchName().equals("Head Office")) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            // Distinct designations in the order first met, unsorted, unlike the Head Office list.
            designations = designationList;
        } else if ((!value.equals("Select a branch")) && mode == 2) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(value))) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            designations = designationList;
        } else if (mode == 3) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                // Takes the branch from branchSpinner's current selection, not from an argument,
                // so the branch spinner must hold a selection before this mode runs.
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(branchSpinner.getSelectedItem().toString())) && allStaffDetail.getDesignation().equals(value)) {
                    matchedList.add(allStaffDetail);
                }
            }
            // Modes 3, 5 and 6 never add to designationList, so each of them leaves designations
            // as an empty list.
            designations = designationList;
        } else if (mode == 5) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                // Substring match: any designation containing "Cashier" counts.
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(branchSpinner.getSelectedItem().toString())) && allStaffDetail.getDesignation().contains("Cashier")) {
                    matchedList.add(allStaffDetail);
                }
            }
            designations = designationList;
        } else if (mode == 6) {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                // Substring match on "Branch Manager", limited to SelectedState and the selected
                // branch.
                if ((allStaffDetail.getState().equals(SelectedState) && allStaffDetail.getBranchName().equals(branchSpinner.getSelectedItem().toString())) && allStaffDetail.getDesignation().contains("Branch Manager")) {
                    matchedList.add(allStaffDetail);
                }
            }
            designations = designationList;
        } else {
            matchedList = new ArrayList<>();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (!allStaffDetail.getBranchName().equals("Head Office")) {
                    matchedList.add(allStaffDetail);
                    if (!designationList.contains(allStaffDetail.getDesignation())) {
                        designationList.add(allStaffDetail.getDesignation());
                    }
                }
            }
            designations = designationList;
        }
        // Every case ends here, rebinding the list to the rows just matched.
        setDataForNameSearch(matchedList);
    }

    /**
     * Creates a new adapter over the given list on every call, connects the name box to it and
     * sets a new vertical LinearLayoutManager; setHasFixedSize tells RecyclerView that changes to
     * the items will not alter the view's own size.
     */
    public void setDataForNameSearch(List<AllStaffDetail> search) {
        recyclerViewAdapter = new RecyclerViewAdapter(search, getCallListener);
        // Must follow the adapter's creation, because the watcher holds on to this adapter
        // instance.
        setTextWatcher(recyclerViewAdapter);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(StaffList.this);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dataRecyclerView.setAdapter(recyclerViewAdapter);
        dataRecyclerView.setLayoutManager(verticalLayoutManager);
        dataRecyclerView.setHasFixedSize(true);
    }

    public void setTextWatcher(RecyclerViewAdapter recyclerViewAdapter) {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty is true for null as well as zero length, so either case passes
                // "" to the name filter.
                if (TextUtils.isEmpty(s)) {
                    recyclerViewAdapter.filterByName("");
                } else {
                    recyclerViewAdapter.filterByName(String.valueOf(s));
                }
                // Called after each filter change so the list redraws with the matching rows.
                recyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                nameEditText.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameEditText.setEnabled(true);
            }
        };
        nameEditText.addTextChangedListener(textWatcher);
    }


    /**
     * Clearing restarts the activity with the same intent, so every filter and list is rebuilt
     * from the extras; overridePendingTransition(0, 0) after both finish and startActivity
     * suppresses the exit and enter animations.
     */
    public void OnClick(View view) {
        if (view.getId() == R.id.clearTextView) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns the distinct states of the given list in HashSet iteration order, unsorted, unlike
     * stateList.
     */
    public ArrayList<String> getStatesFromArrayList(List<AllStaffDetail> list) {
        ArrayList<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : list) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        states.clear();
        states.addAll(hs);
        return states;
    }

    /**
     * Support Staff mode starts with every record, with no designation or branch filter.
     */
    public void setDataForSupport() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        setDataForNameSearch(allStaffDetails);
    }

    /**
     * Builds the sorted state list for support staff; picking a state refills filteredList with
     * all of that state's rows and rebinds the list to them.
     */
    public void setDataInSpinnersForStateForSupportStaff() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        List<String> states = new ArrayList<>();
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            states.add(allStaffDetail.getState());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(states);
        stateList.addAll(hs);
        Collections.sort(stateList, String::compareToIgnoreCase);
        new HintSpinner<>(stateSpinner, new HintAdapter<>(this, "Select a state", stateList), (i, s) -> {
            System.out.println("State is : " + stateSpinner.getSelectedItem().toString());
            SelectedState = stateSpinner.getSelectedItem().toString();
            filteredList.clear();
            for (AllStaffDetail allStaffDetail : allStaffDetails) {
                if (allStaffDetail.getState().equals(SelectedState)) {
                    filteredList.add(allStaffDetail);
                }
            }
            setDataForNameSearch(filteredList);
        }).init();
    }

    /**
     * Audit mode: keeps rows whose department contains "Audit" as a substring.
     */
    public void setDataForAudit() {
        allStaffDetails = (List<AllStaffDetail>) getIntent().getSerializableExtra("listData");
        for (AllStaffDetail allStaffDetail : allStaffDetails) {
            if (allStaffDetail.getDepartment().contains("Audit")) {
                filteredList.add(allStaffDetail);
            }
        }
        System.out.println("filteredList size : " + filteredList.size());
        setDataForNameSearch(filteredList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed so the custom enter and exit animations replace the
        // default close transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
