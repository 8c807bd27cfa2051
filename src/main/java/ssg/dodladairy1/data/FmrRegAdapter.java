/*
 * Binds each row of a farmer registration cursor to a list item that shows farmer code, total
 * animals and village centre name. Tapping an item opens a dialog showing that row's code, phone,
 * aadhaar, name and total animals, with its save and edit buttons hidden. Each bind also copies
 * values into four fixed 100-slot arrays at the shared counter i. swapCursor replaces the data
 * source and closes the previous cursor.
 */
package ssg.dodladairy1.data;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.R;
import ssg.dodladairy1.data.FmrRegConctract.FARMERREG;

public class FmrRegAdapter extends RecyclerView.Adapter<FmrRegAdapter.FmrViewHolder> {
    /**
     * Overwritten on every bind, so between binds they hold the last bound row; click handlers use
     * final copies instead.
     */
    String totAns, name, aadhar, farmCode, Vilname, VilC,farmphone;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Next free slot in the four arrays below; it only ever grows, by at most one per bind.
     */
    int i = 0;
    /**
     * Fixed capacity of 100; the checks before i++ keep the index within it.
     */
    String[] aadh = new String[100];
    String[] farmercode = new String[100];
    String[] vllccode = new String[100];
    String[] fname = new String[100];

    public FmrRegAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public FmrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.farmers_list, parent, false);
        return new FmrViewHolder(view);
    }


    @Override
    public void onBindViewHolder(FmrViewHolder holder, int position) {

        // The cursor is moved to the bound position, so each holder shows its own row.
        if (!mCursor.moveToPosition(position)) {
            return;
        }

        // Columns are looked up by name on each bind; a name missing from the cursor gives -1 and
        // getString fails.
        aadhar = mCursor.getString(mCursor.getColumnIndex(FARMERREG.AADHAR_NO));
        name = mCursor.getString(mCursor.getColumnIndex(FARMERREG.FARMER_NAME));
        farmCode = mCursor.getString(mCursor.getColumnIndex(FARMERREG.FARMER_CODE));
        farmphone = mCursor.getString(mCursor.getColumnIndex(FARMERREG.PHONE));
        totAns = mCursor.getString(mCursor.getColumnIndex(FARMERREG.TOTAL_ANIMALS));
        VilC = mCursor.getString(mCursor.getColumnIndex(FARMERREG.VLCC_CODE));
        Vilname = mCursor.getString(mCursor.getColumnIndex(FARMERREG.VLCC_name));

        aadh[i] = aadhar;
        farmercode[i] = farmCode;
        // vllccode receives the VLCC_name value, not VLCC_CODE.
        vllccode[i] = Vilname;
        fname[i] = name;

        // Only a non-empty aadhaar keeps its slot while space remains; otherwise the next bind
        // overwrites the same index.
        if (!aadh[i].equals("") && i < aadh.length - 1) {
            // i stops at 99, so once 99 rows are kept, every later bind rewrites slot 99.
            i++;
        }
        holder.tvFcode.setText(farmCode);
        holder.tvTotAns.setText(totAns);
        holder.tvVlcc.setText(Vilname);
        // Final copies capture this row's values, so a later bind that overwrites the fields does
        // not change what this item's dialog shows.
        final String rowFarmCode = farmCode, rowPhone = farmphone, rowAadhar = aadhar;
        final String rowName = name, rowTotAns = totAns;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.farm_reg_confirm);
                dialog.setTitle("Farmer Reg Submission");
                Button saveRcd = (Button) dialog.findViewById(R.id.saveRcd);
                Button editrcd = (Button) dialog.findViewById(R.id.editrcd);
                TextView aadharc = (TextView) dialog.findViewById(R.id.aadharc_id);
                TextView fcodec, fnamec, mcowsc, dcowsc, mbuffsc, dbuffs, totanimsc, excddl,fphon;

                fcodec = dialog.findViewById(R.id.fcodec_id);
                fnamec = dialog.findViewById(R.id.fnamec_id);
                mcowsc = dialog.findViewById(R.id.mcowsc_id);
                dcowsc = dialog.findViewById(R.id.dcowsc_id);
                mbuffsc = dialog.findViewById(R.id.mbuffsc_id);
                dbuffs = dialog.findViewById(R.id.dbuffsc_id);
                totanimsc = dialog.findViewById(R.id.totanimsc_id);
                fphon=dialog.findViewById(R.id.phon);
                excddl = dialog.findViewById(R.id.excddl_id);
                // Both buttons are hidden, so the dialog only displays the row.
                saveRcd.setVisibility(View.INVISIBLE);
                editrcd.setVisibility(View.INVISIBLE);

                fcodec.setText(rowFarmCode);
                fphon.setText(rowPhone);
                aadharc.setText(rowAadhar);
                fnamec.setText(rowName);
                totanimsc.setText(rowTotAns);

                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows the current cursor, so it changes after swapCursor.
        return mCursor.getCount();
    }

    /**
     * The old cursor is closed here, so callers must not keep using it; a null new cursor replaces
     * it without notifying the list.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = newCursor;
        if (newCursor != null) {
            notifyDataSetChanged();
        }
    }

    public class FmrViewHolder extends RecyclerView.ViewHolder {
        TextView tvFcode, tvVlcc, tvTotAns;

        public FmrViewHolder(View itemView) {
            super(itemView);
            tvFcode = itemView.findViewById(R.id.fcodeTv_id);
            tvTotAns = itemView.findViewById(R.id.toTAnmls_id);
            tvVlcc = itemView.findViewById(R.id.vlcctv_id);
        }
    }
}
