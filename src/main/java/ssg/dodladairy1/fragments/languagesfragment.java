/*
 * Shows a list of languages and switches the app to the one tapped. onCreateView reads the
 * language codes, names each one and fills the list in the same order, so a row's position is also
 * its index into codes; setLocale changes the resources' configuration and then rebuilds the
 * activity.
 */
package ssg.dodladairy1.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;

/**
 * Lists the languages the app's resources hold (R.array.app_languages) by their own names; a tap
 * applies that language and redraws Home in it.
 */
public class languagesfragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.languages, container, false);
        try {
            Home.mToolbar.setTitle("Languages");
        } catch (Exception e) {
        }

        // The codes array and the names list share indexes, which the click handler relies on.
        final String[] codes = getResources().getStringArray(R.array.app_languages);
        ArrayList<String> names = new ArrayList<>();
        for (String code : codes) {
            Locale locale = new Locale(code);
            // Each language is named in its own language: the code "fr" gives "français", whatever
            // the current locale is.
            names.add(locale.getDisplayLanguage(locale));
        }
        ListView list = (ListView) view.findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's position picks the code directly from the same array the names
                // came from.
                setLocale(codes[position]);
            }
        });
        return view;
    }

    /**
     * Sets the locale the way MilkData.setLocale does, then recreates the activity so its screens
     * are drawn in it.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // The new locale lasts only as long as this resources configuration; nothing here stores
        // the choice.
        res.updateConfiguration(conf, dm);
        requireActivity().recreate();
    }
}
