/*
 * Stand-in for the ad service's library, which is not on this host. It shows no ad.
 */
package xavier.lib;

import android.app.Activity;

public class XavierAPI {

	public static void showDelayInterstitial(Activity activity) {
	}
}
