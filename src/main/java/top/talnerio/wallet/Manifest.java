/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package top.talnerio.wallet;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="top.talnerio.wallet.permission.JPUSH_MESSAGE";
	}
}
