/*
 * Shows the worksheet history of the selected gym's customer under two radio tabs, group classes
 * and personal. Each onResume and each change of the checked tab calls getData. getData reuses the
 * cached gList or pList when it is set, and otherwise asks DownloadTask for that tab's history.
 * Each callback fills its own cache but draws it only while its tab is still checked, so a late
 * reply for the other tab does not replace what is shown. Both tabs share one WorkSheetAdapter
 * through setadapter, which also switches between the list and the no-data text.
 */
package nornetro.fit.booking.UI.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nornetro.fit.booking.Adapter.WorkSheetAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.Model.WSData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class WorksheetHistoryFragment extends Fragment {

    private RecyclerView swipe_target;
    private AppCompatRadioButton gclass_rb,pc_rb;
    private RadioGroup rg;
    private TextView no_data_tv;
    private WorkSheetAdapter mAdapter;
    /**
     * These are per-tab caches that last as long as the fragment. A reply with nothing in it
     * leaves them null, so that tab asks the server again on its next load.
     */
    private List<WSData> gList,pList;

    public static WorksheetHistoryFragment newInstance() {
        WorksheetHistoryFragment fragment= new WorksheetHistoryFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_worksheet_history, container, false);
        findViews(rootView);
        setLinstener();
        return rootView;
    }

    private void setLinstener(){
        // Runs on each change of the checked button and loads the tab that is now checked.
        rg.setOnCheckedChangeListener((group, checkedId) -> getData(gclass_rb.isChecked()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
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
        no_data_tv = rootView.findViewById(R.id.no_data_tv);
        swipe_target = rootView.findViewById(nornetro.fit.engym.R.id.swipe_target);
        gclass_rb = rootView.findViewById(R.id.gclass_rb);
        pc_rb = rootView.findViewById(R.id.pc_rb) ;
        rg = rootView.findViewById(R.id.rg);
    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));

        // Unless the group tab is checked, the personal tab is checked, so the load below has a
        // definite tab. Checking it also runs the listener from setLinstener when the state
        // actually changes.
        if(!gclass_rb.isChecked()){
            pc_rb.setChecked(true);
        }

        getData(gclass_rb.isChecked());
    }

    private void getData(boolean isGCheck){
        // The request carries the gym id and customer id of the gym chosen in NorneTroApplication.
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.gymId = NorneTroApplication.getSelectGym().gymData.gymId;
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
        if(isGCheck){
            if(gList !=null){
                setadapter(true);
            }else{
                // The adapter is detached while the request runs, so the other tab's rows do not
                // stay on screen.
                swipe_target.setAdapter(null);
                ((MainActivity) getActivity()).showProgressDialog(true);
                DownloadTask.getInstance().appGetMyGroupWorksheetHistory(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object resObj) {
                        // Left before the answer came: detached, onResume asks again on return.
                        if (!isAdded()) return;
                        ((MainActivity) getActivity()).showProgressDialog(false);
                        if (resObj instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) resObj;
                            // The answer is kept, but shown only while its tab is still the chosen one.
                            if((responseData.cWSData == null || responseData.cWSData.size() ==0) && (responseData.rWSData == null || responseData.rWSData.size() ==0)){
                                if(gclass_rb.isChecked()) {
                                    no_data_tv.setVisibility(View.VISIBLE);
                                    swipe_target.setVisibility(View.GONE);
                                }
                            } else {
                                if(gclass_rb.isChecked()) {
                                    no_data_tv.setVisibility(View.GONE);
                                    swipe_target.setVisibility(View.VISIBLE);
                                }
                                // Group entries are flagged isGCCheck before caching. rWSData only
                                // counts toward the emptiness test above and is not stored, so a
                                // reply with only rWSData leaves gList empty and setadapter shows
                                // the no-data text.
                                if(responseData.cWSData!= null && responseData.cWSData.size() >0) {
                                    for (WSData wsData : responseData.cWSData) {
                                        wsData.isGCCheck =true;
                                    }
                                }
                                gList = new ArrayList<>();
                                if(responseData.cWSData != null) {
                                    gList.addAll(responseData.cWSData);
                                }
                                Collections.sort(gList, new Comparator<WSData>() {
                                    @Override
                                    public int compare(WSData o1, WSData o2) {
                                        // Orders entries by the string scheduleDate followed by
                                        // scheduleAt, compared character by character. This
                                        // matches time order only when both parts have a fixed
                                        // width.
                                        return (o1.scheduleDate +o1.scheduleAt).compareTo(o2.scheduleDate +o2.scheduleAt);
                                    }
                                });
                                // The list is kept in gList even when the personal tab is checked,
                                // so returning to the group tab later needs no request.
                                if(gclass_rb.isChecked()) setadapter(true);
                            }
                        } else {
                            // On a failed request the dialog is already hidden and gList stays
                            // null, so the next load of the tab asks again.
                            Helper.showServerError(getActivity());
                        }
                    }
                });
            }
        }else{
            if(pList !=null){
                setadapter(false);
            }else{
                swipe_target.setAdapter(null);
                ((MainActivity) getActivity()).showProgressDialog(true);
                DownloadTask.getInstance().appGetMyWorksheetHistory(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object resObj) {
                        if (!isAdded()) return;
                        ((MainActivity) getActivity()).showProgressDialog(false);
                        if (resObj instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) resObj;
                            // The personal history comes from ws and is stored as is, without
                            // sorting or flagging.
                            if(responseData.ws == null || responseData.ws.size() ==0){
                                if(pc_rb.isChecked()) {
                                    no_data_tv.setVisibility(View.VISIBLE);
                                    swipe_target.setVisibility(View.GONE);
                                }
                            } else {
                                if(pc_rb.isChecked()) {
                                    no_data_tv.setVisibility(View.GONE);
                                    swipe_target.setVisibility(View.VISIBLE);
                                }
                                pList = responseData.ws;
                                if(pc_rb.isChecked()) setadapter(false);
                            }
                        } else {
                            Helper.showServerError(getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the no-data text and returns when the cache for the requested tab is null or empty.
     * Otherwise it shows the list and loads that cache into the shared adapter, passing isGClass
     * on to setData.
     */
    private void setadapter(boolean isGClass){
        if(isGClass){
            if(gList ==null || gList.size() ==0){
                no_data_tv.setVisibility(View.VISIBLE);
                swipe_target.setVisibility(View.GONE);
                return;
            }
        }
        if(!isGClass){
            if(pList ==null || pList.size() ==0){
                no_data_tv.setVisibility(View.VISIBLE);
                swipe_target.setVisibility(View.GONE);
                return;
            }
        }
        no_data_tv.setVisibility(View.GONE);
        swipe_target.setVisibility(View.VISIBLE);

        // The adapter is built once and reused for both tabs. setAdapter still runs each time
        // because getData sets the list's adapter to null before a request.
        if(mAdapter == null) {
            mAdapter = new WorkSheetAdapter(getActivity());
        }
        swipe_target.setAdapter(mAdapter);
        if(isGClass){
            mAdapter.setData(gList,true);
        }else{
            mAdapter.setData(pList,false);
        }
    }

}
