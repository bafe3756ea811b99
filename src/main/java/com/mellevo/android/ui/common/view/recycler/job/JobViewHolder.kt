/*
 * Holds either a JobView or a LoaderView and hands its root view to RecyclerView's holder.
 */
package com.mellevo.android.ui.common.view.recycler.job

import androidx.recyclerview.widget.RecyclerView

import com.mellevo.android.ui.common.view.recycler.LoaderView

import splitties.views.dsl.core.Ui

class JobViewHolder(val view: Ui) : RecyclerView.ViewHolder(view.root) {

  init {
    assert(view is JobView || view is LoaderView)
  }

}
