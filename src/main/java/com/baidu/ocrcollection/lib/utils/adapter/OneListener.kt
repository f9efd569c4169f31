/*
 * Plug-in contract for OneAdapter: claim an item, then build its holder.
 */
package com.baidu.ocrcollection.lib.utils.adapter

import android.view.ViewGroup

interface OneListener {
    fun isMyItemViewType(
        position: Int,
        model: Any
    ): Boolean

    fun getMyViewHolder(
        parent: ViewGroup
    ): OneViewHolder<*>
}
