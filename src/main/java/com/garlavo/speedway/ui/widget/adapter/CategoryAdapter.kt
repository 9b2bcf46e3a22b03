/*
 * Supplies category rows to a RecyclerView through ItemAdapter. Each row is inflated from
 * item_category and bound with the listener given at construction.
 */
package com.garlavo.speedway.ui.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlavo.speedway.R
import com.garlavo.speedway.model.CategoryItem
import com.garlavo.speedway.ui.callback.Callback
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder

class CategoryAdapter(context: Context, private var listener: Callback<CategoryItem>) :
    ItemAdapter<CategoryItem>(context) {
    override fun inflateHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        viewType: Int
    ): BindingViewHolder<CategoryItem> {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return BindingViewHolder(layoutInflater.inflate(R.layout.item_category, parent, false), listener)
    }
}
