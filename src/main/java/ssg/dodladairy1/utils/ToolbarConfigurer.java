package ssg.dodladairy1.utils;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Sets up Home's toolbar for the screen about to be shown: shown or hidden.
 */
public class ToolbarConfigurer {

    public ToolbarConfigurer(Toolbar toolbar, boolean showToolbar) {
        if (toolbar != null) {
            toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
    }
}
