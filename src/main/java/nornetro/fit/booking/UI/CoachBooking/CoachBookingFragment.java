/*
 * Shows the signed-in customer's coach worksheets for the next 14 days and lets the customer sign
 * a session, add it to the device calendar, or open the coach's profile. Each onResume calls
 * getData, whose callback hands the server list to sortData. sortData switches between the
 * empty-text view and the list, orders the rows by scheduleDate and passes them to setAdapter.
 * setAdapter builds a fresh adapter and wires its three click listeners. Signing goes to the
 * server through DownloadTask and refetches the list after a confirmed success, while calendar
 * adds go straight to the platform calendar provider. The views found in onCreateView are used by
 * all these steps, so onCreateView must run before onResume.
 */
package nornetro.fit.booking.UI.CoachBooking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.material.button.MaterialButton;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.CoachBookingAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.CoachWS;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class CoachBookingFragment extends Fragment
    {

      /**
       * Replaced by a new instance on every non-empty load, so the listeners wired in setAdapter
       * belong only to the list currently shown.
       */
      private CoachBookingAdapter mAdapter;

      /**
       * no_data_tv and swipe_target are always set opposite to each other by sortData, so after
       * each reply exactly one of them is visible.
       */
      private TextView no_data_tv;
      private RecyclerView swipe_target;
      private SwipeToLoadLayout swipeToLoadLayout;

      public CoachBookingFragment()
	{
	}

      /**
       * Attaches an empty argument Bundle; this class never reads its arguments, so an instance is
       * driven only by its lifecycle callbacks.
       */
      public static CoachBookingFragment newInstance()
	{
	  CoachBookingFragment fragment = new CoachBookingFragment();
	  Bundle args = new Bundle();
	  fragment.setArguments(args);
	  return fragment;
	}

      @Override
      public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	}

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	  View view = inflater.inflate(R.layout.fragment_coach_booking, container, false);
	  findViews(view);
	  return view;
	}

      @Override
      public void onStart()
	{
	  setLinstener();
	  queryDataBase();
	  super.onStart();
	}

      /**
       * initData runs on every resume, so coming back to this page, for example from
       * CoachDataActivity, always fetches the list again from the server.
       */
      @Override
      public void onResume()
	{
	  initData();
	  renderUI();
	  setSystemServices();
	  super.onResume();
	}

      @Override
      public void onPause()
	{
	  super.onPause();
	}

      /**
       * releaseObject runs before super.onStop so any refresh or load-more indicator is cleared
       * while the views still exist.
       */
      @Override
      public void onStop()
	{
	  saveData();
	  releaseObject();
	  super.onStop();
	}

      private void queryDataBase()
	{

	}

      private void saveData()
	{

	}

      private void setLinstener()
	{

	}

      private void findViews(View v)
	{
	  // This id is resolved through nornetro.fit.engym.R, not through this package's R. The other two
	  // views use the local R.
	  swipe_target = v.findViewById(nornetro.fit.engym.R.id.swipe_target);
	  swipeToLoadLayout = v.findViewById(R.id.swipeToLoadLayout);
	  no_data_tv = v.findViewById(R.id.no_data_tv);
	  // Both swipe gestures are disabled, so the list changes only through getData.
	  swipeToLoadLayout.setRefreshEnabled(false);
	  swipeToLoadLayout.setLoadingMore(false);


	}

      private void initData()
	{
	  getData();
	}

      /**
       * Null or empty data shows the empty-text view and returns without calling setAdapter, so
       * the previous adapter stays attached but hidden; otherwise the list is sorted in place and
       * passed on.
       */
      private void sortData(List<CoachWS> data)
	{
	  // check have data
	  if(data == null || data.size() < 1)
	    {
	      no_data_tv.setVisibility(View.VISIBLE);
	      swipe_target.setVisibility(View.GONE);
	      return;
	    }
	  else
	    {
	      no_data_tv.setVisibility(View.GONE);
	      swipe_target.setVisibility(View.VISIBLE);
	    }

	  // The ordering uses scheduleDate alone; Collections.sort is stable, so worksheets with the
	  // same scheduleDate keep the order the server sent them in.
	  Collections.sort(data, new Comparator<CoachWS>()
	    {
	      public int compare(CoachWS o1, CoachWS o2)
		{
		  return o1.scheduleDate.compareTo(o2.scheduleDate);
		}
	    });
	  setAdapter(data);
	}

      private void setAdapter(List<CoachWS> data)
	{
	  // A new layout manager and adapter are set on every load instead of updating the old
	  // adapter's data.
	  swipe_target.setLayoutManager(new MyLinearLayoutManager(this.getActivity()));
	  mAdapter = new CoachBookingAdapter(this.getActivity(), data);

	  mAdapter.setOnCheckButtonClickLitener(
	      new CoachBookingAdapter.OnCheckButtonClickLitener()
		{
		  @Override
		  public void onButtonClick(int position, final CoachWS coachWS)
		    {
		      // In this dialog the negative slot carries OK and starts the sign request, while the
		      // positive slot carries Cancel and only dismisses.
		      new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
			  .setTitle(R.string.coach_class_check)
			  .setMessage(getString(R.string.check_coach_dialog_context, coachWS.coachData.fullName))
			  .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
			      {

				public void onClick(DialogInterface dialog, int whichButton)
				  {
				    ((MainActivity) getActivity()).showProgressDialog(true);
				    // The progress dialog is hidden at the top of the callback, before any branch,
				    // so every reply clears it. A reply after the page left its activity is dropped:
				    // that activity dismissed the dialog in onDestroy, and onResume reloads the list.
				    SendDataObject sendData = new SendDataObject();
				    sendData.customerId = Helper.getUserID(getContext());
				    sendData.worksheetId = coachWS.id;
				    // The sign request carries the user id, the worksheet id and the signPassword
				    // from the selected gym's customer record.
				    sendData.signPassword = Helper.getSelectGymData().customerData.signPassword;

				    DownloadTask.getInstance().appSignWorksheet(getContext(), sendData, new DownloadDataCallback()
					  {
					    @Override
					    public void serverRequest_Callback(Object postExecuteData)
					      {
					      if(!isAdded()) return;
					      ((MainActivity) getActivity()).showProgressDialog(false);
					      if(postExecuteData instanceof ResponseData)
						{
						  // Only a ResponseData whose err is null counts as success; a
						  // ResponseData with err set, or any other reply type, shows the generic
						  // server error.
						  if(((ResponseData) postExecuteData).err == null)
						    new AlertDialog.Builder(Objects.requireNonNull(getActivity()),
													R.style.AlertDialogCustom)
							  .setMessage(getString(R.string.check_coach_done_dialog_context))
							  .setNegativeButton(getString(android.R.string.ok),
									  new
									  DialogInterface.OnClickListener()
									    {
									      @Override
									      public void onClick(DialogInterface dialog, int which)
										{
										  dialog.dismiss();
										  // Refetches after OK so the signed worksheet's new state
										  // comes from the server rather than being patched
										  // locally.
										  getData();
										}
									    }).show();
						  else
						    {
						      Helper.showServerError(getActivity());
						    }
						}
					      else
						{
						  Helper.showServerError(getContext());
						}
					      }
					  });
				  }
			      }).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
				  public void onClick(DialogInterface dialog, int whichButton)
				    {
				      dialog.dismiss();
				    }
				}).show();
		    }
		});

	  mAdapter.setOnAddCalenderlickListener(new CoachBookingAdapter.OnAddCalenderlickListener()
	    {
	      @Override
	      public void onButtonClick(MaterialButton addCalenderBtn, CoachWS coachWS)
		{
		  // The button is disabled before the calendar work so repeated taps cannot add the same
		  // event twice. It is hidden on success. It stays disabled if no calendar row, or none
		  // owned by its own account, is found.
		  addCalenderBtn.setEnabled(false);
		  // Reads every calendar row with all columns and no filter; the loop below does the
		  // filtering.
		  Cursor cursor =
		      Objects.requireNonNull(getActivity()).getContentResolver().
			  query(
			      CalendarContract.Calendars.CONTENT_URI,
			      null, // projection
			      null, // selection
			      null, // selectionArgs
			      null); // sortOrder
		  if(cursor != null && cursor.moveToFirst())
		    {


		      List<String> CalName = new ArrayList<String>();
		      do
			{ // fetching a list of usable calendar
			  // Keeps only calendars whose account_name equals ownerAccount and collects their _id
			  // values in cursor order.
			  if((cursor.getString(cursor.getColumnIndex("account_name"))).equals(cursor.getString(cursor.getColumnIndex("ownerAccount"))))
			    CalName.add(cursor.getString(cursor.getColumnIndex("_id")));
			}while(cursor.moveToNext());
		      cursor.close();
		      if(CalName.isEmpty()) return;


		      String calId;
		      // With two or more matching calendars the second one is used, otherwise the only
		      // one: collected ids [3, 7] give 7, while [3] gives 3.
		      if(CalName.size() >= 2)
			calId = CalName.get(1);
		      else calId = CalName.get(0);

		      ContentResolver cr = Objects.requireNonNull(getActivity()).getContentResolver();
		      ContentValues values = new ContentValues();

		      //work with date and time
		      String startEventTime = coachWS.scheduleDate + " " + coachWS.scheduleAt;
		      // Joins scheduleDate and scheduleAt with a space and parses the result in the
		      // device's default time zone, the same zone written to EVENT_TIMEZONE below.
		      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		      Date date = null;
		      try
			{
			  date = formatter.parse(startEventTime);
			}
		      catch(ParseException e)
			{
			  e.printStackTrace();
			}

		      Timestamp timeStampStartEvent = new Timestamp(date.getTime());
		      Timestamp timeStampEndEvent = new Timestamp(date.getTime());
		      // The end is the start plus duration minutes in milliseconds: a session at 18:30
		      // with duration 45 adds 45*60*1000 = 2,700,000 ms and ends at 19:15.
		      timeStampEndEvent.setTime(timeStampEndEvent.getTime() + coachWS.duration * 60 * 1000);
		      values.put(CalendarContract.Events.DTSTART, timeStampStartEvent.getTime());
		      values.put(CalendarContract.Events.DTEND, timeStampEndEvent.getTime());
		      values.put(CalendarContract.Events.TITLE, coachWS.title);
		      values.put(CalendarContract.Events.HAS_ALARM, 1);
		      values.put(CalendarContract.Events.DESCRIPTION, coachWS.note);
		      values.put(CalendarContract.Events.CALENDAR_ID, calId);

		      values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
		      // UID_2445 holds the worksheet id, the column that
		      // BookingHistoryFragment.deleteEvent matches when it removes events.
		      values.put(CalendarContract.Events.UID_2445, coachWS.id);

		      TimeZone timeZone = TimeZone.getDefault();
		      values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
		      // The location text is the selected gym's rootName and name joined by " / ".
		      values.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName + " / " + NorneTroApplication.getSelectGym().gymData.name);
		      Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

		      // get the event ID that is the last element in the Uri
		      long eventID = Long.parseLong(Objects.requireNonNull(uri.getLastPathSegment()));

		      // Adds one alert-method reminder 60 minutes before the start, linked to the new
		      // event by eventID.
		      ContentValues reminders = new ContentValues();
		      values.put(CalendarContract.Reminders.EVENT_ID, eventID);
		      reminders.put(CalendarContract.Reminders.MINUTES, 60);
		      reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
		      reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		      getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI,
									   reminders);
		      // The toast and hiding the button come only after both inserts have returned.
		      Helper.showToast(getActivity(), getString(R.string.add_to_calender_success));
		      addCalenderBtn.setVisibility(View.GONE);
		    }
		  else if(cursor != null) cursor.close();
		}
	    });

	  mAdapter.setOnCoachClickListener(new CoachBookingAdapter.OnCoachClickListener()
	    {
	      @Override
	      public void onClick(CoachData data)
		{
		  Intent intent = new Intent(getActivity(), CoachDataActivity.class);
		  // The chosen coach is passed to CoachDataActivity as the COACHDATA extra.
		  intent.putExtra("COACHDATA", data);
		  startActivity(intent);
		}
	    });

	  swipe_target.setAdapter(mAdapter);
	}

      private void renderUI()
	{

	}

      private void setSystemServices()
	{

	}

      private void releaseObject()
	{
	  // Clears any running refresh or load-more indicator when the page stops.
	  if(swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
	  if(swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
	}


      /**
       * Requests 14 days of coach worksheets for the current user and the selected gym.
       * synchronized covers only issuing the request; the callback runs later without the lock.
       * An answer that comes after the page was left is dropped; onResume asks again.
       */
      public synchronized void getData()
	{
	  // Each call builds a new request from the current user id, the selected gym's gymId and a
	  // 14-day window.
	  SendDataObject sendData = new SendDataObject();
	  sendData.customerId = Helper.getUserID(getContext());
	  sendData.gymId = Helper.getSelectGymData().gymData.gymId;
	  sendData.inDays = 14;
	  DownloadTask.getInstance().appGetCustomerCoachWSInDays(getContext(), sendData, new DownloadDataCallback()
	    {
	      @Override
	      public void serverRequest_Callback(Object postExecuteData)
		{
		  if(!isAdded()) return;
		  if(postExecuteData instanceof ResponseData)
		    {
		      // coachWS may be null or empty; sortData then shows the empty-text view.
		      sortData(((ResponseData) postExecuteData).coachWS);
		    }
		  else
		    {
		      // A reply that is not a ResponseData shows the generic server error and leaves the
		      // current list as it is.
		      Helper.showServerError(getContext());
		    }
		}
	    });
	}
    }
