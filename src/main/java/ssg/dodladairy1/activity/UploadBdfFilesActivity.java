/*
 * Lets the user pick files, copies them into a private folder at filesDir/bdf/VLCC_CODE, then zips
 * that folder and posts the zip with a from/to date range as a multipart form. onActivityResult
 * copies each chosen URI into the folder and lists its name in the adapter. The upload button runs
 * uploadFiles on a worker thread, which checks the dates and the adapter count, rebuilds the zip
 * through zipIt and generateFileList, and sends it with FileUploader. fileList and paths are
 * shared by zipIt and generateFileList and are cleared before each zip. On a "200" status the
 * adapter, date fields, zip and folder files are all cleared.
 */
package ssg.dodladairy1.activity;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.R;
import ssg.dodladairy1.adapter.BdfFilesAdapter;
import ssg.dodladairy1.utils.Constants;

public class UploadBdfFilesActivity extends AppCompatActivity {
    /**
     * Ties the picker launched in openFilesSelection to the check in onActivityResult.
     */
    private static final int SELECT_BDF_FILES_REQ_CODE = 120;
    /**
     * Files gathered by generateFileList for zipIt to write, rebuilt on every zip.
     */
    private final List<File> fileList = new ArrayList<>();
    /**
     * Relative folder names already written as zip entries, so each folder entry goes in once.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Holds the names shown to the user; uploadFiles checks its item count, not the folder
     * contents.
     */
    BdfFilesAdapter mAdapter;
    private TextInputEditText fromDateView, toDateView;
    private ProgressBar progressBarView;
    private AppCompatButton btnUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bdf_files);
        setUpToolbar();

        this.progressBarView = findViewById(R.id.progress_bar);
        fromDateView =findViewById(R.id.fromdate);
        toDateView =findViewById(R.id.todate);
        fromDateView.setOnClickListener(v -> showDatePicker(fromDateView));
        toDateView.setOnClickListener(view -> showDatePicker(toDateView));
        findViewById(R.id.btn_select_files).setOnClickListener(view -> openFilesSelection());
        mAdapter = new BdfFilesAdapter(new ArrayList<>());
        ((RecyclerView) findViewById(R.id.rv_selected_files)).setAdapter(mAdapter);

        this.btnUpload = findViewById(R.id.btn_upload_bdf);
        // The zip and upload run on their own thread; what they show goes back to the UI thread.
        btnUpload.setOnClickListener(view -> {
            new Thread(this::uploadFiles).start();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no return, so after finish() the call still reaches the superclass and
        // its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_BDF_FILES_REQ_CODE && resultCode == RESULT_OK) {
            // A multi-selection arrives as ClipData, while a single pick may come only through
            // getData; both paths copy into the same folder.
            ClipData clipData = data.getClipData();
            File bdfFilesDirectory = createBdfFilesDirectory();
            if (clipData == null) {
                copyFileToInternalStorage(bdfFilesDirectory, data.getData());
            } else {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    copyFileToInternalStorage(bdfFilesDirectory, clipData.getItemAt(i).getUri());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private File createBdfFilesDirectory() {
        File file = this.getFilesDir();
        // The same folder is later zipped by uploadFiles.
        String subDirectory = "bdf/" + new Constants().VLCC_CODE;
        File directory = new File(file, subDirectory);
        // A failed mkdirs is only logged; the directory is still returned, and the copy that
        // follows then fails inside its own try and shows the toast.
        if (!directory.exists())
            if (!directory.mkdirs())
                Log.d("DEBUG: ", "Not able to create BDF files folder");
        return directory;
    }

    private void copyFileToInternalStorage(File bdfFilesDirectory, Uri uri) {
        try {
            // The copy is named after the last segment of the URI path. Two picks ending in the
            // same name map to one file, and the later copy overwrites the earlier one on disk.
            File originalFile = new File(uri.getPath());
            File newFile = new File(bdfFilesDirectory, originalFile.getName());
            try (InputStream inputStream = this.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(newFile)) {
                int length;
                byte[] buffer = new byte[1024];
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
            // Only a copy that exists on disk is listed; any exception skips the add and the user
            // is told.
            if (newFile.exists())
                mAdapter.addItem(newFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not copy the selected file", Toast.LENGTH_LONG).show();
        }
    }

    private void openFilesSelection() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, SELECT_BDF_FILES_REQ_CODE);
    }

    private void setUpToolbar() {
        setTitle("Upload BDF Files");
        // requireNonNull throws NullPointerException if the activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
    }

    private void showDatePicker(TextInputEditText editText) {
        // The dialog opens on the date 30 days before today. Only a maximum of today is set on the
        // picker.
        LocalDate minDate = LocalDate.now().minusDays(30);
        Calendar minCalendar = Calendar.getInstance();
        // Calendar months are zero-based, LocalDate months are one-based
        minCalendar.set(minDate.getYear(), minDate.getMonthValue() - 1, minDate.getDayOfMonth());

        final int year = minCalendar.get(Calendar.YEAR);
        final int month = minCalendar.get(Calendar.MONTH);
        final int date = minCalendar.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(this,
                (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                    DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    // DatePicker months are zero-based: a selectedMonth of 2 becomes month 3 and
                    // is written as "03" in the yyyy-MM-dd text.
                    LocalDate selectedDate = LocalDate.of(selectedYear, selectedMonth + 1, selectedDay);
                    editText.setText(selectedDate.format(dateFormat));
                }, year, month, date);
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    private void uploadFiles() {
        try {
            String fromDate = this.fromDateView.getText().toString();
            String toDate = this.toDateView.getText().toString();
            // If either date is empty, the method returns before any file is touched; the finally
            // block still restores the views.
            if (StringUtils.isEmpty(fromDate) || StringUtils.isEmpty(toDate)) {
                runOnUiThread(() -> Toast.makeText(this, "Please fill from and to dates", Toast.LENGTH_LONG).show());
                return;
            }
            // The check counts the listed names, not what is actually in the folder.
            if (this.mAdapter.getItemCount() == 0) {
                runOnUiThread(() -> Toast.makeText(this, "Please select at least one file", Toast.LENGTH_LONG).show());
                return;
            }

            File directory = createBdfFilesDirectory();
            // The zip sits at filesDir/VLCC_CODE.zip, outside the bdf folder being zipped, so the
            // archive never contains itself.
            String zipFileLocation = this.getFilesDir().getPath() + "/" + new Constants().VLCC_CODE + ".zip";
            File zipDirectory = new File(zipFileLocation);
            // Any previous zip is removed so zipIt writes a fresh archive; a false result from
            // createNewFile is only printed.
            if (zipDirectory.exists()) {
                zipDirectory.delete();
            }

            boolean createdNewFile = zipDirectory.createNewFile();

            if (!createdNewFile) {
                System.out.println("Zip file not created");
            }

            this.zipIt(directory, zipDirectory);

            // Relaxes StrictMode checks on this worker thread before the network upload.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String uploadURL = Constants.BASE_RIL + "ws/com.saksham.dodla.MobileUploadBdfFiles?"
                    + new Constants().USER_N_PASSWORD;

            // While the upload runs, the button is hidden and the progress bar shown; displayViews
            // in the finally block reverses this.
            runOnUiThread(() -> {
                btnUpload.setVisibility(View.GONE);
                this.progressBarView.setVisibility(View.VISIBLE);
            });

            // The form carries FromDate, ToDate, VlccId and the zip under the part name "file";
            // finish() returns the reply as a list of lines.
            FileUploader fileUploader = new FileUploader(uploadURL, "UTF-8", this);
            fileUploader.addFormField("FromDate", fromDate);
            fileUploader.addFormField("ToDate", toDate);
            fileUploader.addFormField("VlccId", new Constants().VLCC);


            File uploadFile1 = new File(zipFileLocation);
            if (uploadFile1.exists()) {
                System.out.println("File exists");
            }

            fileUploader.addFilePart("file", uploadFile1);
            List<String> response = fileUploader.finish();
            // The reply lines are joined into one JSON string. Text that does not parse as JSON
            // ends up in the catch block and its dialog.
            StringBuilder serverResponse = new StringBuilder();
            for (String res : response) {
                serverResponse.append(res);
            }
            JSONObject jsonObject = new JSONObject(serverResponse.toString());
            if(jsonObject.has("data")) {
                // Success requires data[0].status to equal "200". A missing array or element
                // throws, and the catch block shows the same failure dialog.
                String status = jsonObject.optJSONArray("data").optJSONObject(0).optString("status");
                if (status.equals("200")) {
                    // Clean-up runs on the UI thread because it touches the adapter and the text
                    // fields. It deletes the zip and each entry listed directly in the bdf folder.
                    runOnUiThread(() -> {
                    showDialog("Files uploaded successfully");
                    cleanUp();
                    if (!zipDirectory.delete()) {
                        Log.d("DEBUG", "BDF Zip file was not deleted");
                    }
                    for (File file : directory.listFiles()) {
                        file.delete();
                    }
                    });
                } else {
                    runOnUiThread(() -> showDialog("Something went wrong. Please contact support team."));
                }
            }
            else{
                runOnUiThread(() -> showDialog("Something went wrong. Please contact support team."));

            }
        } catch (Exception e) {
            // Exceptions are printed and the user is shown a dialog.
            e.printStackTrace();
            runOnUiThread(() -> showDialog("Something went wrong. Please contact support team."));
        } finally {
            // Runs on every exit, including the early returns for missing dates or files, so the
            // upload button always comes back.
            runOnUiThread(this::displayViews);
        }
    }

    /**
     * fileList and paths are emptied here after a successful upload, and again before each zip.
     */
    private void cleanUp() {
        // The list is emptied along with the on-screen list and both dates, so the next upload
        // starts from nothing.
        fileList.clear();
        paths.clear();
        mAdapter.clearItems();
        fromDateView.setText("");
        toDateView.setText("");
    }

    private void displayViews() {
        btnUpload.setVisibility(View.VISIBLE);
        progressBarView.setVisibility(View.GONE);
    }

    //To zip all the files in Directory
    public void zipIt(File dir2zip, File zipDirName) {
        // If the argument is not a directory, nothing is written and the zip stays the empty file
        // made by createNewFile.
        if (dir2zip.isDirectory()) {
            FileInputStream fis = null;
            byte[] buffer = new byte[1024];
            ZipOutputStream zos = null;

            try {
                // Entry names are made relative to the parent of dir2zip. For example, with the
                // folder named C, the file bdf/C/a.bdf has parent bdf/C, which yields "C" after
                // the leading separator is stripped, so the entries are "C/" and "C/a.bdf".
                String sourcePath = dir2zip.getParentFile().getPath();
                // Clearing first stops files and folder names from earlier uploads from piling up
                // in the shared lists.
                fileList.clear();
                paths.clear();
                generateFileList(dir2zip);

                FileOutputStream fos = new FileOutputStream(zipDirName);
                zos = new ZipOutputStream(fos);
                System.out.println("Output to Zip : " + zipDirName);

                for (File file : fileList) {
                    String stringAbsPath;
                    String stringZipPath;
                    ZipEntry ze;

                    stringAbsPath = file.getParent().trim().substring(sourcePath.length());
                    if (stringAbsPath.startsWith(File.separator))
                        stringAbsPath = stringAbsPath.substring(1);
                    // A file lying directly in sourcePath gets an empty relative path and
                    // therefore no folder prefix.
                    if (stringAbsPath.length() > 0) {
                        if (!paths.contains(stringAbsPath)) {
                            paths.add(stringAbsPath);
                            ze = new ZipEntry(stringAbsPath + "/");
                            zos.putNextEntry(ze);
                            zos.closeEntry();
                        }
                        stringAbsPath = stringAbsPath + "/";
                    }
                    stringZipPath = stringAbsPath + file.getName();   //abs.path + name
                    System.out.println("File Added : " + stringZipPath);
                    ze = new ZipEntry(stringZipPath);
                    // ZipOutputStream closes the previous entry when putNextEntry is called, so
                    // only the last entry needs the closeEntry after the loop.
                    zos.putNextEntry(ze);

                    try {
                        fis = new FileInputStream(file);
                        int len;
                        while ((len = fis.read(buffer)) > 0)
                            zos.write(buffer, 0, len);
                    } finally {
                        fis.close();
                    }
                }
                zos.closeEntry();
                System.out.println("Folder successfully compressed");

            } catch (IOException ex) {
                ex.printStackTrace();
                // The IOException is rethrown unchecked and caught by uploadFiles' catch block,
                // which shows the failure dialog.
                throw new RuntimeException(ex);
            } finally {
                try {
                    // Closing zos finishes the archive and also closes the FileOutputStream
                    // underneath it.
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the tree depth first, adding every regular file to fileList and descending into every
     * directory, in the order listFiles returns them.
     */
    protected void generateFileList(File node) {
        if (node.isFile()) {
            fileList.add(node);
        }
        if (node.isDirectory()) {
            for (File filename : node.listFiles()) {
                generateFileList(filename);
            }
        }
    }

    /**
     * The dialog must be built on the UI thread; each call from uploadFiles is wrapped in
     * runOnUiThread.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadBdfFilesActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        builder.show();
    }
}
