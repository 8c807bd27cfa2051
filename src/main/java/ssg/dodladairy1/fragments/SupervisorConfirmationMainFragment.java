package ssg.dodladairy1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;

/**
 * The supervisor's confirmation screen: two tabs, the new farmers waiting for this supervisor and
 * the rejected ones. The tab fragments are published on Home, which routes their list replies to
 * them.
 */
public class SupervisorConfirmationMainFragment extends Fragment {
    private TabLayout tabLayout;
    MilkreceiptDetailsFragment.ViewPagerAdapter adapter;

    private ViewPager viewPager;
    View view;
    NewRegisterFarmersfragment newRegisterFarmersfragment;
    RejectedFarmersfragment rejectedFarmersfragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per screen: when the screen comes back from the back stack the pager finds
        // these same tabs again in the child fragment manager instead of asking for new ones.
        newRegisterFarmersfragment = new NewRegisterFarmersfragment();
        rejectedFarmersfragment = new RejectedFarmersfragment();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof NewRegisterFarmersfragment) {
                newRegisterFarmersfragment = (NewRegisterFarmersfragment) f;
            } else if (f instanceof RejectedFarmersfragment) {
                rejectedFarmersfragment = (RejectedFarmersfragment) f;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.supervisor_confirmation_main, container, false);
        try {
            Home.mToolbar.setTitle("Supervisor Confirmation");
        } catch (Exception e) {
        }
        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        try {
            adapter = new MilkreceiptDetailsFragment.ViewPagerAdapter(getChildFragmentManager());
            // Set before the tabs send their requests, since Home routes the replies through these
            // fields. Order of addFragment is the tab order.
            Home.newRgisterFarmersfragment = newRegisterFarmersfragment;
            adapter.addFragment(newRegisterFarmersfragment, "New Farmers");
            Home.rejectedFarmersfragment = rejectedFarmersfragment;
            adapter.addFragment(rejectedFarmersfragment, "Rejected Farmers");
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
