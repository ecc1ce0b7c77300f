/*
 * Lists the customer's group-class bookings taken from MainActivity's shared gymWSIn list and lets
 * the customer cancel one, open a coach profile, or show a check-in QR code. On every resume,
 * initData reads the gym's qrcodeGen1 flag, sorts the shared list through sortData, builds a new
 * adapter and wires its listeners. setSystemServices then registers a beacon receiver and starts
 * BeaconService, and onPause undoes both, so each resume is paired with one pause. A confirmed
 * cancellation also removes the booking's calendar event through deleteEvent and asks MainActivity
 * to reload through getAllData. MainActivity-side code can push new data through resetData, which
 * re-reads the shared list into the existing adapter.
 */
package nornetro.fit.booking.UI.History;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.dordazo.qrcodeview.QRCodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import nornetro.fit.booking.Adapter.BookingHistoryAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.QrcodeData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Receiver.CheckInBeaconBroadcastReceiver;
import nornetro.fit.booking.Service.BeaconService;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class BookingHistoryFragment extends Fragment
  {
      public BookingHistoryFragment()
	{
	}

      public static BookingHistoryFragment newInstance()
	{
	  BookingHistoryFragment fragment = new BookingHistoryFragment();
	  Bundle args = new Bundle();
	  fragment.setArguments(args);
	  return fragment;
	}

      /**
       * After sortData this holds MainActivity.gymWSIn itself, not a copy, so sorting here also
       * reorders that shared list.
       */
      private List<GymGroupWorkSheet> mDatas = new ArrayList<>();
      private BookingHistoryAdapter mAdapter;

      private TextView no_data_tv;
      private RecyclerView swipe_target;
      private SwipeToLoadLayout swipeToLoadLayout;
      /**
       * True when the selected gym's qrcodeGen1 equals 1; it is handed to the adapter when the
       * adapter is built.
       */
      private boolean isCanCheckIn = false;
      /**
       * One receiver instance is reused across resumes; it has to be registered once per onResume
       * and unregistered once per onPause, because unregisterReceiver throws for a receiver that
       * is not registered.
       */
      private final CheckInBeaconBroadcastReceiver checkInReceiver = new CheckInBeaconBroadcastReceiver();

      @Override
      public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	}

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	  View view = inflater.inflate(R.layout.fragment_order, container, false);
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

      @Override
      public void onResume()
	{
	  // initData must run before setSystemServices, because the beacon listener registered there
	  // calls mAdapter.resetIsNear.
	  initData();
	  renderUI();
	  setSystemServices();
	  super.onResume();
	}

      @Override
      public void onPause()
	{
	  // Reverses setSystemServices, so beacon broadcasts and BeaconService run only while the page
	  // is in front.
	  getActivity().unregisterReceiver(checkInReceiver);
	  getActivity().stopService(new Intent(getActivity(), BeaconService.class));
	  super.onPause();
	}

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
	  swipe_target = v.findViewById(nornetro.fit.engym.R.id.swipe_target);
	  swipeToLoadLayout = v.findViewById(R.id.swipeToLoadLayout);
	  no_data_tv = v.findViewById(R.id.no_data_tv);
	  swipeToLoadLayout.setRefreshEnabled(false);
	  swipeToLoadLayout.setLoadingMore(false);


	}

      private void initData()
	{
		// Read on every resume, so a change of selected gym takes effect the next time the adapter
		// is built.
		isCanCheckIn = NorneTroApplication.getSelectGym().gymData.qrcodeGen1==1;
	  // sortData may return early on empty data; the adapter below is still built with whatever
	  // mDatas then holds.
	  sortData();

	  swipe_target.setLayoutManager(new MyLinearLayoutManager(this.getActivity()));
	  mAdapter = new BookingHistoryAdapter(this.getActivity(), mDatas,isCanCheckIn);

	  mAdapter.setOnCancelButtonClickLitener(
	      new BookingHistoryAdapter.OnCancelButtonClickLitener()
		{
		  @Override
		  public void onButtonClick(int position, final GymGroupWorkSheet bookingHistoryData)
		    {
		      // The negative slot carries OK and sends the cancellation, while the positive slot
		      // carries Cancel and only dismisses.
		      new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
			  .setTitle(R.string.cancel_appointment)
			  .setMessage(getString(R.string.cancel_appointment_dialog_context, bookingHistoryData.title))
			  .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
			      {

				public void onClick(DialogInterface dialog, int whichButton)
				  {
				    ((MainActivity) getActivity()).showProgressDialog(true);
				    SendDataObject sendData = new SendDataObject();
				    // The request sends the customer id from the selected gym record and the
				    // booking's id as groupClassId.
				    sendData.customerId = NorneTroApplication.getSelectGym().customerData.id;
				    sendData.groupClassId = bookingHistoryData.id;
				    DownloadTask.getInstance().cancelGroupClass(getActivity(), sendData, new DownloadDataCallback()
					{
					  @Override
					  public void serverRequest_Callback(Object postExecuteData)
					    {
						// A reply after the page left its activity (the phone was turned) is dropped,
						// and with it the calendar removal; the new activity reloads the list.
						if(!isAdded()) return;
						((MainActivity) getActivity()).showProgressDialog(false);
					      if(postExecuteData instanceof ResponseData)
						{
						  if(((ResponseData) postExecuteData).err == null)
						    {
							// The calendar event is removed only after the server confirms the
							// cancellation; any error reply leaves it in place.
							deleteEvent(bookingHistoryData);
						      new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
							  .setMessage(getString(R.string.cancel_appointment_done))
							  .setNegativeButton(getString(android.R.string.ok),
									  new DialogInterface.OnClickListener()
									    {
									      @Override
									      public void onClick(DialogInterface dialog, int which)
										{
									          // After OK, MainActivity.getAllData reloads the
									          // bookings instead of this fragment editing its own
									          // list.
									          dialog.dismiss();
										  ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
										}
									    }).show();
						    }
						  else
						    {
						      Helper.showServerError(getActivity());
						    }
						}
					      else
						{
						  Helper.showServerError(getActivity());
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

	  mAdapter.setOnCoachClickListener(new BookingHistoryAdapter.OnCoachClickListener()
	    {
	      @Override
	      public void onClick(CoachData data)
		{
		  Intent intent = new Intent(getActivity(), CoachDataActivity.class);
		  intent.putExtra("COACHDATA", data);
		  startActivity(intent);
		}
	    });

	  mAdapter.setOnCardViewClickListener(new BookingHistoryAdapter.OnCardViewClickListener()
	    {
	      @Override
	      public void onClick(GymGroupWorkSheet workSheet)
		{

		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

		  // The window passed is cancelLimit minutes in milliseconds less one minute: cancelLimit
		  // 30 gives 30*60*1000 - 60000 = 1,740,000 ms. When isUserCanCheck rejects it, the text
		  // from getTimeOut for the same window is shown and no QR code is built.
		  if(!Helper.isUserCanCheck(workSheet.scheduleDate+ " " +workSheet.scheduleAt, (NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000) - 60000))
		    {
		      alertDialog.setMessage(getString(R.string.check_out_time,Helper.getTimeOut(workSheet.scheduleDate+ " " +workSheet.scheduleAt, (NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000) - 60000)))
			  .setPositiveButton(getString(android.R.string.ok),
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					      dialog.dismiss();
					    }
					  }).show();
		      return;
		    }

			// The QR payload holds the booking's id, countType and gymId plus the current user id,
			// serialized to JSON by Gson.
			QrcodeData qrcodeData = new QrcodeData();
			qrcodeData.classId = workSheet.id;
			qrcodeData.countType = workSheet.countType;
			qrcodeData.gymId = workSheet.gymId;
			qrcodeData.id = Helper.getUserID(getActivity());

		  Gson gson = new Gson();
		  Bitmap qrcode_bitmap = null;
		  try
		    {
		      qrcode_bitmap = QRCodeUtil.createQRCode(gson.toJson(qrcodeData));
		    }
		  catch(WriterException e)
		    {
		      Helper.log(e.getMessage());
		      e.printStackTrace();
		    }
		  // If encoding produced no bitmap, the tap does nothing and the builder is never shown.
		  if(qrcode_bitmap == null) return;
		  alertDialog.setPositiveButton(getString(android.R.string.ok),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			      dialog.dismiss();
			    }
			  });

		  // The QR image goes into a custom layout set on the created dialog, and the OK button
		  // set on the builder stays with it.
		  AlertDialog dialog = alertDialog.create();
		  View dialog_content = getLayoutInflater().inflate(R.layout.go_pro_dialog_layout, null);
		  ImageView imageView_qr = dialog_content.findViewById(R.id.goProDialogImage);
		  imageView_qr.setImageBitmap(qrcode_bitmap);
		  dialog.setView(dialog_content);
		  dialog.show();
		}
	    });

	  swipe_target.setAdapter(mAdapter);
	}

      private void sortData()
	{
	  // Takes the shared static list by reference on each call, so initData and resetData both see
	  // whatever MainActivity stored last.
	  mDatas = MainActivity.gymWSIn;

	  // check have data
	  if(mDatas == null || mDatas.size() < 1)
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


	  // Sorted in place by scheduleDate only; bookings with the same scheduleDate keep their
	  // earlier order because Collections.sort is stable.
	  Collections.sort(mDatas, new Comparator<GymGroupWorkSheet>()
	    {
	      public int compare(GymGroupWorkSheet o1, GymGroupWorkSheet o2)
		{
		  return o1.scheduleDate.compareTo(o2.scheduleDate);
		}
	    });
	}

      private void renderUI()
	{

	}

      private void setSystemServices()
	{
	  // While this page shows, ranged beacons decide whether the check-in buttons show.
	  checkInReceiver.setOnBeaconReceiverActionListener((isNear, major, minor) -> mAdapter.resetIsNear(isNear));
	  // Registered for MainActivity.BEACON_ACTION; onPause unregisters this same instance.
	  getActivity().registerReceiver(checkInReceiver, new IntentFilter(MainActivity.BEACON_ACTION));
	  getActivity().startService(new Intent(getActivity(), BeaconService.class));
	}

      private void releaseObject()
	{
	  if(swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
	  if(swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
	}

      /**
       * Refreshes without rebuilding: re-sorts the shared list and hands it to the current
       * adapter. Before the first initData, mAdapter is null and only the visibility switch in
       * sortData takes effect.
       */
      public void resetData()
	{
	  sortData();
	  if(mAdapter != null) mAdapter.setData(mDatas);
	}

      public void deleteEvent(GymGroupWorkSheet workSheet)
	{
	  	 // Returns without touching the calendar when there is no worksheet or MainActivity's
	  	 // canChangeEvent flag is false.
	  	 if(workSheet==null || !((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent) return;
	  // Deletes the calendar events whose UID_2445 equals the booking id.
	  String[] selectionArgs = new String[]{workSheet.id};
	  // Any exception from the calendar provider is caught, so a failed delete does not stop the
	  // confirmation dialog that the cancel callback shows next.
	  try
	    {
	      Objects.requireNonNull(getActivity()).getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.CalendarAlerts.UID_2445 + " = ?", selectionArgs);
	    }
	  catch(Exception e)
	    {
	    }
	}
    }
