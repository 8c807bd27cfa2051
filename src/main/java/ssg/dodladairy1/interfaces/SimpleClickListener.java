/*
 * Generic callback that receives the data of a clicked item.
 */
package ssg.dodladairy1.interfaces;

public interface SimpleClickListener<T> {
    void onClicked(T data);
}
