/*
 * Shows a QR code for the selected gym and customer and redraws it every 30 seconds with a fresh
 * timestamp. showQrcode builds the code and posts runnable on handler, and runnable calls
 * showQrcode again, so the chain keeps itself going. renderUI restarts the chain on resume and
 * onStop removes it.
 */
package nornetro.fit.booking.UI.Qrcode

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.dordazo.qrcodeview.QRCodeUtil
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.QrcodeJson
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.Helper

/**
 * A simple [Fragment] subclass.
 * Use the [QrcodeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QrcodeFragment : Fragment() {
    /**
     * Refresh delay in milliseconds: 30000 ms is 30 s.
     */
    private val time: Long = 30000
     fun showQrcode()  {
        try {
            val qrcodeJson = QrcodeJson()
            qrcodeJson.customerId = NorneTroApplication.getSelectGym().customerData.id
            qrcodeJson.gymId = NorneTroApplication.getSelectGym().gymData.gymId
            // These are seconds since the epoch, so a clock of 12345678 ms gives UTC 12345. MD is
            // the MD5 of that value placed between a fixed prefix and suffix.
            qrcodeJson.UTC = System.currentTimeMillis()/1000
            qrcodeJson.MD = Helper.getMd5("NORNETRO"+ qrcodeJson.UTC.toString() + "QRCODE")
            // The QR encodes the JSON of the whole object plus a trailing newline. Only a
            // WriterException from encoding is caught, and the next refresh is still scheduled
            // after it.
            val bitmap = QRCodeUtil.createQRCode(Gson().toJson(qrcodeJson) + "\n")
            val ivCode = requireView().findViewById(R.id.ivCode) as ImageView
            ivCode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        handler.postDelayed(runnable, time)//每30秒执行一次runnable.
    }

    private val runnable = object : Runnable {
        override fun run() {
            showQrcode()
        }
    }   // Handler的對象

    /**
     * Created without a looper argument, so it binds to the looper of the thread constructing the
     * fragment; runnable runs there and touches views.
     */
    private val handler = Handler()
    companion object {
        @JvmStatic
        fun newInstance(): QrcodeFragment {
            return QrcodeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_qrcode, container, false)
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onStop() {
        handler.removeCallbacks(runnable)
        super.onStop()
    }


    // 更新UI/使用者介面同步資料
    private fun renderUI() {
        // showQrcode() schedules the next refresh itself; one left from a pause without stop is dropped.
        handler.removeCallbacks(runnable)
       showQrcode()
    }
}
