/*
 * Shows staff records as rows of name, mobile, designation and branch, and filters them in place.
 * The constructor keeps the given list as the displayed list and copies it once into
 * unfilteredList. Each filter method clears the displayed list, refills it from that copy and
 * calls notifyDataSetChanged. Tapping a row's call icon passes that record's phone number to the
 * GetCallListener.
 */
package com.apps.svcl.svclconnect.app.util;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list object, so the caller sees the changes when a filter clears
     * and refills it.
     */
    private List<AllStaffDetail> staffDetailList;
    /**
     * Filters rebuild only from this snapshot, so records added to the caller's list after
     * construction are dropped by the next filter call.
     */
    private ArrayList<AllStaffDetail> unfilteredList;
    private GetCallListener getCallListener;

    public RecyclerViewAdapter(List<AllStaffDetail> staffDetailList, GetCallListener getCallListener) {
        this.staffDetailList = staffDetailList;
        unfilteredList = new ArrayList<>();
        unfilteredList.addAll(staffDetailList);
        this.getCallListener = getCallListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView staffNameTextView, numberTextView, staffDesignationTextView, staffBranchTextView;
        ImageView callImageView;

        private ViewHolder(View itemView) {
            super(itemView);
            staffNameTextView = itemView.findViewById(R.id.staffNameTextView);

            numberTextView = itemView.findViewById(R.id.numberTextView);
            staffDesignationTextView = itemView.findViewById(R.id.designationTextView);
            staffBranchTextView = itemView.findViewById(R.id.branchTextView);
            callImageView = itemView.findViewById(R.id.callImageView);
        }

    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item, parent, false);
        return new RecyclerViewAdapter.ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final AllStaffDetail allStaffDetail = staffDetailList.get(position);

        viewHolder.staffNameTextView.setText(allStaffDetail.getStaffName());
        // Reads the package-private PhoneNumber field directly, which holds the same value
        // getPhoneNumber returns.
        viewHolder.numberTextView.setText("Mobile : " + allStaffDetail.PhoneNumber);
        viewHolder.staffDesignationTextView.setText("Desg. : " + allStaffDetail.getDesignation());
        viewHolder.staffBranchTextView.setText("Branch : " + allStaffDetail.getBranchName());

        // The lambda captures the record bound here, so a recycled holder dials the record from
        // its latest bind.
        viewHolder.callImageView.setOnClickListener(view -> getCallListener.getCall(allStaffDetail.getPhoneNumber()));
    }

    @Override
    public int getItemCount() {
        return staffDetailList.size();
    }

    /**
     * Keeps names that contain the text, ignoring case in the default locale. An empty string
     * restores every record. For example, "ram" keeps both "Ram Kumar" and "Sriram".
     */
    public void filterByName(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        staffDetailList.clear();
        if (charText.length() == 0) {
            staffDetailList.addAll(unfilteredList);
        }
        else {
            for (AllStaffDetail allStaffDetail : unfilteredList) {
                if (allStaffDetail.getStaffName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    staffDetailList.add(allStaffDetail);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same matching as filterByName, applied to the designation text.
     */
    public void filterByDesignation(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        staffDetailList.clear();
        if (charText.length() == 0) {
            staffDetailList.addAll(unfilteredList);
        }
        else {
            for (AllStaffDetail allStaffDetail : unfilteredList) {
                if (allStaffDetail.getDesignation().toLowerCase(Locale.getDefault()).contains(charText)) {
                    staffDetailList.add(allStaffDetail);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses two match rules. Exactly "IT" keeps records whose department equals "it" ignoring case,
     * so "It" and "IT" both pass. Any other text is a case-sensitive substring test, so "Acc"
     * keeps "Accounts" but not "accounts". An empty string restores every record.
     */
    public void filterByDepartment(String charText) {
        if (charText.equals("IT")) {

            charText = charText.toLowerCase(Locale.getDefault());
            staffDetailList.clear();
            if (charText.length() == 0) {
                staffDetailList.addAll(unfilteredList);
            } else {
                for (AllStaffDetail allStaffDetail : unfilteredList) {
                    if (allStaffDetail.getDepartment().toLowerCase(Locale.getDefault()).equals(charText)) {
                        staffDetailList.add(allStaffDetail);
                    }
                }
            }

        }
        else {

            staffDetailList.clear();
            if (charText.length() == 0) {
                staffDetailList.addAll(unfilteredList);
            }
            else {
                for (AllStaffDetail allStaffDetail : unfilteredList) {
                    if (allStaffDetail.getDepartment().contains(charText)) {
                        staffDetailList.add(allStaffDetail);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever a filter removes rows before it.
        return position;
    }

}
