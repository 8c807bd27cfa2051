package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.R;

/** Test helper: the lists and dialogs of the voucher and indent screens, as a user sees and taps them. */
final class Ui {

    private Ui() {
    }

    /** Waits for a shown alert whose message or view holds the text, and returns it. */
    static AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        AppRun.waitFor("a dialog saying " + text, () -> (found[0] = shown(text)) != null);
        return found[0];
    }

    static AlertDialog shown(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && d.isShowing() && (holds(d, android.R.id.message, text) || holds(d, R.id.editTextDialogUserInput, text))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static boolean holds(Dialog d, int id, String text) {
        TextView view = d.findViewById(id);
        return view != null && view.getText().toString().contains(text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /** Waits for the row in the dialog's list and taps it. */
    static void pick(Dialog dialog, String row) {
        ListView list = dialog.findViewById(R.id.list_view);
        int[] at = {-1};
        AppRun.waitFor("the row " + row, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (row.equals(list.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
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
