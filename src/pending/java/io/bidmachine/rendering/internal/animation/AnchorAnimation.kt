/*
 * Computes the start and end ViewState for an anchored ad element's appear and disappear
 * transitions. On Appear the start comes from the Appear transition: faded out, slid off along its
 * edge, or the view's current values. The Appear end is the configured alpha and offset. On
 * Disappear the start is the current state, and the end reuses the same start-state logic with the
 * Disappear edge reversed. Slide positions come from the layout's anchor, margins and sizes plus
 * the parent's measured size, and may force a measure pass of the parent.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.Anchor
import io.bidmachine.rendering.model.Edge
import io.bidmachine.rendering.model.ElementLayout
import io.bidmachine.rendering.model.TransitionType
import io.bidmachine.rendering.model.VisibilityEvent

internal class AnchorAnimation(
    private val params: AdElementParams,
    private val fadeEnabled: Boolean
) : AnimationStrategy {

    /**
     * A missing transition or type falls back to the view's current values, so the animation runs
     * from wherever the view already is.
     */
    override fun getInitialState(view: View, eventType: VisibilityEvent): ViewState {
        return when (eventType) {
            VisibilityEvent.Appear -> {
                val transition = params.transitions[eventType]
                val transitionType = transition?.type
                val edge = transition?.edge
                computeInitialState(view, params.layout, transitionType, edge)
            }
            VisibilityEvent.Disappear -> currentState(view)
        }
    }

    /**
     * Appear ends at the configured alpha (1 when unset) and the layout's X/Y offsets, the same
     * resting translations that computeSlideOffset starts from.
     */
    override fun getFinalState(view: View, eventType: VisibilityEvent): ViewState {
        val layout = params.layout
        return when (eventType) {
            VisibilityEvent.Appear -> {
                ViewState(
                    alpha = params.props.alpha ?: 1f,
                    translationX = layout.getOffsetX(view.context),
                    translationY = layout.getOffsetY(view.context)
                )
            }
            VisibilityEvent.Disappear -> {
                val transition = params.transitions[eventType]
                val transitionType = transition?.type
                // Disappearing slides out towards the opposite edge
                val edge = transition?.edge?.opposite()
                computeInitialState(view, layout, transitionType, edge)
            }
        }
    }

    /**
     * With fadeEnabled the alpha is forced to 0 whatever the view shows; translations are always
     * read from the view as they are.
     */
    private fun currentState(view: View): ViewState {
        return ViewState(
            alpha = if (fadeEnabled) 0f else view.alpha,
            translationX = view.translationX,
            translationY = view.translationY
        )
    }

    /**
     * Fade keeps the current translation and only zeroes alpha; Slide without an edge, and any
     * other or null type, fall back to currentState.
     */
    private fun computeInitialState(
        view: View,
        layout: ElementLayout,
        type: TransitionType?,
        edge: Edge?
    ): ViewState {
        return when (type) {
            TransitionType.Fade -> ViewState(
                alpha = 0f,
                translationX = view.translationX,
                translationY = view.translationY
            )
            TransitionType.Slide -> {
                if (edge != null) computeSlideOffset(view, layout, edge)
                else currentState(view)
            }
            else -> currentState(view)
        }
    }

    /**
     * Only the axis of the edge moves away from the configured offset; the other axis keeps it,
     * and alpha is left unchanged.
     */
    private fun computeSlideOffset(view: View, layout: ElementLayout, edge: Edge): ViewState {
        val context = view.context
        val parent = (view.parent as? View)

        val marginLeft = layout.getMarginLeft(context)
        val marginRight = layout.getMarginRight(context)
        val marginTop = layout.getMarginTop(context)
        val marginBottom = layout.getMarginBottom(context)

        val explicitW = layout.getWidth(context)
        val explicitH = layout.getHeight(context)
        // Measuring happens when at least one explicit size is missing and at least one measured
        // size is still 0.
        val needMeasure = (explicitW <= 0 || explicitH <= 0)
                && (view.measuredWidth == 0 || view.measuredHeight == 0)

        // Size is unknown yet: force a measure pass of the parent with the view temporarily visible
        if (needMeasure) {
            val oldVisibility = view.visibility
            // The view is made visible just for the measure call so its size is counted, then its
            // old visibility is restored.
            view.visibility = View.VISIBLE
            parent?.let {
                // The parent is remeasured at exactly its current measured size; without a View
                // parent nothing is measured.
                val parentWSpec = View.MeasureSpec.makeMeasureSpec(it.measuredWidth, View.MeasureSpec.EXACTLY)
                val parentHSpec = View.MeasureSpec.makeMeasureSpec(it.measuredHeight, View.MeasureSpec.EXACTLY)
                it.measure(parentWSpec, parentHSpec)
            }
            view.visibility = oldVisibility
        }

        // Explicit layout sizes win; otherwise the measured size is used, which may still be 0.
        val viewWidth: Float = if (explicitW > 0) explicitW.toFloat() else view.measuredWidth.toFloat()
        val viewHeight: Float = if (explicitH > 0) explicitH.toFloat() else view.measuredHeight.toFloat()

        val configuredMarginX = layout.getOffsetX(context)
        val configuredMarginY = layout.getOffsetY(context)

        // Without a View parent the view's own size is used as the parent size.
        val parentWidth = parent?.measuredWidth?.toFloat() ?: viewWidth
        val parentHeight = parent?.measuredHeight?.toFloat() ?: viewHeight

        var newTX = configuredMarginX
        var newTY = configuredMarginY

        when (edge) {
            Edge.Right -> {
                when (horizontalAnchor(layout)) {
                    Anchor.Left -> newTX = -viewWidth - marginLeft
                    Anchor.Right -> newTX = -parentWidth - marginRight
                    Anchor.CenterX -> {
                        // Example: parent 1000 px and view 200 px give -600, moving a centered
                        // view from 400..600 to -200..0, just past the parent's left side.
                        newTX = -(parentWidth + viewWidth) / 2f
                    }
                    else -> Unit
                }
            }
            Edge.Left -> {
                when (horizontalAnchor(layout)) {
                    // Example: parent 1000 and left margin 16 give 984, putting a left-anchored
                    // view's left side at the parent's right side.
                    Anchor.Left -> newTX = parentWidth - marginLeft
                    Anchor.Right -> newTX = viewWidth - marginRight
                    Anchor.CenterX -> {
                        newTX = (parentWidth + viewWidth) / 2f
                    }
                    else -> Unit
                }
            }
            Edge.Top -> {
                when (verticalAnchor(layout)) {
                    Anchor.Top -> newTY = parentHeight - marginTop
                    Anchor.Bottom -> newTY = viewHeight - marginBottom
                    Anchor.CenterY -> {
                        newTY = (parentHeight + viewHeight) / 2f
                    }
                    else -> Unit
                }
            }
            Edge.Bottom -> {
                when (verticalAnchor(layout)) {
                    Anchor.Top -> newTY = -viewHeight - marginTop
                    Anchor.Bottom -> {
                        newTY = -parentHeight + viewHeight + marginBottom
                    }
                    Anchor.CenterY -> {
                        newTY = -(parentHeight + viewHeight) / 2f
                    }
                    else -> Unit
                }
            }
            else -> Unit
        }

        return ViewState(
            alpha = view.alpha,
            translationX = newTX,
            translationY = newTY
        )
    }
}
