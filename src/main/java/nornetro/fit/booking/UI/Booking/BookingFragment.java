/*
 * Lists a gym's group classes grouped by day, and handles booking and cancelling them, including
 * matching device calendar entries. sortData groups MainActivity's shared schedule list by date
 * into mDatas, which BookingAdapter renders. A booking click may first ask for a count, then
 * getToken sends the reservation, and sendBookingTimeTask re-checks its status every 3000 ms
 * through checkCallback until a final answer; a "Reserved" answer adds a calendar event via
 * addEvent. A cancel click asks for confirmation, calls the server, and deleteEvent removes the
 * matching event. The static keepBookingData and statusKey carry the booking in progress between
 * these steps.
 */
package nornetro.fit.booking.UI.Booking;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import drawthink.expandablerecyclerview.bean.RecyclerViewData;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.BookingAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.BaseDialog;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;
import nornetro.fit.booking.View.SimplePaddingDecoration;

public class BookingFragment extends Fragment {

    private RecyclerView booking_rv;
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the delayed status
     * check posted by sendBookingTimeTask.
     */
    private Handler handler = new Handler();
    /**
     * Built once by sendBookingTimeTask and kept, so that the same object can be removed again.
     */
    private Runnable mRunnable;
    /**
     * Built in onCreate. Whether it is showing also tells onResume that a reservation is still
     * waiting for a final status.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Server key of the reservation being polled. getToken sets it from a successful reply, and
     * each status check reads it. Being static, it is shared by every instance of this fragment.
     */
    private static String statusKey;
    /**
     * The class chosen by the last booking click or, after a confirmed cancel, the cancelled
     * class. addEvent and deleteEvent read it to build or find the calendar entry.
     */
    private static GymGroupWorkSheet keepBookingData;

    private String accountType;
    private String accountName;
    /**
     * Set by setAdapter, or by resetData when no adapter exists yet.
     */
    BookingAdapter mAdapter;

    /**
     * The same list object is passed to the adapter. sortData clears and refills it rather than
     * replacing it.
     */
    private List<RecyclerViewData> mDatas = new ArrayList<>();

