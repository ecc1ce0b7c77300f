/*
 * Adapter that shows each CustomerAtGym as a card labelled with its gym's root name and name. Taps
 * on a card go to the single listener set through setOnVenueClickLitener. Rows are drawn from
 * filterData, which starts as the constructor list and is replaced by reSetData.
 */
package nornetro.fit.coachassistant.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import nornetro.fit.booking.Model.CustomerAtGym
import nornetro.fit.engym.R

class VenueListAdapter(var dataList: List<CustomerAtGym>) : RecyclerView.Adapter<VenueListAdapter.ViewHolder>() {

    /**
     * Backing list for the item count and binding; it begins as the same list reference as
     * dataList.
     */
    private var filterData = dataList
    var mOnVenueClickClickLitener: OnVenueClickClickLitener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_venue_list, parent, false))
    }

    override fun getItemCount(): Int {
        return filterData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val venue = filterData[position]
        holder.venue_name_tv.text = venue.gymData.rootName + " " + venue.gymData.name

        // With no listener set, no click handler is attached. A listener set after rows are bound
        // reaches only rows bound afterwards.
        if (mOnVenueClickClickLitener != null) {
            holder.item.setOnClickListener {
                // Reports the position and item captured when this row was bound.
                mOnVenueClickClickLitener!!.onItemClick(position, venue)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in item_venue_list; the assertions throw when the holder is created
         * if either one is missing.
         */
        var venue_name_tv = itemView.findViewById<TextView>(R.id.venue_name_tv)!!
        var item = itemView.findViewById<CardView>(R.id.item)!!
    }

    interface OnVenueClickClickLitener {
        fun onItemClick(position: Int, venueData: CustomerAtGym)
    }

    fun setOnVenueClickLitener(mOnVenueClickClickLitener: OnVenueClickClickLitener) {
        this.mOnVenueClickClickLitener = mOnVenueClickClickLitener
    }

    fun reSetData(newDataList: List<CustomerAtGym>) {
        dataList = newDataList
        // The list is drawn from filterData, so it has to follow the new data
        filterData = newDataList
        // Rebinds every row, which also reattaches the click handlers to the new items.
        notifyDataSetChanged()
    }
}
