/*
 * Computes start and end ViewState for a slide or fade of a view by its own measured size. Appear
 * starts from the Appear transition's state and ends fully opaque at zero translation. Disappear
 * starts from a state built from the view and ends at the Disappear transition's state with its
 * edge reversed.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.Edge
import io.bidmachine.rendering.model.SlideParams
import io.bidmachine.rendering.model.TransitionType
import io.bidmachine.rendering.model.VisibilityEvent

internal class SlideAnimation(
    private val params: SlideParams
) : AnimationStrategy {

    /**
     * A missing transition or type yields a state built from the view itself, so no visible change
     * happens at the start.
     */
    override fun getInitialState(view: View, eventType: VisibilityEvent): ViewState {
        return when (eventType) {
            VisibilityEvent.Appear -> {
                val transition = params.transitions[eventType]
                val transitionType = transition?.type
                val edge = transition?.edge
                computeSlideState(view, transitionType, edge)
            }
            VisibilityEvent.Disappear -> ViewState(view)
        }
    }

    override fun getFinalState(view: View, eventType: VisibilityEvent): ViewState {
        return when (eventType) {
            VisibilityEvent.Appear -> ViewState(alpha = 1f, translationX = 0f, translationY = 0f)
            VisibilityEvent.Disappear -> {
                val transition = params.transitions[eventType]
                val transitionType = transition?.type
                // Disappearing slides out towards the opposite edge
                val edge = transition?.edge?.opposite()
                computeSlideState(view, transitionType, edge)
            }
        }
    }

    private fun computeSlideState(
        view: View,
        type: TransitionType?,
        edge: Edge?
    ): ViewState {
        // Fade only zeroes alpha and keeps the current translations.
        return when (type) {
            TransitionType.Fade -> ViewState(
                alpha = 0f,
                translationX = view.translationX,
                translationY = view.translationY
            )
            TransitionType.Slide -> {
                if (edge != null) computeSlideOffset(view, edge) else ViewState(view)
            }
            else -> ViewState(view)
        }
    }

    /**
     * The offset is one measured width or height, so an unmeasured view gets 0, and the other axis
     * keeps its current translation. Example: measuredWidth 300 with Edge.Right gives translationX
     * -300, one full width to the left of its laid-out place.
     */
    private fun computeSlideOffset(view: View, edge: Edge): ViewState {
        val opWidth = view.measuredWidth
        val opHeight = view.measuredHeight

        val transX = when (edge) {
            Edge.Right -> -opWidth.toFloat()
            Edge.Left -> opWidth.toFloat()
            Edge.Top, Edge.Bottom -> view.translationX
        }

        val transY = when (edge) {
            Edge.Top -> opHeight.toFloat()
            Edge.Bottom -> -opHeight.toFloat()
            Edge.Left, Edge.Right -> view.translationY
        }

        return ViewState(
            alpha = view.alpha,
            translationX = transX,
            translationY = transY
        )
    }
}
