/*
 * Supplies ProgramViewModel rows from item_relate_program to a RecyclerView through ItemAdapter.
 * The same layout is used for every view type, and the constructor's listener goes to every
 * holder.
 */
package com.garlavo.speedway.ui.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlavo.speedway.R
import com.garlavo.speedway.model.ProgramViewModel
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder

class RelateProgramAdapter(context: Context, private var listener: Callback<ProgramViewModel>) : ItemAdapter<ProgramViewModel>(context) {
    override fun inflateHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, viewType: Int): BindingViewHolder<ProgramViewModel> {
        // The parent is passed only for layout params, since attachToRoot is false.
        return BindingViewHolder(layoutInflater.inflate(R.layout.item_relate_program, parent, false), listener)
    }
}
