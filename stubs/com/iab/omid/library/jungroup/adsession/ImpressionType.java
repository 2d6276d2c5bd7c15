// Stand-in for the Open Measurement SDK's ImpressionType (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. When an impression counts.
package com.iab.omid.library.jungroup.adsession;

public enum ImpressionType { DEFINED_BY_JAVASCRIPT, BEGIN_TO_RENDER, ONE_PIXEL }
