/*
 * Robolectric tests of the directory screens, run with no server. Before each test, a nine-record
 * staff JSON array is built from STAFF and saved through Utility.SaveStaffData, and the screens
 * read that directory. search opens SearchOptions, clicks one of the ten search rows and returns
 * the Intent it starts. staffList builds StaffList from that Intent, and rows counts the items in
 * its RecyclerView. Modes are numbered from 1, matching the check extra and SEARCHES[mode - 1].
 * Spinner picks, the name filter, clear, the call icon and the crash handler are then exercised on
 * those screens.
 */
package com.apps.svcl.svclconnect.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.activities.SearchOptions;
import com.apps.svcl.svclconnect.app.activities.StaffList;
import com.apps.svcl.svclconnect.app.util.Utility;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each row becomes one JSON record. BranchCode and StaffCode are the same constant for every
     * row, so only these six columns tell records apart.
     */
    private static final String[][] STAFF = {
            // branch, state, name, number, designation, department
            {"Head Office", "Karnataka", "Asha rao", "+919845011001", "General Manager", "Operations"},
            {"Head Office", "Karnataka", "Vikram shetty", "+919845011002", "Software Engineer", "IT"},
            {"Head Office", "Karnataka", "Meena iyer", "+919845011003", "Internal Auditor", "Audit"},
            {"Karnataka State Office", "Karnataka", "Ravi kumar", "+919845022001", "Zonal Manager", "Operations"},
            {"Karnataka State Office", "Karnataka", "Priya nair", "+919845022002", "Divisional Manager", "Operations"},
            {"Mysuru", "Karnataka", "Deepa gowda", "+919845022101", "Branch Manager", "Operations"},
            {"Mysuru", "Karnataka", "Arun joshi", "+919845022102", "Cashier", "Operations"},
            {"Madurai", "Tamil nadu", "Lakshmi bhat", "+919840033101", "Area Manager", "Operations"},
            {"Madurai", "Tamil nadu", "Revathi s", "+919840033102", "Senior Cashier", "Operations"},
    };
    /**
     * Indexed by mode minus one, so this order fixes the mode numbers: searchHOLinearLayout is
     * mode 1 and searchAuditLinearLayout is mode 10.
     */
    private static final int[] SEARCHES = {R.id.searchHOLinearLayout, R.id.searchBranchLinearLayout,
            R.id.searchStateLinearLayout, R.id.searchZoneLinearLayout, R.id.searchDMLinearLayout,
            R.id.searchAMLinearLayout, R.id.searchCashierLinearLayout, R.id.searchBMLinearLayout,
            R.id.searchSupportLinearLayout, R.id.searchAuditLinearLayout};

    @Before
    public void saveDirectory() throws Exception {
        JSONArray directory = new JSONArray();
        for (String[] s : STAFF) {
            directory.put(new org.json.JSONObject().put("BranchCode", "B").put("BranchName", s[0])
                    .put("StateName", s[1]).put("StaffCode", "S").put("StaffName", s[2]).put("PhoneNumber", s[3])
                    .put("Designation", s[4]).put("Department", s[5]));
        }
        // Saved before any activity is built, so every screen in the test reads this directory.
        Utility.SaveStaffData(directory);
    }

    private Intent search(int mode) {
        SearchOptions searchOptions = Robolectric.buildActivity(SearchOptions.class).setup().get();
        searchOptions.findViewById(SEARCHES[mode - 1]).performClick();
        // getNextStartedActivity also removes the Intent from the shadow's queue, so each call
        // reads a new start.
        return shadowOf(searchOptions).getNextStartedActivity();
    }

    private static StaffList staffList(Intent intent) {
        return Robolectric.buildActivity(StaffList.class, intent).setup().get();
    }

    private static int rows(StaffList staffList) {
        return ((RecyclerView) staffList.findViewById(R.id.dataRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void searchOptionsShowsTheVersionAndEachSearchTakesItsRecords() {
        SearchOptions searchOptions = Robolectric.buildActivity(SearchOptions.class).setup().get();
        assertEquals("Ver - 1.0", ((TextView) searchOptions.findViewById(R.id.appVersionTextView)).getText().toString());

        // Expected list sizes by mode, at index mode - 1. Most searches hand over all nine
        // records, but modes 7, 8 and 9 pass 2, 1 and 2, so those three filter before StaffList
        // opens.
        int[] records = {9, 9, 9, 9, 9, 9, 2, 1, 2, 9};
        for (int mode = 1; mode <= 10; mode++) {
            Intent intent = search(mode);
            assertEquals(StaffList.class.getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(mode), intent.getStringExtra("check"));
            assertEquals(records[mode - 1], ((List<?>) intent.getSerializableExtra("listData")).size());
        }
    }

    @Test
    public void everyStaffListModeShowsItsStaff() {
        // Rows shown at first by mode. For example, mode 1 shows the 3 Head Office records, and
        // modes 2 and 3 show the 6 records outside it, so StaffList narrows the handed-over nine
        // again by mode.
        int[] rows = {3, 6, 6, 1, 1, 1, 2, 1, 2, 1};
        for (int mode = 1; mode <= 10; mode++)
            assertEquals("mode " + mode, rows[mode - 1], rows(staffList(search(mode))));
    }

    private static void pick(StaffList staffList, int spinnerId, String item) {
        Spinner spinner = staffList.findViewById(spinnerId);
        // Starting at 1 skips position 0, where a HintAdapter puts its hint.
        for (int position = 1; position < spinner.getCount(); position++) {
            if (spinner.getItemAtPosition(position).equals(item))
                spinner.setSelection(position, false); // Robolectric calls setSelection(position)'s listener twice
        }
        // Idling the main looper lets any posted selection callback run before the selection is
        // checked and the caller counts rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    @Test
    public void spinnerPicksNarrowTheList() {
        StaffList headOffice = staffList(search(1));
        pick(headOffice, R.id.departmentSpinner, "IT");
        assertEquals(1, rows(headOffice));

        // Picks stack up: of the 7 Karnataka records, 3 are at Head Office, which leaves 4 after
        // the state pick and 2 after the Mysuru pick.
        StaffList branch = staffList(search(2));
        pick(branch, R.id.stateSpinner, "Karnataka");
        assertEquals(4, rows(branch)); // the state's staff outside Head Office
        pick(branch, R.id.branchSpinner, "Mysuru");
        assertEquals(2, rows(branch));

        StaffList state = staffList(search(3));
        pick(state, R.id.stateSpinner, "Karnataka");
        assertEquals(7, rows(state)); // the State search keeps the Head Office staff too

        // Cashier mode starts from 2 records, one in each state. Picking Karnataka and then Mysuru
        // leaves 1.
        StaffList cashier = staffList(search(7));
        pick(cashier, R.id.stateSpinner, "Karnataka");
        pick(cashier, R.id.branchSpinner, "Mysuru");
        assertEquals(1, rows(cashier));
    }

    @Test
    public void theNameBoxFiltersTheList() {
        StaffList staffList = staffList(search(2));
        AutoCompleteTextView nameEditText = staffList.findViewById(R.id.nameEditText);
        // The match ignores case, because the stored name is lower case. Clearing the box brings
        // back all six branch-mode rows.
        nameEditText.setText("JOSHI");
        assertEquals(1, rows(staffList));
        nameEditText.setText("");
        assertEquals(6, rows(staffList));
    }

    @Test
    public void clearStartsTheScreenAgain() {
        Intent intent = search(2);
        StaffList staffList = staffList(intent);
        staffList.findViewById(R.id.clearTextView).performClick();
        assertTrue(staffList.isFinishing());
        // assertSame shows that clear restarts the screen with the very same Intent object, so the
        // mode and the list it was opened with carry over.
        assertSame(intent, shadowOf(staffList).getNextStartedActivity());
    }

    @Test
    public void aRowsCallIconCallsTheNumber() {
        StaffList staffList = staffList(search(1));
        RecyclerView recyclerView = staffList.findViewById(R.id.dataRecyclerView);
        // Creating and binding a holder directly gives a row view to click, whether or not the
        // RecyclerView has laid out. Position 0 is the first Head Office record.
        RecyclerView.ViewHolder row = recyclerView.getAdapter().createViewHolder(recyclerView, 0);
        recyclerView.getAdapter().bindViewHolder(row, 0);
        assertEquals("Asha rao", ((TextView) row.itemView.findViewById(R.id.staffNameTextView)).getText().toString());
        row.itemView.findViewById(R.id.callImageView).performClick();
        Intent call = shadowOf(staffList).getNextStartedActivity();
        // ACTION_CALL with a tel: URI places the call directly instead of opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919845011001", call.getDataString());
    }

    @Test
    public void anUncaughtExceptionOffersTheStackTraceByMailThenEndsTheAppAsBefore() {
        List<Throwable> handedOn = new ArrayList<>();
        // The list catches every throwable that reaches this handler. It is set before
        // SearchOptions is built, so a handler that the activity installs in its place can pass
        // exceptions on to it, as the first assertion requires.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e)); // the system's, which ends the app
        SearchOptions searchOptions = Robolectric.buildActivity(SearchOptions.class).setup().get();
        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(List.of(boom), handedOn);
        // Besides handing the exception on, the handler starts a chooser around an ACTION_SEND
        // whose text holds the stack trace.
        Intent chooser = shadowOf(searchOptions).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }
}
