/*
 * Scans QR codes with the camera and sends a recognized gym code to the server for the selected
 * customer. Camera permission is requested in onCreate. onResume waits for one layout pass before
 * starting the preview, but only when permission is granted and the view has a camera, and onPause
 * stops the preview. Recognition stops the preview and either posts the code through DownloadTask
 * behind a progress dialog or shows an error dialog whose cancel button resumes scanning.
 */
package nornetro.fit.booking.UI.Qrcode

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.zxing.Result
import com.dordazo.qrcodeview.QRCodeView
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.ErrorObject
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.UI.MainActivity
import nornetro.fit.booking.Util.DownloadDataCallback
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper

/**
 * Implementation of This Fragment component
 */
class ScanQrcodeFragment : Fragment(), QRCodeView.OnQRCodeRecognitionListener{
    /**
     * Held from onResume to startPreviewAfterLayout so the same observer and listener can be
     * unregistered after the first layout.
     */
    private var observer:ViewTreeObserver? = null
    private var listener:ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * There is at most one progress dialog at a time: a new scan dismisses the earlier one before
     * showing its own, and onDestroy closes any left.
     */
    private var progressDialog : ProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_qrcode, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the view exists and does not read the grant result; onResume checks the
        // permission again each time.
        checkCAMERAPermission()
    }
    override fun onStart() {
        // Initial Data
        initData()
        super.onStart()
    }
    // 初始化相機SurfaceView
    override fun onResume() {
        if (activity != null &&
            ContextCompat.checkSelfPermission(activity as Context, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            if ((requireView().findViewById(R.id.zxingview) as QRCodeView).camera != null) {
                observer = (requireView().findViewById(R.id.zxingview) as QRCodeView).viewTreeObserver
                // Starting the preview inside a global layout callback lets the view get its size
                // first. The listener removes itself, so the preview starts once per resume.
                listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        startPreviewAfterLayout()
                    }
                }
                if (observer != null) {
                    observer!!.addOnGlobalLayoutListener(listener)
                }
            }
        }
        super.onResume()
    }

    private fun startPreviewAfterLayout() {
        if(observer != null) {
            // Unregistered first, because every later layout pass would otherwise call this again
            // and restart the preview.
            observer!!.removeGlobalOnLayoutListener(listener)
        }
        if (requireView().findViewById<QRCodeView>(R.id.zxingview) != null && (requireView().findViewById(R.id.zxingview) as QRCodeView).camera != null) {
            (requireView().findViewById(R.id.zxingview) as QRCodeView).startPreview()
        }
    }

    override fun onPause() {
        if (requireView().findViewById<QRCodeView>(R.id.zxingview) != null && (requireView().findViewById(R.id.zxingview) as QRCodeView).camera != null) {
            (requireView().findViewById(R.id.zxingview) as QRCodeView).stopPreview()
        }
        super.onPause()
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }

    // 初始資料
    private fun initData() {
        (requireView().findViewById(R.id.zxingview) as QRCodeView).setOnQRCodeListener(this)
    }

    override fun onQRCodeRecognition(result: Result?) {
        (requireView().findViewById(R.id.zxingview) as QRCodeView).stopPreview()
            var scanContentString = result!!.text
            // Lowercasing happens before the check, so the prefix matches in any case and the gym
            // id sent is lowercase too: "MohotId=AB12" becomes "mohotid=ab12", then "ab12".
            scanContentString = scanContentString.lowercase()
            if(scanContentString.contains("mohotid=")){
                // replace drops every occurrence of the prefix, not only a leading one, and any
                // text around it stays in the id.
                scanContentString = scanContentString.replace("mohotid=", "")
                // 更新PosId/連線到Server
                val sendData = SendDataObject()
                sendData.gymId = scanContentString
                sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                progressDialog = ProgressDialog(activity)
                progressDialog!!.setMessage(getString(R.string.download))
                progressDialog!!.show()
                DownloadTask.getInstance().appQRCodeScanToPOS(activity, sendData, object :
                    DownloadDataCallback {
                    override fun serverRequest_Callback(responseObject: Any?) {
                        // Dismissed before the result is checked, so the dialog closes on both
                        // error and success.
                        progressDialog?.dismiss()
                        // An ErrorObject, or a ResponseData with err set, counts as failure. The
                        // preview stays stopped after either result, since only the code error
                        // dialog restarts it.
                        if (responseObject is ErrorObject || (responseObject as ResponseData).err != null) {
                            // 錯誤訊息
                            activity?.let { Helper.showServerError(it.applicationContext) }
                        } else {
                            activity?.let {
                                // activity?.let skips the dialog when the fragment is no longer
                                // attached by the time the server answers.
                                AlertDialog.Builder(it, R.style.AlertDialogCustom)
                                    .setMessage(R.string.success_scan_qr_code)
                                    .setNegativeButton(android.R.string.ok) { dialog, _ ->
                                        dialog.dismiss()
                                    }.show()
                            }
                        }
                    }
                })
            }else{
                activity?.let {
                    AlertDialog.Builder(it, R.style.AlertDialogCustom).setMessage(R.string.qrcode_error)
                        .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                                // Scanning resumes only from this cancel button, and only when the
                                // view still has a camera.
                                if ((requireView().findViewById(R.id.zxingview) as QRCodeView).camera != null) {
                                    (requireView().findViewById(R.id.zxingview) as QRCodeView).startPreview()
                                }
                            }
                        }).show()
                }
            }
    }


    private fun checkCAMERAPermission() {
        // A null activity makes the condition true, but let then does nothing, so no request is
        // made.
        if (activity == null || ContextCompat.checkSelfPermission(activity as Context,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity?.let {
                ActivityCompat.requestPermissions(
                    it, arrayOf(android.Manifest.permission.CAMERA),
                    MainActivity.REQUEST_CODE_QRCODE_PERMISSIONS)
            }
        }
    }
}
