/*
 * Shows one coach's profile. onCreate reads the CoachData passed under the "COACHDATA" extra,
 * loads its image through Helper.getCoachImageUrl, and fills the name, profession and introduction
 * views. The toolbar's up arrow leaves the screen through onOptionsItemSelected.
 */
package nornetro.fit.booking.UI.CoachData

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.Helper

class CoachDataActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_data)
        // statusBarColor exists only from API 21. The window must stop using a translucent status
        // bar and draw the bar backgrounds itself for the color to show; older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 返回鍵可用在onOptionsItemSelected監聽。
        val theCoachData = (intent.getSerializableExtra("COACHDATA")) as CoachData
        val coachCiv = findViewById(R.id.coach_civ) as SimpleDraweeView
        val imageUrl = Helper.getCoachImageUrl(theCoachData.imageFileName)
        coachCiv.setImageURI(imageUrl)
        // The nickname wins when set. isEmpty is true for null or "", so a coach with nickName ""
        // and a fullName set shows the full name in both the toolbar title and coach_name_tv.
        if (TextUtils.isEmpty(theCoachData.nickName)) {
            supportActionBar?.title = theCoachData.fullName
            val fullNameTv = findViewById(R.id.coach_name_tv) as TextView
            fullNameTv.text = theCoachData.fullName
        } else {
            supportActionBar?.title = theCoachData.nickName
            val nickNameTv = findViewById(R.id.coach_name_tv) as TextView
            nickNameTv.text = theCoachData.nickName
        }
        val professionTv = findViewById(R.id.profession_tv) as TextView
        professionTv.text = theCoachData.profession
        val introductionTv = findViewById(R.id.introduction_tv) as TextView
        introductionTv.text = theCoachData.introduction

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 工具列的返回鍵回到上一頁
        when (item.itemId) {
            // Returning true marks the up arrow as handled, so the base class does not process it
            // again.
            android.R.id.home -> { super.onBackPressed(); return true}
        }
        return super.onOptionsItemSelected(item)
    }
}
