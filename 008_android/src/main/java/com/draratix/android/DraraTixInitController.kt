/*
 * Coordinates SDK startup for every adapter instance in the process. It pins the first distributor
 * ID, resolves a user ID, and then uses the SDK's startup state to decide whether to start
 * startup, wait on one already running, or answer at once. Waiting callers are queued in
 * initListeners, and this object itself is passed to DraraTix.initialize as the listener. The
 * SDK's single result is therefore broadcast to the whole queue, and the queue is then emptied.
 * All of this state lives in the object for the lifetime of the process.
 */
package com.draratix.android

import android.content.Context
import android.util.Log
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixIf.DraraTixInitializationListener
import com.draratix.android.sdk.core.DraraTixState

internal object DraraTixInitController : DraraTixInitializationListener {

    private val TAG = "DraraTix"

    /**
     * Set from the first call and never reset.
     */
    private var distributorID: String? = null
    /**
     * Callers waiting on a startup in progress; cleared after each success or failure broadcast.
     */
    private val initListeners: MutableList<DraraTixInitializationListener> = ArrayList()
    /**
     * The user ID given to the most recent initialize call, compared with later requests to detect
     * a change.
     */
    private var lastUserId: String? = null

    fun initializeSDKWithDistributorId(
        context: Context,
        distributorID: String,
        ageRestrictedUser: Boolean,
        initializationListener: DraraTixInitializationListener
    ) {
        // Both values are read fresh on every call, so changes made in the configuration apply to
        // the next request.
        val userID = DraraTixAdapterConfiguration.userId
        val consentStatus = DraraTixAdapterConfiguration.consentStatus

        if(this.distributorID == null) {
            this.distributorID = distributorID
        }

        // Only the first distributor ID seen may be used for the lifetime of the process
        if(this.distributorID != distributorID) {
            Log.d(TAG, "DraraTix already initialized with another distributor ID")
            initializationListener.initializationFailed()
            return
        }

        // Always gives a non-blank ID: the provided one, else the stored one, else a newly
        // generated one.
        val processedUserId = manageUserIdWithUserID(context, userID)

        when (DraraTix.getInitializationState()) {
            // A failed earlier attempt is retried in the same way as a first start.
            DraraTixState.NOT_INITIALIZED, DraraTixState.INITIALIZATION_FAILED -> {
                Log.d(TAG, "Initializing SDK with Distributor Id: $distributorID")
                DraraTixInitController.lastUserId = processedUserId
                initListeners.add(initializationListener)

                DraraTix.setMediationProvider("admob", "", "6.0.3.0")
                DraraTix.initialize(context, distributorID, processedUserId, consentStatus, ageRestrictedUser, this)
            }
            DraraTixState.INITIALIZING -> {
                Log.d(TAG, "Initialization already in progress.  Waiting for init response")
                // The caller is only queued; the broadcast from the running attempt will answer
                // it.
                initListeners.add(initializationListener)
            }
            DraraTixState.INITIALIZATION_COMPLETE -> {
                // A blank ID, or the literal text "null" in any letter case, counts as not
                // provided.
                if (!userID.isNullOrBlank() && !userID.equals("null", true)) {
                    //There is a provided userId; therefore compare it to what was last used.
                    if(processedUserId != DraraTixInitController.lastUserId) {
                        // Example: if the last startup used "a" and "b" is now provided, the SDK
                        // is started again with "b" and the caller is queued; if "a" is provided
                        // again, the caller is answered at once.
                        Log.d(TAG, "User ID has changed from ${DraraTixInitController.lastUserId} to $processedUserId.  Re-initializing.")
                        Log.d(TAG, "Initializing SDK with Distributor Id: $distributorID")
                        initListeners.add(initializationListener)
                        DraraTixInitController.lastUserId = processedUserId

                        DraraTix.initialize(context, distributorID, processedUserId, consentStatus, ageRestrictedUser, this)
                    } else {
                        initializationListener.initializationComplete()
                    }
                } else {
                    //There is no provided userId; using the lastUserId, if there is one.
                    initializationListener.initializationComplete()
                }
            }
        }
    }

    @Override
    override fun initializationComplete() {
        // Every queued caller is answered, and the list is then cleared so that a later startup
        // does not call them a second time.
        for(listener in initListeners) {
            listener.initializationComplete()
        }
        initListeners.clear()
    }

    @Override
    override fun initializationFailed() {
        for(listener in initListeners) {
            listener.initializationFailed()
        }
        initListeners.clear()
    }
}
