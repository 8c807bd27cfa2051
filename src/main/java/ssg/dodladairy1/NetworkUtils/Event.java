/*
 * Holds one int, fixed in the constructor and exposed as title.
 */
package ssg.dodladairy1.NetworkUtils;

public class Event {
    public final int title;

    public Event(int status) {
        this.title = status;

    }

}
