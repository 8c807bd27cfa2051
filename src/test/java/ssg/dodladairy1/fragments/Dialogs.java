package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.R;

/** Test helper: the app's dialogs (alerts, pick lists), as a user sees and taps them. */
final class Dialogs {

    private Dialogs() {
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
}
