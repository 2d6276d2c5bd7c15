/*
 * A serializable record of one offer app the user was sent to install: package id, name,
 * completion URL and the offer itself. ApplicationInstallService saves lists of these to a file
 * and passes them in intent extras, so the offer must serialize too.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.Offer;

import java.io.Serializable;

public class ApplicationInstallHolder implements Serializable{
	private static final long serialVersionUID = -4418091064504162153L;
	
	public String appId;
	public String appName;
	public String completionURL;
	public Offer offer;
	
	@Override
	public boolean equals(Object other){
		if (other != null && other.getClass().equals(this.getClass())){
			ApplicationInstallHolder otherHolder = (ApplicationInstallHolder) other;
			if (otherHolder.appId.equals(this.appId) &&
					otherHolder.completionURL.equals(this.completionURL) &&
					otherHolder.appName.equals(this.appName)){
				return true;
			}
		}
		
		return super.equals(null);
	}
}
