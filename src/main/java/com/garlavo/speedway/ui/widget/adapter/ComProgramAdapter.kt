/*
 * Supplies ProgramViewModel rows from item_com_program to a RecyclerView through ItemAdapter, and
 * every holder shares the one listener passed to the constructor.
 */
package com.garlavo.speedway.ui.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlavo.speedway.R
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder

class ComProgramAdapter(context: Context, private var dataBindingListener: Callback<ProgramViewModel>) : ItemAdapter<ProgramViewModel>(context) {
    override fun inflateHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, viewType: Int): BindingViewHolder<ProgramViewModel> {
        // Every view type gets this same layout, so viewType is not read.
        return BindingViewHolder(layoutInflater.inflate(R.layout.item_com_program, parent, false), dataBindingListener)
    }
}
