/*
 * Shows a text ad element as a single TextView, created once and returned as the element's view.
 * Styling copies the text, color, size, font style, line limit, spacing, alignment and shadow from
 * the element's params onto that view, then reports through the event callback. Background setup
 * either hands the view to an ad binder or, without one, builds a gradient drawable from the
 * params' background color and padding.
 */
package io.bidmachine.rendering.internal.adform.label

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.bidmachine.rendering.ContentRepository
import io.bidmachine.rendering.internal.AdBinder
import io.bidmachine.rendering.internal.adform.AdElement
import io.bidmachine.rendering.internal.adform.AdFormListener
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.EventCallback
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.FontStyle
import io.bidmachine.util.DisplayUtils
import io.bidmachine.util.gradient.GradientBuilder

internal class TextLabel(
    context: Context,
    assetsHolder: Any,
    repository: ContentRepository,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: EventCallback,
    brokenCreativeDetector: BrokenCreativeDetector?,
) : AdElement(
    context, assetsHolder, repository, adElementParams, adFormListener,
    eventCallback, brokenCreativeDetector
) {

    private val textView = TextView(context)

    override fun getView(): View = textView

    override fun applyStyle() {
        textView.run {
            text = content().text()
            params().textColor()?.let { textColor: Int ->
                setTextColor(textColor)
            }
            params().textSize()?.let { textSize: Float ->
                if (textSize > 0.0f) {
                    // The size is in DIP units, so it scales with screen density; zero or negative
                    // sizes are skipped and the view keeps its default size.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
                }
            }
            params().fontStyle()?.let { fontStyle: FontStyle ->
                typeface = Typeface.create(Typeface.DEFAULT, fontStyle.style)
            }
            params().maxLines()?.let { maxLines: Int ->
                if (maxLines > 0) {
                    // Only positive limits are applied; zero or a negative value leaves the view's
                    // default.
                    this.maxLines = maxLines
                }
            }
            params().lineSpacing(context())?.let { lineSpacing: Int ->
                setLineSpacing(lineSpacing.toFloat(), 1.0f)
            }
            // Horizontal alignment comes from textAlign, while vertical alignment is always
            // centered.
            gravity = params().textAlign().gravity or Gravity.CENTER_VERTICAL
            params().shadowColor()?.let {
                val shadowColor: Int = it
                // The shadow's x and y offsets and its blur radius are all 1dp, converted to
                // pixels.
                val size: Float = DisplayUtils.dp(context(), 1.0f).toFloat()
                val radius: Float = DisplayUtils.dp(context(), 1.0f).toFloat()
                setShadowLayer(radius, size, size, shadowColor)
            }
            includeFontPadding = false
        }
        // This runs only after every style property above has been set.
        eventCallback().onStyleApplied(this)
    }

    override fun applyBackground(view: View, binder: AdBinder?) {
        // This value is passed on as the opacity argument in both branches below.
        val opacity = params().resolveBorderWidth(context())
        val padding = params().padding(context())
        // With a binder, the binder sets the background, and the gradient and padding code below
        // is skipped.
        if (binder != null) {
            binder.bindBackground(assets(), textView, opacity, padding)
            return
        }
        val gradientBuilder = GradientBuilder()
        val backgroundColor = params().resolveBackgroundColor()
        gradientBuilder.setColor(backgroundColor)
        gradientBuilder.setOpacity(opacity)
        // With null padding, the gradient gets no radius and the view's padding is left unchanged.
        padding?.let {
            gradientBuilder.setRadius(it.size, it.radius)
            // The top padding is 2dp smaller and the bottom padding 2dp larger than size. For
            // example, with size 20 and 2dp equal to 2px, top is 18 and bottom is 22.
            textView.setPadding(
                it.size,
                it.size - DisplayUtils.dp(context(), 2F),
                it.size,
                it.size + DisplayUtils.dp(context(), 2F)
            )
        }
        textView.background = gradientBuilder
    }

    companion object
}
