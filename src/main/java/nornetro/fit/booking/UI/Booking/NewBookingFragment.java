/*
 * Lists one day's group classes, taken from MainActivity.dataMap under the "Data" argument, and
 * lets the user reserve a class, cancel a booking or open a coach's page. A reservation runs in
 * steps. An optional count dialog comes first, then reserveGroupClass returns a statusKey.
 * checkReserveStatus is then polled every 3 seconds through one shared Runnable until a final
 * status arrives. mProgressDialog stays up for the whole reservation, and keepBookingData and
 * statusKey carry the tapped class and its key across these async replies. A confirmed normal
 * booking adds a phone calendar event tagged with the class id, and a cancel later deletes events
 * with that tag.
 */
package nornetro.fit.booking.UI.Booking;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.NewBookingAdapter;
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

public class NewBookingFragment extends Fragment {
    /**
     * Key into MainActivity.dataMap. It is an empty string when arguments exist without "Data",
     * and it stays null when the fragment has no arguments.
     */
    private String date;
    private View no_data_tv;
    private RecyclerView booking_rv;
    private Runnable mRunnable;
    /**
     * new Handler() binds to the Looper of the thread that builds the fragment, so every posted
     * status check runs on that thread.
     */
    private Handler handler = new Handler();
    private ProgressDialog mProgressDialog;
    /**
     * Set from each successful reserveGroupClass reply and sent with every status check; a newer
     * reservation overwrites it.
     */
    private String statusKey;
    /**
     * The class whose reserve button was tapped last. checkCallback reads its lock and addEvent
     * its schedule fields, so starting another reservation replaces what the running poll reads.
     */
    private GymGroupWorkSheet keepBookingData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so a booking poll can only be ended by the code paths in
        // checkCallback and getToken, or by the page's end (onDestroy).
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.upload_booking_data);
        mProgressDialog.setCancelable(false);
        if (getArguments() != null) {
            date = getArguments().getString("Data", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_booking, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so the list reflects whatever dataMap holds at
        // that moment.
        initData();
        // A reservation still settling (its dialog up) polls again: onStop removed its check.
        if (mProgressDialog.isShowing()) {
            sendBookingTimeTask();
        }
    }

    @Override
    public void onStop() {
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the page (the phone was turned).
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void findViews(View v) {
        booking_rv = v.findViewById(R.id.booking_rv);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        booking_rv.setLayoutManager(linearLayoutManager);
        booking_rv.addItemDecoration(new SimplePaddingDecoration(Objects.requireNonNull(getActivity())));
        no_data_tv = v.findViewById(R.id.no_data_tv);

    }

    private void initData() {
        // A null map, no entry for date, or an empty entry all show no_data_tv and return before
        // any adapter or listener is set.
        if (MainActivity.dataMap == null || MainActivity.dataMap.get(date) == null || Objects.requireNonNull(MainActivity.dataMap.get(date)).size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            booking_rv.setVisibility(View.GONE);
            return;
        } else {
            no_data_tv.setVisibility(View.GONE);
            booking_rv.setVisibility(View.VISIBLE);
        }
        NewBookingAdapter adapter = new NewBookingAdapter(Objects.requireNonNull(getActivity()).getBaseContext(), date);
        adapter.setOnBookingButtomClickListener(new NewBookingAdapter.OnBookingButtomClickListener() {
            @Override
            public void onClick(GymGroupWorkSheet data) {
                // While this application-wide flag is set, a tap only shows an error dialog and
                // nothing is sent to the server.
                if (NorneTroApplication.isOverBookingClass) {
                    new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                            .setTitle(R.string.dialog_title_error)
                            .setMessage(getString(R.string.is_over_booking_class))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    // Stored before any request because the reservation replies arrive later and
                    // read the class from here.
                    keepBookingData = data;
                    SendDataObject sendData = new SendDataObject();
                    sendData.customerId = NorneTroApplication.getSelectGym().customerData.id;
                    sendData.groupClassId = data.id;
                    // The count dialog appears only when the gym has rpEnable == 1 and the class
                    // lock is not 1; otherwise numP is left untouched and the request goes out
                    // directly.
                    if (NorneTroApplication.getSelectGym().gymData.rpEnable == 1 && data.lock != 1) {
                        final View view = LayoutInflater.from(Objects.requireNonNull(getActivity()).getApplicationContext()).inflate(R.layout.dialog_add_rp, null, false);
                        final RadioGroup radioGroup = view.findViewById(R.id.rp_rg);
                        BaseDialog baseDialog = new BaseDialog(Objects.requireNonNull(getActivity()))
                                .setCancelable(false)
                                .setTitle(getString(R.string.add_rp))
                                .addContentView(view)
                                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog baseDialog) {
                                        // Maps the checked radio button to a count: no_1 gives 1,
                                        // no_2 gives 2, no_3 gives 3, and no selection (id -1) or
                                        // any other id gives 0.
                                        switch (radioGroup.getCheckedRadioButtonId()) {
                                            case R.id.no_1:
                                                sendData.numP = 1;
                                                break;
                                            case R.id.no_2:
                                                sendData.numP = 2;
                                                break;
                                            case R.id.no_3:
                                                sendData.numP = 3;
                                                break;
                                            default:
                                                sendData.numP = 0;
                                        }
                                        // The request starts before this dialog closes; the cancel
                                        // button only closes it and sends nothing.
                                        getToken(sendData);
                                        baseDialog.dismiss();
                                    }
                                })
                                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog baseDialog) {
                                        baseDialog.dismiss();
                                    }
                                });

                        baseDialog.show();
                    } else {
                        getToken(sendData);
                    }
                }
            }
        });

        adapter.setOnCoachClickListener(new NewBookingAdapter.OnCoachClickListener() {
            @Override
            public void onClick(CoachData data) {
                Intent intent = new Intent(getActivity(), CoachDataActivity.class);
                intent.putExtra("COACHDATA", data);
                startActivity(intent);
            }
        });

        adapter.setOnCancelButtonClickLitener(new NewBookingAdapter.OnCancelButtonClickLitener() {
            @Override
            public void onClick(final GymGroupWorkSheet bookingHistoryData) {
                new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                        .setTitle(R.string.cancel_appointment)
                        .setMessage(getString(R.string.cancel_appointment_dialog_context, bookingHistoryData.title))
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).showProgressDialog(true);
                                SendDataObject object = new SendDataObject();
                                object.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                object.groupClassId = bookingHistoryData.id;
                                DownloadTask.getInstance().cancelGroupClass(getActivity(), object, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object obj) {
                                        // A reply after the page left its activity (the phone was
                                        // turned) is dropped; the new activity reloads the list.
                                        if (!isAdded()) return;
                                        ((MainActivity) getActivity()).showProgressDialog(false);
                                        if (obj instanceof ResponseData) {
                                            ResponseData result = (ResponseData) obj;
                                            // A null err marks success; any err, or a reply that
                                            // is not ResponseData, shows the generic server error.
                                            if (result.err == null) {
                                                new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                                                        .setMessage(getString(R.string.cancel_appointment_done))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // The calendar event is removed and the data
                                                                // reloaded only after the user taps OK on the
                                                                // confirmation.
                                                                deleteEvent(bookingHistoryData.id);
                                                                ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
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
                        }).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        booking_rv.setAdapter(adapter);
    }

    /**
     * First step of a reservation. It shows the progress dialog, and a reply with no err stores
     * statusKey and starts the poll; any failure closes the dialog and shows a server error.
     */
    private void getToken(SendDataObject sendData) {
        mProgressDialog.show();
        DownloadTask.getInstance().reserveGroupClass(getActivity(), sendData, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // After detach the reply is ignored and the dialog is left for onDestroy to
                // dismiss.
                if (!isAdded()) return;
                if (obj instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) obj;
                    if (responseData.err == null) {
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

    /**
     * This callback is kept in a field so every status check reuses it. Together with
     * sendBookingTimeTask it forms the polling loop that follows reserveGroupClass. The loop ends
     * on "Reserved", on "Not Reserved", on any reply for a class with lock == 1, or on an error.
     * Each of those ends dismisses mProgressDialog. A reply after the page left its activity (the
     * phone was turned) is dropped with no dialog and no calendar event.
     */
    private DownloadDataCallback checkCallback = new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object obj) {
            if (!isAdded()) return;
            if (obj instanceof ResponseData) {
                ResponseData responseData = (ResponseData) obj;
                if (responseData.err == null) {
                    // Comparison is exact and case-sensitive after trimming, so " Reserved "
                    // matches but "reserved" does not.
                    String status = responseData.status.trim();
                    if (!TextUtils.isEmpty(status) && status.equals("Reserved")) {//預約完成，關閉dialog
                        mProgressDialog.dismiss();
                        // lock 0 gets the normal reserved message; any other lock value gets the
                        // alternate-success message.
                        String dialogMessage = keepBookingData.lock == 0 ? getString(R.string.reserved) : getString(R.string.alternate_success);
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(dialogMessage)
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();
                        // Only a normal booking (lock 0) is written to the calendar.
                        if (keepBookingData.lock == 0) {
                            addEvent();
                        }
                    } else {
                        // Because this check comes first, a lock == 1 class ends the poll on any
                        // status other than "Reserved", including "Not Reserved" and still-pending
                        // ones.
                        if (keepBookingData.lock == 1) {
                            mProgressDialog.dismiss();
                            new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                    .setMessage(getString(R.string.is_alternate_context))
                                    .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                        }
                                    })
                                    .show();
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
                            // Any other status, such as one still pending, schedules another check
                            // 3 seconds later; the number of checks has no limit.
                            sendBookingTimeTask();
                        }
                    }
                } else {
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
     * Runs from onStop. Removing the shared Runnable stops a pending status check from running
     * after the fragment stops; onResume posts it again.
     */
    private void releaseObject() {
        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Every status check is posted through this one Runnable, created once and reused. That lets
     * releaseObject cancel the pending check with a single removeCallbacks call. It is posted
     * once, and only while the fragment is resumed; an answer that comes later leaves it to
     * onResume.
     */
    private void sendBookingTimeTask() {
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    sendBookingData();
                }
            };

        }
        // Removing first keeps at most one check pending, so calling this twice in a row still
        // yields a single poll.
        handler.removeCallbacks(mRunnable);
        // When the fragment is not resumed nothing is posted, and the dialog still showing lets
        // onResume restart the poll.
        if (isResumed()) {
            handler.postDelayed(mRunnable, 3000);
        }

    }

    /**
     * Each check sends only the statusKey from reserveGroupClass and the selected gym's customer
     * id, with checkCallback as the shared reply handler.
     */
    private void sendBookingData() {
        SendDataObject sendData = new SendDataObject();
        sendData.statusKey = statusKey;
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id;
        DownloadTask.getInstance().checkReserveStatus(getActivity(), sendData, checkCallback);
    }

    private void addEvent() {
        // Nothing is written when MainActivity's canChangeEvent is false or no class was stored.
        if (keepBookingData == null || !((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent) {
            return;
        }


        String calID;
        long insertedEventID;

        // Queries every calendar with all columns; a null or empty cursor ends without an event.
        Cursor cursor = Objects.requireNonNull(getActivity()).getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        List<String> calendarList = new ArrayList<>();
        do {
            if (cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)).equals(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)))) {//帳戶本身擁有的行事曆
                calendarList.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID)));
            }
        } while (cursor.moveToNext());
        cursor.close();

        // With no calendar owned by its own account, no event is added.
        if (calendarList.isEmpty()) {
            return;
        }
        // With two or more owned calendars the second in cursor order is used. For example, ids
        // "1", "3" and "7" pick "3", and a single id "1" picks "1".
        if (calendarList.size() >= 2) {
            calID = calendarList.get(1);
        } else {
            calID = calendarList.get(0);
        }

        ContentResolver cr = Objects.requireNonNull(getActivity()).getContentResolver();
        // scheduleDate and scheduleAt joined by a space must fit "yyyy-MM-dd HH:mm". The time is
        // read in the device's default zone, and that same zone id is stored as EVENT_TIMEZONE
        // below.
        String dateStr = keepBookingData.scheduleDate + " " + keepBookingData.scheduleAt;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = fmt.parse(dateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        assert date != null;
        Timestamp dateTimestamp = new Timestamp(date.getTime());

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, dateTimestamp.getTime());
        // duration is taken as minutes. For example, 45 gives 45 * 60 * 1000 = 2,700,000 ms after
        // the start.
        values.put(CalendarContract.Events.DTEND, dateTimestamp.getTime() + (keepBookingData.duration * 60 * 1000));
        values.put(CalendarContract.Events.TITLE, keepBookingData.title);
        values.put(CalendarContract.Events.HAS_ALARM, 1); // 設置有鬧鐘提醒
        values.put(CalendarContract.Events.DESCRIPTION, keepBookingData.note); // 這個是提醒內容
        values.put(CalendarContract.Events.CALENDAR_ID, calID); // 這個是插入提醒到哪個日歷帳戶(因為若有=> 2個帳戶登入的話 需要指定)
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY); // 這個是顯示忙
        values.put(CalendarContract.Events.UID_2445, keepBookingData.id);//用來檢查如果取消約課,手機能判斷事件更新
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Location reads as the gym's rootName, " / ", then its name.
        values.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName + " / " + NorneTroApplication.getSelectGym().gymData.name);

        Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // The insert returns a Uri whose last path segment is the new event's row id, and the
        // reminder is linked to that id.
        insertedEventID = Long.parseLong(Objects.requireNonNull(newEvent.getLastPathSegment()));

        ContentValues reminders = new ContentValues();

        values.put( CalendarContract.Reminders.EVENT_ID,   insertedEventID);
        // One alert-type reminder fires 60 minutes before the event starts.
        reminders.put( CalendarContract.Reminders.MINUTES,   60);
        reminders.put(CalendarContract.Reminders.EVENT_ID, insertedEventID);
        reminders.put( CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        getActivity().getContentResolver().insert( CalendarContract.Reminders.CONTENT_URI , reminders);

    }

    /**
     * Deletes every event whose UID_2445 equals the class id, so repeated bookings of the same
     * class all go. Provider exceptions are swallowed, and a null id or a false canChangeEvent
     * does nothing.
     */
    private void deleteEvent(String id) {
        if (id == null || !((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent) {
            return;
        }

        // "uid2445" is the column behind CalendarContract.Events.UID_2445, where addEvent stored
        // the class id.
        String where = "uid2445 = ?";
        String[] whereArgs = new String[]{id};
        try {
            getActivity().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, where, whereArgs);
        } catch (Exception ignored) {
        }
    }

}
