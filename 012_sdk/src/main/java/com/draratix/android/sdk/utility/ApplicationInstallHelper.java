/*
 * Reads device facts from the PackageManager of DraraTixHelper's context: package names of
 * installed apps, named system features, and the OpenGL ES version. The nameless feature entry,
 * which carries the GL ES version, is skipped by getAvailableFeatures and used by
 * getOpenGLESVersion.
 */
package com.draratix.android.sdk.utility;

import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.draratix.android.sdk.DraraTixHelper;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInstallHelper
{
	/**
	 * Returns one package name per installed application, in the order the PackageManager lists
	 * them.
	 */
	public static List<String> getInstalledApplicationIdentifiers() {
		List<String> appIds = new ArrayList<String>();
		
		List<ApplicationInfo> apps = DraraTixHelper.getInstance().getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		
		for(ApplicationInfo ai: apps) 
		{      
			appIds.add(ai.packageName);
		}
		
		return appIds;
	}
	
	public static List<String> getAvailableFeatures()
	{
		List<String> availableFeatures = new ArrayList<String>();
	
		FeatureInfo[] featureInfo = DraraTixHelper.getInstance().getContext().getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo element:featureInfo){
			if (null != element.name){
				availableFeatures.add(element.name);
			}
		}
		
		return availableFeatures;
	}
	
	/**
	 * The system reports its OpenGL ES version as a feature with a null name; the result stays "0"
	 * when no such entry exists.
	 */
	public static String getOpenGLESVersion()
	{
		String openGLESVersion = "0";
		
		FeatureInfo[] featureInfo = DraraTixHelper.getInstance().getContext().getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo element:featureInfo){
			if (null == element.name){
				openGLESVersion = element.getGlEsVersion();
				break;
			}
		}
		
		return openGLESVersion;
	}
}
