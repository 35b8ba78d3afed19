package p.haeg.adnetwork

import androidx.annotation.DrawableRes
import com.mibefen.sdk.R

/*
    This class represents three distinct statuses of integration: "Integration," "Impression," and "Time Limit," with each status having three possible states: "Waiting," "Success," and "Failure."
    */
enum class IntegrationStatus {
    WAITING_INIT,
    WAITING_IMPRESSION,
    WAITING_TIME_LIMIT,
    SUCCESS_INIT,
    SUCCESS_IMPRESSION,
    SUCCESS_TIME_LIMIT,
    FAILURE_INIT,
    FAILURE_IMPRESSION,
    FAILURE_TIME_LIMIT;


    /*
        Retrieves the drawable resource ID corresponding to the current `IntegrationStatus`.
        This method returns an icon representing the current status of the integration process.
        */
    @DrawableRes
    fun getDrawableRes(): Int {
        // Each status maps to an icon by its state alone, so the three WAITING values share the
        // warning icon whatever the category.
        return when (this) {
            WAITING_INIT, WAITING_IMPRESSION, WAITING_TIME_LIMIT -> R.drawable.ah_ic_warning
            SUCCESS_INIT, SUCCESS_IMPRESSION, SUCCESS_TIME_LIMIT -> R.drawable.ah_ic_check
            FAILURE_INIT, FAILURE_IMPRESSION, FAILURE_TIME_LIMIT -> R.drawable.ah_ic_error
        }
    }

    /*
        Retrieves a localized description of the current `IntegrationStatus`.
        This method provides a human-readable description that indicates the overall status of the integration process.
        */
    fun getStatusText(): UiText {
        // The heading text depends only on the category (init, impression, time limit), so all
        // three states of one category show the same title.
        return when (this) {
            WAITING_INIT, SUCCESS_INIT, FAILURE_INIT ->
                UiText.StringResource(R.string.ah_integration_status)
            WAITING_IMPRESSION, SUCCESS_IMPRESSION, FAILURE_IMPRESSION ->
                UiText.StringResource(R.string.ah_impression_recorded)
            WAITING_TIME_LIMIT, SUCCESS_TIME_LIMIT, FAILURE_TIME_LIMIT ->
                UiText.StringResource(R.string.ah_time_limit_status)
        }
    }

    /*
        Provides a detailed description of the current `IntegrationStatus`.
        This method returns a description that further elaborates on the specific status of the integration process within its category.
        */
    fun getStatusDescription(): UiText {
        // Branch order does not matter here; the when is exhaustive, so adding an enum value makes
        // this fail to compile until it is mapped.
        return when (this) {
            WAITING_INIT -> UiText.StringResource(R.string.ah_waiting_for_ad_load)
            SUCCESS_INIT, SUCCESS_IMPRESSION, SUCCESS_TIME_LIMIT -> UiText.StringResource(
                R.string.ah_successful)
            FAILURE_INIT, FAILURE_IMPRESSION, FAILURE_TIME_LIMIT -> UiText.StringResource(
                R.string.ah_failure)
            WAITING_IMPRESSION -> UiText.StringResource(R.string.ah_waiting_for_an_impression)
            WAITING_TIME_LIMIT -> UiText.StringResource(R.string.ah_waiting_for_display)
        }
    }


}
