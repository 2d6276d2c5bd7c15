/*
 * Builds an OnPermissionRequestEvent, keeping permissionList as its permission list and
 * permissionId unchanged.
 */
package com.draratix.android.sdk.overlay

internal object OnPermissionRequestEventFactory: (String, List<String>, Int) -> OverlayEvent.OnPermissionRequestEvent {
  override fun invoke(id: String, permissionList: List<String>, permissionId: Int) = OverlayEvent.OnPermissionRequestEvent(id, permissionList, permissionId)
}
