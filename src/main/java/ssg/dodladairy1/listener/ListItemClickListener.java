/*
 * Generic callback that receives the data of a clicked list item.
 */
package ssg.dodladairy1.listener;

public interface ListItemClickListener<T> {
    public void onItemClick(T data);
}
