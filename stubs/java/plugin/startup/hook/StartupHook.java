// Stand-in for the game's StartupHook plugin hook (its plugin is not part of this project): it only records that it ran.
package plugin.startup.hook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class StartupHook {

	/** The activities it ran for. */
	public static final List<Activity> ranFor = new ArrayList<Activity>();

	public static void start(Activity activity) {
		ranFor.add(activity);
	}
}
