package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeScanListener;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.services.AttendeeApi;

import app.component.shortcut.ProductManager;

/**
 * This page allows scanning attendee badges
 *
 */
public class AttendeeScanCodeFragment extends androidx.fragment.app.DialogFragment implements BarcodeScanListener
{
    private Fragment scanFragment;
    /**
     * Set to false after the first accepted scan, and back to true in onResume only while no attendee is
     * present.
     */
    private boolean scanAllowed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceIds3.fragment_attendee_scanner, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // scanFragment is assigned in onViewCreated, so permission results can only be forwarded after onViewCreated has
        // run.
        scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final AttendeeApi api = AttendeeApi.getInstance();

        if(api.hasAttendee()) {
            // auto close
            dismiss();
        } else {
            scanAllowed = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // remove prev code
        UserPreferences.getDefault().remove("pref_scanner_code");

        // setup the barcode scanner
        scanFragment =
            ProductManager.getInstance().createBarcodeReader().createScannerFragment(this);
        FragmentTransaction transaction =
            getChildFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.scanner_container, scanFragment);
        transaction.commit();
    }

    @Override
    public void onBarcodeScanned(BarcodeResult item)
    {
        String code = item.getCode();

        // Empty or null codes are ignored and do not block later scans.
        if(TextUtils.isEmpty(code)) {
            return;
        }

        // check if scan was allowed
        if(!scanAllowed && UserPreferences.getDefault().contains("pref_scanner_code")) {
            // A scan is dropped only when scanning is blocked and a code is already stored.
            // Removing the stored code lets a new scan through even while blocked.
            return;
        }

        // log the scan code for diagnostics
        LogUtil.logVerbose("AttendeeScanCode_F", "scan: " + code);

        // block further scans
        scanAllowed = false;

        // save the item
        UserPreferences.getDefault().putString("pref_scanner_code", code);

        dismiss();
    }
}
