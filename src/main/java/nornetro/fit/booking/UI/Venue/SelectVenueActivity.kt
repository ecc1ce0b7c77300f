/*
 * Lets the user pick one gym from a list passed in as JSON, then makes it the app's selected gym
 * and returns to MainActivity. onCreate reads the intent extras and sets up the RecyclerView.
 * onStart builds a fresh adapter from the parsed list each time the activity becomes visible.
 * Choosing a row stores the gym in NorneTroApplication, saves the token with that gym's customer
 * id, and closes this screen.
 */
package nornetro.fit.booking.UI.Venue

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CustomerAtGym
import nornetro.fit.booking.R
import nornetro.fit.booking.UI.MainActivity
import nornetro.fit.booking.Util.Helper
import nornetro.fit.booking.View.MyLinearLayoutManager
import nornetro.fit.booking.View.SimplePaddingDecoration
import nornetro.fit.coachassistant.Adapter.VenueListAdapter

class SelectVenueActivity : AppCompatActivity() {

    /**
     * Intent extra key under which callers pass the delete flag, read in initData.
     */
    val IS_DELETE_VENUE = "IS_DELETE_VENUE"

    private var isDelete = false
    private var token : String? = null
    private var gymData: List<CustomerAtGym>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_or_delete_venue)
        // Status bar colouring exists only from Lollipop on. Translucent status is cleared and
        // system bar backgrounds are enabled so that the black colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.black))
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.select_venue))
        initData()
        setSystemServices()
        setLinstener()
    }

    override fun onStart() {
        // gymData is already filled by onCreate at this point. The adapter is rebuilt and
        // reattached on every start, including after a restart.
        queryDataBase()
        setAdapter()
        super.onStart()
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initData() {
        isDelete = intent.getBooleanExtra(IS_DELETE_VENUE, false)
        var listType = object : TypeToken<List<CustomerAtGym>>() {}.type
        // The intent must carry a GYM_LIST JSON string; the cast throws if the extra is missing.
        // The TypeToken keeps the element type so Gson builds CustomerAtGym objects.
        gymData = Gson().fromJson(intent.getStringExtra("GYM_LIST") as String, listType)
        token = intent.getStringExtra("token")
        // When the caller passes a null or empty token, the one stored by Helper is used instead.
        if (TextUtils.isEmpty(token))
            token = Helper.getToken(applicationContext)

        val venueRcv = findViewById<RecyclerView>(R.id.venue_rcv)
        venueRcv.layoutManager = MyLinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.venue_rcv).addItemDecoration(SimplePaddingDecoration(this))
    }

    private fun setSystemServices() {

    }

    private fun setLinstener() {

    }

    private fun renderUI() {

    }

    private fun setAdapter() {
        // Relies on initData having parsed GYM_LIST to a non-null list; otherwise the assertion
        // throws here.
        val adapter = VenueListAdapter(gymData!!)
        adapter.setOnVenueClickLitener(object :VenueListAdapter.OnVenueClickClickLitener {
            override fun onItemClick(position: Int, venueData: CustomerAtGym) {
                NorneTroApplication.setSelectGym(venueData)
                // Stores the token together with the chosen gym's customer id through Helper,
                // before leaving this screen.
                Helper.saveLoginData(applicationContext, token, venueData.customerData.id)

                val intent = Intent(this@SelectVenueActivity, MainActivity::class.java)
                // If MainActivity is already in the task, CLEAR_TOP closes the activities above it
                // instead of stacking another copy. finish then removes this screen as well.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }

        })
        findViewById<RecyclerView>(R.id.venue_rcv).adapter = adapter
    }

    private fun queryDataBase() {

    }

    private fun restoreObject() {

    }

    private fun saveData() {

    }

    private fun releaseObject() {

    }
}
