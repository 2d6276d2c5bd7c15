package com.draratix.android.sdk.fullscreen;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Events being triggered from the fullscreen's webview. */
public interface FullScreenEventListener {
    /** The current progress of the loading url. */
    public default Object onProgressChanged(int progress, Continuation<? super Unit> continuation) {
        // Returning Unit.INSTANCE completes the suspending call at once without suspending. An
        // implementer may leave it out when progress is of no interest.
        return Unit.INSTANCE;
    }

    /**
     * Tells the sdk that the fullscreen view is visible.
     *
     * @param isVisible Whether the view is visible.
     */
    public default Object onVisibilityChanged(boolean isVisible, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Tells the sdk that the current closeable state changed.
     *
     * @param isClosable If it is closable now.
     */
    public default Object onClosableChanged(boolean isClosable, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /** Called when the url is changed. */
    public Object onUrlChanged(String url, Continuation<? super Unit> continuation);

    /**
     * Tells the sdk for an error code.
     *
     * @param errorCode the error code.
     * @param data the data for the error code.
     */
    public default Object onErrorCode(int errorCode, ErrorCodeAction data) {
        // Takes no Continuation, so unlike the methods above it is an ordinary call, not a
        // suspending one. The default does nothing.
        return Unit.INSTANCE;
    }

    /** Called when the power state is changed. */
    public Object onPowerStateChanged(boolean isPowerButtonEnabled, Continuation<? super Unit> continuation);

    /**
     * These event methods have defaults that do nothing. Only onUrlChanged and onPowerStateChanged
     * must be implemented.
     */
    public default Object onPageEvent(
            String id, int index, String totalPages, LoadWebTrafficPageAction args) {

        return Unit.INSTANCE;
    }

    public default Object onDialogEvent(String alert, LoadThankYouPageAction command) {
        return Unit.INSTANCE;
    }

    public default Object onOrientationEvent(InvokeControllerLambda lambda) {
        return Unit.INSTANCE;
    }

    public default Object onShareEvent(ShareAction command) {
        return Unit.INSTANCE;
    }

    public default Object onBrowserEvent(BrowserAction command) {
        return Unit.INSTANCE;
    }

    @Nullable
    public default Object onCalendarEvent(@NotNull CalendarAction arg) {
        return Unit.INSTANCE;
    }
}
