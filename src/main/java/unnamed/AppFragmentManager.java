/*
 * Subclasses FragmentManager without adding or overriding any members.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

public class AppFragmentManager extends FragmentManager {}
