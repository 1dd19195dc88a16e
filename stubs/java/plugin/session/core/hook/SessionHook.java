// Stand-in for the game's SessionHook plugin hook (its plugin is not part of this project): it only records that it ran.
package plugin.session.core.hook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SessionHook {

	/** The activities it ran for. */
	public static final List<Activity> ranFor = new ArrayList<Activity>();

	public static void startSession(Activity activity) {
		ranFor.add(activity);
	}
}
