/*
 * Stand-in for Splitties' views-dsl-recyclerview: the RecyclerView factory and wrapping a single view
 * in a scrolling RecyclerView.
 */
package splitties.views.dsl.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

inline fun Context.recyclerView(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: RecyclerView.() -> Unit = {}
): RecyclerView = view({ RecyclerView(it) }, id, theme, initView)

inline fun Ui.recyclerView(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: RecyclerView.() -> Unit = {}
): RecyclerView = view({ RecyclerView(it) }, id, theme, initView)

/** A RecyclerView whose only item is this view, laid out full width (or full height if [horizontal]). */
fun View.wrapInRecyclerView(horizontal: Boolean = false, @IdRes id: Int = View.NO_ID): RecyclerView {
    val content = this
    return view({ RecyclerView(it) }, id) {
        layoutManager = LinearLayoutManager(context, if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        adapter = SingleViewAdapter(content, horizontal)
    }
}

private class SingleViewAdapter(
    private val content: View,
    private val horizontal: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        content.layoutParams = if (horizontal) {
            RecyclerView.LayoutParams(wrapContent, matchParent)
        } else {
            RecyclerView.LayoutParams(matchParent, wrapContent)
        }
        return object : RecyclerView.ViewHolder(content) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
