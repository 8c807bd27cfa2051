/*
 * Hosts the milk receipt screens as three swipeable tabs and offers a menu action that pushes
 * pending milk receipts to the sync service. onCreateView builds a ViewPager whose adapter holds
 * the accepted, rejected and day-wise average fat/SNF fragments, then ties a TabLayout to it. Each
 * tab fragment is also published on a static field of Home. The nested adapter re-points those
 * fields at whichever instance the pager actually attaches, so code outside this screen reaches
 * the live tabs. The sync action passes a callback that reloads the accepted tab's records through
 * that static reference.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.listener.SyncUtils;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class MilkreceiptDetailsFragment extends Fragment {
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;

    private ViewPager viewPager;
    View view;
    CallWebService service;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.milkreceipt_details, null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the sync item that onOptionsItemSelected handles. This callback runs because
        // setHasOptionsMenu(true) is set.
        inflater.inflate(R.menu.mr_details_menu, menu);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.milkreceipt_details, container, false);
        service = new CallWebService(getActivity());
        try {
            Home.mToolbar.setTitle("Milk Receipt Details");
        }catch (Exception e){}
        viewPager = view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager below, which builds the tabs and their
        // labels from the adapter's page titles.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }


    private void setupViewPager(ViewPager viewPager) {
        try {
            // Uses the child fragment manager because the pages live inside this fragment rather
            // than directly in the activity.
            adapter = new ViewPagerAdapter(getChildFragmentManager());
            // Insertion order is tab order: accepted first, then rejected, then day-wise averages.
            // The new instances are stored on Home right away and may be replaced in
            // instantiateItem.
            Home.acceptedMilkReceiptFragment = new AcceptedMilkReceiptFragment();
            adapter.addFragment(
                    Home.acceptedMilkReceiptFragment, "Accepted Milk Receipts");
            Home.rejectedMilkReceiptFragment = new RejectedMilkReceiptFragment();
            adapter.addFragment(
                    Home.rejectedMilkReceiptFragment, "Rejected Milk Receipts");
            Home.daywiseavgfatMilkReceiptFragment = new DaywiseavgfatMilkReceiptFragment();
            adapter.addFragment(
                    Home.daywiseavgfatMilkReceiptFragment, "Daywise Avg Fat,Snf");
            viewPager.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sync_pending_records) {
            // requireContext throws if the fragment is not attached to a context.
            sendMilkData(requireContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendMilkData(Context context) {
        // The right side's data holds the pending records. When there are none, nothing is sent
        // and only a toast is shown.
        Pair<JSONArray, JSONObject> unSyncedRecords = SyncUtils.getUnSyncedRecords();
        // Assumes the right object holds a data array. If it is missing, optJSONArray returns null
        // and length() throws.
        if (unSyncedRecords.getRight().optJSONArray("data").length() > 0) {
            // Posts the right-side payload to the sync service together with the left array. The
            // file name is MilkdataFragment's class name + "_" + the VLCC + ".txt".
            SyncUtils.syncMilkReceipts(Constants.syncService + "?" + new Constants().USER_N_PASSWORD, unSyncedRecords.getRight(), true,
                    context, MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt", unSyncedRecords.getLeft(),
                    () -> {
                        try {
                            // The accepted tab may not have been created yet, so the reference is
                            // checked before its records are reloaded.
                            if (Home.acceptedMilkReceiptFragment != null) {
                                Home.acceptedMilkReceiptFragment.setMilkReceiptRecords();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            Toast.makeText(context, "All records are synced", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fragments and titles are kept in two parallel lists whose indexes must stay aligned.
     * addFragment is the only method that adds to them.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment the FragmentManager already holds, for
            // example after recreation, instead of the one that was added. The list slot and the
            // matching Home field are overwritten with that attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            if (fragment instanceof AcceptedMilkReceiptFragment) {
                Home.acceptedMilkReceiptFragment = (AcceptedMilkReceiptFragment) fragment;
            } else if (fragment instanceof RejectedMilkReceiptFragment) {
                Home.rejectedMilkReceiptFragment = (RejectedMilkReceiptFragment) fragment;
            } else if (fragment instanceof DaywiseavgfatMilkReceiptFragment) {
                Home.daywiseavgfatMilkReceiptFragment = (DaywiseavgfatMilkReceiptFragment) fragment;
            }
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            System.out.println("CALLED FRAGEMENT2");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout uses this as the label of the tab at the same index as the fragment.
            return mFragmentTitleList.get(position);
        }
    }

}
