package com.draratix.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds our offer completion information. It must implement the Parcelable interface
 * for ease of use with our intent object extras.
 */
public class DraraTixReward implements Parcelable {
	
	/** This is the id of the reward in the rewards table */
	private int rewardId;
	
	/** The value of the reward in dollars. */
	private float valueInDollars;
	
	/** The maximum quantity of this reward. */
	private int maxQuanity;    
	
	/** The title of the reward. */
	private String title;

	/** Creator for our DraraTixReward objects. */
	public static final Parcelable.Creator<DraraTixReward> CREATOR
	= new Parcelable.Creator<DraraTixReward>() {

		public DraraTixReward createFromParcel(Parcel in) {
			return new DraraTixReward(in);
		}

		public DraraTixReward[] newArray(int size) {
			return new DraraTixReward[size];
		}
	};

	
	/**
	 * The quantity argument is accepted but never stored.
	 */
	public DraraTixReward(int rewardId, float valueInDollars, int maxQuanity, String title, int quantity) {
		super();
		this.rewardId = rewardId;
		this.valueInDollars = valueInDollars;
		this.maxQuanity = maxQuanity;
		this.title = title;
	}

	/** @return the rewardId */
	public int getRewardId() {
		return rewardId;
	}

	/** @param rewardId the rewardId to set */
	public void setRewardId(int rewardId) {
		this.rewardId = rewardId;
	}

	/** @return the valueInDollars */
	public float getValueInDollars() {
		return valueInDollars;
	}

	/** @param valueInDollars the valueInDollars to set */
	public void setValueInDollars(float valueInDollars) {
		this.valueInDollars = valueInDollars;
	}

	/** @return the maxQuanity */
	public int getMaxQuanity() {
		return maxQuanity;
	}

	/** @param maxQuanity the maxQuanity to set */
	public void setMaxQuanity(int maxQuanity) {
		this.maxQuanity = maxQuanity;
	}

	/** @return the title */
	public String getTitle() {
		return title;
	}

	/** @param title the title to set */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order must match the Parcel constructor exactly: int, float, int, String.
		out.writeInt(rewardId);
		out.writeFloat(valueInDollars);
		out.writeInt(maxQuanity);
		out.writeString(title);
	}

	/** Constructor for our object based on the Parcelable interface. */
	public DraraTixReward(Parcel in) {
		// Reads in the same order writeToParcel writes; reordering either side corrupts the
		// fields.
		rewardId = in.readInt();
		valueInDollars = in.readFloat();
		maxQuanity = in.readInt();
		title = in.readString();
	}

}
