/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.talveto.penzai;

public final class Manifest {
	public final static class permission {

		public static final String JPUSH_MESSAGE = "com.talveto.penzai.permission.JPUSH_MESSAGE";
	}
}
