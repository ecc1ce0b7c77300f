/*
 * Captures a hand-drawn signature on a DoodleView and saves it. Reset clears the drawing. Save
 * converts the bitmap to Base64, sends it with the customer id through appAddSign, stores the same
 * string locally, and closes the screen. No callback is given, so the screen closes without
 * waiting for the server or checking its result.
 */
package nornetro.fit.booking.UI.Store;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.DoodleView;

public class SignatureActivity extends AppCompatActivity {
    private AppCompatButton resetBT, saveBT;
    private DoodleView doodleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }
        findViews();
        setLinstener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button acts like the system Back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        doodleView = findViewById(R.id.doodleView);
        resetBT = findViewById(R.id.resetBT);
        saveBT = findViewById(R.id.saveBT);
    }

    private void setLinstener() {
        resetBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.reset();
            }
        });
        saveBT.setOnClickListener(v -> {
            StringBuilder sb = new StringBuilder(Helper.bitmapToBase64(doodleView.getBitmap()));
            SendDataObject sendDataObject = new SendDataObject();
            sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
            sendDataObject.signHex = sb.toString();
            DownloadTask.getInstance().appAddSign(SignatureActivity.this, sendDataObject, null);
            // Saved under "SignBitMap" in the private "SignData" preferences. It is written right
            // after the upload is started, without waiting for it, so the local copy is kept even
            // if the upload fails.
            getSharedPreferences("SignData", MODE_PRIVATE).edit().putString("SignBitMap", sb.toString()).apply();
            finish();
        });
    }
}
