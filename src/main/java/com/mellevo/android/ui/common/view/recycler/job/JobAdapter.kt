/*
 * Feeds a RecyclerView with job cards from the mutable data list, plus one trailing loader row
 * while isLoading is true. The loader always sits at position data.size, so item count, view type
 * and the notify calls in setLoading all derive from that index. onBindViewHolder fills a JobView
 * from one Job and wires both click callbacks, which must be assigned before the first bind.
 * Callers append through add and toggle the loader through setLoading.
 */
package com.mellevo.android.ui.common.view.recycler.job

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Job
import com.mellevo.android.ui.common.view.recycler.LoaderView

import splitties.resources.color

class JobAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  val data = mutableListOf<Job>()

  @ColorRes
  var loaderTint: Int = R.color.wizParma

  @JvmField
  var isLoading: Boolean = false

  lateinit var onJobClicked: (Job) -> Unit
  lateinit var onBookmarkIconClicked: (Job) -> Unit

  init {
    setHasStableIds(true)
  }

  /**
   * With 3 jobs and isLoading true this returns 4, position 3 being the loader row.
   */
  override fun getItemCount() = data.size + if (isLoading) 1 else 0

  /**
   * Stable ids come from the job id's hash; positions past the list, i.e. the loader row, get 0.
   */
  override fun getItemId(position: Int) = data.getOrNull(position)?.id?.hashCode()?.toLong() ?: 0L

  override fun getItemViewType(position: Int) = if (position == data.size) 1 else 0

  /**
   * Type 0 builds a job card and type 1 the loader tinted with loaderTint; getItemViewType
   * produces no other type.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
    0 -> JobViewHolder(JobView(parent.context))
    1 -> JobViewHolder(LoaderView(parent.context, loaderTint))
    else -> throw IllegalArgumentException()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    holder as JobViewHolder

    // The loader row has no job to bind.
    if (position >= data.size) return
    val job = data[position]
    // Reading the lateinit callbacks here means an unset one throws at bind time, and each row's
    // listeners keep the callbacks that were current when it was bound.
    val onJobClicked = onJobClicked
    val onBookmarkIconClicked = onBookmarkIconClicked

    val v = holder.view as JobView

    // Status.
    job.status.also { status ->
      if (status == Job.Status.New) {
        v.statusView.apply {
          setText(R.string.main_search_result_job_status_new)
          setTextColor(Color.WHITE)
          chipBackgroundColor = ColorStateList.valueOf(context.color(R.color.wizParma))
        }
      } else if (status is Job.Status.DaysAgo) {
        v.statusView.apply {
          text = resources.getString(R.string.main_search_result_job_status_days, status.days)
          setTextColor(context.color(R.color.wizParma))
          // Alpha 255 * 0.15 truncates to 38, a faint wash of the text colour.
          chipBackgroundColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(context.color(R.color.wizParma), (255 * 0.15).toInt()))
        }
      } else if (status == Job.Status.Old) {
        v.statusView.apply {
          setText(R.string.main_search_result_job_status_old)
          setTextColor(context.color(R.color.wizLightNightBlue))
          chipBackgroundColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(context.color(R.color.wizNightBlue), (255 * 0.06).toInt()))
        }
      }
    }

    // Company.
    v.companyTextView.text = job.company.name

    // Bookmark.
    v.setBookmarked(job.bookmarked)

    // Title.
    v.titleTextView.text = job.title

    // Contract.
    v.contractIconView.apply {
      visibility = if (job.contract == null) View.GONE else View.VISIBLE
    }
    v.contractTextView.apply {
      visibility = if (job.contract == null) View.GONE else View.VISIBLE
      text = job.contract?.name
    }

    // Location.
    v.locationIconView.apply {
      visibility = if (job.location == null) View.GONE else View.VISIBLE
    }
    v.locationTextView.apply {
      visibility = if (job.location == null) View.GONE else View.VISIBLE
      text = job.location?.longDisplayName
    }
    // The whole bottom row is hidden only when both contract and location are missing.
    v.bottomContent.visibility = if (job.contract == null && job.location == null) View.GONE else View.VISIBLE

    // Listeners.
    v.root.safeOnClick { onJobClicked(job) }
    v.bookmarkIconView.safeOnClick { onBookmarkIconClicked(job) }
  }

  fun add(jobs: List<Job>) {
    val offset = data.size
    data.addAll(jobs)
    // An append to an empty list redraws everything; otherwise, e.g. 5 jobs after 10, positions 10
    // to 14 are reported as inserted.
    if (offset == 0) {
      notifyDataSetChanged()
    } else {
      notifyItemRangeInserted(offset, jobs.size)
    }
  }

  fun refresh(job: Job) {
    notifyItemRangeChanged(data.indexOf(job), 1)
  }

  fun setLoading(loading: Boolean) {
    // Returning on an unchanged state keeps the loader row from being inserted or removed twice.
    if (loading == isLoading) return
    isLoading = loading

    if (loading) {
      notifyItemRangeInserted(data.size, 1)
    } else {
      notifyItemRangeRemoved(data.size, 1)
    }
  }

  companion object
}