    /**
     * The bundle is empty; nothing in this class reads arguments.
     */
    public static BookingFragment newInstance() {
        BookingFragment fragment = new BookingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so it already exists when onResume and onDestroy
        // check it. Being non-cancelable, it stays over the screen while the reservation is
        // pending.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.upload_booking_data);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking, container, false);

        // Order matters: findViews sets up booking_rv before setAdapter attaches to it, and
        // initData fills mDatas before the adapter receives the list.
        findViews(root);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();
        Helper.log("fragment_booking fragment_booking fragment_booking");
        return root;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();
        // A reservation still settling (its dialog up) polls again: onStop removed its check.
        if (mProgressDialog.isShowing()) sendBookingTimeTask();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Removes the pending status check so the runnable does not fire after the fragment has
        // stopped; onResume posts it again.
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the page (the phone was turned).
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void findViews(View root) {
        booking_rv = root.findViewById(R.id.booking_rv);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        booking_rv.setLayoutManager(linearLayoutManager);
        // Every item gets the padding defined by SimplePaddingDecoration; the activity must be
        // attached here, or requireNonNull throws.
        booking_rv.addItemDecoration(
                new SimplePaddingDecoration(Objects.requireNonNull(getActivity())));
    }

    private void initData() {
        sortData();
    }

    private void queryDataBase() {
    }

    private void setAdapter() {
        mAdapter = new BookingAdapter(Objects.requireNonNull(getActivity()).getBaseContext(),mDatas);
        mAdapter.setOnBookingButtomClickListener(new BookingAdapter.OnBookingButtomClickListener() {
            @Override
            public void onClick(GymGroupWorkSheet bookingData) {

                // Stored before the request so that addEvent, run after a "Reserved" answer, knows
                // which class was booked.
                keepBookingData = bookingData;
                final SendDataObject sendDataObject = new SendDataObject();
                // The customer id comes from the currently selected gym, and the class id comes
                // from the clicked item.
                sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                sendDataObject.groupClassId = bookingData.id;

                // A count is asked for only when rpEnable is exactly 1. Otherwise the reservation
                // goes out at once and numP is never set here.
                if (NorneTroApplication.getSelectGym().gymData.rpEnable==1) {

                    LayoutInflater inflater = LayoutInflater.from(Objects.requireNonNull(getActivity()).getApplicationContext());
                    final View layout = inflater.inflate(R.layout.dialog_add_rp, null, false);

                    final RadioGroup radioGroup = layout.findViewById(R.id.rp_rg);
                    BaseDialog baseDialog = new BaseDialog(getActivity());
                    baseDialog.setCancelable(false)
                            .setTitle(getString(R.string.add_rp))
                            .addContentView(layout)
                            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog dialog) {

                                    // Maps the checked button to a count, so no_2 gives numP 2.
                                    // With nothing checked, getCheckedRadioButtonId returns -1 and
                                    // the default case sends 0.
                                    int radioButtonID = radioGroup.getCheckedRadioButtonId();
                                    switch (radioButtonID) {
                                        case R.id.no_1:
                                            sendDataObject.numP = 1;
                                            break;
                                        case R.id.no_2:
                                            sendDataObject.numP = 2;
                                            break;
                                        case R.id.no_3:
                                            sendDataObject.numP = 3;
                                            break;
                                        default:
                                            sendDataObject.numP = 0;
                                    }
                                    // The reservation is sent only from the OK button; the cancel
                                    // button just closes the dialog.
                                    getToken(sendDataObject);
                                    dialog.dismiss();
                                }
                            }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }else {

                    getToken(sendDataObject);
                }
            }
        });
        // The coach object is passed to CoachDataActivity under the "COACHDATA" extra key.
        mAdapter.setOnCoachClickListener(new BookingAdapter.OnCoachClickListener() {
            @Override
            public void onClick(CoachData coachData) {
                Intent intent = new Intent(getActivity(), CoachDataActivity.class);
                intent.putExtra("COACHDATA",coachData);
                startActivity(intent);
            }
        });
        mAdapter.setOnCancelButtonClickLitener(new BookingAdapter.OnCancelButtonClickLitener() {
            @Override
            public void onClick(final GymGroupWorkSheet bookingHistoryData) {
                // The OK label sits on the negative button, which sends the cancellation. The
                // positive button, labelled cancel, only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cancel_appointment)
                        .setMessage(getString(R.string.cancel_appointment_dialog_context, bookingHistoryData.title))
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).showProgressDialog(true);
                                // The cancel request carries only the customer id and the class
                                // id; no count is set.
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                sendDataObject.groupClassId = bookingHistoryData.id;
                                // The shared progress indicator is hidden first. A ResponseData
                                // with no err counts as success; any other result shows the server
                                // error.
                                DownloadTask.getInstance().cancelGroupClass(getActivity(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object result) {
                                        // A reply after the page left its activity (the phone was
                                        // turned) is dropped; the new activity reloads the list.
                                        if (!isAdded()) return;
                                        ((MainActivity) getActivity()).showProgressDialog(false);
                                        if (result instanceof ResponseData) {
                                            ResponseData responseData = (ResponseData) result;
                                            if (responseData.err == null) {
                                                new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                                                        .setMessage(getString(R.string.cancel_appointment_done))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Set only when the user taps OK on the success
                                                                // message, just before deleteEvent reads it. The
                                                                // calendar event therefore stays until that tap.
                                                                keepBookingData = bookingHistoryData;
                                                                deleteEvent();
                                                            }
                                                        })
                                                        .show();
                                            } else {
                                                Helper.showServerError(getActivity());
                                            }
                                        } else {
                                            Helper.showServerError(getActivity());
                                        }
                                    }
                                });
                            }
                        })
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        booking_rv.setAdapter(mAdapter);
    }

    /**
     * Shows the non-cancelable progress dialog and sends the reservation. On success it stores
     * statusKey and starts polling, and the dialog stays up until checkCallback reaches a final
     * status or an error. Every failure path dismisses the dialog. A reply after the page left its
     * activity (the phone was turned) is dropped; onDestroy dismissed the dialog.
     */
    private void getToken(final SendDataObject sendDataObject){

        // Shown before the request and left up through polling, so the non-cancelable dialog
        // blocks further taps until a final answer or an error.
        mProgressDialog.show();

        DownloadTask.getInstance().reserveGroupClass(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (!isAdded()) return;
                if (result instanceof ResponseData) {

                    ResponseData responseData = (ResponseData) result;
                    if (responseData.err == null) {

                        // Stored before the first check is scheduled, because sendBookingData
                        // reads it when the runnable fires.
                        statusKey = responseData.statusKey;
                        sendBookingTimeTask();
                    } else {

                        mProgressDialog.dismiss();
                        Helper.showServerError(getActivity());
                    }
                } else {

                    mProgressDialog.dismiss();
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    private void setSystemServices() {
    }

    private void setLinstener() {
    }

    private void saveData() {
    }

    private void renderUI() {
    }

    private void releaseObject() {
        // Nothing to remove if no status check was ever scheduled.
        if (mRunnable != null) handler.removeCallbacks(mRunnable);
    }

    // Checks the reservation status again after three seconds
    private void sendBookingTimeTask() {

        // The runnable is created once and reused, so releaseObject can cancel it with
        // removeCallbacks on the same object. It is posted once, and only while the fragment is
        // resumed; an answer that comes later leaves it to onResume.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    sendBookingData();
                }
            };
        }
        // Removing before posting keeps at most one check pending, even when onResume and a server
        // reply both call this method.
        handler.removeCallbacks(mRunnable);
        // When the fragment is not resumed, nothing is queued. onResume schedules the check again
        // while the progress dialog is still showing.
        if (isResumed()) handler.postDelayed(mRunnable, 3000);
    }

    private void sendBookingData() {
        // A fresh request is built for each check from the static statusKey and the currently
        // selected customer.
        SendDataObject sendDataObject = new SendDataObject();

        sendDataObject.statusKey = statusKey;
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;

        DownloadTask.getInstance().checkReserveStatus(getActivity(), sendDataObject, checkCallback);
    }

    
    /**
     * "Reserved" and "Not Reserved" end the polling. Any other status, including an empty one,
     * schedules another check 3000 ms later. The shown code sets no retry limit, so polling
     * continues until a final status or an error, paused from onStop until onResume. A reply after
     * the page left its activity (the phone was turned) is dropped with no dialog and no event.
     */
    private DownloadDataCallback checkCallback = new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object result) {
            if (!isAdded()) return;
            if (result instanceof ResponseData) {
                ResponseData responseData = (ResponseData) result;
                if (responseData.err == null) {
                    // Trimming lets a status padded with spaces still match. The comparisons below
                    // are case-sensitive, so "reserved" in lower case keeps the polling going.
                    String status = responseData.status.trim();
                    if (!TextUtils.isEmpty(status) && status.equals("Reserved")) {

                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.reserved))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();
                        // Runs right after the message is shown, not after OK is tapped. It uses
                        // keepBookingData from the last booking click.
                        addEvent();
                    } else if (!TextUtils.isEmpty(status) && status.equals("Not Reserved")) {

                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.not_reserved))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();

                    } else {

                        // Re-arms the 3000 ms delay and leaves the progress dialog up, so for
                        // example three "Pending" answers mean about nine seconds of waiting.
                        sendBookingTimeTask();
                    }
                } else {

                    // An error reply ends the polling, since no new check is posted.
                    mProgressDialog.dismiss();
                    Helper.showServerError(getActivity());
                }
            } else {

                mProgressDialog.dismiss();

                Helper.showServerError(getActivity());
            }
        }
    };

    /**
     * Rebuilds the groups from MainActivity's schedule list and shows them, creating the adapter
     * if the view has none yet.
     */
    public void resetData() {
        sortData();
        // An existing adapter gets the refilled list through setAllDatas.
        if (mAdapter != null)
            mAdapter.setAllDatas(mDatas);
        else {
            // An adapter built here has only a booking listener, which shows the class title as a
            // toast; no coach or cancel listener is set.
            mAdapter = new BookingAdapter(Objects.requireNonNull(getActivity()).getBaseContext(),mDatas);
            mAdapter.setOnBookingButtomClickListener(new BookingAdapter.OnBookingButtomClickListener() {
                @Override
                public void onClick(GymGroupWorkSheet bookingData) {
                    Helper.showToast(getActivity(),bookingData.title);
                }
            });
            booking_rv.setAdapter(mAdapter);
        }
    }

    public void sortData(){
        // With no schedule loaded, mDatas keeps its previous contents.
        if (MainActivity.gymGroupWorkSheet==null)
            return;

        Map<String, List<GymGroupWorkSheet>> BookingMap = new HashMap<>();

        // Sorts MainActivity's shared list in place by the scheduleAt string. Comparison is
        // lexical, so "09:30" comes before "18:00" only because both have two-digit hours.
        Collections.sort(MainActivity.gymGroupWorkSheet, new Comparator<GymGroupWorkSheet>() {
            @Override
            public int compare(GymGroupWorkSheet o1, GymGroupWorkSheet o2) {
                return o1.scheduleAt.compareTo(o2.scheduleAt);
            }
        });

        // Classes are grouped by their scheduleDate string. Because the list was sorted first,
        // each day's list keeps time order.
        for (GymGroupWorkSheet gymGroupWorkSheet : MainActivity.gymGroupWorkSheet) {
            if (!BookingMap.containsKey(gymGroupWorkSheet.scheduleDate)) {
                List<GymGroupWorkSheet> list = new ArrayList<>();
                list.add(gymGroupWorkSheet);
                BookingMap.put(gymGroupWorkSheet.scheduleDate, list);
            } else {
                Objects.requireNonNull(BookingMap.get(gymGroupWorkSheet.scheduleDate)).add(gymGroupWorkSheet);
            }
        }

        // Cleared only after grouping is done, so a failure in the sort leaves the old groups in
        // place.
        mDatas.clear();

        // Each day becomes one group, passed with true as its third constructor argument; HashMap
        // gives the entries in no fixed order.
        for (Map.Entry<String, List<GymGroupWorkSheet>> entry : BookingMap.entrySet()) {
            String groupItem = entry.getKey();
            List<GymGroupWorkSheet> list = entry.getValue();

            mDatas.add(new RecyclerViewData(groupItem, list, true));
        }

        // Puts the groups in order by the string form of each group's data, which makes up for the
        // unordered map.
        Collections.sort(mDatas, new Comparator<RecyclerViewData>() {
            @Override
            public int compare(RecyclerViewData o1, RecyclerViewData o2) {
                return o1.getGroupItem().getGroupData().toString().compareTo(o2.getGroupItem().getGroupData().toString());
            }
        });
    }

    /**
     * Returns early when keepBookingData is null or canChangeEvent is false. Only when both hold
     * does it go on.
     */
    private void addEvent(){

        if (keepBookingData==null || !((MainActivity)Objects.requireNonNull(getActivity())).canChangeEvent)
            return;

        // Queries every calendar on the device with all columns; this needs calendar read
        // permission.
        Cursor cursor = Objects.requireNonNull(getActivity()).getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            List<String> calNames = new ArrayList<>();

            do {
                String account = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                String owner = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));

                // Keeps only calendars whose account name equals their owner account, so shared or
                // subscribed calendars are skipped.
                if (account.equals(owner)) {
                    calNames.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID)));
                }

            } while (cursor.moveToNext());
            cursor.close();

            // With no calendar owned by its account, no event is written.
            if (calNames.isEmpty())
                return;

            // Uses the second owned calendar when there is more than one
            String calId;
            if (calNames.size() >= 2){
                calId = calNames.get(1);
            }else {
                calId = calNames.get(0);
            }

            ContentResolver cr = Objects.requireNonNull(getActivity()).getContentResolver();

            // Date and time are joined and parsed with the "yyyy-MM-dd HH:mm" pattern in the
            // default time zone, which EVENT_TIMEZONE records below. A parse failure leaves
            // parsedDate null, and requireNonNull then throws.
            String scheduleDateAndTime = keepBookingData.scheduleDate + " " + keepBookingData.scheduleAt;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date parsedDate = null;
            try {
                parsedDate = simpleDateFormat.parse(scheduleDateAndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Timestamp is built from the same epoch milliseconds, so getTime below returns the
            // parsed instant.
            Timestamp timestamp = new Timestamp(Objects.requireNonNull(parsedDate).getTime());

            ContentValues cv = new ContentValues();
            cv.put(CalendarContract.Events.DTSTART, timestamp.getTime());
            // The end time adds the duration in minutes as milliseconds: a 45-minute class adds
            // 2,700,000 ms, so an 18:00 start ends at 18:45.
            cv.put(CalendarContract.Events.DTEND, timestamp.getTime() +  (keepBookingData.duration*60*1000));
            cv.put(CalendarContract.Events.TITLE,keepBookingData.title);
            cv.put(CalendarContract.Events.HAS_ALARM,1);
            cv.put(CalendarContract.Events.DESCRIPTION, keepBookingData.note);
            cv.put(CalendarContract.Events.CALENDAR_ID, calId);
            cv.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // Stores the booking id in uid2445 so that deleteEvent can later find this event by
            // that column.
            cv.put("uid2445", keepBookingData.id);
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The location reads as the gym's root name, a slash, and then the gym name.
            cv.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName + " / " + NorneTroApplication.getSelectGym().gymData.name);

            // The insert returns the new event's URI. Its last path segment is the row id that the
            // reminder must reference.
            Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
            long id = Long.parseLong(Objects.requireNonNull(newEvent.getLastPathSegment()));

            ContentValues values = new ContentValues();
            cv.put(CalendarContract.Reminders.EVENT_ID, id);
            // Asks for an alert 60 minutes before the event starts.
            values.put(CalendarContract.Reminders.MINUTES, 60);
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns early when keepBookingData is null or canChangeEvent is false. It deletes the
     * calendar events whose uid2445 matches the booking id. Any exception is swallowed so the
     * cancel flow still finishes.
     */
    public void deleteEvent(){
        if (keepBookingData==null || !((MainActivity)Objects.requireNonNull(getActivity())).canChangeEvent)
            return;

        // The id is bound through the ? placeholder and is not joined into the selection text.
        String selection = "uid2445 = ?";

        String[] selectionArgs = new String[]{keepBookingData.id};
        try {
            // Every event whose uid2445 equals the id is deleted, so a class that was added more
            // than once loses all its copies.
            Objects.requireNonNull(getActivity()).getContentResolver().delete(CalendarContract.Events.CONTENT_URI, selection, selectionArgs);
        }catch (Exception ignored){

        }
    }
}
