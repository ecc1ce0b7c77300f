/*
 * Lists the selected gym's coaches in a two-column grid. Each onStart fetches them from the server
 * through DownloadTask and builds a CoachAdapter from the response; a tap on a coach opens
 * CoachDataActivity with that coach as its "COACHDATA" extra. The view must already exist by
 * onStart, because both initData and the server callback find coach_rv through requireView. The
 * remaining lifecycle hooks call empty methods.
 */
package nornetro.fit.booking.UI.CoachData

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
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

/**
 * This is top-level, so a single adapter reference is shared by every instance of this fragment,
 * and each successful response replaces it.
 */
var mAdapter: CoachAdapter? = null

class CoachListFragment : Fragment() {
    companion object {
        fun newInstance(): CoachListFragment {
            return CoachListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coach_list, container, false)
    }

    /**
     * This runs on every return to the started state, so the coach list is requested again each
     * time the page comes back into view.
     */
    override fun onStart() {
        // Initial Data
        initData()
        setAdapter()
        // Set System Services
        setSystemServices()
        // Set Linstener
        setLinstener()
        // Query DataBase
        queryDataBase()
        super.onStart()
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }
    // 初始資料
    private fun initData() {
        // GridLayoutManager with span count 2 places the coaches two per row.
        val coachRv = requireView().findViewById(R.id.coach_rv) as RecyclerView
        coachRv.layoutManager = GridLayoutManager(activity, 2)
    }

    private fun setAdapter() {
        //更新Coach
        val sendData = SendDataObject()
        // The request is scoped to the gym and customer of the current selection held by the
        // application.
        sendData.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
        DownloadTask.getInstance().appGetGymCoach(activity, sendData, object :
            DownloadDataCallback {
            override fun serverRequest_Callback(responseObject: Any?) {
                // Left before the answer came: the page is detached, onStart asks again on return.
                if (!isAdded) return
                if (responseObject is ResponseData) {
                    // The response's teacher list becomes the grid's data. A new adapter is
                    // created for each response rather than updating the old one.
                    mAdapter = CoachAdapter(activity, responseObject.teacher)
                    mAdapter!!.setOnItemClickLitener(object : CoachAdapter.OnItemClickLitener {
                        override fun onItemClick(position: Int, coachData: CoachData?) {
                            val coachIntent = Intent(activity, CoachDataActivity::class.java)
                            // The key must match the "COACHDATA" that CoachDataActivity reads back
                            // with getSerializableExtra.
                            coachIntent.putExtra("COACHDATA", coachData)
                            startActivity(coachIntent)
                        }
                    })
                    val coachRv = requireView().findViewById(R.id.coach_rv) as RecyclerView
                    coachRv.adapter = mAdapter
                } else {
                    // 錯誤訊息
                    Helper.showServerError(activity)
                }
            }
        })
    }
    // 設置系統服務取得系統服務代號
    private fun setSystemServices() {}
    // 設置監聽
    private fun setLinstener() {}
    // 查詢資料
    private fun queryDataBase() {}
    // 儲存資料
    private fun saveData() {}
    // 釋放物件
    private fun releaseObject() {}
    // 更新UI/使用者介面同步資料
    private fun renderUI() {
    }
}
