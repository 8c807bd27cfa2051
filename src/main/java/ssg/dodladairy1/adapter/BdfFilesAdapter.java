/*
 * Backs a RecyclerView with a list of file names that the caller supplies, one text row per name.
 * addItem and clearItems change that same list object and notify the view, so the adapter and its
 * owner share one list. A change made to the list in any other way reaches the screen only after a
 * notify call.
 */
package ssg.dodladairy1.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ssg.dodladairy1.R;

/**
 * Names of the BDF files copied for upload. A name is listed once, as a copy with the same name
 * replaces the earlier file.
 */
public class BdfFilesAdapter extends RecyclerView.Adapter<BdfFilesAdapter.ViewHolder> {

    private final List<String> fileNames;

    public BdfFilesAdapter(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void addItem(String fileName) {
        // contains compares with equals, so a name already listed is skipped and no insert is
        // signalled; when a name is added, the new row's position is the last index.
        if (!fileNames.contains(fileName)) {
            fileNames.add(fileName);
            notifyItemInserted(fileNames.size() - 1);
        }
    }

    public void clearItems() {
        fileNames.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdf_file_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.fileName.setText(fileNames.get(position));
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fileName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.bdf_file_name);
        }
    }
}
