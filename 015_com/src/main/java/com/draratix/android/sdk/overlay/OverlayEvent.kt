/*
 * Defines the closed set of overlay events as subclasses of the bus Event type, each handing its
 * id to Event as the identifier. Every subclass except EmptyEvent overrides toString, equals and
 * hashCode by hand. Events with the same field values therefore compare equal and hash alike, as a
 * data class would. EmptyEvent keeps identity equality, so comparisons against it need the shared
 * EMPTY instance. The factory objects in this package build five of the variants through
 * function-type invoke.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.bus.Event

/**
 * Sealed, so a when expression over OverlayEvent can cover every subclass without an else branch.
 * Adding a subclass makes such whens fail to compile until they handle it.
 */
internal sealed class OverlayEvent(identifier: String): Event(identifier) {
  class EmptyEvent: OverlayEvent("") {
    companion object {
      @JvmField
      val EMPTY = EmptyEvent()
    }
  }

  class CloseBrowserEvent(val id: String): OverlayEvent(id) {
    override fun toString(): String {
      return "CloseBrowser(id=$id)"
    }

    /**
     * The hash uses only id, matching equals, which compares only id.
     */
    override fun hashCode() = id.hashCode()
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // The is check also rejects null, so equals(null) returns false without a separate null
      // test.
      if (other !is CloseBrowserEvent) return false
      if (id != other.id) return false
      return true
    }
  }

  class CaptureImageEvent(val id: String): OverlayEvent(id) {
    override fun toString(): String {
      return "CaptureImage(id=$id)"
    }

    override fun hashCode() = id.hashCode()
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is CaptureImageEvent) return false
      if (id != other.id) return false
      return true
    }
  }

  class NavigationUIEvent(
      val id: String,
      val enableBack: Boolean,
      val enableForward: Boolean,
      val title: String
  ) : OverlayEvent(id) {
    override fun toString(): String {
      return "NavigationUIEvent(id=$id, enableBack=$enableBack, enableForward=$enableForward, title=$title)"
    }

    /**
     * Folds the fields in declaration order with multiplier 31, booleans counting as 1 or 0. For
     * example, id hash h, enableBack true, enableForward false and title hash t give
     * ((31h+1)*31+0)*31+t = 29791h+961+t, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + (if (enableBack) 1 else 0)
      result = 31 * result + (if (enableForward) 1 else 0)
      result = 31 * result + title.hashCode()
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is NavigationUIEvent) return false
      if (id != other.id) return false
      if (enableBack != other.enableBack) return false
      if (enableForward != other.enableForward) return false
      if (title != other.title) return false
      return true
    }
  }

  class PresentationStateChangeEvent(
      val id: String,
      val from: String,
      val to: String,
      val url: String
  ) : OverlayEvent(id) {
    override fun toString(): String {
      return "PresentationStateChange(id=$id, from=$from, to=$to, url=$url)"
    }

    /**
     * The same 31-based fold covers every field that equals compares, so equal events always get
     * equal hashes.
     */
    override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + from.hashCode()
      result = 31 * result + to.hashCode()
      result = 31 * result + url.hashCode()
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PresentationStateChangeEvent) return false
      if (id != other.id) return false
      if (from != other.from) return false
      if (to != other.to) return false
      if (url != other.url) return false
      return true
    }
  }

  class OpenShareSheetEvent(val id: String, val shareData: String) : OverlayEvent(id) {
      override fun toString(): String {
        return "OpenShareSheet(id=$id, data=$shareData)"
      }

      /**
       * Two-field form of the 31 fold: an id hash of 2 and a shareData hash of 5 give 67.
       */
      override fun hashCode() = id.hashCode() * 31 + shareData.hashCode()
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenShareSheetEvent) return false
        if (id != other.id) return false
        if (shareData != other.shareData) return false
        return true
      }
  }

  class DisplayErrorEvent(val id: String, val message: String): OverlayEvent(id) {
    override fun toString(): String {
      return "DisplayErrorEvent(id=$id, message=$message)"
    }

    override fun hashCode() = id.hashCode() * 31 + message.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is DisplayErrorEvent) return false
      if (id != other.id) return false
      if (message != other.message) return false
      return true
    }

  }

  class OnPermissionRequestEvent(val id: String, val permission: List<String>, val permissionId: Int) : OverlayEvent(id) {
    override fun toString(): String {
      return "OnPermissionRequest(id=$id, permission=$permission, permissionId=$permissionId)"
    }

    /**
     * permissionId.hashCode() is the Int value itself, so the last step adds it directly after the
     * multiply by 31.
     */
    override fun hashCode() = (id.hashCode() * 31 + permission.hashCode()) * 31 + permissionId.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is OnPermissionRequestEvent) return false
      if (id != other.id) return false
      // List equality is content-based and ordered. Events holding the same permission strings in
      // the same order match even in different list objects, but a reordered list does not match.
      if (permission != other.permission) return false
      if (permissionId != other.permissionId) return false
      return true
    }
  }

  class AppJSEvent(val id: String, val method: String, val args: String): OverlayEvent(id) {
    override fun toString(): String {
      return "AppJSEvent(id=$id, method=$method, args=$args)"
    }

    /**
     * Same three-step fold as OnPermissionRequestEvent, here over id, method and args.
     */
    override fun hashCode() = (id.hashCode() * 31 + method.hashCode()) * 31 + args.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AppJSEvent) return false
      if (id != other.id) return false
      if (method != other.method) return false
      if (args != other.args) return false
      return true
    }
  }

  class ShowCalendarEvent(val id: String, val calendarData: String): OverlayEvent(id) {
    override fun toString(): String {
      return "ShowCalendarEvent(id=$id, data=$calendarData)"
    }

    override fun hashCode() = id.hashCode() * 31 + calendarData.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ShowCalendarEvent) return false
      if (id != other.id) return false
      if (calendarData != other.calendarData) return false
      return true
    }
  }

  class StorePictureEvent(val id: String, val url: String): OverlayEvent(id) {
    override fun toString(): String {
      return "StorePictureEvent(id=$id, url=$url)"
    }

    override fun hashCode() = id.hashCode() * 31 + url.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is StorePictureEvent) return false
      if (id != other.id) return false
      if (url != other.url) return false
      return true
    }

  }

  /**
   * Like CloseBrowserEvent and CaptureImageEvent, its identity is id alone, so two events with the
   * same id are equal and collapse to one entry in a set.
   */
  class PresentBrowserViewEvent(val id: String): OverlayEvent(id) {
    override fun toString(): String {
      return "PresentBrowserView(id=$id)"
    }

    override fun hashCode() = id.hashCode()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PresentBrowserViewEvent) return false
      if (id != other.id) return false
      return true
    }
  }
}
