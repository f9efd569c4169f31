/*
 * Base holder for OneAdapter that receives items as Any and passes them to subclasses cast to D.
 * The secondary constructor inflates a layout into the parent's context without attaching it.
 */
package com.baidu.ocrcollection.lib.utils.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class OneViewHolder<D>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    internal fun bindView(position: Int, data: Any) {
        // Because of type erasure the cast is not checked here, so a mismatched item fails only
        // where the subclass uses it as D.
        @Suppress("UNCHECKED_CAST")
        bindViewCasted(position, data as D?)
    }

    protected abstract fun bindViewCasted(
        position: Int,
        data: D?
    )

    constructor(parent: ViewGroup, @LayoutRes layoutRes: Int) : this(
        LayoutInflater.from(parent.context).inflate(
            layoutRes,
            parent,
            false
        )
    )
}
