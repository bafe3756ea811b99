/*
 * Builds, in code, a text field anchored to the bottom with a suggestions list stacked above it.
 * Both sit inside a root that turns back presses into the onBackPressed callback. The init block
 * creates the outlined input and wraps it in a white container. It then creates the reversed
 * suggestions RecyclerView, whose scroll position drives the container's elevation. Only after
 * that does it build the root, which chains both views vertically. No adapter is set on
 * suggestionsView here.
 */
package com.mellevo.android.ui.common.view.field

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build.VERSION.SDK_INT
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.R

import java.util.ConcurrentModificationException

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.views.backgroundColor
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.recyclerview.recyclerView
import splitties.views.existingOrNewId
import splitties.views.generateViewId

class KeyboardSafeFieldView(
  override val ctx: Context
) : Ui {
  override val root: ConstraintLayout

  /**
   * The root invokes this on a completed back press. When it is null, back presses are still
   * consumed but nothing happens.
   */
  var onBackPressed: (() -> Unit)? = null

  val suggestionsView: RecyclerView
  val textField: TextInputLayout
  /**
   * This is lateinit because it is assigned inside the outlinedBox builder lambda rather than
   * directly in init.
   */
  lateinit var textFieldInput: TextInputEditText
  val textFieldContainer: ConstraintLayout
  private val material = MaterialComponentsStyles(ctx)

  init {
    textField = material.textInputLayout.outlinedBox {
      if (!isInEditMode) {
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
      }
      val input = TextInputEditText(context).apply {
        id = generateViewId()
        inputType = InputType.TYPE_CLASS_TEXT
        textSize = 15f
        if (!isInEditMode) {
          setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        }
        setTextColor(context.color(R.color.wizNightBlue))
        maxLines = 1
        imeOptions = EditorInfo.IME_ACTION_NONE
        gravity = Gravity.START or Gravity.TOP
        setOnEditorActionListener { _, _, _ -> false }
      }
      addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
      textFieldInput = input
    }

    textFieldContainer = constraintLayout {
      backgroundColor = Color.WHITE
      add(textField, lParams {
        height = wrapContent
        startToStart = PARENT_ID
        endToEnd = PARENT_ID
        topToTop = PARENT_ID
        bottomToBottom = PARENT_ID
        val margin = dip(5)
        leftMargin = margin
        topMargin = margin
        rightMargin = margin
        bottomMargin = margin
        // This overrides the topMargin set above, so the top margin ends at 3 dip and the other
        // sides at 5.
        topMargin = dip(3)
      })
    }

    suggestionsView = recyclerView {
      overScrollMode = RecyclerView.OVER_SCROLL_NEVER
      val statusBarHeight = ctx.run {
        resources.getIdentifier("status_bar_height", "dimen", "android")
          .takeIf { it > 0 }
          ?.let(resources::getDimensionPixelSize)
          ?: dip(if (SDK_INT >= 23) 24 else 25)
      }
      setPadding(paddingLeft, statusBarHeight, paddingRight, paddingBottom)
      layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false).apply {
        orientation = RecyclerView.VERTICAL
        // reverseLayout lays items out from the bottom up, so the first item sits next to the text
        // field.
        reverseLayout = true
      }
      addOnScrollListener(
        object : RecyclerView.OnScrollListener() {
          private val maxElevation = dp(16)

          override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val extent = computeVerticalScrollExtent()
            val totalScrolled = computeVerticalScrollOffset()
            val maximumScroll = computeVerticalScrollRange()
            // down is the distance still scrollable toward the end of the range, and it is 0 when
            // the content fits. For example, range 1000, extent 400 and offset 300 give 300, which
            // sets elevation 150 px, capped at dp(16).
            val down: Int = if (maximumScroll == extent) 0 else maximumScroll - extent - totalScrolled
            textFieldContainer.elevation = (down / 2.0f).coerceAtMost(maxElevation)
          }
        }
      )
    }

    // This must run last, because buildRoot reads suggestionsView and textFieldContainer, which
    // are unassigned until this point.
    root = buildRoot()
  }

  private fun buildRoot(): ConstraintLayout {
    return KeyboardInterceptorConstraintLayout(ctx).apply {
      val views = listOf(suggestionsView, textFieldContainer)
      val initialSize = views.size
      val maxIndex = views.lastIndex
      // Packed vertical chain biased to the bottom: suggestions above the text field
      views.forEachIndexed { index, view ->
        if (views.size != initialSize) {
          throw ConcurrentModificationException()
        }
        // A view that already has ConstraintLayout params keeps them, updated in place, and is not
        // added again. A view without them is added with new params.
        val existingParams = view.layoutParams as? ConstraintLayout.LayoutParams
        val params = existingParams?.apply {
          width = matchConstraints
          height = wrapContent
        } ?: lParams(width = matchConstraints, height = wrapContent)
        params.apply {
          startToStart = PARENT_ID
          endToEnd = PARENT_ID
          if (index == 0) {
            verticalBias = 1f
            topToTop = PARENT_ID
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
          } else {
            // existingOrNewId gives the neighbour an id if it lacks one. This lets the constraints
            // name the next view before that view is added.
            topToBottom = views[index - 1].existingOrNewId
          }
          if (index == maxIndex) {
            bottomToBottom = PARENT_ID
          } else {
            bottomToTop = views[index + 1].existingOrNewId
          }
        }
        if (existingParams == null) {
          addView(view, params)
        } else {
          view.layoutParams = params
        }
      }
    }
  }

  /**
   * This is an inner class so that it can call the enclosing view's onBackPressed. Back is handled
   * in the pre-IME pass, before an open keyboard takes it. A first ACTION_DOWN starts tracking,
   * and a matching ACTION_UP that is not canceled fires the callback. Both events are consumed,
   * while every other key returns false.
   */
  inner class KeyboardInterceptorConstraintLayout(context: Context) : ConstraintLayout(context) {
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
      val keyCode: Int = event.keyCode
      var dispatch: Boolean = false
      // keyDispatcherState is null while the view is not attached to a window, and in that case
      // back is not handled here.
      if (keyCode == KeyEvent.KEYCODE_BACK && keyDispatcherState != null) {
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
          keyDispatcherState.startTracking(event, this)
          dispatch = true
        } else if (event.action == KeyEvent.ACTION_UP
          && !event.isCanceled
          && keyDispatcherState.isTracking(event)
        ) {
          onBackPressed?.invoke()
          dispatch = true
        }
      }
      return dispatch
    }
  }
}
