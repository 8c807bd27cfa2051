/*
 * Shows a device settings screen where the user picks the infrastructure type, the weighing scale
 * model, the printer and three serial baud rates. Each pick is written straight to SharedPref
 * under a fixed key. onCreateView inflates the layout, finds the spinners and attaches their
 * listeners. onViewCreated then wires the two BLE reset buttons, shows the stored BLE names and
 * addresses, and restores the stored choices into the spinners. Because the listeners are already
 * attached when a selection is restored, a restoring setSelection can fire a listener that writes
 * the same value back.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.SharedPref;

public class DeviceSettingsFragment extends Fragment {
    private static final String TAG = "DeviceSettingsFragment";
    /**
     * Preference key for the weighing scale model; the two public model names below are the values
     * stored under it.
     */
    public static final String WEIGHING_SCALE_KEY = "weighingScale";
    /**
     * The three infrastructure names must match the spinner item text exactly, because the
     * listener stores getSelectedItem().toString() and restoring compares with equals.
     */
    private static final String INFRA_BLACK_BOX = "Black Box";
    private static final String INFRA_EVEREST_TABLE_TOP = "Everest Table Top";
    private static final String INFRA_EVEREST_HANDHELD = "Everest Handheld";
    public static final String SMART_WEIGHING_SCALE = "Smart Weighing Scale";
    public static final String EVEREST_DIGI_WEIGHING_SCALE = "Everest DIGI Scale";
    SharedPref sp;
    Spinner baudrateWSpinner;
    Spinner baudrateASpinner;
    Spinner baudrateKSpinner;
    Spinner printerSpinner;
    /**
     * Filled from SharedPref in loadAndSetPreferences; printerSetting holds the value stored under
     * the "baudrateP" key, which is the printer choice rather than a rate.
     */
    String baudrateW, baudrateA, printerSetting, baudrateK;
    View view;
    private Spinner mInfraSpinner;
    private Spinner mWeighingScaleSpinner;
    private LinearLayout mBleDevicesInfo;
    private TextView storedBleAnalyzerInfo;
    private TextView storedBleWsInfo;


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new copy of the layout with no parent into the view field; the spinner and
        // text fields are not looked up again here.
        view = inflater.inflate(R.layout.deevice_settings, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Spinners are found and given listeners here, while stored selections are applied later
        // in onViewCreated, so the listeners already exist when those setSelection calls run.
        view = inflater.inflate(R.layout.deevice_settings, container, false);
        // Created before setListeners so the listeners' sp.writeString calls have a receiver.
        sp = new SharedPref(getActivity());
        baudrateWSpinner = view.findViewById(R.id.setting_W);
        baudrateASpinner = view.findViewById(R.id.setting_A);
        printerSpinner = view.findViewById(R.id.setting_P);
        baudrateKSpinner = view.findViewById(R.id.setting_K);
        mInfraSpinner = view.findViewById(R.id.infra_spinner);
        mWeighingScaleSpinner = view.findViewById(R.id.weighing_scale_device_spinners);
        // setUpToolbar wraps the title change in a try so a failure to reach Home.mToolbar is
        // logged instead of stopping view creation.
        setUpToolbar();
        setListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBleDevicesInfo = view.findViewById(R.id.ble_device_info_section);
        Button bleAnalyzerResetButton = view.findViewById(R.id.reset_ble_analyzer_setup_conn);
        // The click lambda reads storedBleAnalyzerInfo only when tapped, by which time the field
        // has been assigned a few statements below.
        bleAnalyzerResetButton.setOnClickListener(v -> {
            // Resetting stores the string "false" as the setup flag and blanks the saved name and
            // address, then empties the on-screen text to match.
            SharedPref.writeString("bleAnalyzerSetUpCompleted", "false");
            SharedPref.writeString("bleAnalyzerName", "");
            SharedPref.writeString("bleAnalyzerAddress", "");
            storedBleAnalyzerInfo.setText("");
        });
        Button bleWsResetButton = view.findViewById(R.id.reset_ble_ws_setup_conn);
        bleWsResetButton.setOnClickListener(v -> {
            SharedPref.writeString("bleWsSetUpCompleted", "false");
            SharedPref.writeString("bleWsName", "");
            SharedPref.writeString("bleWsAddress", "");
            storedBleWsInfo.setText("");
        });
        storedBleAnalyzerInfo = view.findViewById(R.id.stored_ble_analyzer_info);
        Resources resources = getResources();
        // ble_device_info is formatted with the stored name as its first argument and the stored
        // address as its second.
        storedBleAnalyzerInfo.setText(resources.getString(R.string.ble_device_info, SharedPref.readString("bleAnalyzerName"), SharedPref.readString("bleAnalyzerAddress")));
        storedBleWsInfo = view.findViewById(R.id.stored_ble_ws_info);
        storedBleWsInfo.setText(resources.getString(R.string.ble_device_info, SharedPref.readString("bleWsName"), SharedPref.readString("bleWsAddress")));
        // Runs last so mBleDevicesInfo and the text views are already found, since restoring the
        // infrastructure choice changes that section's visibility.
        loadAndSetPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setUpToolbar() {
        try {
            Home.mToolbar.setTitle("Device Settings");
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: ", e);
        }
    }

    /**
     * Maps each stored string to a spinner position, so the positions here must follow the item
     * order of each spinner's entries; a value that matches no branch leaves that spinner at its
     * current position. For example, a stored baudrateW of "4800" selects position 2.
     */
    private void loadAndSetPreferences() {
        baudrateW = SharedPref.readString("baudrateW");
        baudrateA = SharedPref.readString("baudrateA");
        printerSetting = SharedPref.readString("baudrateP");
        baudrateK = SharedPref.readString("baudrateK");
        String infrastructure = SharedPref.readString("infrastructure");
        String weighingScale = SharedPref.readString(WEIGHING_SCALE_KEY);
        // Restore the stored selections into the spinners
        if (infrastructure.equals(INFRA_BLACK_BOX)) {
            // The BLE device section is hidden for Black Box and Everest Table Top and shown for
            // Everest Handheld; with no stored match its visibility is left as the layout sets it.
            mInfraSpinner.setSelection(0);
            mBleDevicesInfo.setVisibility(View.GONE);
        } else if (infrastructure.equals(INFRA_EVEREST_TABLE_TOP)) {
            mInfraSpinner.setSelection(1);
            mBleDevicesInfo.setVisibility(View.GONE);
        } else if (infrastructure.equals(INFRA_EVEREST_HANDHELD)) {
            mInfraSpinner.setSelection(2);
            mBleDevicesInfo.setVisibility(View.VISIBLE);
        }

        if (SMART_WEIGHING_SCALE.equals(weighingScale)) {
            mWeighingScaleSpinner.setSelection(0);
        } else if (EVEREST_DIGI_WEIGHING_SCALE.equals(weighingScale)) {
            mWeighingScaleSpinner.setSelection(1);
        }

        // The baud rate checks ignore case and compare the stored text, so "9600" selects position
        // 3 and any other rate leaves the spinner unchanged.
        if (baudrateW.equalsIgnoreCase("1200")) {
            baudrateWSpinner.setSelection(0);
        } else if (baudrateW.equalsIgnoreCase("2400")) {
            baudrateWSpinner.setSelection(1);
        } else if (baudrateW.equalsIgnoreCase("4800")) {
            baudrateWSpinner.setSelection(2);
        } else if (baudrateW.equalsIgnoreCase("9600")) {
            baudrateWSpinner.setSelection(3);
        }

        if (baudrateA.equalsIgnoreCase("1200")) {
            baudrateASpinner.setSelection(0);
        } else if (baudrateA.equalsIgnoreCase("2400")) {
            baudrateASpinner.setSelection(1);
        } else if (baudrateA.equalsIgnoreCase("4800")) {
            baudrateASpinner.setSelection(2);
        } else if (baudrateA.equalsIgnoreCase("9600")) {
            baudrateASpinner.setSelection(3);
        }

        if (printerSetting.equalsIgnoreCase("Smart Printer")) {
            printerSpinner.setSelection(0);
        } else if (printerSetting.equalsIgnoreCase("Eprinter")) {
            printerSpinner.setSelection(1);
        } else if (printerSetting.equals("Everest Integrated Printer")) {
            printerSpinner.setSelection(2);
        }

        if (baudrateK.equalsIgnoreCase("1200")) {
            baudrateKSpinner.setSelection(0);
        } else if (baudrateK.equalsIgnoreCase("2400")) {
            baudrateKSpinner.setSelection(1);
        } else if (baudrateK.equalsIgnoreCase("4800")) {
            baudrateKSpinner.setSelection(2);
        } else if (baudrateK.equalsIgnoreCase("9600")) {
            baudrateKSpinner.setSelection(3);
        }
    }


    /**
     * Each listener saves the selected item's display text, which is the same text
     * loadAndSetPreferences matches when the screen is opened again. Each onNothingSelected is
     * empty, so the stored value is kept.
     */
    private void setListeners() {
        baudrateASpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Fires on every selection, including the one made when a stored value is
                // restored, so the write may repeat the current value.
                sp.writeString("baudrateA", baudrateASpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        baudrateWSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                sp.writeString("baudrateW", baudrateWSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        baudrateKSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                sp.writeString("baudrateK", baudrateKSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The printer choice is saved under "baudrateP", the key loadAndSetPreferences
                // reads into printerSetting.
                sp.writeString("baudrateP", printerSpinner.getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mInfraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved and the BLE section toggled at once, so the section follows
                // the spinner without the screen being reloaded.
                String infrastructure = mInfraSpinner.getSelectedItem().toString();
                sp.writeString("infrastructure", infrastructure);
                if (infrastructure.equals(INFRA_EVEREST_HANDHELD)) {
                    mBleDevicesInfo.setVisibility(View.VISIBLE);
                } else {
                    mBleDevicesInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mWeighingScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved under WEIGHING_SCALE_KEY as the item text, so restoring works only for the
                // two model names the class defines.
                sp.writeString(WEIGHING_SCALE_KEY, mWeighingScaleSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
