/*
 * Identifies a user by fixed user and distributor ids plus a postal code that can change later.
 * The postal code getter and setter are synchronized on the instance, so they share one lock.
 */
package com.draratix.android.sdk.api.data;

public class User {

    private final String userId;
    private final String distributorId;
    private String postalCode;

    public User(String userId, String distributorId) {
        this.userId = userId;
        this.distributorId = distributorId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public synchronized String getPostalCode() {
        return postalCode;
    }

    public synchronized void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
