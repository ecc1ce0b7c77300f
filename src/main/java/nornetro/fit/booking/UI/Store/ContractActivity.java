/*
 * Shows the contract for the product in NorneTroApplication.selectProductData and, when a coach
 * was passed in, that coach's name. The specialist button opens SelectSpecialistActivity for a
 * result, and onActivityResult keeps the CoachData it returns and shows its name. Agreeing
 * forwards the coach, the specialist and the START_DATE extra this screen received to PayActivity.
 * The screen then finishes, so going back from payment skips the contract.
 */
package nornetro.fit.booking.UI.Store;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

/**
 * Shows the contract of NorneTroApplication.selectProductData and the coach (COACHDATA) if any,
 * lets the member pick a specialist, and on agreement opens PayActivity with COACHDATA,
 * SPECIALIST_DATA and START_DATE.
 */
public class ContractActivity extends AppCompatActivity {
    /**
     * Matches the specialist picker's reply in onActivityResult.
     */
    private static final int REQUEST_SPECIALIST = 1;
    /**
     * Null for products not bought through a coach; it is forwarded to PayActivity as null too.
     */
    private CoachData coachData;
    /**
     * Null until a specialist has been picked. Agreeing before picking forwards a null
     * SPECIALIST_DATA extra.
     */
    private CoachData specialistData;
    private TextView specialist_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        // The status bar colour can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        // The toolbar was just installed as the action bar, so it is present. The home arrow is
        // handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contract_title);

        // The product comes from the application, not from the Intent, so the store must set
        // selectProductData before starting this screen. The price is formatted with grouping, for
        // example 12000 becomes "12,000".
        ProductData productData = NorneTroApplication.selectProductData;
        ((TextView) findViewById(R.id.contract_tv)).setText(getString(R.string.contract_text, productData.name, Helper.numberFormat(productData.unitPrice)));
        // Only a class bought through SelectCoachActivity carries a coach.
        coachData = (CoachData) getIntent().getSerializableExtra("COACHDATA");
        if (coachData != null) {
            TextView coach_tv = findViewById(R.id.coach_tv);
            coach_tv.setText(getString(R.string.contract_coach, coachData.fullName));
            coach_tv.setVisibility(View.VISIBLE);
        }
        // Empty until a specialist is picked, then filled in onActivityResult.
        specialist_tv = findViewById(R.id.specialist_tv);
        findViewById(R.id.select_specialist_btn).setOnClickListener(v ->
                startActivityForResult(new Intent(ContractActivity.this, SelectSpecialistActivity.class), REQUEST_SPECIALIST));
        findViewById(R.id.agree_btn).setOnClickListener(v -> {
            Intent intent = new Intent(ContractActivity.this, PayActivity.class);
            intent.putExtra("COACHDATA", coachData);
            intent.putExtra("SPECIALIST_DATA", specialistData);
            // START_DATE is passed through unchanged from the Intent that opened this screen, and
            // is null if that caller set none.
            intent.putExtra("START_DATE", getIntent().getStringExtra("START_DATE"));
            startActivity(intent);
            // Finishing removes the contract from the back stack once payment starts.
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps the specialist chosen before, if any.
        if (requestCode == REQUEST_SPECIALIST && resultCode == RESULT_OK && data != null) {
            specialistData = (CoachData) data.getSerializableExtra("SPECIALIST_DATA");
            specialist_tv.setText(specialistData.fullName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
