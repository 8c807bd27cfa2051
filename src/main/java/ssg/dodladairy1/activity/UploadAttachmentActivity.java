package ssg.dodladairy1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import id.zelory.compressor.Compressor;
import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.R;
import ssg.dodladairy1.utils.Constants;

/**
 * Takes a photo and attaches it to the DDL_Fieldstaffactivity record given by the "fieldstaffid"
 * extra, the same way FieldstaffFragment uploads the photo of a new record, then closes.
 */
public class UploadAttachmentActivity extends AppCompatActivity {
    private final static int CAMERA_REQUEST = 1888;
    private String fieldstaffid;
    private ImageView takePic;
    private File currentPhotoFile, compressedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_attachment);
        setTitle("Upload Attachment");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fieldstaffid = getIntent().getStringExtra("fieldstaffid");
        takePic = findViewById(R.id.take);
        takePic.setOnClickListener(v -> dispatchTakePictureIntent());
        findViewById(R.id.btn_upload_attachment).setOnClickListener(v -> uploadAttachment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                deletePhotos();
                currentPhotoFile = photoFile;
                Uri photoURI = FileProvider.getUriForFile(this, "ssg.dodladairy1.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            } catch (IOException ex) {
                showDialog("Could not create file");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && currentPhotoFile != null) {
            // The preview is decoded down to the view's size, as in FieldstaffFragment.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath(), bmOptions);
            int targetW = Math.max(1, takePic.getWidth());
            int targetH = Math.max(1, takePic.getHeight());
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = Math.max(1, Math.min(bmOptions.outWidth / targetW, bmOptions.outHeight / targetH));
            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath(), bmOptions);
            if (bitmap != null) {
                takePic.setImageBitmap(bitmap);
            }
        }
    }

    private void uploadAttachment() {
        if (currentPhotoFile == null || !currentPhotoFile.exists() || currentPhotoFile.length() == 0) {
            Toast.makeText(this, "Please take a photo", Toast.LENGTH_SHORT).show();
            return;
        }
        // The compression and upload run on their own thread, as FieldstaffFragment's do; what
        // they show goes back to the UI thread.
        new Thread(() -> {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            compressedFile = new Compressor(this).compressToFile(currentPhotoFile, "compressed_" + currentPhotoFile.getName());

            Constants c = new Constants();
            String requestURL = Constants.BASE_RIL + "ws/in.easycloud.rest.files.multipart?" + c.USER_N_PASSWORD;
            FileUploader multipart = new FileUploader(requestURL, "UTF-8", this);
            multipart.addFormField("record_id", fieldstaffid);
            multipart.addFormField("entity_name", "DDL_Fieldstaffactivity");
            multipart.addFormField("client_id", c.CLIENT_ID);
            multipart.addFormField("org_id", c.ORGNAZATION_ID);
            multipart.addFilePart("file", compressedFile);
            multipart.finish();

            runOnUiThread(() -> {
                deletePhotos();
                Toast.makeText(this, "Attachment uploaded successfully", Toast.LENGTH_LONG).show();
                finish();
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> showDialog("Image upload failed. Please try again."));
        }
        }).start();
    }

    private void deletePhotos() {
        if (compressedFile != null && compressedFile.exists()) {
            compressedFile.delete();
        }
        if (currentPhotoFile != null && currentPhotoFile.exists()) {
            currentPhotoFile.delete();
        }
        compressedFile = null;
        currentPhotoFile = null;
    }

    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        builder.show();
    }
}
