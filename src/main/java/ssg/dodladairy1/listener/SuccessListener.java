/*
 * No-argument callback that syncMilkReceipts runs after it rewrites the receipt file.
 */
package ssg.dodladairy1.listener;

public interface SuccessListener {
    public void onSuccess();
}
