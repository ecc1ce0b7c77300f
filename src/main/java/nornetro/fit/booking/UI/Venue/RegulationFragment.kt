/*
 * Shows the booking rules of the gym currently selected in NorneTroApplication. onCreateView
 * inflates the layout once, and renderUI refills two text views from that gym's data on every
 * resume. Because renderUI calls requireView, it only works after onCreateView has returned a
 * view.
 */
package nornetro.fit.booking.UI.Venue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.R

class RegulationFragment : Fragment() {

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle, which the fragment never reads.
         */
        fun newInstance() =
                RegulationFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_regulation, container, false)
    }

    /**
     * Rebuilt on every resume so the text follows whichever gym is currently in
     * NorneTroApplication.selectGym.
     */
    override fun onResume() {
        renderUI()
        super.onResume()
    }

    private fun renderUI() {
        val gymData = NorneTroApplication.getSelectGym().gymData
        // Puts each limit into its string resource and joins the three lines with newlines. For
        // example, a gym with reservLimit 3 yields the reserv_limit text built with "3" on the
        // first line.
        var rule = getString(R.string.reserv_limit, gymData.reservLimit.toString()) + "\n" +
                getString(R.string.cancel_limit, gymData.cancelLimit.toString()) + "\n" +
                getString(R.string.sign_limit, gymData.signLimit.toString())
        requireView().findViewById<TextView>(R.id.rule_tv).text = rule
        requireView().findViewById<TextView>(R.id.gym_rule_tv).text = gymData.gymRule
    }
}
