/*
 * Lists ProgramViewModel items with the first row drawn as a header and all other rows as events.
 * getItemViewType picks each row's type, and inflateHolder maps that type to a layout.
 */
package com.garlavo.speedway.ui.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlavo.speedway.R
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder

class EventAdapter(context: Context, private var listener: Callback<ProgramViewModel>) : ItemAdapter<ProgramViewModel>(context) {
    private var upcomingHeaderType = 0
    private val eventType = 1
    private val archiveHeaderType = 3

    override fun inflateHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, viewType: Int): BindingViewHolder<ProgramViewModel> {

        // Any viewType other than the two header values, including eventType, falls through to
        // item_event.
        val view = if (viewType == upcomingHeaderType)
            layoutInflater.inflate(R.layout.item_event_upcoming_head, parent, false)
        else if (viewType == archiveHeaderType)
            layoutInflater.inflate(R.layout.item_event_archive_head, parent, false)
        else
            layoutInflater.inflate(R.layout.item_event, parent, false)
        return BindingViewHolder(view, listener)
    }

    override fun getItemViewType(position: Int): Int {
        val getItem = getItem(position)
        // Only position 0 can be a header: it gets the archive header when its item is available
        // or archived, and the upcoming header otherwise. For example, an item at position 0 with
        // both flags false gets upcomingHeaderType.
        return if (position == 0) {
            if (getItem?.isAvailable!! || getItem?.isArchived!!) {
                archiveHeaderType
            } else {
                upcomingHeaderType
            }
        } else {
            eventType
        }
    }
}
