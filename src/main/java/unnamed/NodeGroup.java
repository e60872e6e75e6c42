package unnamed;

/** A group of dimension runs that are resolved together; it holds nothing of its own yet. */
public class NodeGroup {
}
