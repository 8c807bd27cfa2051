package ssg.dodladairy1;

/**
 * Holds the last known network state.
 */
public class NTWState {
    public static int netState;
}
