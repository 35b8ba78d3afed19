/*
 * Runs one countdown tick for a CountdownView. It moves progress one step in the type's direction.
 * While progress stays within 0 to 100, it updates the text at step intervals, redraws, and
 * reposts the view's tickRunnable after duration / 100 ms. When progress leaves that range, it is
 * clamped and no further tick is posted.
 */
package com.vallania.sdk.base.common.mraid;

import java.math.BigDecimal;

public final class CountdownTickRunnable implements Runnable {
    public final CountdownView progressView;

    public CountdownTickRunnable(CountdownView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void run() {
        // Removes any pending copy of this tick, so only one chain of ticks is queued.
        this.progressView.removeCallbacks(this);

        switch (this.progressView.type) {
            default:
                break;
            case COUNT_BACK:
                this.progressView.progress--;
                break;
            case COUNT:
                this.progressView.progress++;
                break;
        }

        if ((this.progressView.progress >= 0) &&
                (this.progressView.progress <= 100)) {
            if (this.progressView.duration == 0L) {
                this.progressView.progress = 100;
            }

            // A stepInterval of 0 skips text updates instead of dividing by zero.
            if ((this.progressView.stepInterval != 0) && (this.progressView.progress % this.progressView.stepInterval == 0)) {
                // Remaining count example: total 10 and progress 35 give 3.5. Rounding mode 4 is
                // HALF_UP, so that becomes 4, and the text shows 6. When the result is 0, the text
                // is cleared.
                BigDecimal p = new BigDecimal(Double.toString((double) this.progressView.total * this.progressView.progress / 100.0D));
                p = p.setScale(0, 4);

                int timerCount = this.progressView.total - p.intValue();

                if (timerCount == 0) {
                    this.progressView.setText("");
                } else {
                    this.progressView.setText(String.valueOf(timerCount));
                }

            }
            this.progressView.invalidate();

            // View.postDelayed takes milliseconds, so a duration in ms spread over 100 ticks
            // covers the full range.
            this.progressView.postDelayed(this.progressView.tickRunnable, this.progressView.duration / 100L);
        } else {
            // Out of range: progress is clamped to 0 or 100 and nothing is reposted, which ends
            // the countdown.
            this.progressView.progress = ((this.progressView.progress > 100) ? 100 : (this.progressView.progress < 0) ? 0 : this.progressView.progress);
        }
    }
}
