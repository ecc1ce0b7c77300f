/*
 * Launch screen that routes the user after checking login. onStart first reads an optional FCM
 * notification body to find the gym it names. checkLogin then either sends a user without a token
 * to LoginActivity or downloads the customer's gym list. The callback caches that list in
 * NorneTroApplication and opens the login screen, MainActivity or SelectVenueActivity, depending
 * on how many gyms came back and whether a notification gym was found. Every route finishes this
 * activity, and a failed download ends in a dialog whose OK button finishes it too.
 */
package nornetro.fit.booking.UI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.List;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.FcmData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

public class LoadingActivity extends Activity {
    /**
     * Set only by getFCMData and read in the download callback. Non-null means a news notification
     * named a gym found in the cached list, which adds OPEN_NEWS to MainActivity and, when there
     * are several gyms, overrides the normal gym choice.
     */
    private CustomerAtGym FCMgym;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared, and it exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.black));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // getFCMData runs before checkLogin, so FCMgym is already decided when the download
        // callback reads it.
        String data = intent.getStringExtra("body");
        if (data != null && !TextUtils.isEmpty(data))
            getFCMData(data);

        checkLogin();
    }

    private void getFCMData(String body) {
        Gson gson = new Gson();
        FcmData fcmData = gson.fromJson(body, FcmData.class);
        // Only "news" notifications pick a gym. The match uses the gym list cached in
        // NorneTroApplication before this launch's download, so an empty cache leaves FCMgym null.
        if (!TextUtils.isEmpty(fcmData.type)) {
            if (fcmData.type.equals("news")) {
                List<CustomerAtGym> list = NorneTroApplication.getAllGymData();
                if (list != null) {
                    for (CustomerAtGym gym : list) {
                        if (gym.gymData.gymId.equals(fcmData.gymId)) {
                            // The first gym whose id equals the notification's gymId is kept.
                            FCMgym = gym;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }

    private void checkLogin() {
        final String token = Helper.getToken(getApplication());

        // An empty token skips the download entirely and goes straight to login.
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
            finish();
            return;
        }

        final SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.appToken = token;

        DownloadTask.getInstance().getCustomerData(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                // Any result that is not a ResponseData, including null, falls through to the
                // network-error dialog at the end.
                if (object instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) object;
                    // Saved before branching, so the cache is replaced even by an empty or null
                    // list.
                    NorneTroApplication.saveAllGymData(responseData.customerAtGym);

                    if (responseData.customerAtGym == null || responseData.customerAtGym.size() < 1) {
                        /* NULL Error */
                        Intent i = new Intent(LoadingActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("OPEN_NEWS", true);
                        startActivity(i);
                        finish();
                    } else if (responseData.customerAtGym.size() == 1) {
                        // With exactly one gym, that gym becomes the selection regardless of which
                        // gym a notification named; OPEN_NEWS is still added when one matched.
                        Helper.saveLoginData(getApplicationContext(), sendDataObject.appToken, responseData.customerAtGym.get(0).customerData.id);
                        NorneTroApplication.setSelectGym(responseData.customerAtGym.get(0));

                        Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (FCMgym != null)
                            i.putExtra("OPEN_NEWS", true);

                        startActivity(i);
                        finish();
                    } else {
                        if (FCMgym != null) {
                            /* Goto Main Page by FCM */
                            NorneTroApplication.setSelectGymNoSave(FCMgym);

                            Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("OPEN_NEWS", true);
                            startActivity(i);
                            finish();
                        } else {
                            // When Helper.checkSelectGym accepts the list, MainActivity opens
                            // without this code changing the selection; otherwise the user picks a
                            // gym.
                            if (Helper.checkSelectGym(responseData.customerAtGym)) {
                                /* Goto Main Page */
                                Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                /* Goto Select Gym Page */
                                Intent i = new Intent(LoadingActivity.this, SelectVenueActivity.class);
                                // The full list travels to the venue picker as a Gson JSON string,
                                // together with the token.
                                i.putExtra("GYM_LIST", new Gson().toJson(responseData.customerAtGym));
                                i.putExtra("token", token);

                                startActivity(i);
                                finish();
                            }
                        }
                    }
                } else {
                    /* Network Error */
                    new AlertDialog.Builder(LoadingActivity.this, R.style.AlertDialogCustom)
                            .setMessage(R.string.no_net)
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog cannot be cancelled, so this OK button is the
                                    // only way out, and it closes the activity without retrying.
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }
        });
    }
}
