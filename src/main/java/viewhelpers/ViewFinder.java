package viewhelpers;

/** The name some bindings use for {@link ViewLookup}. */
public class ViewFinder extends ViewLookup {
}
