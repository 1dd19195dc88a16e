// Stand-in for the game's SetupHook plugin hook (its plugin is not part of this project): it only records that it ran.
package plugin.setup.core.module.hook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SetupHook {

	/** The activities it ran for. */
	public static final List<Activity> ranFor = new ArrayList<Activity>();

	public static void setup(Activity activity) {
		ranFor.add(activity);
	}
}
