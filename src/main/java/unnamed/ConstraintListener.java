/*
 * A callback between dependent nodes; the argument is the dependency that was resolved.
 */
package unnamed;

/** Told when a node it depends on has been resolved. */
public interface ConstraintListener {
    void onResolved(ConstraintListener dependency);
}
