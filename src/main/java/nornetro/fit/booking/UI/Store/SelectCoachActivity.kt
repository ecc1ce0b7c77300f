/*
 * Shows the selected gym's coaches in a two-column grid and opens ContractActivity for the coach
 * the user taps. onCreate sets up the layout, a black status bar, the toolbar with an up arrow and
 * the grid layout manager. onStart then calls setAdapter, which sends the gym id, customer id and
 * type "coach" through DownloadTask. Its callback either builds a CoachAdapter from the response's
 * teacher list or shows a server error. A tap passes the chosen CoachData on and closes this
 * screen.
 */
package nornetro.fit.booking.UI.Store

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import nornetro.fit.booking.Adapter.CoachAdapter
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.DownloadDataCallback
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper

class SelectCoachActivity : AppCompatActivity()  {
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    /**
     * Each access runs findViewById again, and the !! throws if the layout has no coach_rv.
     */
    private val coach_rv get() = findViewById<RecyclerView>(R.id.coach_rv)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coach)
        // statusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older devices keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.select_coach))
        initData()
    }

    override fun onStart() {
        // Runs on every start, including a return from the background, so the list is fetched
        // again and the adapter replaced each time.
        setAdapter()
        super.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back and pops this activity.
                super.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun initData() {
        // Two items per row.
        val mLayoutManager = GridLayoutManager(this, 2)
        coach_rv.layoutManager = mLayoutManager
    }

    fun setAdapter() {
        val sendData: SendDataObject = SendDataObject()
        // Both ids come from the gym held by the application object.
        sendData.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
        sendData.type = "coach"
        DownloadTask.getInstance().appGetGymCoach(this, sendData, object : DownloadDataCallback {
            override fun serverRequest_Callback(returnData: Any?) {
                // Any other result, including null, counts as a failure.
                if (returnData is ResponseData) {
                    val mAdapter = CoachAdapter(this@SelectCoachActivity, returnData.teacher)
                    mAdapter.setOnItemClickLitener(object : CoachAdapter.OnItemClickLitener {
                        override fun onItemClick(i: Int, data: CoachData?) {
                            val intent = Intent(this@SelectCoachActivity, ContractActivity::class.java)
                            intent.putExtra("COACHDATA", data)
                            startActivity(intent)
                            // Finishing means back from the contract screen skips this list.
                            finish()
                        }
                    })
                    coach_rv.setAdapter(mAdapter)
                } else {
                    Helper.showServerError(this@SelectCoachActivity)
                }
            }
        })
    }
}
