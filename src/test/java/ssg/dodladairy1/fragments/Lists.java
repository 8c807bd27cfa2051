package ssg.dodladairy1.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.R;

/** Test helper: the list screens of vouchers and indents (rows of voucher_list_item), as a user sees and taps them. */
final class Lists {

    private Lists() {
    }

    /** The document numbers a list screen shows, once its rows are laid out. */
    static String rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.list_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /** Waits for the row with that document number on a list screen and taps it. */
    static void tapRow(View screen, String documentNo) {
        RecyclerView list = screen.findViewById(R.id.list_view);
        View[] row = new View[1];
        AppRun.waitFor("the row " + documentNo, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.row_title);
                if (documentNo.equals(title.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        AppRun.waitFor("the next screen", () -> true);
    }
}
