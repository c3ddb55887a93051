package com.branevex.payments;

final class TimeoutErrorRunnable implements Runnable {

    final TimeoutPaymentHandler timeoutHandler;

    TimeoutErrorRunnable(TimeoutPaymentHandler timeoutHandler) {
        this.timeoutHandler = timeoutHandler;
    }

    @Override
    public final void run() {
        // 408: request timeout
        this.timeoutHandler.callback.showErrorView(this.timeoutHandler.message, null, 408);
    }
}
