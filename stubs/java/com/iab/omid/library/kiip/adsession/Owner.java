// Stand-in for the OM SDK's owner enum.
package com.iab.omid.library.kiip.adsession;

public enum Owner { NATIVE, NONE }
