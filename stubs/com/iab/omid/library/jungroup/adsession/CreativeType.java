// Stand-in for the Open Measurement SDK's CreativeType (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. The kinds of creative a session measures.
package com.iab.omid.library.jungroup.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, VIDEO }
