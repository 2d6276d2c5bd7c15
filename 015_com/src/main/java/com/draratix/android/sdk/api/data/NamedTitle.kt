/*
 * A RequiredInfo whose title and name are fixed at construction.
 */
package com.draratix.android.sdk.api.data

class NamedTitle(override val title: String, override val name: String) : RequiredInfo
