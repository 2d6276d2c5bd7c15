// Stand-in for the Open Measurement SDK's Owner (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. Who reports an event kind.
package com.iab.omid.library.jungroup.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
