/*
 * Pairs a field with a value and renders them as one URL-encoded query term in UTF-8. A null value
 * or the literal text "null" drops the value, so field "a b" alone gives "a+b", while field "q"
 * with value "x&y" gives "q=x%26y".
 */
package com.draratix.android.sdk.utility;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryStringPair {
    public final String field;
    public final String value;

    public QueryStringPair(final String field, final String value) {
        super();
        this.field = field;
        this.value = value;
    }

    @Nullable
    public String getURLEncodedValueWithEncoding() {
        try {
            if (value != null && !value.equals("null")) {
                return String.format("%s=%s", URLEncoder.encode(field, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
            } else {
                return URLEncoder.encode(field, "UTF-8");
            }
        } catch (final UnsupportedEncodingException ex) {
            // UTF-8 support is required on every Java platform, so this branch only reports the
            // failure and returns null to the caller.
            Utils.assertThisShouldNeverBeCalled(ex.getMessage());
            return null;
        }
    }
}
