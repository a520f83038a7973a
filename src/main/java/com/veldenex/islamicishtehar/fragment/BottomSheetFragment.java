/*
 * Shows the dialog_share_bottom_sheet layout as a Material bottom sheet dialog; it only inflates
 * that layout and adds no behaviour of its own.
 */
package com.veldenex.islamicishtehar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldenex.islamicishtehar.R;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * A public no-argument constructor lets the framework recreate the dialog fragment after a
     * configuration change.
     */
    public BottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.dialog_share_bottom_sheet, container, false);

        return view;
    }
}
