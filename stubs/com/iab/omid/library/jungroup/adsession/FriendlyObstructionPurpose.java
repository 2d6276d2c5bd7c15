// Stand-in for the Open Measurement SDK's FriendlyObstructionPurpose (com.iab.omid.library.<x>.adsession), which
// is not served: only the members the SDK calls. Why a view lies over the measured ad view.
package com.iab.omid.library.jungroup.adsession;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, OTHER }
