package ssg.dodladairy1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.farmerregthroughanalyzerFragment;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.Utility;

/**
 * The scanning part of CustomQrCodeScaner: a photo of the Aadhaar QR code, taken with the camera
 * app, is decoded and its text handed to whichever registration fragment Home holds, through their
 * static addharData (with addharNo ""). The scanner then closes, as its OK button does.
 */
public class Qr_fragment extends Fragment {
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Longest side, in pixels, the photo is decoded at: enough for the code, and the pixel array
     * stays small.
     */
    private static final int MAX_SIDE = 2048;
    View view;
    Button scan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.qr_fragment, container, false);
        // Lets the camera app be handed a file:// Uri, as the app's other photo screens do.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        scan = view.findViewById(R.id.scan_qr);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissionsforcamera(getActivity());
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(qrPhoto()));
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });
        return view;
    }

    /**
     * Where the camera app writes the photo; each scan overwrites the last one.
     */
    private static File qrPhoto() {
        return new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), "aadhar_qr.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            String scanData = decodeQrCode(qrPhoto());
            if (scanData == null) {
                Toast.makeText(getActivity(), "No QR code found in the photo, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            // Both fragments can be non-null at once, and then both receive the scan.
            if (Home.farmerPreRegistrationFragment != null) {
                FarmerPreRegistrationFragment.addharNo = "";
                FarmerPreRegistrationFragment.addharData = scanData;
            }
            if (Home.farmerregthroughanalyzerFragment != null) {
                farmerregthroughanalyzerFragment.addharNo = "";
                farmerregthroughanalyzerFragment.addharData = scanData;
            }
            getActivity().finish();
        }
    }

    /**
     * The text of the QR code in the photo, or null when the file is no image or holds no
     * readable QR code.
     */
    static String decodeQrCode(File photo) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale > MAX_SIDE || bounds.outHeight / scale > MAX_SIDE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
