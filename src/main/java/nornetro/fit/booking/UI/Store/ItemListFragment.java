/*
 * Lists the selected gym's store products, fetched again from the server on each resume, sorted
 * and grouped by type behind a spinner filter, and sends a purchase tap to the next screen.
 * onResume resets the grouping state and calls initData, whose server callback passes the product
 * list to sortData. sortData fills dataMap and productTitleList, which the spinner listener reads
 * by position, and installs a new adapter each time. A buy tap stores the product in
 * NorneTroApplication.selectProductData for the next activity to read. For monthly products it
 * first checks the host MainActivity's orders for a monthly plan that is still running.
 */
package nornetro.fit.booking.UI.Store;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nornetro.fit.booking.Adapter.ItemDataAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class ItemListFragment extends Fragment {


    private ItemDataAdapter mAdapter;
    private RecyclerView swipe_target;
    private TextView no_data_tv;
    private Spinner spinner;
    /**
     * Spinner position whose list the adapter currently shows. It starts at 0, the "all" entry, so
     * the spinner's first selection event does not reload the same data.
     */
    private int keepSelect = 0;
    /**
     * Keyed by display title, not raw type, so types whose titles resolve to the same text share
     * one list.
     */
    private Map<String, List<ProductData>> dataMap = new HashMap<>();
    /**
     * Order here is the spinner's order: "all" first, then each title in the order its first
     * product appears in the sorted list.
     */
    private List<String> productTitleList = new ArrayList<>();

    public static ItemListFragment newInstance() {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_itemlist, container, false);
        // The warning does not stop the view from being built. The missing email is passed to the
        // adapter later, at the adapter's creation in sortData.
        if (TextUtils.isEmpty(NorneTroApplication.getSelectGym().customerData.email)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_error)
                    .setMessage(R.string.no_email_can_not_buy)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
        findViews(v);

        return v;
    }


    @Override
    public void onResume() {
        // sortData appends to these collections, so without this reset every resume would add
        // duplicate titles and entries to the lists from the last load.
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


    private void findViews(View v) {
        swipe_target = v.findViewById(nornetro.fit.engym.R.id.swipe_target);
        spinner = v.findViewById(R.id.spinner);
        no_data_tv = v.findViewById(R.id.no_data_tv);

        // Set once here, since the same text is reused whenever a load returns no products.
        no_data_tv.setText(getString(R.string.no_item));
    }

    private void initData() {
        // A new layout manager is set on each resume because initData runs every time the fragment
        // comes back.
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));

        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = Helper.getUserID(getActivity());
        sendDataObject.gymId = Helper.getSelectGymData().gymData.gymId;
        DownloadTask.getInstance().appGetGymProducts(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // Left before the answer came: the page is detached, onResume asks again on return.
                if (!isAdded()) return;
                // Any non-ResponseData result, including a failed request, shows the generic
                // server error and leaves the previous views as they were.
                if (obj instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) obj;
                    sortData(responseData.products);
                } else {
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    private void sortData(List<ProductData> productDataList) {
        if (productDataList == null || productDataList.size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        } else {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
            // Sorts by type string, then by unitPrice ascending. For example, (month, 1000),
            // (class, 500), (class, 300) becomes class 300, class 500, month 1000.
            Collections.sort(productDataList, (p1, p2) -> {
                if (!p1.type.equals(p2.type)) {
                    return p1.type.compareTo(p2.type);
                } else {
                    return Integer.compare(p1.unitPrice, p2.unitPrice);
                }
            });
        }
        // The "all" entry is always title 0 and holds the full list. This matches keepSelect = 0
        // and the adapter's starting data. A missing list groups nothing and shows as empty.
        dataMap.put(getString(R.string.all_product), productDataList);
        productTitleList.add(getString(R.string.all_product));
        for (int i = 0; productDataList != null && i < productDataList.size(); i++) {
            String productTypeTitle;
            try {
                // getIdentifier returns 0 for a type with no matching string resource, and
                // getString(0) then throws. The catch files every such type under the one "other"
                // title.
                productTypeTitle = getString(getResources().getIdentifier("product_type_" + productDataList.get(i).type, "string", getActivity().getPackageName()));
            } catch (Exception e) {
                productTypeTitle = getString(R.string.other_product);
            }
            if (dataMap.containsKey(productTypeTitle)) {
                Objects.requireNonNull(dataMap.get(productTypeTitle)).add(productDataList.get(i));
            } else {
                List<ProductData> list = new ArrayList<>();
                list.add(productDataList.get(i));
                dataMap.put(productTypeTitle, list);
                productTitleList.add(productTypeTitle);
            }
        }

        // Two titles mean "all" plus a single group, which would show the same items twice, so the
        // filter is hidden. With zero products only "all" is present, so the same branch applies.
        if (productTitleList.size() <= 2) {
            dataMap.clear();
            productTitleList.clear();
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, productTitleList);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reselecting the shown position, including the spinner's first selection
                    // event at position 0, does not rebuild the adapter.
                    if (keepSelect != position) {
                        keepSelect = position;
                        mAdapter.reSetData(dataMap.get(productTitleList.get(position)));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // The adapter always starts with the full sorted list, matching title 0. The third
        // argument decides whether buying is enabled, based on whether the customer has an email.
        mAdapter = new ItemDataAdapter(getActivity(), productDataList, !TextUtils.isEmpty(NorneTroApplication.getSelectGym().customerData.email));
        mAdapter.setOnBuyClickListener(new ItemDataAdapter.OnBuyClickListener() {
            @Override
            public void onClick(ProductData selectProductData) {
                // Set before any branch, so SelectCoachActivity, ContractActivity and PayActivity
                // can read the chosen product from this shared field.
                NorneTroApplication.selectProductData = selectProductData;
                if (selectProductData.type.equals("class")) {
                    startActivity(new Intent(getActivity(), SelectCoachActivity.class));
                } else if (selectProductData.type.equals("month")) {
                    // Keeps the monthly order with the largest endUTC, which is the plan that runs
                    // out last.
                    OrdersData lastestOrderData = null;
                    if (((MainActivity) getActivity()).orders != null) {
                        for (OrdersData ordersData : ((MainActivity) getActivity()).orders) {
                            if (ordersData.type.equals("month")) {
                                if (lastestOrderData == null) {
                                    lastestOrderData = ordersData;
                                } else if (lastestOrderData.endUTC < ordersData.endUTC) {
                                    lastestOrderData = ordersData;
                                }
                            }
                        }
                    }
                    long now = System.currentTimeMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = null;
                    try {
                        // Formats the current time as a yyyy-MM-dd day and parses it back, so d is
                        // the start of today as SimpleDateFormat reads it in its default time
                        // zone.
                        d = sdf.parse(Helper.getDTUTC("yyyy-MM-dd", now / 1000));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // endUTC is in seconds, so one day is taken off before converting to
                    // milliseconds. For example, if the plan ends five days from now, today falls
                    // at or before the day before the end, and the dialog appears.
                    if (lastestOrderData != null && d.getTime() <= (lastestOrderData.endUTC - 86400L) * 1000) {
                        OrdersData finalLastestOrderData = lastestOrderData;
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.month_is_not_end, Helper.getDTUTC("yyyy-MM-dd", lastestOrderData.endUTC)))
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(getActivity(), ContractActivity.class);
                                        // The new contract's start date is the current plan's end
                                        // day. PayActivity later reads this START_DATE extra into
                                        // the order request.
                                        intent.putExtra("START_DATE", Helper.getDTUTC("yyyy-MM-dd", finalLastestOrderData.endUTC));
                                        startActivity(intent);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancelling drops the stored product choice so no later
                                        // screen picks it up.
                                        NorneTroApplication.selectProductData = null;
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        startActivity(new Intent(getActivity(), ContractActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), ContractActivity.class));
                }
            }
        });
        swipe_target.setAdapter(mAdapter);
    }

}
