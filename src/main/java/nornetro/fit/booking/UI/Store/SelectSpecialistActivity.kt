/*
 * Lists the selected gym's specialists below an entry for choosing none, filters them by the
 * search text, and returns the tapped entry to the calling activity as its result. onStart calls
 * setAdapter, which requests the list through DownloadTask with the gym and customer ids. The
 * callback puts the extra entry first, builds the adapter into the lateinit mAdapter and only then
 * enables the search field through setSelectListener. Keeping the field disabled until then stops
 * the text watcher from reading mAdapter before it is assigned.
 */
package nornetro.fit.booking.UI.Store

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import nornetro.fit.booking.Adapter.SelectSpecialistAdapter
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.DownloadDataCallback
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper
import nornetro.fit.booking.View.MyLinearLayoutManager

class SelectSpecialistActivity : AppCompatActivity() {
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val search_et get() = findViewById<EditText>(R.id.search_et)!!
    /**
     * Each access runs findViewById again, and the !! throws if the layout lacks this view.
     */
    private val swipe_target get() = findViewById<RecyclerView>(R.id.swipe_target)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_specialist)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.select_specialist))
        initData()
    }

    override fun onStart() {
        // Every start fetches the list again and rebuilds mAdapter.
        setAdapter()
        super.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Assigned only in the success callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: SelectSpecialistAdapter;

    fun initData() {
        // Stays disabled until setSelectListener runs after a successful load.
        search_et.isEnabled = false
        val mLayoutManager: MyLinearLayoutManager = MyLinearLayoutManager(this)
        swipe_target.layoutManager = mLayoutManager
    }

    fun setAdapter() {
        val sendData: SendDataObject = SendDataObject()
        sendData.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
        // Unlike the coach request, no type is set here.
        DownloadTask.getInstance().appGetGymERPUser(this, sendData, object : DownloadDataCallback {
            override fun serverRequest_Callback(returnData: Any?) {
                if (returnData is ResponseData) {
                    // First entry lets the user pick no specialist
                    val data = CoachData()
                    data.fullName = getString(R.string.no_select_specialist)
                    data.id = ""
                    // A missing list (a refused request) leaves only that entry.
                    if (returnData.ERPOP == null) returnData.ERPOP = ArrayList()
                    // Inserting at index 0 shifts the server entries down, so three specialists
                    // become four rows with the none entry on top.
                    returnData.ERPOP.add(0, data)
                    mAdapter = SelectSpecialistAdapter(this@SelectSpecialistActivity, returnData.ERPOP)
                    mAdapter.setOnItemClickLitener(object: SelectSpecialistAdapter.OnItemClickLitener {
                        override fun onItemClick(i: Int, data: CoachData?) {
                            // intent here is the one that launched this activity, so the result
                            // carries its original extras plus SPECIALIST_DATA.
                            intent.putExtra("SPECIALIST_DATA", data);
                            // The caller gets RESULT_OK and the chosen CoachData in
                            // onActivityResult.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    })
                    swipe_target.setAdapter(mAdapter)
                    // Called only once mAdapter exists, which makes filtering from the watcher
                    // safe.
                    setSelectListener()
                }
                else {
                    Helper.showServerError(this@SelectSpecialistActivity)
                }
            }
        })
    }

    internal fun setSelectListener() {
        search_et.isEnabled = true
        search_et.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(arg0: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change hands the trimmed text to the adapter's Filter, so "  ab " filters
                // as "ab". android.widget.Filter works on a worker thread and then publishes the
                // results on the main thread.
                mAdapter.filter.filter(s.toString().trim())
            }
        })
    }
}
