/*
 * Pages the booking list by day in a ViewPager with a tab strip above it. The page count, the tab
 * labels and each page's "Data" argument are all read straight from the static MainActivity.dates,
 * so MainActivity.sortData has to run before the adapter is built and again before it is told to
 * refresh. resetView does both steps, and because getItemPosition answers POSITION_NONE, every
 * page is thrown away and built anew from the refreshed list.
 */
package nornetro.fit.booking.UI.Booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;

/**
 * The booking list: one tab per key of MainActivity.dates, each a NewBookingFragment for that day.
 */
public class NewBookingMainFragment extends Fragment {
    /**
     * Kept so resetView can notify it; it stays null until onCreateView has run, so resetView must
     * not be called earlier.
     */
    private FragmentStatePagerAdapter mAdapter;

    /**
     * The bundle stays empty: pages take their day from MainActivity.dates, not from fragment
     * arguments.
     */
    public static NewBookingMainFragment newInstance() {
        NewBookingMainFragment fragment = new NewBookingMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_booking_main, container, false);
        ViewPager view_pager = v.findViewById(R.id.view_pager);
        ((MainActivity) Objects.requireNonNull(getActivity())).sortData();
        // sortData has already filled MainActivity.dates at this point, because getCount, getItem
        // and getPageTitle index that list directly. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // only the visible page is resumed, and its neighbours stay started.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                NewBookingFragment fragment = new NewBookingFragment();
                Bundle args = new Bundle();
                // The page at position 0 gets the first date of the sorted list, position 1 the
                // second, and so on, under the key "Data".
                args.putString("Data", MainActivity.dates.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return MainActivity.dates.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return MainActivity.dates.get(position);
            }

            // Every page is rebuilt on notifyDataSetChanged, so each reads the new dataMap.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        // The TabLayout is wired after the adapter is set; it takes its labels from getPageTitle,
        // which shows the raw date strings.
        view_pager.setAdapter(mAdapter);
        ((TabLayout) v.findViewById(R.id.tab_layout)).setupWithViewPager(view_pager);
        return v;
    }

    /**
     * Called by MainActivity after a reload: sorts the new worksheets and rebuilds the tabs.
     */
    public void resetView() {
        ((MainActivity) Objects.requireNonNull(getActivity())).sortData();
        // sortData has just re-sorted the dates. Notifying makes the pager call getCount again,
        // and since no old page keeps its position, each one is rebuilt with its new date.
        mAdapter.notifyDataSetChanged();
    }
}
