package com.selbero.azimov.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Logs the user out when created.
 */
public class StartupFragment
    extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Each call logs out, whatever savedInstanceState holds.
    super.onCreate(savedInstanceState);
    // logout the user first
    AttendeeApi.getInstance()
        .logout();

  }
}
