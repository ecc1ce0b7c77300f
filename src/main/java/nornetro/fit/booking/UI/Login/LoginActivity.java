/*
 * Collects an account and a password, refuses to send while either is empty, and posts both
 * through DownloadTask.appLogin. A reply without err stores the returned token next to whatever
 * user id is already stored, then restarts LoadingActivity and closes this screen. A reply with
 * err shows that text in a dialog. Any other answer, which is an ErrorObject from a failed call,
 * shows only the generic server-error toast.
 */
package nornetro.fit.booking.UI.Login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

/**
 * Sends account and password to the server. On success the token is stored and LoadingActivity
 * routes again, as on launch.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Read on every login attempt; each gets the empty-field error when it is blank.
     */
    private EditText account_et, password_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Setting the status bar colour needs API 21. Older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        account_et = findViewById(R.id.account_et);
        password_et = findViewById(R.id.password_et);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
    }

    private void login() {
        SendDataObject sendDataObject = new SendDataObject();
        // getText().toString() gives an empty string, never null, for a blank field. Nothing is
        // trimmed, so input made only of spaces passes the empty checks below and is sent as
        // typed.
        sendDataObject.account = account_et.getText().toString();
        sendDataObject.password = password_et.getText().toString();
        // An empty field is marked and nothing is sent.
        if (TextUtils.isEmpty(sendDataObject.account)) {
            account_et.setError(getString(R.string.login_empty));
            return;
        }
        if (TextUtils.isEmpty(sendDataObject.password)) {
            password_et.setError(getString(R.string.login_empty));
            return;
        }
        // The application context serves only to read the server URL. The callback runs on the
        // main thread, which the dialog and startActivity need.
        DownloadTask.getInstance().appLogin(getApplicationContext(), sendDataObject, o -> {
            if (o instanceof ResponseData) {
                ResponseData responseData = (ResponseData) o;
                // A refusal by the server still comes back as a ResponseData, so err decides
                // between success and the error dialog.
                if (responseData.err == null) {
                    // The answer carries no customer id; LoadingActivity or the venue picker stores
                    // the chosen gym's id with this token.
                    Helper.saveLoginData(getApplicationContext(), responseData.appToken, Helper.getUserID(getApplicationContext()));
                    Intent i = new Intent(LoginActivity.this, LoadingActivity.class);
                    // If LoadingActivity is already on the back stack, CLEAR_TOP finishes the
                    // activities above it, so the user does not return to this screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    // The dialog stays open until OK is pressed. The account and password fields
                    // keep their text for another try.
                    new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogCustom)
                            .setMessage(String.valueOf(responseData.err))
                            .setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                            .show();
                }
            } else {
                // The ErrorObject's message is not shown to the user here.
                Helper.showServerError(LoginActivity.this);
            }
        });
    }
}
