/*
 * Creates an order for the product in NorneTroApplication.selectProductData and shows its payment
 * page in a WebView. The order request also carries the optional coach, specialist and start-date
 * extras. The server answer supplies respData, which getUrlBody posts as a form to the payment
 * URL. The WebView client sets isCanBack and isSUCCESS from the URLs the page loads. onBackPressed
 * uses these flags to choose between a plain close and deleting the unpaid order through
 * deleteOrder.
 */
package nornetro.fit.booking.UI.Store;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.RespData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.Store.PayUtil.WriteHandlingWebResourceRequest;
import nornetro.fit.booking.UI.Store.PayUtil.WriteHandlingWebViewClient;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

import org.apache.http.util.EncodingUtils;

public class PayActivity extends AppCompatActivity {

    WebView webView;
    private RespData respData;
    /**
     * True once the page reaches the payment return address or a success status. Until then, Back
     * shows a warning first.
     */
    private boolean isCanBack = false;
    /**
     * Set only when a loaded URL reports Status=SUCCESS. Only then does Back close the screen
     * without deleting the order.
     */
    private boolean isSUCCESS = false;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.pay);
        isCanBack = false;
        isSUCCESS = false;
        // One Toast is kept so that onBackPressed can tell whether its warning is still on screen.
        mToast = Toast.makeText(PayActivity.this, getString(R.string.closeBuy), Toast.LENGTH_LONG);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WriteHandlingWebViewClient(webView) {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WriteHandlingWebResourceRequest request) {
                Helper.log("get url " + request.getUrl().toString());
                // Each request the page makes is checked by substring, so a success status
                // anywhere in a URL marks the payment as done and allows going back.
                if (request.getUrl().toString().contains("Status=SUCCESS")) {
                    isCanBack = true;
                    isSUCCESS = true;
                }
                if (request.getUrl().toString().contains("app/app_payreturn.php")) {
                    isCanBack = true;
                }
                // The flags are only recorded here. The request itself is still handled by the
                // superclass.
                return super.shouldInterceptRequest(view, request);
            }
        });
        CoachData coachData = (CoachData) getIntent().getSerializableExtra("COACHDATA");
        CoachData specialistData = (CoachData) getIntent().getSerializableExtra("SPECIALIST_DATA");
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
        sendDataObject.gymId = NorneTroApplication.getSelectGym().gymData.gymId;
        sendDataObject.productId = NorneTroApplication.selectProductData.id;
        if (coachData != null) {
            sendDataObject.coachIds = coachData.id;
        }
        if (specialistData != null) {
            sendDataObject.opUserId = specialistData.id;
        }
        // Present only when ItemListFragment starts a monthly plan after an existing one.
        // Otherwise the order has no start date.
        if (getIntent().getStringExtra("START_DATE") != null) {
            sendDataObject.startDate = getIntent().getStringExtra("START_DATE");
            Helper.log("START_DATE: "+sendDataObject.startDate);
        }
        DownloadTask.getInstance().appNewOrder(this, sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // Only an answer with no err field creates an order. Any other answer shows an
                // error and leaves respData null, so Back later just closes the screen.
                if (obj instanceof ResponseData && ((ResponseData) obj).err == null) {
                    ResponseData responseData = (ResponseData) obj;
                    respData = responseData.resp;
                    getUrlBody();
                } else {
                    Helper.showServerError(PayActivity.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first Back before the return page shows the warning toast. A second Back while the
        // toast is still visible, or any Back after a return without success, deletes the order.
        if (isCanBack && isSUCCESS) {
            super.onBackPressed();
        } else {
            if (!isCanBack) {
                if (!mToast.getView().isShown()) {
                    mToast.show();
                    return;
                }
            }
            //刪除該訂單資料
            deleteOrder();
        }
    }

    private void getUrlBody() {
        StringBuilder param = new StringBuilder();
        try {

            param.append("MerchantID=");
            // Only MerchantID and Version are URL-encoded. TradeInfo and TradeSha are added
            // exactly as the server sent them.
            param.append(URLEncoder.encode(respData.MerchantID, "UTF-8"));
            param.append("&Version=" + URLEncoder.encode(String.valueOf(respData.Version), "UTF-8"));
            param.append("&TradeInfo=" + respData.TradeInfo);
            param.append("&TradeSha=" + respData.TradeSha);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The form is sent as a POST body with UTF-8 bytes, not as query parameters.
        webView.postUrl(getString(R.string.blue_star_url), EncodingUtils.getBytes(param.toString(), "UTF-8"));
    }

    /**
     * The activity closes only after the server answers the delete. On any other result it stays
     * open. With no order made (its creation failed or has not answered), it closes at once.
     */
    private void deleteOrder() {
        if (respData == null) {
            finish();
            return;
        }
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
        sendDataObject.orderId = respData.orderId;
        DownloadTask.getInstance().appDeleteOrder(this, sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // The toast is hidden so the warning does not linger after the screen closes.
                if (obj instanceof ResponseData) {
                    if (mToast.getView().isShown()) {
                        mToast.cancel();
                    }
                    finish();
                }
            }
        });
    }
}
