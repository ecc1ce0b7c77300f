/*
 * Shows the order history held in MainActivity.orders, with a spinner to filter it by product type
 * when there is more than one type. Each onResume empties the grouping state and rebuilds it
 * through initData and sortData. sortData sorts the shared list by creation time, files each order
 * under the title of its type, and gives the full list to a new adapter. The spinner's listener
 * swaps the adapter's data for the group at the chosen title, so productTitleList must stay in the
 * same order as the spinner entries. findViews runs in onCreateView first, since sortData uses all
 * three views.
 */
package nornetro.fit.booking.UI.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nornetro.fit.booking.Adapter.OrderHistoryAdapter;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class OrderFragment extends Fragment {

    private RecyclerView swipe_target;
    private TextView no_data_tv;
    private OrderHistoryAdapter mAdapter;
    public static OrderFragment newInstance() {
        OrderFragment fragment= new OrderFragment();
        Bundle bundle =new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itemlist, container, false);
        findViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * keepSelect is the spinner position last given to the adapter; it starts at 0, the "all"
     * entry, which matches the list the adapter is created with.
     */
    private Spinner spinner;
    private int keepSelect = 0;
    /**
     * dataMap maps a product title to its orders, and productTitleList holds the same titles in
     * the order they were added, which is the spinner's order.
     */
    private Map<String,List<OrdersData>> dataMap = new HashMap<>();
    private List<String> productTitleList =  new ArrayList<>();
    @Override
    public void onResume() {
        // Cleared because sortData only adds to these collections; without this, a second resume
        // would add a second "all" title and append every order to its group again.
        dataMap.clear();
        productTitleList.clear();
        keepSelect = 0;
        initData();

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }


    private void findViews(View rootView) {
        swipe_target = rootView.findViewById(nornetro.fit.engym.R.id.swipe_target);
        spinner = rootView.findViewById(R.id.spinner);
        no_data_tv = rootView.findViewById(R.id.no_data_tv);
    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        sortData();

    }

    private void sortData(){
        List<OrdersData> orders = MainActivity.orders;
        // With a null or empty list, only the no-data text shows and nothing is grouped.
        if (orders == null || orders.size() <1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        } else {
            if(orders.size() == 1){
                no_data_tv.setVisibility(View.GONE);
                swipe_target.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            } else {
                no_data_tv.setVisibility(View.GONE);
                swipe_target.setVisibility(View.VISIBLE);
                swipe_target.setVisibility(View.VISIBLE);
            }

            // Ascending by createDTUTC, oldest first; the groups built below keep this order
            // because the loop walks the sorted list.
            Collections.sort(orders, (o1, o2) -> o1.createDTUTC  > o2.createDTUTC ?1:(o1.createDTUTC < o2.createDTUTC ? -1 : 0));
            // The "all" title maps to the sorted list itself and takes spinner position 0.
            dataMap.put(getString(R.string.all_product), orders);
            productTitleList.add(getString(R.string.all_product));
            // Group orders by their product type title
            for(int i = 0 ; i < orders.size();i++){
                String orderName;
                try {
                    // Looks up a string resource named product_type_ plus the order's type, so
                    // type 3 gives product_type_3; getIdentifier returns 0 when there is no such
                    // name, getString(0) then throws, and the order goes under other_product.
                    orderName = getString(getResources().getIdentifier("product_type_" + orders.get(i).type, "string", getActivity().getPackageName()));
                } catch (Exception e){
                    orderName = getString(R.string.other_product);
                }
                // A known title gets the order appended; a new title gets a one-item list and
                // joins productTitleList, so spinner titles follow first appearance in time order.
                if(dataMap.containsKey(orderName)){
                    Objects.requireNonNull(dataMap.get(orderName)).add(orders.get(i));
                } else {
                    List<OrdersData> tempList =  new ArrayList<>();
                    tempList.add(orders.get(i));
                    dataMap.put(orderName, tempList);
                    productTitleList.add(orderName);
                }
            }
            // Only one product type besides "all": no filter spinner needed
            if(productTitleList.size() <=2){
                dataMap.clear();
                productTitleList.clear();
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> arrayAdapter= new ArrayAdapter<>(getActivity(), R.layout.spinner_item, productTitleList);
                spinner.setAdapter(arrayAdapter);
                // Position 0 equals the starting keepSelect, so the callback fired for it does not
                // reset the adapter.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(keepSelect != position ){
                            keepSelect = position;
                            // mAdapter is assigned at the end of sortData, before the user can
                            // make a choice.
                            mAdapter.reSetData(dataMap.get(productTitleList.get(position)));
                        }

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            // A new adapter is built on every run with the full sorted list, matching spinner
            // position 0.
            mAdapter = new OrderHistoryAdapter(getActivity(), orders);
            swipe_target.setAdapter(mAdapter);
        }
    }
    /**
     * Re-runs the grouping on the current orders, cleared as in onResume. Off screen the fragment
     * is detached (getString would throw), and onResume rebuilds it on return.
     */
    public void resetData(){
        if(!isAdded()) return;
        dataMap.clear();
        productTitleList.clear();
        keepSelect = 0;
        sortData();
    }

}
